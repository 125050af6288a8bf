/*
 * Reads, creates and updates sources on the platform. Each call checks its arguments, gets a
 * request builder for the shared config from the factory and runs it through ServiceManagerBase,
 * which maps the JSON reply into Source or PaginatedSources. The getSources variants without a
 * page number walk every page from zero, with an optional filter, and join the results into one
 * list. The class keeps no state beyond its injected collaborators.
 */
package com.garlanix.platformsdk.manager;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.PlatformRequestException;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.source.PaginatedSources;
import com.garlanix.platformsdk.model.source.Source;
import com.garlanix.platformsdk.request.source.CreateSourceRequestBuilder;
import com.garlanix.platformsdk.request.source.GetSourceRequestBuilder;
import com.garlanix.platformsdk.request.source.GetSourcesRequestBuilder;
import com.garlanix.platformsdk.request.source.SourceRequestBuilderFactory;
import com.garlanix.platformsdk.request.source.UpdateSourceRequestBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SourceServiceManager {

    private final GarlanixPlatformConfig config;
    private final SourceRequestBuilderFactory sourceRequestBuilderFactory;
    private final ServiceManagerBase serviceManagerBase;

    @Inject
    public SourceServiceManager(
            GarlanixPlatformConfig config,
            SourceRequestBuilderFactory sourceRequestBuilderFactory,
            ServiceManagerBase serviceManagerBase) {
        Precondition.notNull(config, "config");
        Precondition.notNull(sourceRequestBuilderFactory, "sourceRequestBuilderFactory");
        Precondition.notNull(serviceManagerBase, "serviceManagerBase");

        this.config = config;
        this.sourceRequestBuilderFactory = sourceRequestBuilderFactory;
        this.serviceManagerBase = serviceManagerBase;
    }

    public Source getSource(String sourceId) throws PlatformRequestException {
        Precondition.notBlank(sourceId, "sourceId");

        GetSourceRequestBuilder getSourceRequestBuilder = sourceRequestBuilderFactory.createGetSourceRequestBuilder(config, sourceId);
        return serviceManagerBase.executeRequest(Source.class, getSourceRequestBuilder);
    }

    public PaginatedSources getSources(int page) throws PlatformRequestException {
        Precondition.notNegative(page, "page");

        GetSourcesRequestBuilder getSourcesRequestBuilder = sourceRequestBuilderFactory.createGetSourcesRequestBuilder(config, page);
        return serviceManagerBase.executeRequest(PaginatedSources.class, getSourcesRequestBuilder);
    }

    /**
     * Pages count from zero, which the all-pages walk relies on.
     */
    public PaginatedSources getSources(int page, String filter) throws PlatformRequestException {
        Precondition.notNegative(page, "page");

        GetSourcesRequestBuilder getSourcesRequestBuilder = sourceRequestBuilderFactory.createGetSourcesRequestBuilder(config, page);
        // A null, empty or whitespace-only filter is not sent, so the request matches the one
        // built by getSources(page).
        if (StringUtils.isNotBlank(filter)) {
            getSourcesRequestBuilder.withFilter(filter);
        }
        return serviceManagerBase.executeRequest(PaginatedSources.class, getSourcesRequestBuilder);
    }

    /**
     * Issues one request per page, and any of them can throw. A failure on a later page discards
     * the sources already fetched.
     */
    public List<Source> getSources() throws PlatformRequestException {
        return getSourcesFromAllPages();
    }

    public List<Source> getSources(String filter) throws PlatformRequestException {
        return getSourcesFromAllPages(filter);
    }

    /**
     * Returns the Source parsed from the reply body, not the object passed in.
     */
    public Source createSource(Source source) throws PlatformRequestException {
        Precondition.notNull(source, "source");

        CreateSourceRequestBuilder createSourceRequestBuilder = sourceRequestBuilderFactory.createCreateSourceRequestBuilder(config, source);
        return serviceManagerBase.executeRequest(Source.class, createSourceRequestBuilder);
    }

    /**
     * The id selects which source is updated; nothing here checks it against the given source.
     */
    public Source updateSource(String sourceId, Source source) throws PlatformRequestException {
        Precondition.notBlank(sourceId, "sourceId");
        Precondition.notNull(source, "source");

        UpdateSourceRequestBuilder updateSourceRequestBuilder = sourceRequestBuilderFactory.createUpdateSourceRequestBuilder(config, sourceId, source);
        return serviceManagerBase.executeRequest(Source.class, updateSourceRequestBuilder);
    }

    private List<Source> getSourcesFromAllPages() throws PlatformRequestException {
        return getSourcesFromAllPages("");
    }

    /**
     * With getTotalPages() of 2, pages 0 and 1 are fetched; the counter then reaches 2 and the
     * loop stops.
     */
    private List<Source> getSourcesFromAllPages(String filter) throws PlatformRequestException {
        int page = 0;
        List<Source> sources = new ArrayList<>();

        while (true) {
            PaginatedSources result = getSources(page, filter);

            // A null page, which Gson yields for an empty body, ends the walk with the sources
            // gathered so far.
            if (result == null) {
                break;
            }

            sources.addAll(result.getSources());

            if (++page >= result.getTotalPages()) {
                break;
            }
        }

        return sources;
    }
}
