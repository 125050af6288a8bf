/*
 * Builds an authorized platform API POST that creates fields for the configured organization. The
 * body is the JSON form of the field list. FieldRequestBuilderFactory supplies the shared Gson
 * instance and has already rejected a null list.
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

public class CreateFieldsRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private Gson mapper;
  private List<Field> fields;

  CreateFieldsRequestBuilder(GarlanixPlatformConfig config, List<Field> fields, Gson mapper) {
    super(config);

    this.fields = fields;
    this.mapper = mapper;
    this.requiresAuthorization = true;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    String resourcePath = String.format(Constants.PlatformApiPaths.FIELDS_CREATE, config.getOrganizationId());
    RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
    request.setHttpMethod(HttpMethod.POST);

    // Gson serializes the list as a single JSON array. An empty list sends "[]", so a create
    // request is still issued.
    request.addStringPayloadContent(mapper.toJson(fields));

    return request;
  }
}
