/*
 * Walks through the SDK against a platform server whose base URL is the first argument. It builds
 * one client and, through that client's source, field and document managers, creates and lists a
 * source, synchronizes two fields, pushes one page at once and three through the queue, then
 * deletes one page by id and the older pages by ordering id. The queued pages have to be flushed
 * before the deletions so they are sent ahead of them.
 */
import com.garlanix.platformsdk.GarlanixPlatformClient;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.manager.DocumentServiceManager;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.garlanix.platformsdk.model.field.Field;
import com.garlanix.platformsdk.model.field.FieldType;
import com.garlanix.platformsdk.model.source.Source;
import com.garlanix.platformsdk.model.source.SourceType;
import com.garlanix.platformsdk.model.source.SourceVisibility;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The README's example: the platform SDK used against the Garlanix API stand-in started with
 * organization "myorg" and key "mykey". The first argument is the stand-in's URL.
 */
public class SdkExample {

    public static void main(String[] args) throws Exception {
        // Without an argument the client targets port 8085 on the loopback address.
        String server = args.length > 0 ? args[0] : "http://127.0.0.1:8085";
        // GarlanixPlatformConfigTest shows that the builder appends the version to the push URL,
        // so server + "/push" ends up as .../push/v1/.
        GarlanixPlatformConfig config = new GarlanixPlatformConfig.Builder("myorg", "mykey")
                .atPushApiEndpointUrl(server + "/push")
                .atPlatformApiEndpointUrl(server)
                .build();
        GarlanixPlatformClient client = new GarlanixPlatformClient(config);

        Source source = client.getSourceServiceManager()
                .createSource(new Source("Example site", SourceType.PUSH, SourceVisibility.SHARED));
        for (Source each : client.getSourceServiceManager().getSources()) {
            System.out.println("Source " + each.getId() + ": " + each.getName());
        }

        List<Field> fields = client.getFieldServiceManager()
                .synchronizeFields(List.of(new Field("author"), new Field("published", FieldType.DATE)));
        System.out.println("Fields synchronized: " + fields.size());

        DocumentServiceManager documents = client.getDocumentServiceManager();
        PushDocument home = new PushDocument("https://example.com/home.html");
        home.setTitle("Home");
        home.addMetadata("author", "Ann");
        home.setBinaryData("<html><body>Welcome home</body></html>".getBytes(StandardCharsets.UTF_8));
        // The returned ordering id is kept because it becomes the cutoff for
        // deleteDocumentsOlderThan at the end.
        long homeOrderingId = documents.addOrUpdateDocument(source.getId(), home);
        // The pause lets the pages pushed next get ordering ids beyond homeOrderingId + 1, so the
        // cutoff below leaves them in place.
        Thread.sleep(10);

        for (String name : List.of("about", "news", "contact")) {
            PushDocument page = new PushDocument("https://example.com/" + name + ".html");
            page.setTitle(name);
            page.setBinaryData(("<html><body>The " + name + " page</body></html>").getBytes(StandardCharsets.UTF_8));
            documents.queueAddOrUpdateDocument(source.getId(), page);
        }
        // Three pages do not fill a batch at the default batch size of 10, so the flush is what
        // sends them.
        documents.flushDocumentQueue();

        documents.deleteDocument(source.getId(), "https://example.com/contact.html");
        // Only the home page was indexed before this ordering id.
        documents.deleteDocumentsOlderThan(source.getId(), homeOrderingId + 1, 0);
        System.out.println("Done.");
    }
}
