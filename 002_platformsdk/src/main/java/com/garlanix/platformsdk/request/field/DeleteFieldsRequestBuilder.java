/*
 * Builds an authorized platform API DELETE that removes fields by name for the configured
 * organization. The names travel as repeated query parameters rather than in a body. The factory
 * rejects only a null list, so filtering of the list's entries happens here.
 */
package com.garlanix.platformsdk.request.field;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DeleteFieldsRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private final List<String> fields;

  DeleteFieldsRequestBuilder(GarlanixPlatformConfig config, List<String> fields) {
    super(config);

    this.fields = fields;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    String resourcePath = String.format(Constants.PlatformApiPaths.FIELDS_DELETE, config.getOrganizationId());
    RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.DELETE);

    // Null and blank entries are dropped, and each remaining name adds its own FIELDS parameter.
    // For example, ["a", " ", null, "b"] yields two parameters, a and b. An empty list sends a
    // DELETE with no field parameters.
    fields.stream().filter(field -> StringUtils.isNotBlank(field)).forEach(field -> request.addParameters(Constants.Parameters.FIELDS, field));

    return request;
  }
}
