package com.garlanix.platformsdk.batching;

import com.garlanix.platformsdk.exception.InvalidBatchException;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PushDocumentBatchRunnable builds a single PushDocumentBatch from the given documents and passes it, along with
 * the source id, to the batch consumer. Nothing is sent when there are no documents.
 */
public class PushDocumentBatchRunnable implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(PushDocumentBatchRunnable.class);

    private final List<PushDocument> pushDocuments;
    private final List<DeleteDocument> deleteDocuments;

    private final BiConsumer<String, PushDocumentBatch> pushDocumentBatchConsumer;
    private final String sourceId;

    public PushDocumentBatchRunnable(
            List<PushDocument> pushDocuments,
            List<DeleteDocument> deleteDocuments,
            BiConsumer<String, PushDocumentBatch> pushDocumentBatchConsumer,
            String sourceId) {

        Precondition.notNull(pushDocumentBatchConsumer, "pushDocumentBatchConsumer");
        // sourceId must be non-blank. The document lists may be null.
        Precondition.notBlank(sourceId, "sourceId");

        // Null lists become empty ones so run() can check sizes without null checks.
        this.pushDocuments = pushDocuments == null ? new ArrayList<>() : pushDocuments;
        this.deleteDocuments = deleteDocuments == null ? new ArrayList<>() : deleteDocuments;

        this.pushDocumentBatchConsumer = pushDocumentBatchConsumer;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        logger.debug("Running PushDocumentBatchRunnable.");
        // The consumer is never called for an empty batch.
        if (pushDocuments.size() == 0 && deleteDocuments.size() == 0) {
            logger.debug("PushDocumentBatchRunnable exiting as batch is empty.");
            return;
        }

        try {
            PushDocumentBatch pushDocumentBatch = new PushDocumentBatch();
            // The setters enforce the batch limits. More than 10 push documents or 100 deletes
            // throws before the consumer is called. The exception is then only logged, so none of
            // these documents are sent.
            pushDocumentBatch.setAddOrUpdates(pushDocuments);
            pushDocumentBatch.setDeletes(deleteDocuments);

            // The batch holds the same list instances passed to the constructor, not copies.
            pushDocumentBatchConsumer.accept(sourceId, pushDocumentBatch);
            logger.debug("Completed PushDocumentBatchRunnable with " + pushDocuments.size() + " push documents and "
                    + deleteDocuments.size() + " delete documents.");
        } catch (InvalidBatchException e) {
            // This can occur if the push document batch creates an invalid PushDocumentBatch if the number of its items
            // is higher than the maximum allowed
            logger.error("The provided batch content is invalid", e);
        }
    }
}
