package com.garlanix.platformsdk.model.document;

import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.permission.DocumentPermissionLevel;
import com.garlanix.platformsdk.model.permission.DocumentPermissionSet;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Document item representation.
 */
public class PushDocument implements Serializable {

    private static final long serialVersionUID = -6073142501225490618L;

    private URI documentId;
    private String parentId;
    private String title;
    private String clickableUri;
    private LocalDateTime modifiedDate;
    private LocalDateTime indexedDate;
    private Map<String, Object> metadata;
    private String data;
    private byte[] binaryData;
    private String compressedBinaryDataFileId;
    private CompressionType compressionType;
    private List<DocumentPermissionLevel> permissions;

    /**
     * Create a new document object
     *
     * @param documentId the document id
     * @throws URISyntaxException when the document id is not a valid url.
     */
    public PushDocument(final String documentId) throws URISyntaxException {
        Precondition.notBlank(documentId, "documentId");
        this.documentId = new URI(documentId);
        // The two timestamps come from separate now() calls and can differ slightly. LocalDateTime
        // carries no zone, so both hold this machine's local wall-clock time.
        indexedDate = LocalDateTime.now();
        modifiedDate = LocalDateTime.now();
        // A Hashtable rejects null keys and null values. While this default map is in place,
        // addMetadata throws NullPointerException for either; setMetadata can swap in another map.
        metadata = new Hashtable<>();
        // Zlib stays the default until setData or setCompressionType changes it.
        compressionType = CompressionType.Zlib;
        permissions = new ArrayList<>();
        // This must run after permissions is created because it appends to that list. Every new
        // document therefore starts with one level that allows anonymous access.
        setAllowAnonymousPermission();
    }

    /**
     * @return the document id
     */
    public URI getDocumentId() {
        return documentId;
    }

    /**
     * @param documentId the document id
     */
    public void setDocumentId(final URI documentId) {
        this.documentId = documentId;
    }

    /**
     * @return the parent id
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * Set the parent id
     *
     * @param parentId the parent id
     */
    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @return the clickable uri
     */
    public String getClickableUri() {
        return clickableUri;
    }

    /**
     * Set the clickable uri
     *
     * @param clickableUri the clickable uri
     */
    public void setClickableUri(final String clickableUri) {
        this.clickableUri = clickableUri;
    }

    /**
     * @return the modified date
     */
    public LocalDateTime getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @param modifiedDate the date
     */
    public void setModifiedDate(final LocalDateTime modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * @return the indexed date
     */
    public LocalDateTime getIndexedDate() {
        return indexedDate;
    }

    /**
     * @param indexedDate the date
     */
    public void setIndexedDate(final LocalDateTime indexedDate) {
        this.indexedDate = indexedDate;
    }

    /**
     * @return the metadata
     */
    public Map<String, Object> getMetadata() {
        // Returns the live map, so entries added by callers are serialized with the document.
        return metadata;
    }

    /**
     * @param metadata the metadata
     */
    public void setMetadata(final Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(final String data) {
        //Plain data is not compressed, so the compression type is overridden.
        this.compressionType = CompressionType.Uncompressed;
        // A later setCompressionType call replaces the Uncompressed value set just above.
        // setBinaryData leaves the compression type unchanged.
        this.data = data;
    }

    /**
     * @return the binary data
     */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /**
     * @param binaryData the binary data.
     */
    public void setBinaryData(final byte[] binaryData) {
        this.binaryData = binaryData;
    }

    /**
     * @return the compressed binary data file id.
     */
    public String getCompressedBinaryDataFileId() {
        return compressedBinaryDataFileId;
    }

    /**
     * @param compressedBinaryDataFileId the compressed binary data file id.
     */
    public void setCompressedBinaryDataFileId(final String compressedBinaryDataFileId) {
        this.compressedBinaryDataFileId = compressedBinaryDataFileId;
    }

    /**
     * @return the compression type
     */
    public CompressionType getCompressionType() {
        return compressionType;
    }

    /**
     * @param compressionType the compression type
     */
    public void setCompressionType(final CompressionType compressionType) {
        this.compressionType = compressionType;
    }

    /**
     * @return the document permissions.
     */
    public List<DocumentPermissionLevel> getPermissions() {
        // Returns the live list, so changes made by callers alter this document's permissions.
        return permissions;
    }

    /**
     * @param permissions the document permissions.
     */
    public void setPermissions(List<DocumentPermissionLevel> permissions) {
        // Replaces the whole list, including the anonymous-access level added by the constructor.
        // The list is held as given, not copied.
        this.permissions = permissions;
    }

    /**
     * Add a new metadata to the list.
     *
     * @param key   the metadata key
     * @param value the metadata value
     */
    public void addMetadata(final String key, final Object value) {
        // Writes into whatever map metadata currently holds; an existing key has its value
        // replaced.
        metadata.put(key, value);
    }

    /**
     * Set all permissions to allow anonymous access.
     */
    public void setAllowAnonymousPermission() {
        DocumentPermissionLevel allowAnonymousLevel = new DocumentPermissionLevel();
        DocumentPermissionSet allowAnonymousSet = new DocumentPermissionSet();
        allowAnonymousSet.setAllowAnonymous(true);
        allowAnonymousLevel.addPermissionSet(allowAnonymousSet);
        // Appends rather than replaces, so calling this again adds a second anonymous-access level
        // and keeps any earlier levels.
        permissions.add(allowAnonymousLevel);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final PushDocument that = (PushDocument) o;
        return Objects.equals(documentId, that.documentId) &&
                Objects.equals(parentId, that.parentId) &&
                Objects.equals(title, that.title) &&
                Objects.equals(clickableUri, that.clickableUri) &&
                Objects.equals(modifiedDate, that.modifiedDate) &&
                Objects.equals(indexedDate, that.indexedDate) &&
                Objects.equals(metadata, that.metadata) &&
                Objects.equals(data, that.data) &&
                Arrays.equals(binaryData, that.binaryData) &&
                Objects.equals(compressedBinaryDataFileId, that.compressedBinaryDataFileId) &&
                Objects.equals(compressionType, that.compressionType) &&
                Objects.equals(permissions, that.permissions)
                ;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal documents hash alike; binary data by content.
        return Objects.hash(documentId, parentId, title, clickableUri, modifiedDate, indexedDate, metadata, data, Arrays.hashCode(binaryData), compressedBinaryDataFileId, compressionType, permissions);
    }

    @Override
    public String toString() {
        return "PushDocument{" +
                "documentId='" + documentId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", title='" + title + '\'' +
                ", clickableUri='" + clickableUri + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                ", indexedDate='" + indexedDate + '\'' +
                ", metadata=" + metadata +
                ", data='" + data + '\'' +
                ", binaryData='" + binaryData + '\'' +
                ", compressedBinaryDataFileId='" + compressedBinaryDataFileId + '\'' +
                ", compressionType='" + compressionType + '\'' +
                ", permissions=" + permissions +
                '}';
    }
}
