/*
 * Validates queue settings before building a DocumentQueueManager, whose own constructor checks
 * nothing; the first failed check throws InvalidParameterException, and no manager, timer or
 * thread pool is created.
 */
package com.garlanix.platformsdk.manager;

import static com.garlanix.platformsdk.helper.Precondition.notBlank;
import static com.garlanix.platformsdk.helper.Precondition.notNegative;
import static com.garlanix.platformsdk.helper.Precondition.notNull;
import static com.garlanix.platformsdk.helper.Precondition.strictlyPositive;

import com.garlanix.platformsdk.batching.DocumentQueueFactory;
import com.garlanix.platformsdk.batching.PushDocumentBatch;

import java.util.function.BiConsumer;

public class DocumentQueueManagerFactory {
	public DocumentQueueManager createDocumentQueueManager(int addOrUpdateCapacity, int deleteCapacity, long timeout,
			BiConsumer<String, PushDocumentBatch> pushDocumentBatchConsumer, String sourceId,
			DocumentQueueFactory documentQueueFactory, TimerManagerFactory timerManagerFactory, int numberOfThreadMax) {
		// Checks run in argument order, so when several values are bad the error names the first
		// one.
		strictlyPositive(addOrUpdateCapacity, "addOrUpdateCapacity");
		strictlyPositive(deleteCapacity, "deleteCapacity");
		// Zero is accepted; the timer then uses a delay of 0 ms.
		notNegative(timeout, "timeout");
		notNull(pushDocumentBatchConsumer, "pushDocumentBatchConsumer");
		notBlank(sourceId, "sourceId");
		notNull(documentQueueFactory, "documentQueueFactory");
		notNull(timerManagerFactory, "timerManagerFactory");
		// A positive count also keeps the thread pool from failing at creation, since
		// Executors.newFixedThreadPool rejects zero or fewer threads.
		strictlyPositive(numberOfThreadMax, "numberOfThreadMax");

		return new DocumentQueueManager(addOrUpdateCapacity, deleteCapacity, timeout, pushDocumentBatchConsumer,
				sourceId, documentQueueFactory, timerManagerFactory, numberOfThreadMax);
	}
}
