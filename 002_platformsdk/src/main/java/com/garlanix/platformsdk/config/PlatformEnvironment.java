package com.garlanix.platformsdk.config;

/**
 * Enum {@link PlatformEnvironment} represents the environment used by the Garlanix Platform API.
 */
public enum PlatformEnvironment {

    PROD("PROD"),
    QA("QA"),
    DEV("DEV"),
    HIPAA("HIPAA");

    /**
     * Each constant's string is identical to its own constant name.
     */
    public final String platformEnvironment;

    private PlatformEnvironment(String platformEnvironment) {
        this.platformEnvironment = platformEnvironment;
    }
}
