package com.garlanix.aem.configuration;

import com.garlanix.platformsdk.GarlanixPlatformClient;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;

/**
 * Factory to create new instances of the {@link GarlanixPlatformClient}.
 */
public class GarlanixPlatformClientFactory {

    /**
     * Creates a new instance of the {@link GarlanixPlatformClient}.
     *
     * @param config The Garlanix Platform configuration to use.
     *
     * @return A new instance of {@link GarlanixPlatformClient}.
     *
     */
    public GarlanixPlatformClient createGarlanixPlatformClient(final GarlanixPlatformConfig config) {
        // Each call builds a separate client, and the handler's second constructor accepts any
        // factory in place of this one.
        return new GarlanixPlatformClient(config);
    }
}
