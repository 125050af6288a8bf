/*
 * Listens on the replication event topic and mirrors AEM publish actions into a Garlanix source.
 * activate, which also runs on configuration changes, asks PlatformService for a platform
 * configuration and has the factory build the client that handleEvent later uses. Each event
 * passes through a chain of early returns (connector disabled, no client, no replication action,
 * blank path, indexing on publish off) before a resource resolver is opened and the action type
 * selects indexResource or deleteResource. Both helpers only queue work on the client's document
 * service manager under the configured source ID, and checked failures are logged rather than
 * rethrown.
 */
package com.garlanix.aem.handlers;

import com.garlanix.aem.configuration.GarlanixConfiguration;
import com.garlanix.aem.configuration.GarlanixPlatformClientFactory;
import com.garlanix.aem.services.AemDocumentService;
import com.garlanix.aem.services.DeleteDocumentService;
import com.garlanix.aem.services.InstanceService;
import com.garlanix.aem.services.MetadataService;
import com.garlanix.aem.services.PlatformService;
import com.garlanix.aem.services.PushDocumentService;
import com.garlanix.platformsdk.GarlanixPlatformClient;
import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.day.cq.replication.ReplicationAction;
import com.day.cq.replication.ReplicationActionType;

import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceUtil;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the replication event and publish the associated resource to Garlanix's index.
 */
@Component(immediate = true, service = EventHandler.class, property = {
        "service.description=Garlanix Replication Handler",
        "event.topics=com/day/cq/replication"
})
public class GarlanixReplicationHandler implements EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(GarlanixReplicationHandler.class);

    // Kept as a field so that every run of activate builds a fresh client through it.
    private final GarlanixPlatformClientFactory garlanixPlatformClientFactory;

    @Reference
    private GarlanixConfiguration config;

    @Reference
    private AemDocumentService aemDocumentService;

    @Reference
    private MetadataService metadataService;

    @Reference
    private PlatformService platformService;

    @Reference
    private InstanceService instanceService;

    @Reference
    private PushDocumentService pushDocumentService;

    @Reference
    private DeleteDocumentService deleteDocumentService;

    // Shared between activate and handleEvent. It stays null if the first creation throws, and
    // handleEvent then ignores every event; a failed creation during a later run of activate
    // leaves the previously built client in place.
    private GarlanixPlatformClient client;

    // Constructor called by the OSGi container at runtime.
    public GarlanixReplicationHandler() {
        this(new GarlanixPlatformClientFactory());
    }

    // Constructor taking the factory used to create the platform client.
    public GarlanixReplicationHandler(final GarlanixPlatformClientFactory garlanixPlatformClientFactory) {
        this.garlanixPlatformClientFactory = garlanixPlatformClientFactory;
    }

    // With @Modified, a change to this component's configuration reruns this method in place, and
    // the newly built client replaces the old one.
    @Activate
    @Modified
    protected void activate() {
        logger.info("GarlanixReplicationHandler is enabled: {}.", config.isGarlanixConnectorEnabled());
        logger.info("GarlanixReplicationHandler is indexing on publish: {}.", config.isIndexingOnPublish());

        // Disable GarlanixReplicationHandler if the Garlanix Platform endpoint is invalid.
        try {
            // Only UnavailablePlatformEndpointException is caught here; any other exception thrown
            // while building the configuration or client leaves activate and fails it.
            client = garlanixPlatformClientFactory.createGarlanixPlatformClient(platformService.createPlatformConfiguration());
        } catch (final UnavailablePlatformEndpointException e) {
            logger.error("Unable to initialize GarlanixPlatformClient. GarlanixReplicationHandler will be disabled.", e);
        }
    }

    @Override
    public void handleEvent(final Event event) {
        if (!config.isGarlanixConnectorEnabled()) {
            return;
        }

        // The client is missing when the platform endpoint could not be initialized.
        if (client == null) {
            return;
        }

        // When no replication action can be read from the event, the event is dropped.
        final ReplicationAction action = ReplicationAction.fromEvent(event);

        if (action == null) {
            return;
        }

        final ReplicationActionType actionType = action.getType();
        final String path = action.getPath();

        if (StringUtils.isBlank(path)) {
            return;
        }

        // Checked after the path test so the debug message can name the skipped resource.
        if (!config.isIndexingOnPublish()) {
            logger.debug("Resource at path '{}' will not be indexed as 'isIndexingOnPublish' is disabled.", path);
            return;
        }

        // try-with-resources closes the resolver once the action is handled or an exception is
        // thrown; the resource fetched from it is only used inside this block, while the resolver
        // is still open.
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            // The resource is null when it was removed from the repository before this event, as on
            // a delete.
            final Resource resource = resourceResolver.getResource(path);
            logger.info("Processing resource '{}' of type '{}' at path '{}'.", ResourceUtil.getName(path),
                    resource != null ? resource.getResourceType() : null, path);
            // Action types other than ACTIVATE, DEACTIVATE and DELETE are logged above but queue
            // nothing.
            if (actionType == ReplicationActionType.ACTIVATE) {
                indexResource(resource);
            } else if (actionType == ReplicationActionType.DEACTIVATE || actionType == ReplicationActionType.DELETE) {
                deleteResource(path, resource);
            }
        } catch (final LoginException e) {
            logger.error("Unable to retrieve the ResourceResolver. Document with path '{}' will not be processed.", path, e);
        } catch (final InterruptedException e) {
            logger.error("Unable to send the document with path '{}'. Document won't be '{}'.", path, mapActionType(actionType), e);
            // Re-sets the interrupt flag that catching InterruptedException cleared, so code
            // further up the thread can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (final URISyntaxException e) {
            logger.error("Unable to parse the link associated to path '{}'. Document won't be '{}'.", path, mapActionType(actionType), e);
        }
    }

    // Resources that fail isResourceContent are skipped; otherwise PushDocumentService builds the
    // document, and a null result means nothing is queued and nothing is logged.
    private void indexResource(final Resource resource) throws LoginException, URISyntaxException, InterruptedException {
        if (!aemDocumentService.isResourceContent(resource)) {
            logger.debug("The document located in '{}' is not a valid content item.", resource.getPath());
            return;
        }

        // Create and push the document if the pushDocument exists
        final PushDocument document = pushDocumentService.createPushDocument(resource);
        if (document != null) {
            client.getDocumentServiceManager().queueAddOrUpdateDocument(config.getSourceId(), document);
            logger.debug("The document '{}' will be sent to the platform.", document.getDocumentId());
        }
    }

    // The publish URI is computed for every resource, because the final deletion below is queued
    // in all cases.
    private void deleteResource(final String path, final Resource resource) throws LoginException, URISyntaxException, InterruptedException {
        final String uri = aemDocumentService.getPublishUri(path);
        DeleteDocument document;

        // Pages queue two deletions, first the delete URI and then the publish URI. Both also
        // remove children. A resource no longer in the repository may have been a page.
        if (resource == null || aemDocumentService.isPage(resource)) {
            // Example: deleting a page queues the delete URI and then the publish URI, two
            // deletions in all; deactivating an asset that still exists skips this block and
            // queues only the publish URI.
            final String deleteUri = aemDocumentService.getDeleteUri(path);
            document = deleteDocumentService.createDeleteDocument(deleteUri, true);
            client.getDocumentServiceManager().queueDeleteDocument(config.getSourceId(), document);
        }

        document = deleteDocumentService.createDeleteDocument(uri, true);
        client.getDocumentServiceManager().queueDeleteDocument(config.getSourceId(), document);
        logger.debug("The document '{}' and its children will be deleted from the platform.", uri);
    }

    // Produces the word used in error logs: DELETE and DEACTIVATE give "deleted", and every other
    // type, including ACTIVATE and null, gives "indexed".
    private String mapActionType(final ReplicationActionType actionType) {
        if (actionType == ReplicationActionType.DELETE || actionType == ReplicationActionType.DEACTIVATE) {
            return "deleted";
        } else {
            return "indexed";
        }
    }
}
