/*
 * Checks how the config builder normalizes its input: the push URL gets its version, unset values
 * get defaults, batch sizes are capped, and the retry count is limited. It also checks the region
 * and environment endpoint tables, including a pair that has no endpoint.
 */
package com.garlanix.platformsdk.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;

import java.security.InvalidParameterException;

import org.junit.jupiter.api.Test;

class GarlanixPlatformConfigTest {

    private GarlanixPlatformConfig.Builder builder() {
        return new GarlanixPlatformConfig.Builder("org", "key");
    }

    @Test
    void pushApiUrlGetsItsVersionAndRefusesAnother() {
        // Whether or not /v1 is given, the URL ends in /v1/; any other version is refused at build
        // time.
        assertEquals("http://localhost/push/v1/",
                builder().atPushApiEndpointUrl("http://localhost/push").build().getPushApiEndpointUrl());
        assertEquals("http://localhost/push/v1/",
                builder().atPushApiEndpointUrl("http://localhost/push/v1").build().getPushApiEndpointUrl());
        assertThrows(UnsupportedOperationException.class,
                () -> builder().atPushApiEndpointUrl("http://localhost/push/v2/").build());
    }

    @Test
    void unsetValuesTakeDefaultsAndBatchSizesAreCapped() {
        GarlanixPlatformConfig defaults = builder().build();
        assertEquals(10, defaults.getNumberOfRetries());
        assertEquals(3000, defaults.getWaitInMillisecondsBetweenRetries());
        assertEquals(30, defaults.getRequestTimeout());
        assertEquals(10, defaults.getAddOrUpdateDocumentQueueBatchSize());
        assertEquals(100, defaults.getDeleteDocumentQueueBatchSize());
        assertEquals(10000, defaults.getDocumentQueueTimeout());

        // The batch sizes are capped at 100 and 1000, and a wait of 5 ms is replaced by 3000.
        GarlanixPlatformConfig capped = builder()
                .setAddOrUpdateDocumentQueueBatchSize(150)
                .setDeleteDocumentQueueBatchSize(5000)
                .setWaitInMillisecondsBetweenRetries(5)
                .build();
        assertEquals(100, capped.getAddOrUpdateDocumentQueueBatchSize());
        assertEquals(1000, capped.getDeleteDocumentQueueBatchSize());
        assertEquals(3000, capped.getWaitInMillisecondsBetweenRetries());
    }

    @Test
    void retriesAboveOneHundredAreRefused() {
        // 100 is the largest retry count accepted; 101 makes build throw.
        assertEquals(100, builder().setNumberOfRetries(100).build().getNumberOfRetries());
        assertThrows(InvalidParameterException.class, () -> builder().setNumberOfRetries(101).build());
    }

    @Test
    void endpointTablesRefuseAPairWithoutEndpoint() throws Exception {
        // Each table maps a region and environment pair to a URL; a pair with no entry throws
        // UnavailablePlatformEndpointException, which carries the region.
        assertEquals("https://api-eu.cloud.garlanix.com/push",
                Constants.PushApiEndpoint.getEndpoint(PlatformRegion.EuWest1, PlatformEnvironment.PROD));
        assertEquals("https://platformhipaa.cloud.garlanix.com",
                Constants.PlatformEndpoint.getEndpoint(PlatformRegion.UsEast1, PlatformEnvironment.HIPAA));

        UnavailablePlatformEndpointException exception = assertThrows(UnavailablePlatformEndpointException.class,
                () -> Constants.PushApiEndpoint.getEndpoint(PlatformRegion.EuWest1, PlatformEnvironment.HIPAA));
        assertEquals(PlatformRegion.EuWest1, exception.getRegion());
        assertThrows(UnavailablePlatformEndpointException.class,
                () -> Constants.PlatformEndpoint.getEndpoint(PlatformRegion.ApSoutheast2, PlatformEnvironment.QA));
    }
}
