/*
 * Builds the GET request for one page of the organization's Sources. createRequest formats the
 * paginated sources path, then adds page and perPage query parameters, and a filter parameter only
 * when one was set through withFilter. withFilter must therefore be called before the request is
 * built.
 */
package com.garlanix.platformsdk.request.source;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

import org.apache.commons.lang3.StringUtils;

public class GetSourcesRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
    /**
     * Zero-based page index; the factory rejects negative values with Precondition.notNegative.
     */
    private int page;
    /**
     * Stays null unless withFilter is called.
     */
    private String filter;

    GetSourcesRequestBuilder(GarlanixPlatformConfig config, int page) {
        super(config);
        this.page = page;
        this.requiresAuthorization = true;
    }

    /**
     * Returns this so the call can be chained onto the factory result.
     */
    public GetSourcesRequestBuilder withFilter(String filter) {
        this.filter = filter;
        return this;
    }

    @Override
    protected RestRequest createRequest() throws InvalidRequestUriException {
        String resourcePath = String.format(Constants.PlatformApiPaths.SOURCES_PAGINATED, config.getOrganizationId());
        RestRequest request = new RestRequest(createRequestHost(config.getPlatformApiEndpointUrl()), resourcePath);
        request.setHttpMethod(HttpMethod.GET);
        request.addParameters("page", String.valueOf(page));
        // Page size comes from the config rather than the caller, so every page request for the
        // same config uses the same size.
        request.addParameters("perPage", String.valueOf(config.getSourcesPageSize()));

        // A null, empty or whitespace-only filter such as "  " adds no filter parameter, so the
        // request lists the page without filtering.
        if(StringUtils.isNotBlank(filter)) {
            request.addParameters("filter", filter);
        }

        return request;
    }
}
