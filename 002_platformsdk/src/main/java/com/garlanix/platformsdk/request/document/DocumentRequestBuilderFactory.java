/*
 * Serves as the single entry point for the document request builders, whose constructors are
 * package-private. Each method checks its arguments with Precondition and only then constructs the
 * builder. Invalid input therefore fails here, before any request is assembled. The factory holds
 * no state, so one instance can create any number of builders.
 */
package com.garlanix.platformsdk.request.document;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.helper.Precondition;

public class DocumentRequestBuilderFactory {
  public BatchDocumentRequestBuilder createBatchDocumentRequestBuilder(
      GarlanixPlatformConfig config,
      String sourceId,
      String fileId,
      long orderingId) {
    Precondition.notNull(config, "config");
    Precondition.notBlank(sourceId, "sourceId");
    Precondition.notBlank(fileId, "fileId");

    // orderingId is passed through unchecked, so zero and negative values reach the request.
    return new BatchDocumentRequestBuilder(config, sourceId, fileId, orderingId);
  }

  public DeleteDocumentsOlderThanRequestBuilder createDeleteDocumentsOlderThanRequestBuilder(
      GarlanixPlatformConfig config,
      String sourceId,
      long orderingId,
      int processingDelayInMinutes) {
    Precondition.notNull(config, "config");
    Precondition.notBlank(sourceId, "sourceId");
    // notNegative lets zero through, and the builder reads zero as "no queue delay".
    Precondition.notNegative(processingDelayInMinutes, "processingDelayInMinutes");

    return new DeleteDocumentsOlderThanRequestBuilder(config, sourceId, orderingId, processingDelayInMinutes);
  }

  public GetFileContainerRequestBuilder createGetFileContainerRequestBuilder(GarlanixPlatformConfig config) {
    Precondition.notNull(config, "config");

    return new GetFileContainerRequestBuilder(config);
  }

  /**
   * The upload URI is the full target address for the PUT, not a path relative to a configured
   * endpoint.
   */
  public UploadDocumentRequestBuilder createUploadDocumentRequestBuilder(GarlanixPlatformConfig config, String uploadUri, byte[] compressedBinaryData) {
    Precondition.notNull(config, "config");
    Precondition.notBlank(uploadUri, "uploadUri");
    // Only null is rejected, so an empty array passes and becomes a zero-length upload.
    Precondition.notNull(compressedBinaryData, "compressedBinaryData");

    return new UploadDocumentRequestBuilder(config, uploadUri, compressedBinaryData);
  }
}
