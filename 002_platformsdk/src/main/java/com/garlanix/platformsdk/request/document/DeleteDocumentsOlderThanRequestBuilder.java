/*
 * Builds an authorized push API DELETE that removes a source's documents, identified by an
 * ordering identifier, with an optional processing delay. The factory in this package rejects a
 * blank source or a negative delay before construction. createRequest reads only the final fields
 * set there, so one builder always yields the same request.
 */
package com.garlanix.platformsdk.request.document;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

public class DeleteDocumentsOlderThanRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private final String sourceId;
  private final long orderingId;
  private final int processingDelayInMinutes;

  DeleteDocumentsOlderThanRequestBuilder(GarlanixPlatformConfig config, String sourceId, long orderingId, int processingDelayInMinutes) {
    super(config);
    this.sourceId = sourceId;
    this.orderingId = orderingId;
    this.processingDelayInMinutes = processingDelayInMinutes;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    String resourcePath = String.format(Constants.PushApiPaths.SOURCE_DOCUMENTS_DELETE_OLDER_THAN, config.getOrganizationId(), sourceId);
    RestRequest request = new RestRequest(createRequestHost(config.getPushApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.DELETE);

    // The ordering identifier parameter is always sent, whatever the delay.
    request.addParameters(Constants.Parameters.ORDERING_ID, String.valueOf(orderingId));

    // Only a positive delay adds the queue-delay parameter. A delay of 15 sends "15", while 0
    // omits the parameter entirely and never sends "0". Negative values are stopped earlier, by
    // the factory's notNegative check.
    if (processingDelayInMinutes > 0) {
      request.addParameters(Constants.Parameters.QUEUE_DELAY, String.valueOf(processingDelayInMinutes));
    }

    return request;
  }
}
