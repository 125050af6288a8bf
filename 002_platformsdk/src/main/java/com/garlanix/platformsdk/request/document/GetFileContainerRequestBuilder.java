/*
 * Builds an authorized push API POST that asks for a file container for the configured
 * organization. Only the organization identifier and a fixed query flag vary the request. The
 * caller supplies nothing beyond the configuration, so every instance produces an identical
 * request.
 */
package com.garlanix.platformsdk.request.document;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

public class GetFileContainerRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  GetFileContainerRequestBuilder(GarlanixPlatformConfig config) {
    super(config);
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    String resourcePath = String.format(Constants.PushApiPaths.DOCUMENT_GET_CONTAINER, config.getOrganizationId());
    RestRequest request = new RestRequest(createRequestHost(config.getPushApiEndpointUrl()), resourcePath);
    // POST with no payload; everything the request carries is in the path and the query.
    request.setHttpMethod(HttpMethod.POST);

    // The flag is always the literal "true", and no argument can change it.
    request.addParameters(Constants.Parameters.USE_VIRTUAL_HOSTED_STYLE_URL, "true");

    return request;
  }
}
