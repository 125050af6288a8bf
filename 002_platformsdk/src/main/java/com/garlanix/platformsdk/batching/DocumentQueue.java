package com.garlanix.platformsdk.batching;

import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.BiConsumer;

/**
 * Contains the configuration to use to batch documents into one Push API request
 * and the consumer to call when the queue is full.
 */
public class DocumentQueue {
    /**
     * Both queues are created fair, so threads blocked in put() are served in arrival order.
     */
    final ArrayBlockingQueue<PushDocument> addOrUpdateDocumentQueue;
    final ArrayBlockingQueue<DeleteDocument> deleteDocumentQueue;
    /**
     * Always receives both drained lists together, even when only one of the queues reached
     * capacity.
     */
    private BiConsumer<ArrayList<PushDocument>, ArrayList<DeleteDocument>> queueAtCapacityConsumer;

    DocumentQueue(int addOrUpdateCapacity,
                  int deleteCapacity,
                  BiConsumer<ArrayList<PushDocument>, ArrayList<DeleteDocument>> queueAtCapacityConsumer) {

        // A capacity below 1 is rejected here, before ArrayBlockingQueue would reject it.
        Precondition.strictlyPositive(addOrUpdateCapacity, "addOrUpdateCapacity");
        Precondition.strictlyPositive(deleteCapacity, "deleteCapacity");
        Precondition.notNull(queueAtCapacityConsumer, "queueAtCapacityConsumer");

        this.addOrUpdateDocumentQueue = new ArrayBlockingQueue<>(addOrUpdateCapacity, true);
        this.deleteDocumentQueue = new ArrayBlockingQueue<>(deleteCapacity, true);
        this.queueAtCapacityConsumer = queueAtCapacityConsumer;
    }

    /**
     * Queue a document to be added or updated. Once the queue is full, it will be flushed and the push documents and delete
     * documents within it will be passed to the queue at capacity consumer.
     *
     * @param pushDocument the PushDocument.
     * @throws InterruptedException if the current thread is interrupted while waiting (as per the BlockingQueue used).
     */
    public synchronized void queueAddOrUpdateDocument(PushDocument pushDocument) throws InterruptedException {
        // Runs before put() so any pending entry with the same document id, in either queue, is
        // dropped first and only the latest operation for that id stays queued.
        removeQueuedOperationsOnSameDocument(pushDocument);
        // put() waits if the queue is full and throws NullPointerException for a null document.
        addOrUpdateDocumentQueue.put(pushDocument);
    
        // The flush happens on the put that fills the last slot. With capacity 10, the tenth
        // queued document leaves 0 remaining and flushes both queues.
        if (addOrUpdateDocumentQueue.remainingCapacity() == 0) {
            flushDocumentQueue();
        }
    }

    /**
     * Queue a document to be deleted. Once the queue is full, it will be flushed and the push documents and delete documents
     * within it will be passed to the queue at capacity consumer.
     *
     * @param deleteDocument the DeleteDocument.
     * @throws InterruptedException if the current thread is interrupted while waiting (as per the BlockingQueue used).
     */
    public synchronized void queueDeleteDocument(DeleteDocument deleteDocument) throws InterruptedException {
        removeQueuedOperationsOnSameDocument(deleteDocument);
        deleteDocumentQueue.put(deleteDocument);

        if (deleteDocumentQueue.remainingCapacity() == 0) {
            flushDocumentQueue();
        }
    }

    /**
     * Drains both queues and passes their contents to the queue at capacity consumer. Queueing and
     * flushing are synchronized, so no document queued meanwhile is cleared without being drained.
     */
    public synchronized void flushDocumentQueue() {
        // Fresh lists on every flush, so the consumer gets lists that no queue writes to later.
        ArrayList<PushDocument> pushDocuments = new ArrayList<>();
        addOrUpdateDocumentQueue.drainTo(pushDocuments);
        addOrUpdateDocumentQueue.clear();

        ArrayList<DeleteDocument> deleteDocuments = new ArrayList<>();
        deleteDocumentQueue.drainTo(deleteDocuments);
        deleteDocumentQueue.clear();

        // Called synchronously on the queueing thread, also when both lists are empty. Any
        // exception reaches the caller after both queues were already emptied.
        queueAtCapacityConsumer.accept(pushDocuments, deleteDocuments);
    }

    /**
     * Remove document from addOrUpdate and delete queues if they already exist in a queue
     *
     * @param pushDocument PushDocument
     */
    private void removeQueuedOperationsOnSameDocument(PushDocument pushDocument) {
        // Ids are compared by their toString() form, so ids with equal string forms count as the
        // same document. A re-added document also cancels a pending delete for that id.
        addOrUpdateDocumentQueue.removeIf(document ->
                document.getDocumentId().toString().equals(pushDocument.getDocumentId().toString()));

        deleteDocumentQueue.removeIf(document ->
                document.getDocumentId().toString().equals(pushDocument.getDocumentId().toString()));
    }

    /**
     * Remove document from addOrUpdate and delete queues if they already exist in a queue
     *
     * @param deleteDocument DeleteDocument
     */
    private void removeQueuedOperationsOnSameDocument(DeleteDocument deleteDocument) {
        // A delete cancels a pending add or update for the same id, and replaces an earlier
        // pending delete.
        addOrUpdateDocumentQueue.removeIf(document ->
                document.getDocumentId().toString().equals(deleteDocument.getDocumentId().toString()));

        deleteDocumentQueue.removeIf(document ->
                document.getDocumentId().toString().equals(deleteDocument.getDocumentId().toString()));
    }
}
