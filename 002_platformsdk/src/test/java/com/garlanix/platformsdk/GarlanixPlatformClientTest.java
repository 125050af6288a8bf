/*
 * Exercises the client end to end against a local PlatformApiServer, started once for the class
 * with organization "org", key "key" and the sources push, queue, slow and older. Each test builds
 * its own client from config, works through one manager, and checks either what the server
 * indexed, read through documents, or what the manager reads back. Each test uses its own source
 * id so the shared index keeps their documents apart. Queue tests poll with await, because queued
 * batches may be sent by a timer or on another thread after the call returns.
 */
package com.garlanix.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.PlatformRequestException;
import com.garlanix.platformsdk.manager.DocumentServiceManager;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.garlanix.platformsdk.model.field.Field;
import com.garlanix.platformsdk.model.field.FieldType;
import com.garlanix.platformsdk.model.source.Source;
import com.garlanix.platformsdk.model.source.SourceType;
import com.garlanix.platformsdk.model.source.SourceVisibility;
import com.garlanix.stubs.platformapi.PlatformApiServer;
import com.garlanix.stubs.platformapi.PlatformIndex.IndexedDocument;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK's jobs, through the client as Bindings wires it, against the Garlanix API stand-in.
 */
class GarlanixPlatformClientTest {

    /**
     * Shared by all tests: created in startServer and stopped only after the last test.
     */
    private static PlatformApiServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; config reads it back through getPort.
        server = PlatformApiServer.start(0, "org", "key", Arrays.asList("push", "queue", "slow", "older"));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Returns the builder rather than a built config so tests can add queue or paging settings,
     * and takes the key so one test can send a wrong one.
     */
    private static GarlanixPlatformConfig.Builder config(String apiKey) {
        return new GarlanixPlatformConfig.Builder("org", apiKey)
                .atPushApiEndpointUrl("http://127.0.0.1:" + server.getPort() + "/push")
                .atPlatformApiEndpointUrl("http://127.0.0.1:" + server.getPort());
    }

    private static PushDocument document(String id, String title) throws Exception {
        PushDocument document = new PushDocument(id);
        document.setTitle(title);
        return document;
    }

    /**
     * Documents the server currently holds for one source, keyed by document id.
     */
    private static Map<String, IndexedDocument> documents(String sourceId) {
        return server.getIndex().getDocuments(sourceId);
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), then asserts, so a condition that
     * never holds fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void pushNowSendsDecompressedContentAndDeletes() throws Exception {
        DocumentServiceManager documents = new GarlanixPlatformClient(config("key").build()).getDocumentServiceManager();
        PushDocument document = document("https://site/page.html", "Page");
        document.addMetadata("author", "Ann");
        document.setBinaryData("<html>Hello</html>".getBytes(StandardCharsets.UTF_8));

        long orderingId = documents.addOrUpdateDocument("push", document);

        // contentAsText returning the original HTML shows the server decompressed what was pushed,
        // and the metadata arrives as a property beside the title.
        IndexedDocument indexed = documents("push").get("https://site/page.html");
        assertEquals("<html>Hello</html>", indexed.contentAsText());
        assertEquals("Page", indexed.properties.get("title").getAsString());
        assertEquals("Ann", indexed.properties.get("author").getAsString());

        // orderingId + 1 gives the deletion an ordering id later than the push it removes.
        documents.deleteDocument("push", "https://site/page.html", true, orderingId + 1);
        assertTrue(documents("push").isEmpty());
    }

    @Test
    void queueSendsFullBatchesThenTheRestOnTimer() throws Exception {
        // With a batch size of 2, the first two additions fill a batch and are sent without a
        // flush, and the 300 ms timeout sends whatever remains.
        DocumentServiceManager documents = new GarlanixPlatformClient(config("key")
                .setAddOrUpdateDocumentQueueBatchSize(2).setDocumentQueueTimeout(300).build()).getDocumentServiceManager();

        documents.queueAddOrUpdateDocument("queue", document("https://site/a", "A"));
        documents.queueAddOrUpdateDocument("queue", document("https://site/b", "B"));
        // await is used because the full batch may still be in flight when the call returns.
        await(() -> documents("queue").size() == 2);

        // The deletion replaces the queued addition, so the document never reaches the index.
        documents.queueAddOrUpdateDocument("queue", document("https://site/d", "D"));
        documents.queueDeleteDocument("queue", new DeleteDocument("https://site/d", false));
        // C alone does not fill a batch of two, so it waits for the 300 ms timeout and is sent
        // together with the deletion of d.
        documents.queueAddOrUpdateDocument("queue", document("https://site/c", "C"));
        await(() -> documents("queue").containsKey("https://site/c"));
        assertFalse(documents("queue").containsKey("https://site/d"));
    }

    @Test
    void everyQueuedBatchIsSentWhenPushesOutlastTheQueueTimeout() throws Exception {
        // Batches of one, a 20 ms timeout and a single sending thread make timer sends and batch
        // sends overlap; all 30 pages must still arrive.
        DocumentServiceManager documents = new GarlanixPlatformClient(config("key").setAddOrUpdateDocumentQueueBatchSize(1)
                .setDocumentQueueTimeout(20).setNumberOfThreadMax(1).build()).getDocumentServiceManager();

        for (int i = 0; i < 30; i++) {
            documents.queueAddOrUpdateDocument("slow", document("https://site/" + i, "Page " + i));
        }
        // No await follows, so the flush must return only after every queued batch has reached the
        // server.
        documents.flushDocumentQueue();

        assertEquals(30, documents("slow").size());
    }

    @Test
    void deleteOlderThanKeepsNewerDocuments() throws Exception {
        DocumentServiceManager documents = new GarlanixPlatformClient(config("key").build()).getDocumentServiceManager();
        // Explicit ordering ids, 1000 and 3000, fall on either side of the cutoff used below.
        documents.addOrUpdateDocument("older", document("https://site/old", "Old"), 1000);
        documents.addOrUpdateDocument("older", document("https://site/new", "New"), 3000);

        // A cutoff of 2000 removes the page ordered at 1000 and keeps the one at 3000.
        documents.deleteDocumentsOlderThan("older", 2000, 5);

        assertEquals(List.of("https://site/new"), List.copyOf(documents("older").keySet()));
    }

    @Test
    void sourcesAreCreatedListedAndUpdated() throws Exception {
        // A page size of 2 makes listing go over several pages.
        var sources = new GarlanixPlatformClient(config("key").setSourcesPageSize(2).build()).getSourceServiceManager();
        Source created = sources.createSource(new Source("Web site", SourceType.PUSH, SourceVisibility.SHARED));
        sources.createSource(new Source("Web shop", SourceType.PUSH, SourceVisibility.PRIVATE));

        assertEquals("Web site", sources.getSource(created.getId()).getName());
        // The filter "web" matches both new names even though they begin with a capital W, and
        // returns them in creation order.
        assertEquals(List.of("Web site", "Web shop"),
                sources.getSources("web").stream().map(Source::getName).collect(Collectors.toList()));
        // Four sources from the start and two new ones span three pages of two.
        assertEquals(3, sources.getSources(0).getTotalPages());
        // Without a page argument, getSources gathers all three pages, six sources in total.
        assertEquals(6, sources.getSources().size());

        created.setName("Intranet");
        // The update's return value and a fresh read must both show the new name, proving it was
        // stored.
        assertEquals("Intranet", sources.updateSource(created.getId(), created).getName());
        assertEquals("Intranet", sources.getSource(created.getId()).getName());
    }

    @Test
    void synchronizeFieldsCreatesUpdatesRecreatesAndLeavesSystemFields() throws Exception {
        var fields = new GarlanixPlatformClient(config("key").build()).getFieldServiceManager();
        // Sets up an existing author of the default type and pages as STRING, so the
        // synchronization below has something to change.
        fields.createFields(List.of(new Field("author"), new Field("pages", FieldType.STRING)));

        Field author = new Field("author");
        author.setFacet(true);
        Field title = new Field("title");
        title.setFacet(true);
        // In one call, author gains a facet, pages changes type from STRING to LONG, category is
        // new, and title names a system field.
        fields.synchronizeFields(List.of(author, new Field("pages", FieldType.LONG), new Field("category"), title));

        assertTrue(fields.getField("author").isFacet());
        assertEquals(FieldType.LONG, fields.getField("pages").getType());
        assertEquals(FieldType.STRING, fields.getField("category").getType());
        // The system title field keeps facet off even though the requested definition turned it
        // on.
        Field systemTitle = fields.getField("title");
        assertTrue(systemTitle.isSystem());
        assertFalse(systemTitle.isFacet());
    }

    @Test
    void platformErrorsReachTheCallerWithTheServersCode() {
        var sources = new GarlanixPlatformClient(config("wrong").build()).getSourceServiceManager();

        PlatformRequestException exception = assertThrows(PlatformRequestException.class, () -> sources.getSource("push"));
        // The code and message come from the server's error body and are carried by
        // PlatformRequestException.
        assertEquals("INVALID_TOKEN", exception.getErrorCode());
        assertEquals("The API key is missing or invalid.", exception.getMessage());
    }
}
