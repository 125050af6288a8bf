/*
 * Checks the JSON that PushDocumentSerializer writes for a PushDocument, and how PushDocument
 * equality treats binary data. Gson is given only this serializer, so the output shows exactly the
 * serializer's choices.
 */
package com.garlanix.platformsdk.model.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class PushDocumentSerializerTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(PushDocument.class, new PushDocumentSerializer()).create();

    @Test
    void metadataIsFlattenedAndBlankValuesAreLeftOut() throws Exception {
        PushDocument document = new PushDocument("https://site/page.html");
        // The blank title loses to the "title" metadata value, the empty "summary" is left out,
        // and the number 5 is written as the string "5".
        document.setTitle(" ");
        document.setModifiedDate(LocalDateTime.of(2026, 1, 2, 3, 4, 5));
        document.setCompressedBinaryDataFileId("file");
        document.addMetadata("pages", 5);
        document.addMetadata("summary", "");
        document.addMetadata("title", "From metadata");

        JsonObject json = gson.toJsonTree(document).getAsJsonObject();

        assertEquals("https://site/page.html", json.get("documentId").getAsString());
        assertEquals("From metadata", json.get("title").getAsString());
        assertEquals("5", json.get("pages").getAsString());
        assertFalse(json.has("summary"));
        assertFalse(json.has("parentId"));
        // The date is written in ISO form without a zone.
        assertEquals("2026-01-02T03:04:05", json.get("modifiedDate").getAsString());
        // The compression type is Zlib here even though the test never sets it.
        assertEquals("Zlib", json.get("compressionType").getAsString());
        assertEquals("file", json.get("compressedBinaryDataFileId").getAsString());
        // A new document's default permission set allows anonymous access.
        assertTrue(json.getAsJsonArray("permissions").get(0).getAsJsonObject()
                .getAsJsonArray("permissionSets").get(0).getAsJsonObject().get("allowAnonymous").getAsBoolean());
    }

    @Test
    void documentsWithTheSameBinaryDataAreEqual() throws Exception {
        PushDocument first = new PushDocument("https://site/page.html");
        PushDocument second = new PushDocument("https://site/page.html");
        // The dates are copied because each new document gets its own, and they would otherwise
        // make the two documents unequal.
        second.setModifiedDate(first.getModifiedDate());
        second.setIndexedDate(first.getIndexedDate());
        first.setBinaryData(new byte[] { 1, 2 });
        second.setBinaryData(new byte[] { 1, 2 });

        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }
}
