package com.garlanix.platformsdk.manager;

import static com.garlanix.platformsdk.helper.Precondition.notBlank;
import static com.garlanix.platformsdk.helper.Precondition.notNull;

import com.garlanix.platformsdk.batching.DocumentQueueFactory;
import com.garlanix.platformsdk.batching.PushDocumentBatch;
import com.garlanix.platformsdk.compression.ZlibCompression;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidBatchException;
import com.garlanix.platformsdk.exception.PlatformRequestException;
import com.garlanix.platformsdk.helper.OrderingIdHelper;
import com.garlanix.platformsdk.model.FileContainer;
import com.garlanix.platformsdk.model.document.CompressionType;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.garlanix.platformsdk.request.document.BatchDocumentRequestBuilder;
import com.garlanix.platformsdk.request.document.DeleteDocumentsOlderThanRequestBuilder;
import com.garlanix.platformsdk.request.document.DocumentRequestBuilderFactory;
import com.garlanix.platformsdk.request.document.GetFileContainerRequestBuilder;
import com.garlanix.platformsdk.request.document.UploadDocumentRequestBuilder;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pushes documents to a source in one of two ways. Direct calls upload a batch to a file container
 * and then send a batch request. Queue calls collect documents per source and push the batches
 * asynchronously.
 */
public class DocumentServiceManager {

	private static final Logger logger = LoggerFactory.getLogger(DocumentServiceManager.class);

	private final GarlanixPlatformConfig config;
	private final DocumentRequestBuilderFactory documentRequestBuilderFactory;
	private final DocumentQueueManagerFactory documentQueueManagerFactory;
	private final ServiceManagerBase serviceManagerBase;
	private final Gson mapper;
	/**
	 * One queue manager per source ID, created on the first queue call for that source. Entries
	 * are never removed, so each source keeps its queue and thread pool for the life of this
	 * object.
	 */
	private Map<String, DocumentQueueManager> documentQueueManagerMap = new HashMap<>();
	/**
	 * Created lazily and shared by every queue manager.
	 */
	private BiConsumer<String, PushDocumentBatch> pushDocumentBatchConsumer;

	/**
	 * Manages the documents in the Garlanix platform.
	 * 
	 * @param config
	 *                                       Garlanix platform configuration.
	 * @param documentRequestBuilderFactory
	 *                                       Factory for document Resource request
	 *                                       builders.
	 * @param documentQueueManagerFactory
	 *                                       Used to create a
	 *                                       DocumentQueueManager.
	 * @param serviceManagerBase
	 *                                       The service base manager.
	 * @param mapper
	 *                                       Used to serialize the PushDocumentBatch
	 *                                       object.
	 */
	@Inject
	public DocumentServiceManager(GarlanixPlatformConfig config,
			DocumentRequestBuilderFactory documentRequestBuilderFactory,
			DocumentQueueManagerFactory documentQueueManagerFactory, ServiceManagerBase serviceManagerBase,
			Gson mapper) {
		notNull(config, "config");
		notNull(documentRequestBuilderFactory, "documentRequestBuilderFactory");
		notNull(documentQueueManagerFactory, "documentQueueManagerFactory");
		notNull(serviceManagerBase, "serviceManagerBase");
		notNull(mapper, "mapper");

		this.config = config;
		this.documentRequestBuilderFactory = documentRequestBuilderFactory;
		this.documentQueueManagerFactory = documentQueueManagerFactory;
		this.serviceManagerBase = serviceManagerBase;
		this.mapper = mapper;
	}

	/**
	 * Get a file container
	 * 
	 * @return The file container
	 * 
	 * @throws PlatformRequestException if exception occurs when retrieving the data.
	 */
	public FileContainer getFileContainer() throws PlatformRequestException {
		GetFileContainerRequestBuilder requestBuilder = documentRequestBuilderFactory
				.createGetFileContainerRequestBuilder(config);
		return serviceManagerBase.executeRequest(FileContainer.class, requestBuilder);
	}

	/**
	 * Add or update a document. This operation immediately submits the document to
	 * the Garlanix cloud platform.
	 *
	 * @param sourceId
	 *                     The source ID to add or update the document to.
	 * @param pushDocument
	 *                     The document to add or update.
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs while updating the document.
	 */
	public long addOrUpdateDocument(String sourceId, PushDocument pushDocument) throws PlatformRequestException {
		// 0 makes pushDocumentBatch use the current time in milliseconds as the ordering id.
		return addOrUpdateDocument(sourceId, pushDocument, 0);
	}

	/**
	 * Add or update a document. This operation immediately submits the document to
	 * the Garlanix cloud platform.
	 * 
	 * @param sourceId
	 *                      The source ID to add or update the document to.
	 * @param pushDocument
	 *                      The document to add or update.
	 * @param orderingId
	 *                      The ordering id to use. Documents can only be added or
	 *                      updated if their ordering id is greater than the current
	 *                      one in the index.
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs while updating the document.
	 */
	public long addOrUpdateDocument(String sourceId, PushDocument pushDocument, long orderingId)
			throws PlatformRequestException {
		notBlank(sourceId, "sourceId");
		notNull(pushDocument, "pushDocument");

		// Uploads the binary content first so the document carries the file id of that upload
		// before the batch is serialized.
		handleBinaryData(pushDocument);

		PushDocumentBatch batch = new PushDocumentBatch();
		try {
			batch.batchAddOrUpdate(pushDocument);
		} catch (InvalidBatchException ex) {
			// Since in this case the batch only contains one AddOrUpdate, we can not go over the maximum batch size. We
			// can safely ignore this exception.
		    logger.debug("Unable to create a batch with only one AddOrUpdate.");
		}				

		return pushDocumentBatch(sourceId, batch, orderingId);
	}

	/**
	 * Delete a document. This operation immediately submits the change to the Garlanix
	 * cloud platform.
	 * 
	 * @param sourceId
	 *                     The source ID to delete the document from.
	 * @param documentId
	 *                     The document ID of the document to delete.
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs while deleting the document.
	 * @throws URISyntaxException      for Malformed URI.
	 */
	public long deleteDocument(String sourceId, String documentId)
			throws PlatformRequestException, URISyntaxException {
		// deleteChildren defaults to true in this overload.
		return deleteDocument(sourceId, documentId, true, 0);
	}

	/**
	 * Delete a document. This operation immediately submits the change to the Garlanix
	 * cloud platform.
	 * 
	 * @param sourceId
	 *                      The source ID to delete the document from.
	 * @param documentId
	 *                    The document ID of the document to delete.
	 * @param orderingId
	 *                    The ordering id to use. Documents can only be deleted if
	 *                    their ordering id is greater than the current one in the
	 *                    index.
	 * 
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs when creating the request.
	 * @throws URISyntaxException      for Malformed URI.
	 */
	public long deleteDocument(String sourceId, String documentId, long orderingId)
			throws PlatformRequestException, URISyntaxException {
		return deleteDocument(sourceId, documentId, true, orderingId);
	}

	/**
	 * Delete a document. This operation immediately submits the change to the Garlanix
	 * cloud platform.
	 * 
	 * @param sourceId
	 *                       The source ID to delete the document from.
	 * @param documentId
	 *                       The document ID of the document to delete.
	 * @param deleteChildren
	 *                       If set to true, also deletes any document with this
	 *                       document as a parent, as long as those documents have
	 *                       their
	 *                       FileType set to CompositeChild.
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs when creating the request.
	 * @throws URISyntaxException      for Malformed URI.
	 */
	public long deleteDocument(String sourceId, String documentId, boolean deleteChildren)
			throws PlatformRequestException, URISyntaxException {
		return deleteDocument(sourceId, documentId, deleteChildren, 0);
	}

	/**
	 * Delete a document. This operation immediately submits the change to the Garlanix
	 * cloud platform.
	 * 
	 * @param sourceId
	 *                       The source ID to delete the document from.
	 * @param documentId
	 *                       The document ID of the document to delete.
	 * @param deleteChildren
	 *                       If set to true, also deletes any document with this
	 *                       document as a parent, as long as those documents have
	 *                       their FileType set to CompositeChild.
	 * @param orderingId
	 *                       The ordering id to use. Documents can only be deleted if
	 *                       their ordering id is greater than the current one in the
	 *                       index.
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs when creating the request.
	 * @throws URISyntaxException      for Malformed URI.
	 */
	public long deleteDocument(String sourceId, String documentId, boolean deleteChildren, long orderingId)
			throws PlatformRequestException, URISyntaxException {

		notBlank(sourceId, "sourceId");
		notBlank(documentId, "documentId");

		PushDocumentBatch batch = new PushDocumentBatch();
		try {
			batch.batchDelete(new DeleteDocument(documentId, deleteChildren));
		} catch (InvalidBatchException ex) {
			// Since in this case the batch only contains one Delete, we can not go over the maximum batch size. We can
			// safely ignore this exception.
			logger.debug("Unable to create a batch with only one Delete.");
		}			
		
		return pushDocumentBatch(sourceId, batch, orderingId);
	}

	/**
	 * Delete all documents which ordering id are less than the one provided.
	 * 
	 * @param sourceId
	 *                           The source ID to delete the document from.
	 * @param orderingId
	 *                           The ordering id to use. Documents can only be
	 *                           deleted if their ordering id is greater than the
	 *                           current one in the index. Giving a
	 *                           negative or zero value will use the current time
	 *                           as ordering id
	 * @param processingDelayInMinutes
	 *                           The number of minutes to wait between the current
	 *                           point
	 *                           in time and the started processing of the document
	 *                           deletion that will happen as a result of this call.
	 *                           The
	 *                           value should always be positive.
	 * @throws PlatformRequestException if exception occurs when creating the request.
	 */
	public void deleteDocumentsOlderThan(String sourceId, long orderingId, int processingDelayInMinutes)
			throws PlatformRequestException {
		notBlank(sourceId, "sourceId");

		// Same rule as for batches: 0 or a negative value becomes the current time in
		// milliseconds.
		orderingId = OrderingIdHelper.ensureValidOrderingId(orderingId);

		// processingDelayInMinutes is passed on as given, without a range check here.
		DeleteDocumentsOlderThanRequestBuilder requestBuilder = documentRequestBuilderFactory
				.createDeleteDocumentsOlderThanRequestBuilder(config, sourceId, orderingId, processingDelayInMinutes);
		serviceManagerBase.executeRequest(requestBuilder);
	}

	/**
	 * Perform a batch update/delete or documents. This operation immediately
	 * submits the change to the Garlanix cloud platform.
	 * 
	 * @param sourceId
	 *                           The source ID to update the batch on.
	 * @param pushDocumentBatch
	 *                           The batch of documents to add, update or delete.
	 * @return The orderingId associated to the batch.
	 * @throws PlatformRequestException if exception occurs when creating the request
	 */
	public long batchDocuments(String sourceId, PushDocumentBatch pushDocumentBatch) throws PlatformRequestException {
		return batchDocuments(sourceId, pushDocumentBatch, 0);
	}

	/**
	 * Perform a batch update/delete or documents. This operation immediately
	 * submits the change to the Garlanix cloud platform.
	 * 
	 * @param sourceId
	 *                         The source ID to update the batch on.
	 * @param pushDocumentBatch
	 *                         The batch of documents to add, update or delete.
	 * @param orderingId
	 *                         The ordering id to use. Documents can only be
	 *                         deleted if their ordering id is greater than the
	 *                         current one in the index. Giving a
	 *                         negative or zero value will use the current time
	 *                         as ordering id
	 * 
	 * @return The orderingId associated to the batch
	 * @throws PlatformRequestException if exception occurs when creating the request
	 */
	public long batchDocuments(String sourceId, PushDocumentBatch pushDocumentBatch, long orderingId)
			throws PlatformRequestException {
		notBlank(sourceId, "sourceId");
		notNull(pushDocumentBatch, "pushDocumentBatch");

		// Each document with binary data costs two extra requests (a file container and an upload)
		// before the batch itself. The caller's documents are modified in place.
		for (PushDocument addOrUpdate : pushDocumentBatch.getAddOrUpdate()) {
			handleBinaryData(addOrUpdate);
		}

		return pushDocumentBatch(sourceId, pushDocumentBatch, orderingId);
	}

	/**
	 * Upload some binary data to a file container.
	 *
	 * @param uploadUri
	 *                      The upload URI of the file container.
	 * @param binaryData
	 *                      The binary data to upload.
	 * @throws PlatformRequestException if exception occurs when creating the request
	 */
	public void uploadDocument(String uploadUri, byte[] binaryData) throws PlatformRequestException {
		notBlank(uploadUri, "uploadUri");
		notNull(binaryData, "binaryData");

		// Data is always Zlib-compressed before upload; handleBinaryData sets CompressionType.Zlib
		// to match.
		byte[] compressedBinaryData = ZlibCompression.compress(binaryData);
		UploadDocumentRequestBuilder requestBuilder = documentRequestBuilderFactory
				.createUploadDocumentRequestBuilder(config, uploadUri, compressedBinaryData);
		serviceManagerBase.executeRequest(requestBuilder);
	}

	/**
	 * Add or update a document in the document queue.
	 *
	 * When a document queue goes over the specified capacity or when its flush
	 * timer expires, batches of documents will be pushed to Garlanix.
	 * 
	 * @param sourceId
	 *                      The source ID to use when adding or updating the
	 *                      document.
	 * @param pushDocument
	 *                      The document to add or update.
	 * @throws InterruptedException if the thread is interrupted while waiting 
	 */
	public void queueAddOrUpdateDocument(String sourceId, PushDocument pushDocument) throws InterruptedException {
		notNull(pushDocument, "document");
		notBlank(sourceId, "sourceId");

		DocumentQueueManager documentQueueManager = getDocumentQueueManager(sourceId);
		documentQueueManager.queueAddOrUpdateDocument(pushDocument);
	}

	/**
	 * Queues a document deletion in the document queue.
	 *
	 * When a document queue goes over the specified capacity or when its flush
	 * timer expires, batches of documents will be pushed to Garlanix.
	 * 
	 * @param sourceId
	 *                         The source ID that the document belongs to.
	 * @param deleteDocument
	 *                         	The document to delete.
	 * @throws InterruptedException if the thread is interrupted while waiting 
	 */
	public void queueDeleteDocument(String sourceId, DeleteDocument deleteDocument) throws InterruptedException {
		notNull(deleteDocument, "deleteDocument");
		notBlank(sourceId, "sourceId");

		DocumentQueueManager documentQueueManager = getDocumentQueueManager(sourceId);
		documentQueueManager.queueDeleteDocument(deleteDocument);
	}

	/**
	 * Flushes the document queue and performs the batches to the Garlanix cloud
	 * platform.
	 */
	public void flushDocumentQueue() {
		// Flushes the sources one after another. Each flush blocks until that source's pool
		// has sent its batches, so the total wait grows with the number of sources.
		for (DocumentQueueManager documentQueueManager : documentQueueManagerMap.values()) {
			documentQueueManager.flushDocumentQueue();
		}
	}

	private void handleBinaryData(PushDocument pushDocument) throws PlatformRequestException {
		// Documents without binary data are left untouched. Each document with data gets its own
		// file container.
		if (pushDocument.getBinaryData() != null) {
			FileContainer binaryDataFileContainer = getFileContainer();
			uploadDocument(binaryDataFileContainer.getUploadUri(), pushDocument.getBinaryData());
			// Sets the file id and compression type on the caller's document. The service reads
			// the content from the uploaded file.
			pushDocument.setCompressedBinaryDataFileId(binaryDataFileContainer.getFileId());
			pushDocument.setCompressionType(CompressionType.Zlib);
		}
	}

	private FileContainer uploadPushDocumentBatch(PushDocumentBatch batch) throws PlatformRequestException {
		FileContainer fileContainer = getFileContainer();
		// The batch is serialized to UTF-8 JSON, and uploadDocument then Zlib-compresses it like
		// any other upload.
		byte[] jsonByteArray = mapper.toJson(batch, PushDocumentBatch.class).getBytes(StandardCharsets.UTF_8);
		uploadDocument(fileContainer.getUploadUri(), jsonByteArray);
		return fileContainer;
	}

	private long pushDocumentBatch(String sourceId, PushDocumentBatch pushDocumentBatch, long orderingId)
			throws PlatformRequestException {
		// Order matters: the batch is uploaded to a new file container first, and the batch
		// request then refers to that container's file id.
		FileContainer batchContainer = uploadPushDocumentBatch(pushDocumentBatch);

		// Resolved after the upload, so a default id reflects the moment the batch request is
		// built, not the start of the call.
		orderingId = OrderingIdHelper.ensureValidOrderingId(orderingId);

		BatchDocumentRequestBuilder requestBuilder = documentRequestBuilderFactory.createBatchDocumentRequestBuilder(
				config, sourceId, batchContainer.getFileId(), orderingId);
		serviceManagerBase.executeRequest(requestBuilder);
		
		// Returns the id actually used, so a caller that passed 0 learns the generated timestamp.
		return orderingId;
	}

	private void ensurePushDocumentBatchConsumerCreated() {
		// The Consumer will be called when the document queue reaches its capacity or when its timer expires and will
		// be responsible of executing the push document batch request.
		if (pushDocumentBatchConsumer == null)
		{
			// Request failures are only logged here. The code that queued the documents has
			// already returned and never sees them.
			pushDocumentBatchConsumer = (sourceId, pushDocumentBatch) -> {
				try {
					// Uses the overload without an ordering id, so queued batches always get the
					// current time as their ordering id.
					batchDocuments(sourceId, pushDocumentBatch);
				} catch (PlatformRequestException e) {
					logger.error("An error occurred while trying to perform a request to the Garlanix platform", e);
				}
			};
		}
	}

	private DocumentQueueManager getDocumentQueueManager(String sourceId) {
		ensurePushDocumentBatchConsumerCreated();
		
		// Queue sizes, timeout and thread count are read from config only when a source's manager
		// is first created. Later config values do not affect an existing manager.
		if (!documentQueueManagerMap.containsKey(sourceId))
		{
			DocumentQueueManager documentQueueManager = documentQueueManagerFactory.createDocumentQueueManager(
					config.getAddOrUpdateDocumentQueueBatchSize(), config.getDeleteDocumentQueueBatchSize(),
					config.getDocumentQueueTimeout(), pushDocumentBatchConsumer, sourceId, new DocumentQueueFactory(),
					new TimerManagerFactory(), config.getNumberOfThreadMax());
			documentQueueManagerMap.put(sourceId, documentQueueManager);
		}
		
		return documentQueueManagerMap.get(sourceId);
	}
}
