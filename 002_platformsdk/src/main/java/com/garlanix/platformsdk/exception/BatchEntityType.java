package com.garlanix.platformsdk.exception;

/**
 * Enum {@link BatchEntityType} represents the possible entities in a batch.
 */

public enum BatchEntityType {
    AddOrUpdates("adds or updates"),
    Deletes("deletes");

    /**
     * This phrase is inserted into InvalidBatchException messages, e.g. "deletes".
     */
    public final String batchEntityType;

    private BatchEntityType(String batchEntityType) {
        this.batchEntityType = batchEntityType;
    }
}
