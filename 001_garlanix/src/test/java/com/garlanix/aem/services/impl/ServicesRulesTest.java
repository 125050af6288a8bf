/*
 * Checks the services of this package one at a time against an AemAuthorStandIn loaded with the
 * sample content, taking each service from its context instead of constructing it. Every test
 * starts a fresh instance through AuthorStandIns. Only the publication test replicates, on an
 * instance whose connector is disabled. The endpoint test builds configurations without contacting
 * any endpoint.
 */
package com.garlanix.aem.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.day.cq.replication.ReplicationActionType;
import com.garlanix.aem.AuthorStandIns;
import com.garlanix.aem.services.AemDocumentService;
import com.garlanix.aem.services.MetadataService;
import com.garlanix.aem.services.PlatformService;
import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;
import com.garlanix.stubs.aemauthor.AemAuthorStandIn;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.sling.api.resource.Resource;
import org.junit.jupiter.api.Test;

/**
 * The rules of the connector's services, on the AEM author stand-in with its sample content.
 */
class ServicesRulesTest {

    private AemAuthorStandIn standIn(Map<String, Object> configuration, Map<String, Object> endpoints) throws Exception {
        List<String> activated = new ArrayList<>();
        AemAuthorStandIn standIn = AuthorStandIns.start(configuration, endpoints, activated);
        // Ten components must activate. A configuration that stops any of them needs its own
        // start-up, as the unknown-region check in ConnectorJobsTest has.
        assertEquals(10, activated.size());
        return standIn;
    }

    private AemAuthorStandIn standIn() throws Exception {
        return standIn(Map.of(), Map.of());
    }

    private static Resource resource(AemAuthorStandIn standIn, String path) {
        return standIn.context().resourceResolver().getResource(path);
    }

    @Test
    void aPageHasAPublishAndADeleteUriAndAnAssetItsPublishUri() throws Exception {
        AemDocumentService documents = standIn().context().getService(AemDocumentService.class);

        // A page's publish link gains .html, its delete link does not, and an asset's publish link
        // keeps its own extension.
        assertEquals("http://localhost:4503/content/site/news.html", documents.getPublishUri("/content/site/news"));
        assertEquals("http://localhost:4503/content/site/news", documents.getDeleteUri("/content/site/news"));
        assertEquals("http://localhost:4503/content/dam/site/guide.txt", documents.getPublishUri("/content/dam/site/guide.txt"));
    }

    @Test
    void onlyPagesAndAssetsAreContent() throws Exception {
        AemAuthorStandIn standIn = standIn();
        AemDocumentService documents = standIn.context().getService(AemDocumentService.class);

        assertTrue(documents.isResourceContent(resource(standIn, "/content/site/news")));
        assertTrue(documents.isResourceContent(resource(standIn, "/content/dam/site/guide.txt")));
        // A DAM folder is not an asset, and a page's jcr:content node is not a page.
        assertFalse(documents.isResourceContent(resource(standIn, "/content/dam/site")));
        assertFalse(documents.isResourceContent(resource(standIn, "/content/site/jcr:content")));
    }

    @Test
    void aResourceIsPublishedWhileItsLastReplicationIsAnActivation() throws Exception {
        // Disabled, so the replication below sends nothing to the endpoints of the region.
        AemAuthorStandIn standIn = standIn(Map.of("isGarlanixConnectorEnabled", false), Map.of());
        AemDocumentService documents = standIn.context().getService(AemDocumentService.class);

        // In the sample content news is published, while drafts and the DAM folder are not.
        assertTrue(documents.isPublished(resource(standIn, "/content/site/news")));
        assertFalse(documents.isPublished(resource(standIn, "/content/site/drafts")));
        assertFalse(documents.isPublished(resource(standIn, "/content/dam/site")));
        // Deactivation overwrites the last replication action, so isPublished turns false straight
        // away.
        standIn.replicate(ReplicationActionType.DEACTIVATE, "/content/site/news");
        assertFalse(documents.isPublished(resource(standIn, "/content/site/news")));
    }

    @Test
    void metadataIsFlattenedWithDatesAndMultipleValuesAsText() throws Exception {
        MetadataService metadata = standIn().context().getService(MetadataService.class);

        Map<String, Object> page = metadata.formatMetadata(metadata.extractMetadata("/content/site"));
        // A multi-valued tags property comes back as one text joined with semicolons.
        assertEquals("topics:search;topics:aem", page.get("cq:tags"));
        assertEquals("Welcome to the demo site.", page.get("text"));
        // The date is parsed back and compared as an instant, because the formatted text is
        // printed in the stored calendar's time zone.
        assertEquals(Instant.parse("2026-11-02T10:00:00Z"), new SimpleDateFormat(Constants.DefaultValues.DEFAULT_DATE_FORMAT)
                .parse((String) page.get("cq:lastModified")).toInstant());

        Map<String, Object> asset = metadata.formatMetadata(metadata.extractMetadata("/content/dam/site/guide.txt"));
        assertEquals("Search guide", asset.get("dc:title"));
        // The subject array comes back joined with semicolons, like the page's tags.
        assertEquals("search;guide", asset.get("dc:subject"));
    }

    @Test
    void endpointsComeFromTheRegionUnlessOverridden() throws Exception {
        // Without overrides, both endpoints come from the SDK's tables for the region and
        // environment.
        GarlanixPlatformConfig tables = standIn(Map.of("region", "EuWest1", "environment", "QA"), Map.of())
                .context().getService(PlatformService.class).createPlatformConfiguration();
        assertEquals("https://apiqa-eu.cloud.garlanix.com/push/v1/", tables.getPushApiEndpointUrl());
        assertEquals("https://platformqa-eu.cloud.garlanix.com", tables.getPlatformApiEndpointUrl());

        GarlanixPlatformConfig overridden = standIn(Map.of(),
                Map.of("pushApiEndpointUrl", "http://127.0.0.1:1/push", "platformApiEndpointUrl", "http://127.0.0.1:1"))
                .context().getService(PlatformService.class).createPlatformConfiguration();
        // The push override comes back with the builder's version path appended; the platform
        // override is unchanged.
        assertEquals("http://127.0.0.1:1/push/v1/", overridden.getPushApiEndpointUrl());
        assertEquals("http://127.0.0.1:1", overridden.getPlatformApiEndpointUrl());

        PlatformService noEndpoint = standIn(Map.of("region", "EuWest1", "environment", "HIPAA"), Map.of())
                .context().getService(PlatformService.class);
        // A pair with no table entry still lets the component activate and throws only when the
        // configuration is built.
        assertThrows(UnavailablePlatformEndpointException.class, noEndpoint::createPlatformConfiguration);
    }
}
