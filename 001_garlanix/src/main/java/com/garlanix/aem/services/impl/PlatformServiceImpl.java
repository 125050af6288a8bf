/*
 * Builds the client configuration for the platform from two sources. The connector configuration
 * supplies the organization, push key, region and environment. This component's own OSGi
 * configuration may override either endpoint URL. activate stores the endpoint configuration, and
 * each call to createPlatformConfiguration falls back, one endpoint at a time, to the URL the
 * SDK's tables give for the region and environment.
 */
package com.garlanix.aem.services.impl;

import com.garlanix.aem.configuration.GarlanixConfiguration;
import com.garlanix.aem.services.PlatformService;
import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;

import org.apache.commons.lang3.StringUtils;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.Designate;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Implementation of {@link PlatformService}.
 */
@Designate(ocd = PlatformServiceImpl.EndpointConfiguration.class)
@Component(service = PlatformService.class)
public class PlatformServiceImpl implements PlatformService {

    // Both URLs are optional; an unset one leaves the endpoint of the configured region and
    // environment in place.
    @ObjectClassDefinition(name = "Garlanix Platform Endpoints")
    public @interface EndpointConfiguration {

        @AttributeDefinition(
                name = "Push API endpoint URL",
                description = "Replaces the Push API endpoint of the configured region and environment",
                type = AttributeType.STRING)
        String pushApiEndpointUrl() default "";

        @AttributeDefinition(
                name = "Platform API endpoint URL",
                description = "Replaces the Platform API endpoint of the configured region and environment",
                type = AttributeType.STRING)
        String platformApiEndpointUrl() default "";
    }

    @Reference
    private GarlanixConfiguration config;

    /**
     * Set only in activate. OSGi runs activation before the service is handed out, so
     * createPlatformConfiguration can rely on it.
     */
    private EndpointConfiguration endpoints;

    /**
     * There is no modified method, so a configuration change deactivates the component and
     * activates it again with the new values.
     */
    @Activate
    protected void activate(final EndpointConfiguration endpoints) {
        this.endpoints = endpoints;
    }

    @Override
    public GarlanixPlatformConfig createPlatformConfiguration() throws UnavailablePlatformEndpointException {
        String pushApiEndpointUrl = endpoints.pushApiEndpointUrl();
        // isBlank also treats a value made only of whitespace as unset, so it falls back to the
        // table.
        if (StringUtils.isBlank(pushApiEndpointUrl)) {
            // The table is consulted only when no override is set. When both URLs are overridden,
            // a region and environment pair with no table entry never throws.
            pushApiEndpointUrl = Constants.PushApiEndpoint.getEndpoint(config.getRegion(), config.getEnvironment());
        }
        String platformApiEndpointUrl = endpoints.platformApiEndpointUrl();
        if (StringUtils.isBlank(platformApiEndpointUrl)) {
            platformApiEndpointUrl = Constants.PlatformEndpoint.getEndpoint(config.getRegion(), config.getEnvironment());
        }

        // The builder can change the push URL it is given: the tests read an override back with a
        // version path appended.
        return new GarlanixPlatformConfig.Builder(config.getOrganizationId(), config.getPushApiKey())
                .atPushApiEndpointUrl(pushApiEndpointUrl)
                .atPlatformApiEndpointUrl(platformApiEndpointUrl)
                .build();
    }
}
