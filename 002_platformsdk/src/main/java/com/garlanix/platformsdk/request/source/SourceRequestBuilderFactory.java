package com.garlanix.platformsdk.request.source;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.source.Source;
import com.google.gson.Gson;

import javax.inject.Inject;

/**
 * 
 * Factory used to build RestRequestBuilder related to a Source.
 *
 */
public class SourceRequestBuilderFactory {

    /**
     * A single Gson instance is shared by every builder this factory creates.
     */
    private Gson mapper;

    @Inject
    public SourceRequestBuilderFactory(Gson mapper) {
        this.mapper = mapper;
    }

    /**
     * Creates a new builder for the "create a source" request.
     */
    public CreateSourceRequestBuilder createCreateSourceRequestBuilder(GarlanixPlatformConfig config, Source source) {
        // All validation happens here, because the builder constructors accept their arguments
        // without checking them.
        Precondition.notNull(config, "config");
        Precondition.notNull(source, "source");

        return new CreateSourceRequestBuilder(config, source, mapper);
    }

    /**
     * Creates a new builder for the "get sources" request.
     * 
     * @param page
     *            the result page starting from 0.
     */
    public GetSourcesRequestBuilder createGetSourcesRequestBuilder(GarlanixPlatformConfig config, int page) {
        Precondition.notNull(config, "config");
        // Zero is the first page; negative values are rejected before any request is built.
        Precondition.notNegative(page, "page");

        return new GetSourcesRequestBuilder(config, page);
    }

    /**
     * Creates a new builder for the "get source" request.
     */
    public GetSourceRequestBuilder createGetSourceRequestBuilder(GarlanixPlatformConfig config, String sourceId) {
        Precondition.notNull(config, "config");
        // The id becomes a path segment, so a blank one is refused up front.
        Precondition.notBlank(sourceId, "sourceId");

        return new GetSourceRequestBuilder(config, sourceId);
    }

    /**
     * Creates a new builder for the "update source" request.
     */
    public UpdateSourceRequestBuilder createUpdateSourceRequestBuilder(GarlanixPlatformConfig config, String sourceId, Source source) {
        Precondition.notNull(config, "config");
        Precondition.notBlank(sourceId, "sourceId");
        // Both the id in the path and the Source serialized as the body must be present.
        Precondition.notNull(source, "source");

        return new UpdateSourceRequestBuilder(config, sourceId, source, mapper);
    }
}
