/*
 * Serves as the single entry point for the field request builders, whose constructors are
 * package-private. It checks arguments and constructs the builders. An injected Gson is held and
 * handed to the create and update builders, which serialize field lists. Get and delete requests
 * need no serializer, so they receive only the configuration and the caller's values.
 */
package com.garlanix.platformsdk.request.field;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.field.Field;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

public class FieldRequestBuilderFactory {
  /**
   * One Gson instance is shared by every create and update builder this factory makes.
   */
  private final Gson mapper;

  @Inject
  public FieldRequestBuilderFactory(Gson mapper) {
    this.mapper = mapper;
  }

  public GetFieldRequestBuilder createGetFieldRequestBuilder(GarlanixPlatformConfig config, String fieldName) {
    Precondition.notNull(config, "config");
    Precondition.notBlank(fieldName, "fieldName");

    return new GetFieldRequestBuilder(config, fieldName);
  }

  public GetFieldsRequestBuilder createGetFieldsRequestBuilder(GarlanixPlatformConfig config, int page) {
    Precondition.notNull(config, "config");
    // Zero is allowed; the page number is sent as given.
    Precondition.notNegative(page, "page");

    return new GetFieldsRequestBuilder(config, page);
  }

  public CreateFieldsRequestBuilder createCreateFieldsRequestBuilder(GarlanixPlatformConfig config, List<Field> fields) {
    Precondition.notNull(config, "config");
    Precondition.notNull(fields, "fields");

    return new CreateFieldsRequestBuilder(config, fields, this.mapper);
  }

  public UpdateFieldsRequestBuilder createUpdateFieldsRequestBuilder(GarlanixPlatformConfig config, List<Field> fields) {
    Precondition.notNull(config, "config");
    Precondition.notNull(fields, "fields");

    return new UpdateFieldsRequestBuilder(config, fields, this.mapper);
  }

  /**
   * Only a null list is rejected here; blank names are filtered later by the builder.
   */
  public DeleteFieldsRequestBuilder createDeleteFieldsRequestBuilder(GarlanixPlatformConfig config, List<String> fields) {
    Precondition.notNull(config, "config");
    Precondition.notNull(fields, "fields");

    return new DeleteFieldsRequestBuilder(config, fields);
  }
}
