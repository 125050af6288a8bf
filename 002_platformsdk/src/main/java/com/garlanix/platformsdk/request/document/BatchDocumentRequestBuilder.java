/*
 * Builds an authorized push API PUT that links a source's document batch to a file that has
 * already been uploaded. The organization and source identifiers go into the path, and the file
 * and ordering identifiers go into query parameters. DocumentRequestBuilderFactory checks the
 * arguments and calls the package-private constructor. createRequest then builds the request from
 * the final fields.
 */
package com.garlanix.platformsdk.request.document;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

public class BatchDocumentRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private final String sourceId;
  private final String fileId;
  private final long orderingId;

  BatchDocumentRequestBuilder(GarlanixPlatformConfig config, String sourceId, String fileId, long orderingId) {
    super(config);
    this.sourceId = sourceId;
    this.fileId = fileId;
    this.orderingId = orderingId;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    // The path template takes the organization first and the source second, so the format
    // arguments must stay in that order.
    String resourcePath = String.format(Constants.PushApiPaths.SOURCE_DOCUMENTS_BATCH, config.getOrganizationId(), sourceId);
    RestRequest request = new RestRequest(createRequestHost(config.getPushApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.PUT);

    request.addParameters(Constants.Parameters.FILE_ID, fileId);
    // The ordering identifier is not validated, so any long is sent as its decimal text. For
    // example, 42 becomes "42" and -1 becomes "-1".
    request.addParameters(Constants.Parameters.ORDERING_ID, String.valueOf(orderingId));

    return request;
  }
}
