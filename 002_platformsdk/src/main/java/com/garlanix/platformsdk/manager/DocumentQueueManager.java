package com.garlanix.platformsdk.manager;

import com.garlanix.platformsdk.batching.DocumentQueue;
import com.garlanix.platformsdk.batching.DocumentQueueFactory;
import com.garlanix.platformsdk.batching.PushDocumentBatch;
import com.garlanix.platformsdk.batching.PushDocumentBatchRunnable;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffers add/update and delete operations for one source and hands each batch to a fixed thread
 * pool. A timer created with timeout flushes what is left, and every queued operation resets it.
 * Queueing and flushing are synchronized, so the timer's flush and a caller's full queue never
 * submit to a pool that is being shut down.
 */
class DocumentQueueManager {
	private static final Logger logger = LoggerFactory.getLogger(DocumentQueueManager.class);

	private final String sourceId;
	private final TimerManager timerManager;
	private DocumentQueue documentQueue;
	private ExecutorService executorService;
	private BiConsumer<String, PushDocumentBatch> pushDocumentBatchConsumer;
	private DocumentQueueFactory documentQueueFactory;
	private int numberOfThreadMax;

	DocumentQueueManager(int addOrUpdateCapacity, int deleteCapacity, long timeout,
			BiConsumer<String, PushDocumentBatch> pushDocumentBatchConsumer, String sourceId,
			DocumentQueueFactory documentQueueFactory, TimerManagerFactory timerManagerFactory, int numberOfThreadMax) {
		this.sourceId = sourceId;
		this.pushDocumentBatchConsumer = pushDocumentBatchConsumer;
		this.documentQueueFactory = documentQueueFactory;
		// flushDocumentQueueTask is set by a field initializer, which runs before this constructor
		// body, so it is already non-null here.
		this.timerManager = timerManagerFactory.createTimerManager(flushDocumentQueueTask, timeout);
		this.numberOfThreadMax = numberOfThreadMax;
		this.executorService = Executors.newFixedThreadPool(numberOfThreadMax);

		initializeDocumentQueue(addOrUpdateCapacity, deleteCapacity);
	}

	/**
	 * Add or update a document. The operation does not submit the batch to the
	 * Garlanix Cloud Platform.
	 *
	 * @param document
	 *                     The document to add or update.
	 * @throws InterruptedException
	 *                                  if the thread is interrupted while
	 *                                  queueing.
	 */
	protected synchronized void queueAddOrUpdateDocument(PushDocument document) throws InterruptedException {
		// Every queued operation restarts the flush timer before the document goes into the queue.
		timerManager.reset();
		documentQueue.queueAddOrUpdateDocument(document);
	}

	/**
	 * Delete a document. The operation does not submit the batch to the Garlanix
	 * Cloud Platform.
	 *
	 * @param deleteDocument
	 *                           The document to delete.
	 * @throws InterruptedException
	 *                                  if the thread is interrupted while
	 *                                  queueing.
	 */
	protected synchronized void queueDeleteDocument(DeleteDocument deleteDocument) throws InterruptedException {
		timerManager.reset();
		documentQueue.queueDeleteDocument(deleteDocument);
	}

	/**
	 * Flush the <i>deleteDocument</i> and <i>addOrUpdateDocument</i> queues
	 */
	protected synchronized void flushDocumentQueue() {
		logger.debug("Document queue getting flushed.");

		// Cancelled before flushing; the next queue call resets it again.
		timerManager.cancel();

		documentQueue.flushDocumentQueue();
		// Shutdown the ExecutorService so that when the Consumer is called once again (or when the SDK is being
		// disposed), the ExecutorService will be recreated and the previous batch will be performed.
		shutdownExecutorService();
	}

	/*
	 * Runnable used to flush the document queue when the timer expires.
	 */
	private Runnable flushDocumentQueueTask = () -> {
		flushDocumentQueue();
	};
	
	private void validateExecutor() {
		// The pool is shut down after every flush, so the first batch after a flush gets a fresh
		// pool of numberOfThreadMax threads.
		if (this.executorService.isShutdown())
		{
			this.executorService = Executors.newFixedThreadPool(this.numberOfThreadMax); 
		}
	}

	private void shutdownExecutorService() {
		logger.debug("Shutting down the ExecutorService.");

		executorService.shutdown();
		try {
			// Waits until every submitted batch has been sent, however long the pushes take, so
			// that none is interrupted or dropped.
			executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
			// Restores the interrupt flag so callers up the stack still see the interruption.
			executorService.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	private void initializeDocumentQueue(int addOrUpdateCapacity, int deleteCapacity) {
		logger.debug("The DocumentQueueManager is creating queues.");

		// Invoked by the queue with the buffered documents. The push runs on the pool, so request
		// failures never reach the thread that queued the documents.
		BiConsumer<ArrayList<PushDocument>, ArrayList<DeleteDocument>> queueAtCapacityBiConsumer = (pushDocuments,
				deleteDocuments) -> {
			logger.debug("Document queue consumer called.");

			validateExecutor();
			executorService.submit(new PushDocumentBatchRunnable(pushDocuments, deleteDocuments,
					pushDocumentBatchConsumer, sourceId));
		};

		documentQueue = documentQueueFactory.createDocumentQueue(addOrUpdateCapacity, deleteCapacity,
				queueAtCapacityBiConsumer);
	}
}
