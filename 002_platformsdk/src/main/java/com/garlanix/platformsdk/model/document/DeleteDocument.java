package com.garlanix.platformsdk.model.document;

import com.garlanix.platformsdk.helper.Precondition;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

/**
 * Delete document item representation.
 */
public class DeleteDocument implements Serializable {

    private static final long serialVersionUID = 6874338396889885075L;

    private final URI documentId;
    /**
     * Both fields are final and have no setters, so an instance keeps the values given at
     * construction.
     */
    private final boolean deleteChildren;

    /**
     * Create a new DeleteDocument object
     *
     * @param documentId the document id
     * @param deleteChildren if the children have to be deleted
     *
     * @throws URISyntaxException when the document id is not a valid url.
     */
    public DeleteDocument(final String documentId, final boolean deleteChildren) throws URISyntaxException {
        Precondition.notBlank(documentId, "documentId");
        // This throws URISyntaxException for strings that break URI syntax, such as one with an
        // unescaped space. The id is stored parsed, so equality follows URI rules rather than the
        // raw text.
        this.documentId = new URI(documentId);
        this.deleteChildren = deleteChildren;
    }

    /**
     * @return the document id
     */
    public URI getDocumentId() {
        return documentId;
    }

    /**
     * @return the deletechildren
     */
    public boolean getDeleteChildren() {
        return deleteChildren;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DeleteDocument that = (DeleteDocument) o;
        return Objects.equals(documentId, that.documentId) && deleteChildren==that.deleteChildren;
    }

    @Override
    public int hashCode() {
        return Objects.hash(documentId, deleteChildren);
    }

    @Override
    public String toString() {
        return "DeleteDocument{" +
                "documentId='" + documentId + '\'' +
                ", deleteChildren='" + deleteChildren + '\'' + '}';
    }
}
