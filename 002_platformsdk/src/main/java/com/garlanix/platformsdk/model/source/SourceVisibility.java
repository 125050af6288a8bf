package com.garlanix.platformsdk.model.source;

/**
 * Represents one of the possible source visibility levels
 */
public enum SourceVisibility {

    SHARED("SHARED"),
    SECURED("SECURED"),
    PRIVATE("PRIVATE");

    /**
     * Text form of each visibility level, equal to the constant's name.
     */
    public final String sourceVisibility;

    SourceVisibility(String sourceVisibility) {
        this.sourceVisibility = sourceVisibility;
    }
}
