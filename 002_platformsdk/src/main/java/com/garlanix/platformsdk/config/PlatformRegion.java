package com.garlanix.platformsdk.config;

/**
 * Enum {@link PlatformRegion} represents the region of the Garlanix Platform API.
 */
public enum PlatformRegion {

    UsEast1("UsEast1"),
    EuWest1("EuWest1"),
    ApSoutheast2("ApSoutheast2");

    /**
     * Each constant's string is identical to its own constant name.
     */
    public final String platformRegion;

    private PlatformRegion(String platformRegion) {
        this.platformRegion = platformRegion;
    }
}
