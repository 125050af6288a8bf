package com.garlanix.aem.services;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;

/**
 * Service to handle Garlanix Platform tasks.
 */
public interface PlatformService {

    /**
     * Creates the {@code GarlanixPlatformConfig} with the values of the Garlanix configuration.
     *
     * @return The {@code GarlanixPlatformConfig}.
     *
     * @throws UnavailablePlatformEndpointException Exception thrown if there is an error retrieving the platform instance.
     */
    GarlanixPlatformConfig createPlatformConfiguration() throws UnavailablePlatformEndpointException;
}
