package com.garlanix.platformsdk.config;

/**
 * Enum {@link PushApiVersion} represents the version of the Garlanix Push API.
 */

public enum PushApiVersion {
    V1("1");

    /**
     * build() formats this as "v%s/", so V1 produces "v1/".
     */
    public final String version;

    private PushApiVersion(String pushApiVersion) {
        this.version = pushApiVersion;
    }
}
