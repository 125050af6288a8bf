/*
 * Builds the REST request that creates a Source under the configured organization. createRequest
 * fills the organization ID into the sources path, targets the host derived from the platform API
 * endpoint URL, sets POST, and attaches the stored Source as a JSON string body produced by the
 * injected Gson.
 */
package com.garlanix.platformsdk.request.source;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.model.source.Source;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;
import com.google.gson.Gson;

/**
 * 
 * Request builder to create a new Garlanix Source.
 *
 */
public class CreateSourceRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
    private Source source;
    private Gson mapper;

    /**
     * Package-private, so outside callers get instances from SourceRequestBuilderFactory, which
     * checks config and source with Precondition before calling this.
     */
    CreateSourceRequestBuilder(GarlanixPlatformConfig config, Source source, Gson mapper) {
        super(config);
        this.source = source;
        this.mapper = mapper;
        this.requiresAuthorization = true;
    }

    @Override
    protected RestRequest createRequest() throws InvalidRequestUriException {
        String resourcePath = String.format(Constants.PlatformApiPaths.SOURCES, config.getOrganizationId());
        RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
        request.setHttpMethod(HttpMethod.POST);
        // Serialization runs only when the request is built, so changes made to the referenced
        // Source before that point are included in the body.
        request.addStringPayloadContent(mapper.toJson(source));
        return request;
    }
}
