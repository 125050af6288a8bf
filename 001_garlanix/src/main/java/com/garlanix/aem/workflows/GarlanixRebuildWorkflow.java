/*
 * Runs a full rebuild of the index from the content root as a workflow step. activate builds the
 * platform client once the connector is enabled, and execute runs only if that succeeded. Each
 * page directly under the content root is walked recursively, then the DAM folder with the same
 * name, and each published content resource is queued on the client as a push document. Only if
 * every page and folder succeeded does the run flush the queue and delete the source's documents
 * older than an ordering id taken before the walk began.
 */
package com.garlanix.aem.workflows;

import com.adobe.granite.workflow.WorkflowSession;
import com.adobe.granite.workflow.exec.WorkItem;
import com.adobe.granite.workflow.exec.WorkflowProcess;
import com.adobe.granite.workflow.metadata.MetaDataMap;
import com.garlanix.aem.configuration.GarlanixConfiguration;
import com.garlanix.aem.configuration.GarlanixPlatformClientFactory;
import com.garlanix.aem.constants.AemPathConstants;
import com.garlanix.aem.services.AemDocumentService;
import com.garlanix.aem.services.InstanceService;
import com.garlanix.aem.services.PlatformService;
import com.garlanix.aem.services.PushDocumentService;
import com.garlanix.platformsdk.GarlanixPlatformClient;
import com.garlanix.platformsdk.exception.PlatformRequestException;
import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;
import com.garlanix.platformsdk.helper.OrderingIdHelper;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.day.cq.dam.commons.util.DamUtil;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A workflow process for running a full rebuild on the Garlanix Index
 * <p>
 * To run this workflow, ensure that GarlanixConfiguration and GarlanixPlatformClient has been properly initialized
 */
@Component(
        immediate = true,
        service = {WorkflowProcess.class},
        property = {
                "service.description=Rebuild content from " + AemPathConstants.CONTENT_ROOT + " root",
                "service.vendor=Garlanix Solutions Inc.",
                "process.label=Garlanix rebuild"
        }
)
public class GarlanixRebuildWorkflow implements WorkflowProcess {
    private static final Logger logger = LoggerFactory.getLogger(GarlanixRebuildWorkflow.class);
    // Set by activate and read by execute; being static, one value is shared by every instance of
    // this class.
    private static boolean isClientInitialized;

    @Reference
    private GarlanixConfiguration config;

    @Reference
    private AemDocumentService aemDocumentService;

    @Reference
    private PlatformService platformService;

    @Reference
    private InstanceService instanceService;

    @Reference
    private PushDocumentService pushDocumentService;

    // The protected constructor lets a caller supply another factory; the public no-argument
    // constructor uses a new default one.
    private final GarlanixPlatformClientFactory garlanixPlatformClientFactory;
    // Stays null until activate runs with the connector enabled and creation succeeds; the flag
    // check in execute keeps indexResource from using it otherwise.
    private GarlanixPlatformClient client;

    public GarlanixRebuildWorkflow() {
        this(new GarlanixPlatformClientFactory());
    }

    protected GarlanixRebuildWorkflow(GarlanixPlatformClientFactory garlanixPlatformClientFactory) {
        this.garlanixPlatformClientFactory = garlanixPlatformClientFactory;
    }

    // Runs on activation and again on each configuration change, replacing the client. When the
    // connector is disabled it returns early and leaves the client and flag as they were.
    @Activate
    @Modified
    protected void activate() {
        logger.info("GarlanixRebuildWorkflow is enabled: {}.", config.isGarlanixConnectorEnabled());
        if (!config.isGarlanixConnectorEnabled()) {
            return;
        }

        try {
            client = garlanixPlatformClientFactory.createGarlanixPlatformClient(
                    platformService.createPlatformConfiguration());
            // A thrown UnavailablePlatformEndpointException skips this line, so the flag is true
            // only after a client was built.
            isClientInitialized = true;
        } catch (UnavailablePlatformEndpointException e) {
            logger.error("Unable to initialize GarlanixPlatformClient.", e);
            isClientInitialized = false;
        }
    }

    /**
     * This will run a full index over all the content pages, under /content
     *
     * @param workItem         The item of work being processed
     * @param workflowSession  The valid session of WorkflowSession
     * @param processArguments The process arguments
     */
    @Override
    public void execute(WorkItem workItem, WorkflowSession workflowSession, MetaDataMap processArguments) {
        // If either check fails, the call does nothing and logs nothing.
        if (config.isGarlanixConnectorEnabled() && isClientInitialized) {
            logger.info("Starting rebuild workflow from: {}.", AemPathConstants.CONTENT_ROOT);
            // The id is taken before any page is pushed and becomes the cutoff for the deletion in
            // completeRebuildProcess.
            long deleteOlderThan = OrderingIdHelper.getOrderingId();
            // Older documents are deleted only when all the content was indexed, so that a failed
            // run removes nothing it did not push again.
            if (processContentPages()) {
                completeRebuildProcess(deleteOlderThan);
            } else {
                logger.error("The rebuild did not index all the content. Old items of source {} are kept.", config.getSourceId());
            }
        }
    }

    private boolean processContentPages() {
        // Try-with-resources closes the resolver after the walk; a LoginException while getting it
        // makes the run report failure.
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            Resource rootPageResource = resourceResolver.getResource(AemPathConstants.CONTENT_ROOT);
            Iterable<Resource> rootPages = resourceResolver.getChildren(rootPageResource);

            // For every rootPage under /content we process the content page as well as the corresponding DAM folder
            // under /content/dam.
            Iterable<Resource> pageResources = CollectionUtils.select(rootPages, page -> aemDocumentService.isPage(page));
            // An exception for one root page is logged and the loop goes on to the next page. It
            // stops the rest of that page's tree, skips its DAM folder and fails the run.
            AtomicBoolean indexed = new AtomicBoolean(true);
            // The flag is an AtomicBoolean because a lambda cannot assign a local variable; any
            // page or folder failure sets it to false for good.
            pageResources.forEach(resource -> {
                try {
                    logger.info("Starting to index root content page: {}.", resource.getPath());
                    indexResource(resource);
                    // The page's name, not its path, is passed in: a root page named "site" has
                    // the DAM folder CONTENT_DAM_ROOT followed directly by "site", with no
                    // separator added.
                    if (!processDamAssets(resource.getName())) {
                        indexed.set(false);
                    }
                } catch (URISyntaxException | InterruptedException | LoginException e) {
                    logger.error("An error occurred during the indexing of the page.", e);
                    indexed.set(false);
                    // Restoring the interrupt status lets later code on this thread see the
                    // interruption; the loop still moves on to the next page.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            // With no root pages nothing can fail, so this returns true and the deletion step
            // still runs.
            return indexed.get();

        } catch (LoginException e) {
            logger.error("An error occurred during the execution of the workflow.", e);
            return false;
        }
    }

    // Opens its own resolver, separate from the caller's. A missing folder counts as success, so
    // pages without DAM content do not fail the run.
    private boolean processDamAssets(String path) {
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            String damFolderPath = AemPathConstants.CONTENT_DAM_ROOT + path;
            Resource damFolder = resourceResolver.getResource(damFolderPath);
            if (damFolder == null) {
                logger.debug("DAM folder not found for '{}'", damFolderPath);
                return true;
            }

            try {
                indexResource(damFolder);
                return true;
            } catch (URISyntaxException | InterruptedException | LoginException e) {
                logger.error("An error occurred during the indexing of the resource.", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                return false;
            }
        } catch (LoginException e) {
            logger.error("An error occurred during the execution of the Rebuild workflow.", e);
            return false;
        }
    }

    // Runs only when every page and DAM folder was indexed, so documents older than the rebuild
    // are those it did not find.
    private void completeRebuildProcess(long orderingId) {
        try {
            logger.info("Completing the rebuild process for source {}. Old items, preceding the orderingId {} will be deleted.", config.getSourceId(), orderingId);
            // Flushing first sends the queued documents before the delete call. A
            // PlatformRequestException from either call is only logged, and execute does not learn
            // of it.
            client.getDocumentServiceManager().flushDocumentQueue();
            client.getDocumentServiceManager().deleteDocumentsOlderThan(config.getSourceId(), orderingId, 5);
        } catch (PlatformRequestException e) {
            logger.error("Platform request exception.", e);
        }
    }

    // Recurses depth-first through the tree, so recursion depth follows the tree's depth. Any
    // resource that is both published and content is pushed, whatever its type. A failure in a
    // child propagates straight out and stops the rest of the walk from that root.
    private void indexResource(Resource resource) throws URISyntaxException, InterruptedException, LoginException {
        if (aemDocumentService.isPublished(resource) && aemDocumentService.isResourceContent(resource)) {
            PushDocument document = pushDocumentService.createPushDocument(resource);
            if (document != null) {
                client.getDocumentServiceManager().queueAddOrUpdateDocument(config.getSourceId(), document);
                logger.debug("The document '{}' will be sent to the platform.", document.getDocumentId());
            } else {
                // A null document skips only this resource; the walk into its children still
                // happens.
                logger.debug("Could not create a PushDocument for {} : ", resource.getPath());
            }
        }

        // Folders and other non-asset resources are descended into, so assets inside nested DAM
        // folders are reached.
        if (aemDocumentService.isPage(resource) || !DamUtil.isAsset(resource)) {
            // Children of an asset are not traversed
            Iterator<Resource> it = resource.listChildren();
            while (it.hasNext()) {
                indexResource(it.next());
            }
        }
    }
}
