/*
 * Builds an authorized platform API PUT that updates fields for the configured organization. The
 * body is the JSON array of the given fields, serialized with the shared Gson from
 * FieldRequestBuilderFactory. This mirrors the create builder except for the path template and the
 * HTTP method.
 */
package com.garlanix.platformsdk.request.field;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.model.field.Field;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;
import com.google.gson.Gson;

import java.util.List;

public class UpdateFieldsRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private Gson mapper;
  private List<Field> fields;

  UpdateFieldsRequestBuilder(GarlanixPlatformConfig config, List<Field> fields, Gson mapper) {
    super(config);

    this.fields = fields;
    this.mapper = mapper;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    String resourcePath = String.format(Constants.PlatformApiPaths.FIELDS_UPDATE, config.getOrganizationId());
    RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.PUT);

    // An empty list is serialized as "[]" and still sent.
    request.addStringPayloadContent(mapper.toJson(fields));

    return request;
  }
}
