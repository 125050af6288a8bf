package com.garlanix.aem.services;

import java.util.Map;

/**
 * Service to handle metadata related tasks.
 */
public interface MetadataService {

    /**
     * Extracts the metadata of a content item.
     *
     * @param resourcePath  The path to a resource.
     *
     * @return A map with the metadata key and value.
     */
    Map<String, Object> extractMetadata(String resourcePath);

    /**
     * Formats the data structure of the metadata.
     *
     * @param metadata A map containing properties name and value.
     *
     * @return The formatted metadata as a map with each key/value extracted from a sub-structure added to the top level map.
     */
    Map<String, Object> formatMetadata(Map<String, Object> metadata);
}
