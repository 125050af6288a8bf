package com.garlanix.platformsdk.exception;

/**
 * Exception class used when an invalid batch of entities (adds/updates or deletes) is provided to a request.
 */
public class InvalidBatchException extends PlatformSdkException {

    /**
     *
     * @param size - the size of the batch
     * @param limit - the maximum number of entities contained in the batch
     * @param entityType - the type of entity in the batch (add/update or delete)
     */
    public InvalidBatchException(int size, int limit, BatchEntityType entityType) {
        // Size 150, limit 100 and AddOrUpdates give "...batch size (150)... limit (100) of adds or
        // updates entities."
        super(String.format("The batch size (%s) must not exceed the limit (%s) of %s entities.", size, limit, entityType.batchEntityType));
    }
}
