package com.garlanix.aem.configuration;

import com.garlanix.platformsdk.config.PlatformEnvironment;
import com.garlanix.platformsdk.config.PlatformRegion;

/**
 * Garlanix Configuration.
 */
public interface GarlanixConfiguration {

    /**
     * Checks if the connector is enabled.
     *
     * @return {@code true} if the connector is enabled, {@code false} otherwise.
     */
    boolean isGarlanixConnectorEnabled();

    /**
     * Gets the Garlanix environment.
     *
     * @return The Garlanix environment.
     */
    PlatformEnvironment getEnvironment();

    /**
     * Gets the Garlanix region.
     *
     * @return The Garlanix region.
     */
    PlatformRegion getRegion();

    /**
     * Gets the Garlanix Platform Organization ID.
     *
     * @return The Garlanix organization ID.
     */
    String getOrganizationId();

    /**
     * Gets the Garlanix Platform Source ID.
     *
     * @return The Garlanix source ID.
     */
    String getSourceId();

    /**
     * Gets the Garlanix Platform Push API key.
     *
     * @return The Garlanix Push API key.
     */
    String getPushApiKey();

    /**
     * Indexing on publish configuration.
     * 
     * @return {@code true} if indexing on publish is enabled, {@code false} otherwise.
     */
    boolean isIndexingOnPublish();
}
