package com.garlanix.aem.services;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.ResourceResolver;

/**
 * Service to handle AEM instances tasks.
 */
public interface InstanceService {

    /**
     * Checks if the AEM instance is the author one.
     *
     * @return {@code true} if the AEM instance is the author one.
     */
    boolean isAuthor();

    /**
     * Gets a {@code ResourceResolver}.
     *
     * @return A {@code ResourceResolver}.
     *
     * @throws LoginException Exception thrown if there is a login error.
     */
    ResourceResolver getResourceResolver() throws LoginException;
}
