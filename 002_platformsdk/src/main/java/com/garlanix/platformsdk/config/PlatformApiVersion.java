package com.garlanix.platformsdk.config;

/**
 * Enum {@link PlatformApiVersion} represents the version of the Garlanix Platform API version.
 */
public enum PlatformApiVersion {

    /**
     * Holds the bare number with no "v" prefix, like PushApiVersion.
     */
    V1("1");

    public final String version;

    private PlatformApiVersion(String platformApiVersion) {
        this.version = platformApiVersion;
    }
}
