/*
 * The cloud's state lives here only in maps on this object, so a new instance starts with just the
 * source ids it is given and the three system fields, and nothing survives a restart. Every
 * non-private method of this class except the constructor is synchronized on the instance, so the
 * server's worker threads apply uploads, batches and field changes one at a time.
 */
package com.garlanix.stubs.platformapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The in-memory state of the stand-in: file containers, sources with their documents, and the
 * organization's index fields. Every change to a source's documents prints one line.
 */
public class PlatformIndex {

    /**
     * A document as the index holds it.
     */
    public static class IndexedDocument {
        public final String id;
        public final JsonObject properties;
        public final byte[] content;
        public final long orderingId;

        IndexedDocument(String id, JsonObject properties, byte[] content, long orderingId) {
            this.id = id;
            this.properties = properties;
            this.content = content;
            this.orderingId = orderingId;
        }

        public String contentAsText() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private final String uploadUriPrefix;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> sources = new LinkedHashMap<>();
    private final Map<String, Map<String, IndexedDocument>> documents = new HashMap<>();
    private final Map<String, JsonObject> fields = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private int sourceCounter;

    PlatformIndex(String uploadUriPrefix, List<String> sourceIds) {
        this.uploadUriPrefix = uploadUriPrefix;
        for (String sourceId : sourceIds) {
            JsonObject source = new JsonObject();
            source.addProperty("id", sourceId);
            source.addProperty("name", sourceId);
            source.addProperty("sourceType", "PUSH");
            source.addProperty("sourceVisibility", "SHARED");
            sources.put(sourceId, source);
            documents.put(sourceId, new LinkedHashMap<>());
        }
        // An index comes with fields of its own, which users can't change through synchronization.
        addSystemField("title", "STRING");
        addSystemField("uri", "STRING");
        addSystemField("date", "DATE");
    }

    private void addSystemField(String name, String type) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("type", type);
        field.addProperty("includeInQuery", true);
        field.addProperty("includeInResults", true);
        field.addProperty("multiValueFacetTokenizers", ";");
        field.addProperty("facet", !type.equals("STRING"));
        field.addProperty("sort", !type.equals("STRING"));
        field.addProperty("system", true);
        fields.put(name, field);
    }

    /**
     * @return a copy of the documents of a source, by document id
     */
    public synchronized Map<String, IndexedDocument> getDocuments(String sourceId) {
        return new LinkedHashMap<>(documents.getOrDefault(sourceId, new HashMap<>()));
    }

    synchronized JsonObject createFileContainer() {
        String fileId = UUID.randomUUID().toString();
        files.put(fileId, null);
        JsonObject container = new JsonObject();
        container.addProperty("uploadUri", uploadUriPrefix + fileId);
        container.addProperty("fileId", fileId);
        return container;
    }

    synchronized void storeFile(String fileId, byte[] content) throws PlatformException {
        if (!files.containsKey(fileId)) {
            throw new PlatformException(404, "FILE_NOT_FOUND", "No file container " + fileId + ".");
        }
        files.put(fileId, content);
    }

    /**
     * Applies an uploaded batch file to a source. A document changes only when the batch's ordering
     * id is greater than its own.
     */
    synchronized void applyBatch(String sourceId, String fileId, long orderingId) throws PlatformException {
        Map<String, IndexedDocument> sourceDocuments = sourceDocuments(sourceId);
        JsonObject batch = gson.fromJson(new String(inflate(file(fileId)), StandardCharsets.UTF_8), JsonObject.class);
        JsonArray addOrUpdates = batch.has("addOrUpdate") ? batch.getAsJsonArray("addOrUpdate") : new JsonArray();
        JsonArray deletes = batch.has("delete") ? batch.getAsJsonArray("delete") : new JsonArray();

        // Every referenced file is read before anything changes, so a bad batch changes nothing.
        List<IndexedDocument> toIndex = new ArrayList<>();
        for (JsonElement element : addOrUpdates) {
            JsonObject properties = element.getAsJsonObject();
            byte[] content = new byte[0];
            if (properties.has("compressedBinaryDataFileId")) {
                content = file(properties.get("compressedBinaryDataFileId").getAsString());
                if (properties.has("compressionType") && properties.get("compressionType").getAsString().equals("Zlib")) {
                    content = inflate(content);
                }
            }
            toIndex.add(new IndexedDocument(properties.get("documentId").getAsString(), properties, content, orderingId));
        }

        for (IndexedDocument document : toIndex) {
            IndexedDocument existing = sourceDocuments.get(document.id);
            if (existing == null || orderingId > existing.orderingId) {
                sourceDocuments.put(document.id, document);
                String title = document.properties.has("title") ? document.properties.get("title").getAsString() : "";
                String text = document.contentAsText().replaceAll("\\s+", " ");
                print(sourceId, (existing == null ? "added   " : "updated ") + document.id + " title=\"" + title + "\" size="
                        + document.content.length + " content=\"" + text.substring(0, Math.min(60, text.length()))
                        + "\" orderingId=" + orderingId);
            }
        }
        for (JsonElement element : deletes) {
            JsonObject delete = element.getAsJsonObject();
            String documentId = delete.get("documentId").getAsString();
            boolean deleteChildren = delete.has("deleteChildren") && delete.get("deleteChildren").getAsBoolean();
            List<String> ids = sourceDocuments.keySet().stream()
                    .filter(id -> id.equals(documentId) || (deleteChildren && id.startsWith(documentId + "/")))
                    .collect(Collectors.toList());
            for (String id : ids) {
                if (orderingId > sourceDocuments.get(id).orderingId) {
                    sourceDocuments.remove(id);
                    print(sourceId, "deleted " + id + " orderingId=" + orderingId);
                }
            }
        }
    }

    synchronized void deleteOlderThan(String sourceId, long orderingId) throws PlatformException {
        Map<String, IndexedDocument> sourceDocuments = sourceDocuments(sourceId);
        List<String> ids = sourceDocuments.values().stream()
                .filter(document -> document.orderingId < orderingId)
                .map(document -> document.id)
                .collect(Collectors.toList());
        for (String id : ids) {
            sourceDocuments.remove(id);
            print(sourceId, "deleted " + id + " (older than " + orderingId + ")");
        }
    }

    synchronized JsonObject createSource(JsonObject source) throws PlatformException {
        if (!source.has("name") || source.get("name").getAsString().isBlank()) {
            throw new PlatformException(400, "INVALID_SOURCE", "A source needs a name.");
        }
        String id;
        do {
            id = "source-" + (++sourceCounter);
        } while (sources.containsKey(id));
        source.addProperty("id", id);
        sources.put(id, source);
        documents.put(id, new LinkedHashMap<>());
        print(id, "created name=\"" + source.get("name").getAsString() + "\"");
        return source;
    }

    synchronized JsonObject getSource(String sourceId) throws PlatformException {
        sourceDocuments(sourceId);
        return sources.get(sourceId);
    }

    synchronized JsonObject getSources(int page, int perPage, String filter) {
        List<JsonObject> matching = sources.values().stream()
                .filter(source -> filter == null || source.get("name").getAsString().toLowerCase().contains(filter.toLowerCase()))
                .collect(Collectors.toList());
        JsonObject answer = page(matching, page, perPage);
        answer.add("sourceModels", answer.remove("items"));
        return answer;
    }

    synchronized JsonObject updateSource(String sourceId, JsonObject source) throws PlatformException {
        sourceDocuments(sourceId);
        source.addProperty("id", sourceId);
        sources.put(sourceId, source);
        print(sourceId, "updated name=\"" + source.get("name").getAsString() + "\"");
        return source;
    }

    synchronized JsonObject getField(String name) throws PlatformException {
        if (!fields.containsKey(name)) {
            throw new PlatformException(404, "FIELD_NOT_FOUND", "No field " + name + ".");
        }
        return fields.get(name);
    }

    synchronized JsonObject getFields(int page, int perPage) {
        return page(new ArrayList<>(fields.values()), page, perPage);
    }

    synchronized void createFields(JsonArray batch) throws PlatformException {
        for (JsonElement element : batch) {
            String name = element.getAsJsonObject().get("name").getAsString();
            if (fields.containsKey(name)) {
                throw new PlatformException(400, "FIELD_ALREADY_EXISTS", "The field " + name + " already exists.");
            }
        }
        putFields(batch, "created");
    }

    synchronized void updateFields(JsonArray batch) throws PlatformException {
        for (JsonElement element : batch) {
            getField(element.getAsJsonObject().get("name").getAsString());
        }
        putFields(batch, "updated");
    }

    synchronized void deleteFields(List<String> names) {
        for (String name : names) {
            if (fields.remove(name) != null) {
                System.out.println("[fields] deleted " + name);
            }
        }
    }

    private void putFields(JsonArray batch, String change) {
        for (JsonElement element : batch) {
            JsonObject field = element.getAsJsonObject();
            fields.put(field.get("name").getAsString(), field);
            System.out.println("[fields] " + change + " " + field.get("name").getAsString() + " type=" + field.get("type").getAsString());
        }
    }

    private JsonObject page(List<JsonObject> all, int page, int perPage) {
        JsonArray items = new JsonArray();
        all.stream().skip((long) page * perPage).limit(perPage).forEach(items::add);
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("totalEntries", all.size());
        answer.addProperty("totalPages", (all.size() + perPage - 1) / perPage);
        return answer;
    }

    private Map<String, IndexedDocument> sourceDocuments(String sourceId) throws PlatformException {
        if (!sources.containsKey(sourceId)) {
            throw new PlatformException(404, "SOURCE_NOT_FOUND", "No source " + sourceId + " in this organization.");
        }
        return documents.get(sourceId);
    }

    private byte[] file(String fileId) throws PlatformException {
        byte[] content = files.get(fileId);
        if (content == null) {
            throw new PlatformException(404, "FILE_NOT_FOUND", "Nothing was uploaded to file " + fileId + ".");
        }
        return content;
    }

    private static byte[] inflate(byte[] compressed) throws PlatformException {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new PlatformException(400, "INVALID_COMPRESSION", "The file is not zlib data.");
                }
                outputStream.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            throw new PlatformException(400, "INVALID_COMPRESSION", "The file is not zlib data: " + e.getMessage());
        } finally {
            inflater.end();
        }
        return outputStream.toByteArray();
    }

    private static void print(String sourceId, String change) {
        System.out.println("[source " + sourceId + "] " + change);
    }
}
