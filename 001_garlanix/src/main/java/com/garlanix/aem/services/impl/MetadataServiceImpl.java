/*
 * Turns the properties of a resource's jcr:content node into a flat map of indexable fields in two
 * steps. extractMetadata copies the node's properties and adds one sub-map per child node.
 * formatMetadata then flattens that into single-level entries, with dates and arrays turned into
 * text. The two are meant to run in that order, as formatMetadata looks only one level into map
 * values. Nothing throws: a missing resource, a missing jcr:content child or a resolver that
 * cannot be opened each give an empty map.
 */
package com.garlanix.aem.services.impl;

import com.day.cq.commons.jcr.JcrConstants;
import com.garlanix.aem.services.InstanceService;
import com.garlanix.aem.services.MetadataService;
import com.garlanix.platformsdk.config.Constants;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link MetadataService}.
 */
@Component(service = MetadataService.class)
public class MetadataServiceImpl implements MetadataService {

    private static final Logger logger = LoggerFactory.getLogger(MetadataServiceImpl.class);

    /**
     * Separates the values of a multi-valued property, as the default multi-value tokenizer of a
     * field expects.
     */
    private static final String MULTI_VALUE_SEPARATOR = ";";

    @Reference
    private InstanceService instanceService;

    /**
     * Entries are copied out of the value maps, so the result no longer needs the resolver, which
     * is closed on return. Only direct children of jcr:content are read; their own children are
     * not.
     */
    @Override
    public Map<String, Object> extractMetadata(final String resourcePath) {
        final Map<String, Object> metadata = new HashMap<>();
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            final Resource resource = resourceResolver.getResource(resourcePath);
            final Resource content = resource == null ? null : resource.getChild(JcrConstants.JCR_CONTENT);
            if (content == null) {
                return metadata;
            }
            metadata.putAll(content.getValueMap());
            // Each child node, such as an asset's metadata node, becomes a sub-map under its name.
            for (final Resource child : content.getChildren()) {
                // A child whose name equals a property name replaces that property's entry,
                // because the children are added after the properties.
                metadata.put(child.getName(), new HashMap<>(child.getValueMap()));
            }
        } catch (final LoginException e) {
            logger.error("Unable to retrieve the ResourceResolver. No metadata extracted for '{}'.", resourcePath, e);
        }
        return metadata;
    }

    /**
     * Top-level values that are not maps are formatted first, then the entries of every sub-map,
     * with their keys passed through String.valueOf. Sub-maps are walked in HashMap order, so when
     * two of them share a key, which one wins is not fixed. A map nested inside a sub-map is not
     * flattened and is kept as it is. For example, a dc:title entry found only in a child's
     * sub-map becomes a top-level dc:title.
     */
    @Override
    public Map<String, Object> formatMetadata(final Map<String, Object> metadata) {
        final Map<String, Object> formatted = new HashMap<>();
        metadata.forEach((key, value) -> {
            if (!(value instanceof Map)) {
                formatted.put(key, format(value));
            }
        });
        // Entries of sub-maps are lifted after the top level ones, which win when a name repeats.
        metadata.values().stream().filter(Map.class::isInstance).forEach(subMap ->
                ((Map<?, ?>) subMap).forEach((key, value) -> formatted.putIfAbsent(String.valueOf(key), format(value))));
        return formatted;
    }

    /**
     * Calendars become text in the SDK's default date format, printed in the calendar's own time
     * zone. Arrays become their elements, each formatted in turn, joined by semicolons, so a
     * subject array of search and guide gives search;guide. Anything else, null included, is
     * returned unchanged.
     */
    private Object format(final Object value) {
        if (value instanceof Calendar) {
            // A new formatter on every call, because SimpleDateFormat is not thread-safe and this
            // service can be called concurrently.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DefaultValues.DEFAULT_DATE_FORMAT);
            dateFormat.setTimeZone(((Calendar) value).getTimeZone());
            return dateFormat.format(((Calendar) value).getTime());
        }
        if (value instanceof Object[]) {
            // String.valueOf turns a null element into the text null.
            return Arrays.stream((Object[]) value).map(item -> String.valueOf(format(item)))
                    .collect(Collectors.joining(MULTI_VALUE_SEPARATOR));
        }
        return value;
    }
}
