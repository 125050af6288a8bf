/*
 * Exposes the connector settings, defined through OSGi metatype annotations, as the
 * GarlanixConfiguration service. On activation the container passes in the ConfigurationModel
 * instance built from the stored properties, and activate keeps it and then validates it, so every
 * getter reads straight from that one instance. The environment and region strings are turned into
 * SDK enums on each call rather than cached, while the other getters return the configured values
 * unchanged.
 */
package com.garlanix.aem.configuration.impl;

import com.garlanix.aem.configuration.GarlanixConfiguration;
import com.garlanix.platformsdk.config.PlatformEnvironment;
import com.garlanix.platformsdk.config.PlatformRegion;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.Designate;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

/**
 * Implementation of {@link GarlanixConfiguration}.
 */
@Designate(ocd = GarlanixConfigurationImpl.ConfigurationModel.class)
@Component(immediate = true, property = { "service.description=Garlanix Configuration" })
public class GarlanixConfigurationImpl implements GarlanixConfiguration {

    // Each method of this annotation becomes one configuration property named after the method,
    // and its default applies when no value has been stored for that property.
    @ObjectClassDefinition(name = "Garlanix Connector Configuration")
    public @interface ConfigurationModel {

        @AttributeDefinition(
                name = "Enable Garlanix Connector",
                description = "Enables or disables all Garlanix connector functionalities",
                type = AttributeType.BOOLEAN)
        boolean isGarlanixConnectorEnabled() default true;

        /**
         * The option values must spell PlatformEnvironment constant names exactly, because
         * getEnvironment passes the stored string to valueOf; for example "QA" yields
         * PlatformEnvironment.QA, while a lowercase "qa" stored some other way would make
         * activation fail.
         */
        @AttributeDefinition(
                name = "Environment",
                description = "The Garlanix Platform environment",
                type = AttributeType.STRING,
                options = {
                    @Option(label = "PROD", value = "PROD"),
                    @Option(label = "QA", value = "QA"),
                    @Option(label = "DEV", value = "DEV"),
                    @Option(label = "HIPAA", value = "HIPAA")
                })
        String environment() default "PROD";

        /**
         * Values follow the same valueOf rule against PlatformRegion: the stored value "EuWest1"
         * maps to PlatformRegion.EuWest1, whereas the display label "EU West 1" is not a constant
         * name and would be rejected.
         */
        @AttributeDefinition(
                name = "Region",
                description = "The Garlanix Platform region",
                type = AttributeType.STRING,
                options = {
                    @Option(label = "US East 1", value = "UsEast1"),
                    @Option(label = "EU West 1", value = "EuWest1"),
                    @Option(label = "AP Southeast 2", value = "ApSoutheast2")
                })
        String region() default "UsEast1";

        @AttributeDefinition(
                name = "Organization ID",
                description = "The organization ID to use",
                type = AttributeType.STRING)
        String organizationId();

        @AttributeDefinition(
                name = "Source ID",
                description = "The source ID to use",
                type = AttributeType.STRING)
        String sourceId();

        /**
         * PASSWORD makes configuration editors mask the input, but getPushApiKey still hands the
         * value back as a plain String.
         */
        @AttributeDefinition(
                name = "Push API Key",
                description = "The API key to use to push documents",
                type = AttributeType.PASSWORD)
        String pushApiKey();

        @AttributeDefinition(
                name = "Indexing on publish",
                description = "Enables indexing when a page or asset is added, modified or deleted and a publish is performed.",
                type = AttributeType.BOOLEAN)
        boolean isIndexingOnPublish() default true;

    }

    // Assigned only in activate, so the getters rely on activation having run first.
    private ConfigurationModel configuration;

    @Activate
    protected void activate(final ConfigurationModel configuration) {
        // Must be assigned before validate runs, since validate reaches the model through
        // getEnvironment and getRegion.
        this.configuration = configuration;
        validate();
    }

    // Enum valueOf throws on an unknown or null name. Throwing from activate makes activation
    // fail, so no GarlanixConfiguration service is registered with a bad environment or region.
    private void validate() {
        // Fails early if the configured environment or region is not a known value
        getEnvironment();
        getRegion();
    }

    @Override
    public boolean isGarlanixConnectorEnabled() {
        return configuration.isGarlanixConnectorEnabled();
    }

    @Override
    public PlatformEnvironment getEnvironment() {
        // Converted on every call; because activate already ran this same conversion on the same
        // model, later calls get the same constant.
        return PlatformEnvironment.valueOf(configuration.environment());
    }

    @Override
    public PlatformRegion getRegion() {
        return PlatformRegion.valueOf(configuration.region());
    }

    @Override
    public String getOrganizationId() {
        return configuration.organizationId();
    }

    @Override
    public String getSourceId() {
        return configuration.sourceId();
    }

    @Override
    public String getPushApiKey() {
        return configuration.pushApiKey();
    }

    @Override
    public boolean isIndexingOnPublish() {
        return configuration.isIndexingOnPublish();
    }
}
