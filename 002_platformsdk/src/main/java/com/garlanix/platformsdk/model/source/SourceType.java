package com.garlanix.platformsdk.model.source;

/**
 * Represents one of the possible source types.
 */
public enum SourceType {

    PUSH("PUSH");

    /**
     * Text form of the type. PUSH is the only source type this enum defines.
     */
    public final String sourceType;

    SourceType(String sourceType) {
        this.sourceType = sourceType;
    }

}
