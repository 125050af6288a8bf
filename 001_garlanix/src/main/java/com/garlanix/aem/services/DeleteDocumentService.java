package com.garlanix.aem.services;

import com.garlanix.platformsdk.model.document.DeleteDocument;

import java.net.URISyntaxException;

/**
 * Service to handle {@code DeleteDocument} related tasks.
 */
public interface DeleteDocumentService {

    /**
     * Creates a {@code DeleteDocument}.
     *
     * @param uri                       The URI of the document to delete.
     * @param deleteChildren            {@code True} to delete also the document children, {@code false} otherwise.
     *
     * @return The {@code DeleteDocument}.
     *
     * @throws URISyntaxException       Exception thrown if there is a parse error with the URI.
     */
    DeleteDocument createDeleteDocument(String uri, boolean deleteChildren) throws URISyntaxException;
}
