/*
 * Runs the connector end to end. Each test starts an AemAuthorStandIn with its own source id,
 * replicates content or runs a workflow on it, then checks what the PlatformApiServer's in-memory
 * index holds for that source. One server serves the whole class and is started knowing every
 * source id the tests use. Separate ids keep each test from seeing another's documents.
 * Asynchronous sends are waited for with await, and documents that must later be removed or kept
 * are first put in through the platform SDK client with index.
 */
package com.garlanix.aem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.day.cq.replication.ReplicationActionType;
import com.garlanix.aem.configuration.GarlanixConfiguration;
import com.garlanix.aem.configuration.impl.GarlanixConfigurationImpl;
import com.garlanix.aem.handlers.GarlanixReplicationHandler;
import com.garlanix.platformsdk.GarlanixPlatformClient;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.garlanix.stubs.aemauthor.AemAuthorStandIn;
import com.garlanix.stubs.platformapi.PlatformApiServer;
import com.garlanix.stubs.platformapi.PlatformIndex.IndexedDocument;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The connector's jobs, run through the AEM author stand-in against the Garlanix API stand-in.
 * Published documents are queued, so most of these wait for the queue's timer.
 */
class ConnectorJobsTest {

    /**
     * Every expected document id is this publish domain followed by the resource path, as
     * Externalizer builds it.
     */
    private static final String PUBLISH = "http://localhost:4503";

    private static PlatformApiServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, read back later with getPort; the organization
        // and key are the same ones AuthorStandIns configures.
        server = PlatformApiServer.start(0, "org", "key",
                Arrays.asList("publish", "disabled", "off", "unpublish", "rebuild", "stopped", "reindex", "other-type", "missing"));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Points both endpoint overrides at the local server, so the connector never calls the
     * region's endpoints, and gives the instance its own source id.
     */
    private static AemAuthorStandIn standIn(String sourceId, Map<String, Object> configuration) throws Exception {
        Map<String, Object> properties = new HashMap<>(configuration);
        properties.put("sourceId", sourceId);
        return AuthorStandIns.start(properties, Map.of(
                "pushApiEndpointUrl", "http://127.0.0.1:" + server.getPort() + "/push",
                "platformApiEndpointUrl", "http://127.0.0.1:" + server.getPort()), new ArrayList<>());
    }

    private static Map<String, IndexedDocument> documents(String sourceId) {
        return server.getIndex().getDocuments(sourceId);
    }

    /**
     * Polls every 100 milliseconds for up to 300 rounds, about 30 seconds, then fails if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
        // Queues started together have sent by now whatever they held.
        Thread.sleep(500);
    }

    /**
     * Seeds a source through the SDK client directly, without going through AEM, so a test can
     * check whether the connector removes documents it did not send itself. Every document gets
     * the same ordering id.
     */
    private static void index(String sourceId, long orderingId, String... documentIds) throws Exception {
        GarlanixPlatformClient client = new GarlanixPlatformClient(new GarlanixPlatformConfig.Builder("org", "key")
                .atPushApiEndpointUrl("http://127.0.0.1:" + server.getPort() + "/push")
                .atPlatformApiEndpointUrl("http://127.0.0.1:" + server.getPort()).build());
        for (String documentId : documentIds) {
            client.getDocumentServiceManager().addOrUpdateDocument(sourceId, new PushDocument(documentId), orderingId);
        }
    }

    @Test
    void configurationActivatesAndAnUnknownRegionIsRefused() throws Exception {
        List<String> activated = new ArrayList<>();
        // An empty endpoint map leaves the endpoints to the region tables; nothing is replicated
        // here, so they are never called.
        AemAuthorStandIn valid = AuthorStandIns.start(Map.of("region", "EuWest1"), Map.of(), activated);
        assertTrue(activated.contains(GarlanixConfigurationImpl.class.getName()));
        assertEquals("src", valid.context().getService(GarlanixConfiguration.class).getSourceId());

        activated.clear();
        // With an unknown region the configuration component does not activate, and neither does
        // the replication handler.
        AemAuthorStandIn unknownRegion = AuthorStandIns.start(Map.of("region", "Mars"), Map.of(), activated);
        assertNull(unknownRegion.context().getService(GarlanixConfiguration.class));
        assertFalse(activated.contains(GarlanixReplicationHandler.class.getName()));
    }

    @Test
    void publishingIndexesPagesAndAssetsUnlessTheConnectorOrIndexingIsOff() throws Exception {
        // Three instances run side by side on separate sources: one with default settings, one
        // with the connector switched off, and one with indexing on publish switched off.
        AemAuthorStandIn enabled = standIn("publish", Map.of());
        AemAuthorStandIn disabled = standIn("disabled", Map.of("isGarlanixConnectorEnabled", false));
        AemAuthorStandIn indexingOff = standIn("off", Map.of("isIndexingOnPublish", false));

        enabled.replicate(ReplicationActionType.ACTIVATE, "/content/site/drafts");
        enabled.replicate(ReplicationActionType.ACTIVATE, "/content/dam/site/guide.txt");
        enabled.replicate(ReplicationActionType.ACTIVATE, "/content/dam/site");
        disabled.replicate(ReplicationActionType.ACTIVATE, "/content/site/drafts");
        indexingOff.replicate(ReplicationActionType.ACTIVATE, "/content/site/drafts");
        // Waits only for the two documents expected on the enabled source. The two sources that
        // must stay empty are checked afterwards, after await's extra pause.
        await(() -> documents("publish").size() >= 2);

        // The page is keyed by its .html link and carries the rendered HTML as its body and its
        // jcr:content properties as fields.
        IndexedDocument page = documents("publish").get(PUBLISH + "/content/site/drafts.html");
        assertEquals("Drafts", page.properties.get("title").getAsString());
        assertEquals("<html><head><title>Drafts</title></head><body><h1>Drafts</h1><p>Not published yet.</p></body></html>",
                page.contentAsText());
        assertEquals("cq:PageContent", page.properties.get("jcr:primaryType").getAsString());
        assertEquals("Not published yet.", page.properties.get("text").getAsString());
        IndexedDocument asset = documents("publish").get(PUBLISH + "/content/dam/site/guide.txt");
        assertEquals("Search guide", asset.properties.get("title").getAsString());
        // The asset body must equal the sample file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("../stubs/aem-author/sample/assets/site/guide.txt")), asset.content);
        // The DAM folder is not content.
        assertEquals(2, documents("publish").size());
        assertTrue(documents("disabled").isEmpty());
        assertTrue(documents("off").isEmpty());
    }

    @Test
    void unpublishingOrDeletingRemovesDocumentsWithTheChildrenOfAPage() throws Exception {
        // Seeds six documents. The sitemap page shares the text prefix of /content/site without
        // being its child, so it must survive when that page and its children are removed.
        index("unpublish", 0, PUBLISH + "/content/site.html", PUBLISH + "/content/site/news.html",
                PUBLISH + "/content/dam/site/guide.txt", PUBLISH + "/content/sitemap.html",
                PUBLISH + "/content/removed.html", PUBLISH + "/content/removed/child.html");
        AemAuthorStandIn standIn = standIn("unpublish", Map.of());

        standIn.replicate(ReplicationActionType.DEACTIVATE, "/content/site");
        standIn.replicate(ReplicationActionType.DELETE, "/content/dam/site/guide.txt");
        // A page already removed from the repository when its deletion is replicated.
        standIn.replicate(ReplicationActionType.DELETE, "/content/removed");
        // Exactly one document is left once the deactivation and both deletions have gone through.
        await(() -> documents("unpublish").size() == 1);

        assertEquals(Set.of(PUBLISH + "/content/sitemap.html"), documents("unpublish").keySet());
    }

    @Test
    void rebuildIndexesWhatIsPublishedAndDeletesWhatItDidNotSend() throws Exception {
        // The seeded page has no counterpart in the repository, so a completed rebuild must delete
        // it.
        index("rebuild", 1000, PUBLISH + "/content/removed.html");
        AemAuthorStandIn standIn = standIn("rebuild", Map.of());

        // No await follows, so runWorkflow must return only after the rebuild has sent and deleted
        // everything.
        standIn.runWorkflow("Garlanix rebuild", "JCR_PATH", "/content");

        // Only published content is sent: the unpublished drafts page and the DAM folder are both
        // absent.
        assertEquals(Set.of(PUBLISH + "/content/site.html", PUBLISH + "/content/site/news.html",
                PUBLISH + "/content/dam/site/guide.txt"), documents("rebuild").keySet());
        assertTrue(documents("rebuild").get(PUBLISH + "/content/site.html").contentAsText().contains("Welcome to the demo site."));
    }

    @Test
    void anInterruptedRebuildKeepsTheDocumentsItDidNotSend() throws Exception {
        index("stopped", 1000, PUBLISH + "/content/removed.html");
        AemAuthorStandIn standIn = standIn("stopped", Map.of());

        // The thread is interrupted before the workflow runs, which makes the rebuild stop early;
        // the seeded document must then be kept, not deleted.
        Thread.currentThread().interrupt();
        standIn.runWorkflow("Garlanix rebuild", "JCR_PATH", "/content");

        // Thread.interrupted both checks and clears the flag, so the interrupt stays visible after
        // the workflow and does not carry over into later tests.
        assertTrue(Thread.interrupted());
        assertEquals(Set.of(PUBLISH + "/content/removed.html"), documents("stopped").keySet());
    }

    @Test
    void reindexIndexesThePublishedPagesUnderAPathAndRefusesOtherPayloads() throws Exception {
        // Three sources at once: a valid re-index of /content/site, a payload of type URL instead
        // of JCR_PATH, and a path with no resource behind it. Only the first may send anything.
        standIn("reindex", Map.of()).runWorkflow("Garlanix re-index", "JCR_PATH", "/content/site");
        standIn("other-type", Map.of()).runWorkflow("Garlanix re-index", "URL", "/content/site");
        standIn("missing", Map.of()).runWorkflow("Garlanix re-index", "JCR_PATH", "/content/nowhere");
        await(() -> documents("reindex").size() >= 2);

        // Only the published pages under the path: drafts is left out.
        assertEquals(Set.of(PUBLISH + "/content/site.html", PUBLISH + "/content/site/news.html"), documents("reindex").keySet());
        // Metadata fields reach the index as well, here the page's last modification date.
        assertNotNull(documents("reindex").get(PUBLISH + "/content/site/news.html").properties.get("cq:lastModified"));
        assertTrue(documents("other-type").isEmpty());
        assertTrue(documents("missing").isEmpty());
    }
}
