package com.garlanix.aem.services;

import com.day.cq.dam.api.Asset;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;

/**
 * Service to handle AEM related tasks.
 */
public interface AemDocumentService {

    /**
     * Gets the URI to use to push a document to the Garlanix index.
     *
     * @param resourcePath The resource path.
     *
     * @return The URI.
     *
     * @throws LoginException Exception thrown if there is a login error.
     */
    String getPublishUri(String resourcePath) throws LoginException;

    /**
     * Gets the URI to use to delete a document from the Garlanix index.
     *
     * @param resourcePath The resource path.
     *
     * @return The URI.
     *
     * @throws LoginException Exception thrown if there is a login error.
     */
    String getDeleteUri(String resourcePath) throws LoginException;

    /**
     * Checks if the resource is a page.
     *
     * @param resource The resource.
     *
     * @return {@code True} if the resource is a page.
     */
    boolean isPage(Resource resource);

    /**
     * Checks if the {@code Resource} is published.
     *
     * @return {@code true} if the resource is published, {@code false} if the resource is invalid or not published.
     */
    boolean isPublished(Resource resource);

    /**
     * Checks if the given resource is valid to be indexed.
     *
     * @param resource The resource.
     *
     * @return {@code true} if the resource is valid to be index, {@code false} otherwise.
     */
    boolean isResourceContent(Resource resource);

    /**
     * Returns the HTML content of the web page.
     *
     * @param resourcePath The path to a resource.
     *
     * @return The HTML content if is possible to retrieve it.
     */
    byte[] retrieveHtmlContent(String resourcePath);

    /**
     * Retrieve binary data from an AEM asset.
     *
     * @param asset The AEM asset.
     *
     * @return A byte array containing the binary data.
     */
    byte[] retrieveBinaryData(Asset asset);
}
