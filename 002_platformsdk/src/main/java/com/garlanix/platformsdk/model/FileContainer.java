package com.garlanix.platformsdk.model;

import com.garlanix.platformsdk.helper.Precondition;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represent a container where the platform services will temporary store a file.
 */
public class FileContainer implements Serializable {

    /**
     * Keep this value fixed while the field layout stays compatible. Changing it stops previously
     * serialized instances from deserializing.
     */
    private static final long serialVersionUID = 4095191686397976255L;

    private String uploadUri;
    private String fileId;

    /**
     * Create a new File Container object
     *
     * @param uploadUri the upload uri.
     * @param fileId    the file id.
     */
    public FileContainer(final String uploadUri, final String fileId) {
        // Both fields are checked here and in each setter because equals dereferences uploadUri
        // and fileId directly and relies on them never being null.
        Precondition.notBlank(uploadUri, "uploadUri");
        Precondition.notBlank(fileId, "fileId");

        this.uploadUri = uploadUri;
        this.fileId = fileId;
    }

    /**
     * @return the upload uri
     */
    public String getUploadUri() {
        return uploadUri;
    }

    /**
     * Set the upload uri
     *
     * @param uploadUri the upload uri
     */
    public void setUploadUri(final String uploadUri) {
        Precondition.notBlank(uploadUri, "uploadUri");
        this.uploadUri = uploadUri;
    }

    /**
     * @return the file id
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * Set the file id
     *
     * @param fileId the file id
     */
    public void setFileId(final String fileId) {
        Precondition.notBlank(fileId, "fileId");
        this.fileId = fileId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final FileContainer that = (FileContainer) o;
        return uploadUri.equals(that.uploadUri) && fileId.equals(that.fileId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal containers always hash alike.
        return Objects.hash(uploadUri, fileId);
    }

    @Override
    public String toString() {
        return "FileContainer{" +
                "uploadUri='" + uploadUri + '\'' +
                ", fileId='" + fileId + '\'' +
                '}';
    }
}
