/*
 * Builds the GET request that fetches one Source by ID. createRequest formats the single-source
 * path from the configured organization ID and the stored sourceId, then points it at the platform
 * API endpoint host.
 */
package com.garlanix.platformsdk.request.source;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

/**
 * Request builder to get a Garlanix Source.
 * 
 *
 */
public class GetSourceRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
    private String sourceId;

    /**
     * sourceId is not validated here; the factory rejects a blank ID before constructing this
     * builder.
     */
    GetSourceRequestBuilder(GarlanixPlatformConfig config, String sourceId) {
        super(config);
        this.sourceId = sourceId;
        this.requiresAuthorization = true;
    }

    @Override
    protected RestRequest createRequest() throws InvalidRequestUriException {
        // Argument order matters: the organization ID fills the first placeholder and sourceId the
        // second.
        String resourcePath = String.format(Constants.PlatformApiPaths.SOURCE, config.getOrganizationId(), sourceId);
        RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
        // A GET carries no payload, so none is added.
        request.setHttpMethod(HttpMethod.GET);
        return request;
    }
}
