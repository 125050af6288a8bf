/*
 * Re-indexes the subtree at the path given as a workflow payload. activate builds the platform
 * client when the connector is enabled, and execute accepts only a JCR path payload. It walks the
 * tree from that path, queueing every published content resource on the client. Unlike the
 * rebuild, it descends only into pages. It neither flushes the queue nor deletes anything.
 */
package com.garlanix.aem.workflows;

import com.adobe.granite.workflow.WorkflowSession;
import com.adobe.granite.workflow.exec.WorkItem;
import com.adobe.granite.workflow.exec.WorkflowData;
import com.adobe.granite.workflow.exec.WorkflowProcess;
import com.adobe.granite.workflow.metadata.MetaDataMap;
import com.garlanix.aem.configuration.GarlanixConfiguration;
import com.garlanix.aem.configuration.GarlanixPlatformClientFactory;
import com.garlanix.aem.services.AemDocumentService;
import com.garlanix.aem.services.InstanceService;
import com.garlanix.aem.services.PlatformService;
import com.garlanix.aem.services.PushDocumentService;
import com.garlanix.platformsdk.GarlanixPlatformClient;
import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        immediate = true,
        service = {WorkflowProcess.class},
        property = {
                "service.description=Re-indexes content based on configuration and passed root path from payload",
                "service.vendor=Garlanix Solutions Inc.",
                "process.label=Garlanix re-index"
        }
)
public class GarlanixReindexWorkflow implements WorkflowProcess {
    private static final Logger logger = LoggerFactory.getLogger(GarlanixReindexWorkflow.class);
    // The only payload type execute accepts; any other type ends the run after a log line.
    private static final String JCR_PATH_TYPE = "JCR_PATH";
    // Static, so one value is shared by every instance of this class; true only after activate
    // built a client.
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

    private final GarlanixPlatformClientFactory garlanixPlatformClientFactory;
    // Null until activate creates it; execute checks the flag first so indexResource never runs
    // without it.
    private GarlanixPlatformClient client;

    public GarlanixReindexWorkflow() {
        this(new GarlanixPlatformClientFactory());
    }

    protected GarlanixReindexWorkflow(GarlanixPlatformClientFactory garlanixPlatformClientFactory) {
        this.garlanixPlatformClientFactory = garlanixPlatformClientFactory;
    }

    // Runs on activation and on each configuration change. When the connector is disabled it
    // returns early and keeps the previous client and flag.
    @Activate
    @Modified
    protected void activate() {
        logger.info("GarlanixReindexWorkflow is enabled: {}.", config.isGarlanixConnectorEnabled());
        if (!config.isGarlanixConnectorEnabled()) {
            return;
        }

        try {
            client = garlanixPlatformClientFactory.createGarlanixPlatformClient(platformService.createPlatformConfiguration());
            isClientInitialized = true;
        } catch (UnavailablePlatformEndpointException e) {
            logger.error("Unable to initialize GarlanixPlatformClient.", e);
            isClientInitialized = false;
        }
    }

    /**
     * This will re-index content at the specified root path in the payload
     *
     * @param workItem         The item of work being processed
     * @param workflowSession  The valid session of WorkflowSession
     * @param processArguments The process arguments
     */
    @Override
    public void execute(WorkItem workItem, WorkflowSession workflowSession, MetaDataMap processArguments) {
        if (config.isGarlanixConnectorEnabled() && isClientInitialized) {
            logger.info("Re-index workflow started.");
            WorkflowData workflowData = workItem.getWorkflowData();
            String payloadType = workflowData.getPayloadType();
            String workflowPath = workflowData.getPayload().toString();
            // StringUtils.equals is null-safe, so a null payload type compares unequal and the run
            // ends here.
            if (!StringUtils.equals(payloadType, JCR_PATH_TYPE)) {
                logger.info("Re-index workflow only takes path as parameter, but received '{}'.", workflowData.getPayloadType());
                return;
            }
            logger.info("Starting re-index from: {}.", workflowPath);

            // The first exception anywhere in the walk aborts the whole re-index; resources queued
            // before it stay queued.
            try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
                Resource resource = resourceResolver.getResource(workflowPath);
                // A path that does not resolve is logged as a warning and counts as a normal end
                // of the run.
                if (resource != null) {
                    indexResource(resource);
                    logger.info("Completed re-index from: " + workflowPath);
                } else {
                    logger.warn("Re-index root path does not exist: {}", workflowPath);
                }
            } catch (LoginException | URISyntaxException | InterruptedException e) {
                logger.error("An error occurred during the execution of the workflow.", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // When the payload resource is not a page, only that resource itself is considered and its
    // children are never visited.
    private void indexResource(Resource resource) throws URISyntaxException, InterruptedException, LoginException {
        if (aemDocumentService.isPublished(resource) && aemDocumentService.isResourceContent(resource)) {
            PushDocument document = pushDocumentService.createPushDocument(resource);
            // A null document is skipped without a log line, and the walk continues into the
            // page's children.
            if (document != null) {
                client.getDocumentServiceManager().queueAddOrUpdateDocument(config.getSourceId(), document);
                logger.debug("The document '{}' will be sent to the platform.", document.getDocumentId());
            }
        }

        if (aemDocumentService.isPage(resource)) {
            Iterator<Resource> it = resource.listChildren();
            while (it.hasNext()) {
                indexResource(it.next());
            }
        }
    }
}
