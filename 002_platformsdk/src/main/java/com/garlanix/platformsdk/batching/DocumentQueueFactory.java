/*
 * Creates DocumentQueue objects for code outside the package, where the constructor is not
 * visible. All three arguments pass straight through, and that constructor checks for positive
 * capacities and a non-null consumer.
 */
package com.garlanix.platformsdk.batching;

import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public class DocumentQueueFactory {

    public DocumentQueue createDocumentQueue(
            int addOrUpdateCapacity,
            int deleteCapacity,
            BiConsumer<ArrayList<PushDocument>, ArrayList<DeleteDocument>> queueAtCapacityBiConsumer
    ) {
        return new DocumentQueue(addOrUpdateCapacity, deleteCapacity, queueAtCapacityBiConsumer);
    }
}
