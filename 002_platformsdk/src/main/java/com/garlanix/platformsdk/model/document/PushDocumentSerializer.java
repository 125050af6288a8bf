/*
 * Turns a PushDocument into one flat Gson JsonObject. Fixed fields go under the names below, and
 * optional text fields appear only when not blank. Metadata entries become top-level string
 * properties, and permissions are handed to the Gson context. A null document yields an empty
 * object.
 */
package com.garlanix.platformsdk.model.document;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON serializer for a {@link PushDocument}
 */
public class PushDocumentSerializer implements JsonSerializer<PushDocument> {
    /**
     * Metadata keys share this same object and are added after these fields, so a metadata key
     * such as "title" replaces the value written under that name.
     */
    private static final String DOCUMENT_ID_PROPERTY_NAME = "documentId";
    private static final String PARENT_ID_PROPERTY_NAME = "parentId";
    private static final String TITLE_PROPERTY_NAME = "title";
    private static final String COMPRESSED_BINARY_DATA_FILE_ID_PROPERTY_NAME = "compressedBinaryDataFileId";
    private static final String COMPRESSION_TYPE_PROPERTY_NAME = "compressionType";
    private static final String CLICKABLE_URI_PROPERTY_NAME = "clickableUri";
    private static final String MODIFIED_DATE_PROPERTY_NAME = "modifiedDate";
    private static final String INDEXED_DATE_PROPERTY_NAME = "indexedDate";
    private static final String PERMISSIONS_PROPERTY_NAME = "permissions";

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonElement serialize(final PushDocument pushDocument, final Type type, final JsonSerializationContext jsonSerializationContext) {
        final JsonObject jObject = new JsonObject();
        if (pushDocument != null) {
            // Document id, compression type and both dates are dereferenced without checks, so
            // they must be non-null here.
            jObject.addProperty(DOCUMENT_ID_PROPERTY_NAME, pushDocument.getDocumentId().toString());
            // A blank value leaves the key out entirely; for example, a title of "  " produces no
            // title property.
            if (StringUtils.isNotBlank(pushDocument.getParentId()))
                jObject.addProperty(PARENT_ID_PROPERTY_NAME, pushDocument.getParentId());
            if (StringUtils.isNotBlank(pushDocument.getTitle()))
                jObject.addProperty(TITLE_PROPERTY_NAME, pushDocument.getTitle());
            if (StringUtils.isNotBlank(pushDocument.getCompressedBinaryDataFileId()))
                jObject.addProperty(COMPRESSED_BINARY_DATA_FILE_ID_PROPERTY_NAME, pushDocument.getCompressedBinaryDataFileId());
            if (StringUtils.isNotBlank(pushDocument.getClickableUri()))
                jObject.addProperty(CLICKABLE_URI_PROPERTY_NAME, pushDocument.getClickableUri());
            // Writes the enum's string field, so Zlib becomes "Zlib".
            jObject.addProperty(COMPRESSION_TYPE_PROPERTY_NAME, pushDocument.getCompressionType().compressionType);
            jObject.addProperty(INDEXED_DATE_PROPERTY_NAME, pushDocument.getIndexedDate().toString());
            jObject.addProperty(MODIFIED_DATE_PROPERTY_NAME, pushDocument.getModifiedDate().toString());

            if (pushDocument.getMetadata() != null) {
                for (Map.Entry<String, Object> metadata : pushDocument.getMetadata().entrySet()) {
                    // Each value is written as its toString result, and null or blank results are
                    // skipped; for example, Integer 5 becomes "5".
                    if (metadata.getValue() != null && StringUtils.isNotBlank(metadata.getValue().toString())) {
                        jObject.addProperty(metadata.getKey(), metadata.getValue().toString());
                    }
                }
            }

            if (pushDocument.getPermissions() != null) {
                // Going through the context lets any adapters registered for the permission types
                // shape this array.
                jObject.add(PERMISSIONS_PROPERTY_NAME, jsonSerializationContext.serialize(pushDocument.getPermissions()));
            }
        }
        return jObject;
    }
}
