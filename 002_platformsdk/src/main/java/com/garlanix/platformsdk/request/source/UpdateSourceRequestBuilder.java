/*
 * Builds the PUT request that updates an existing Source. createRequest formats the single-source
 * path from the configured organization ID and the stored sourceId, as the get-source builder
 * does, sets PUT, and attaches the whole Source serialized to JSON by the injected Gson as the
 * string body.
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
 * Request builder to update Garlanix Source.
 *
 */
public class UpdateSourceRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
    private String sourceId;
    private Source source;
    private Gson mapper;

    /**
     * Package-private, so the factory, which checks that config and source are present and
     * sourceId is not blank, creates instances from outside the package.
     */
    UpdateSourceRequestBuilder(GarlanixPlatformConfig config, String sourceId, Source source, Gson mapper) {
        super(config);
        this.sourceId = sourceId;
        this.source = source;
        this.mapper = mapper;
        this.requiresAuthorization = true;
    }

    @Override
    protected RestRequest createRequest() throws InvalidRequestUriException {
        // sourceId in the path selects the Source to update; any ID inside the serialized body is
        // not used to build the path.
        String resourcePath = String.format(Constants.PlatformApiPaths.SOURCE, config.getOrganizationId(), sourceId);
        RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
        request.setHttpMethod(HttpMethod.PUT);
        // Every field Gson serializes from the Source is sent, not just changed ones.
        request.addStringPayloadContent(mapper.toJson(source));
        return request;
    }
}
