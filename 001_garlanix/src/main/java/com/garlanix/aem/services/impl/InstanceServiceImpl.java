/*
 * Gives the bundle's services two facts about the running instance: whether it runs in the author
 * run mode, and a repository resolver logged in as the service user mapped to SUBSERVICE.
 */
package com.garlanix.aem.services.impl;

import com.garlanix.aem.services.InstanceService;

import java.util.Collections;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.settings.SlingSettingsService;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Implementation of {@link InstanceService}.
 */
@Component(service = InstanceService.class)
public class InstanceServiceImpl implements InstanceService {

    /**
     * The subservice of this bundle that AEM's service user mapping maps to a service user.
     */
    public static final String SUBSERVICE = "garlanix-service";

    /**
     * Matched exactly against the set of run modes, so a run mode whose name merely contains this
     * one does not count.
     */
    private static final String AUTHOR_RUN_MODE = "author";

    @Reference
    private ResourceResolverFactory resourceResolverFactory;

    @Reference
    private SlingSettingsService slingSettingsService;

    @Override
    public boolean isAuthor() {
        return slingSettingsService.getRunModes().contains(AUTHOR_RUN_MODE);
    }

    /**
     * Each call opens a new resolver with the service user's permissions. A LoginException follows
     * when no service user is mapped to the subservice.
     */
    @Override
    public ResourceResolver getResourceResolver() throws LoginException {
        // The caller closes the resolver.
        return resourceResolverFactory.getServiceResourceResolver(
                Collections.singletonMap(ResourceResolverFactory.SUBSERVICE, SUBSERVICE));
    }
}
