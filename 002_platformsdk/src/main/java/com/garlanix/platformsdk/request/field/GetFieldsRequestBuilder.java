/*
 * Builds an authorized platform API GET for one page of the organization's fields. The caller
 * chooses the page number, while the page size comes from configuration.
 */
package com.garlanix.platformsdk.request.field;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

public class GetFieldsRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private int page;

  GetFieldsRequestBuilder(GarlanixPlatformConfig config, int page) {
    super(config);

    this.page = page;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    String resourcePath = String.format(Constants.PlatformApiPaths.FIELDS_PAGINATED, config.getOrganizationId());
    RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.GET);

    // For example, page 2 with a configured page size of 100 sends page=2 and perPage=100. Both
    // parameter names are literals, not Constants entries.
    request.addParameters("page", String.valueOf(page));
    request.addParameters("perPage", String.valueOf(config.getFieldsPageSize()));

    return request;
  }
}
