/*
 * Builds an authorized platform API GET for a single field of the configured organization. The
 * field name becomes part of the path. The factory has already rejected a blank name.
 */
package com.garlanix.platformsdk.request.field;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

public class GetFieldRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private String fieldName;

  GetFieldRequestBuilder(GarlanixPlatformConfig config, String fieldName) {
    super(config);

    this.fieldName = fieldName;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    // The name is inserted into the path with String.format exactly as given, with no encoding in
    // this method.
    String resourcePath = String.format(Constants.PlatformApiPaths.FIELD, config.getOrganizationId(), fieldName);
    RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.GET);

    return request;
  }
}
