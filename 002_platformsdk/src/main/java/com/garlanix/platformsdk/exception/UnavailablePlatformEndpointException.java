package com.garlanix.platformsdk.exception;

import com.garlanix.platformsdk.config.PlatformEnvironment;
import com.garlanix.platformsdk.config.PlatformRegion;

/**
 * Exception thrown when an unavailable region/environment pair is provided to the Platform SDK builder.
 */
public class UnavailablePlatformEndpointException extends PlatformSdkException {

    private final PlatformRegion region;
    private final PlatformEnvironment environment;

    /**
     *
     * @param region - the platform region that was supplied to the Builder
     * @param environment - the platform environment that was supplied to the Builder
     */
    public UnavailablePlatformEndpointException(PlatformRegion region, PlatformEnvironment environment) {
        // Enum values are formatted by their constant names, e.g. "UsEast1" and "QA". A null
        // argument prints as "null".
        super(String.format("The provided region (%s) and environment (%s) do not correspond to any available platform endpoint.", region, environment));
        // The pair is kept so callers can read the region and environment without parsing the
        // message.
        this.region = region;
        this.environment = environment;
    }

    /**
     *
     * @return The region that was used to build the exception
     */
    public PlatformRegion getRegion() {
        return this.region;
    }

    /**
     *
     * @return The environment that was used to build the exception
     */
    public PlatformEnvironment getEnvironment() {
        return this.environment;
    }
}
