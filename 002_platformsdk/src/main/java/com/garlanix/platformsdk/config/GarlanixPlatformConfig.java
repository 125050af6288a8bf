package com.garlanix.platformsdk.config;

import com.garlanix.platformsdk.helper.Precondition;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration class for setting platform source configuration settings.
 */
public class GarlanixPlatformConfig {

    private static final Logger logger = LoggerFactory.getLogger(GarlanixPlatformConfig.class);

    /**
     * The organization id to which push updates and deletes.
     */
    private final String organizationId;

    /**
     * The api key used for authorizing the push and deletes.
     */
    private final String apiKey;

    /**
     * The Push API URL endpoint to which updates and deletes should be pushed.
     */
    private String pushApiEndpointUrl;

    /**
     * The Platform API URL endpoint used for managing sources and source fields.
     */
    private String platformApiEndpointUrl;

    /**
     * The version of Push API to use. Defaults to V1.
     */
    private PushApiVersion pushApiVersion;

    /**
     * The version of the Platform API to use. Defaults to V1.
     */
    private PlatformApiVersion platformApiVersion;

    /**
     * The number of sources to retrieve at a time when managing sources.
     */
    private int sourcesPageSize;

    /**
     * The number of fields to retrieve at a time when managing source fields.
     */
    private int fieldsPageSize;

    /**
     * The request timeout in seconds used for managing sources.
     */
    private int requestTimeout;

    /**
     * The number of retries to attempt when managing sources.
     */
    private int numberOfRetries;

    /**
     * The number of milliseconds in between each retry when managing sources.
     */
    private int waitInMillisecondsBetweenRetries;

    /**
     * The size of each batch of documents that will be sent to the Push API when doing updates.
     */
    private int addOrUpdateDocumentQueueBatchSize;

    /**
     * The size of each batch of documents that will be sent to the Push API when doing deletes.
     */
    private int deleteDocumentQueueBatchSize;

    /**
     * The time in milliseconds to wait before sending a batch of documents to be updated or deleted.
     */
    private int documentQueueTimeout;

    /**
     * The maximum number of threads.
     */
    private int numberOfThreadMax;

    /**
     * The HTTP proxy to be used.
     */
    private String proxy;

    /**
     * The port used by the HTTP proxy.
     */
    private int proxyPort;

    /**
     * Only Builder.build() creates instances. The organization id and API key are fixed here, and
     * build() assigns every other field directly.
     */
    private GarlanixPlatformConfig(String organizationId, String apiKey) {
        this.organizationId = organizationId;
        this.apiKey = apiKey;
    }

    public String getPushApiEndpointUrl() {
        return this.pushApiEndpointUrl;
    }

    public String getPlatformApiEndpointUrl() {
        return this.platformApiEndpointUrl;
    }

    public PushApiVersion getPushApiVersion() {
        return this.pushApiVersion;
    }

    public PlatformApiVersion getPlatformApiVersion() {
        return this.platformApiVersion;
    }

    public String getProxy() {
        return this.proxy;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getOrganizationId() {
        return this.organizationId;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public int getWaitInMillisecondsBetweenRetries() {
        return waitInMillisecondsBetweenRetries;
    }

    public int getSourcesPageSize() {
        return sourcesPageSize;
    }

    public int getFieldsPageSize() {
        return fieldsPageSize;
    }

    public int getAddOrUpdateDocumentQueueBatchSize() {
        return addOrUpdateDocumentQueueBatchSize;
    }

    public int getDeleteDocumentQueueBatchSize() {
        return deleteDocumentQueueBatchSize;
    }

    public int getDocumentQueueTimeout() {
        return documentQueueTimeout;
    }

    public int getNumberOfThreadMax() {
        return numberOfThreadMax;
    }

    /**
     * Builder class for {@link GarlanixPlatformConfig}.
     */
    public static class Builder {

        /**
         * Matches a version segment such as "/v1/" or "/v12/" anywhere in the URL. build() uses it
         * to spot an explicit Push API version in the endpoint.
         */
        private static final Pattern VERSION_PATTERN = Pattern.compile("/v[0-9]+/");

        private final String organizationId;
        private final String apiKey;
        private String pushApiEndpointUrl;
        private String platformApiEndpointUrl;

        private PushApiVersion pushApiVersion;
        private PlatformApiVersion platformApiVersion;

        private int sourcesPageSize;
        private int fieldsPageSize;
        private int requestTimeout;
        private int numberOfRetries;
        private int waitInMillisecondsBetweenRetries;

        private int addOrUpdateDocumentQueueBatchSize;
        private int deleteDocumentQueueBatchSize;
        private int documentQueueTimeout;
        private int numberOfThreadMax;

        private String proxy;
        private int proxyPort;

        /**
         * Initializes an instance of the builder.
         * @param organizationId The Garlanix organization id to which all requests will points to.
         * @param apiKey The api key required to authenticate all the requests.
         */
        public Builder(String organizationId, String apiKey) {
            Precondition.notBlank(organizationId, "organizationId");
            Precondition.notBlank(apiKey, "apiKey");

            this.organizationId = organizationId;
            this.apiKey = apiKey;

            // Setting default values
            this.pushApiEndpointUrl = Constants.PushApiEndpoint.UsEast1.PROD_URL;
            this.pushApiVersion = PushApiVersion.V1;
            this.platformApiEndpointUrl = Constants.PlatformEndpoint.UsEast1.PROD_URL;
            this.platformApiVersion = PlatformApiVersion.V1;
        }

        /**
         * Configures the Push API URL endpoint to which updates and deletes should be pushed.
         * @param pushApiEndpointUrl The URL.
         * @return {@link Builder}
         */
        public Builder atPushApiEndpointUrl(String pushApiEndpointUrl) {
            Precondition.notBlank(pushApiEndpointUrl, "pushApiEndpointUrl");

            this.pushApiEndpointUrl = pushApiEndpointUrl;
            return this;
        }

        /**
         * The version of the Push API to use. Note that only V1 is currently supported.
         * @param pushApiVersion Push API version
         * @return {@link Builder}
         */
        public Builder withPushApiVersion(PushApiVersion pushApiVersion) {
            // Nothing here rejects null. A null version makes build() throw NullPointerException
            // when it reads the version string.
            this.pushApiVersion = pushApiVersion;
            return this;
        }

        /**
         * Configures the Platform API URL endpoint.
         * @param platformApiEndpointUrl The URL.
         * @return {@link Builder}
         */
        public Builder atPlatformApiEndpointUrl(String platformApiEndpointUrl) {
            Precondition.notBlank(platformApiEndpointUrl, "platformApiEndpointUrl");

            this.platformApiEndpointUrl = platformApiEndpointUrl;
            return this;
        }

        /**
         * The version of the Platform API to use. Note that only V1 is currently supported.
         * @param platformApiVersion Platform API version
         * @return {@link Builder}
         */
        public Builder withPlatformApiVersion(PlatformApiVersion platformApiVersion) {
            // Nothing here rejects null, and build() copies the value through unchanged.
            this.platformApiVersion = platformApiVersion;
            return this;
        }

        /**
         * Configures the number of sources to be retrieved per platform request.
         * @param pageSize The page size. The default is 100.
         * @return {@link Builder}
         */
        public Builder setSourcesPageSize(int pageSize) {
            this.sourcesPageSize = pageSize;
            return this;
        }

        /**
         * Configures the number of fields to be retrieved per platform request.
         * @param pageSize The page size. The default is 1000.
         * @return {@link Builder}
         */
        public Builder setFieldsPageSize(int pageSize) {
            this.fieldsPageSize = pageSize;
            return this;
        }

        /**
         * The request timeout in seconds for platform requests.
         * @param requestTimeout Request timeout. The default is 30 seconds.
         * @return {@link Builder}
         */
        public Builder setRequestTimeout(int requestTimeout) {
            this.requestTimeout = requestTimeout;
            return this;
        }

        /**
         * Number of retries to execute when a platform request fails due to a read timeout or internal server error.
         * @param numberOfRetries The number of retries. The default is 10.
         * @return {@link Builder}
         */
        public Builder setNumberOfRetries(int numberOfRetries) {
            this.numberOfRetries = numberOfRetries;
            return this;
        }

        /**
         * The wait between each retry when a platform request fails due to a read timeout or internal server error.
         * @param waitInMillisecondsBetweenRetries The time to wait in milliseconds. The default is 3000 milliseconds.
         * @return {@link Builder}
         */
        public Builder setWaitInMillisecondsBetweenRetries(int waitInMillisecondsBetweenRetries) {
            this.waitInMillisecondsBetweenRetries = waitInMillisecondsBetweenRetries;
            return this;
        }

        /**
         * When adding or updating document, the size of each batch that will be pushed to Garlanix.
         * @param addOrUpdateDocumentQueueBatchSize The batch size. At most 100. The default is 10.
         * @return {@link Builder}
         */
        public Builder setAddOrUpdateDocumentQueueBatchSize(int addOrUpdateDocumentQueueBatchSize) {
            this.addOrUpdateDocumentQueueBatchSize = addOrUpdateDocumentQueueBatchSize;
            return this;
        }

        /**
         * When deleting documents, the size of each batch that will be pushed to Garlanix.
         * @param deleteDocumentQueueBatchSize The batch size. At most 1000. The default is 100.
         * @return {@link Builder}
         */
        public Builder setDeleteDocumentQueueBatchSize(int deleteDocumentQueueBatchSize) {
            this.deleteDocumentQueueBatchSize = deleteDocumentQueueBatchSize;
            return this;
        }

        /**
         * The timeout between uploading the batches to the service.
         * @param documentQueueTimeout The timeout in milliseconds. The default is 10000.
         * @return {@link Builder}
         */
        public Builder setDocumentQueueTimeout(int documentQueueTimeout) {
            this.documentQueueTimeout = documentQueueTimeout;
            return this;
        }

        /**
         * The maximum number of thread.
         * @param numberOfThreadMax The maximum number of threads. The default is 10.
         * @return {@link Builder}
         */
        public Builder setNumberOfThreadMax(int numberOfThreadMax) {
            this.numberOfThreadMax = numberOfThreadMax;
            return this;
        }

        /**
         * The HTTP proxy address.
         * @param proxy The HTTP proxy address.
         * @return {@link Builder}
         */
        public Builder usingProxy(String proxy) {
            Precondition.notBlank(proxy, "proxy");
            this.proxy = proxy;
            return this;
        }

        /**
         * The HTTP proxy port.
         * @param proxyPort The HTTP proxy port.
         * @return {@link Builder}
         */
        public Builder usingProxyPort(int proxyPort) {
            this.proxyPort = proxyPort;
            return this;
        }

        /**
         * Builds a new instance of {@link GarlanixPlatformConfig}.
         * @return {@link GarlanixPlatformConfig}
         */
        public GarlanixPlatformConfig build() {
            GarlanixPlatformConfig config = new GarlanixPlatformConfig(this.organizationId, this.apiKey);

            //Validate and set the pushApiEndpointUrl and pushApiVersion
            String pushApiVersionPath = String.format("v%s/", this.pushApiVersion.version);
            String pushApiEndpointUrlCleaned = this.pushApiEndpointUrl.endsWith("/") ? this.pushApiEndpointUrl : this.pushApiEndpointUrl.concat("/");
            Matcher versionMatcher = VERSION_PATTERN.matcher(pushApiEndpointUrlCleaned);
            // Throws only when the URL carries some "/vN/" segment but does not end with the
            // configured version. ".../push/v2/" with V1 throws, ".../push/v1/" passes unchanged,
            // and ".../push/" has no segment and passes.
            if (!pushApiEndpointUrlCleaned.endsWith(pushApiVersionPath) && versionMatcher.find()) {
                throw new UnsupportedOperationException(String.format("Unsupported Push API version specified in the endpoint %s", this.pushApiEndpointUrl));
            }


            config.pushApiEndpointUrl = pushApiEndpointUrlCleaned.endsWith(pushApiVersionPath) ? pushApiEndpointUrlCleaned : pushApiEndpointUrlCleaned.concat(pushApiVersionPath);
            config.pushApiVersion = this.pushApiVersion;

            //Platform SDK
            config.platformApiEndpointUrl = this.platformApiEndpointUrl;
            config.platformApiVersion = this.platformApiVersion;

            // Retries above 100 are rejected, while oversized batch sizes are only capped. This
            // check runs before the default is applied, so 0 or a negative value still falls back
            // to 10.
            if (this.numberOfRetries > Constants.ValueLimits.MAXIMUM_NUMBER_OR_RETRIES) {
                throw new InvalidParameterException(String.format("numberOfRetries cannot be more than %s", Constants.ValueLimits.MAXIMUM_NUMBER_OR_RETRIES));
            }

            // Use default values when not provided
            config.numberOfRetries = this.numberOfRetries > 0 ? this.numberOfRetries : Constants.DefaultValues.DEFAULT_NUMBER_OF_RETRIES;
            // Any value under 10 ms, including an unset 0, falls back to 3000 rather than being
            // raised to 10. For example, 5 becomes 3000.
            config.waitInMillisecondsBetweenRetries = this.waitInMillisecondsBetweenRetries >= 10 ? this.waitInMillisecondsBetweenRetries : Constants.DefaultValues.DEFAULT_WAIT_IN_MILLISECONDS_BETWEEN_RETRIES;
            // Builder int fields start at 0, so zero or negative means "not provided" and the
            // default is used. The timeout is in seconds.
            config.requestTimeout = this.requestTimeout > 0 ? this.requestTimeout : Constants.DefaultValues.DEFAULT_REQUEST_TIMEOUT_IN_SECONDS;

            config.sourcesPageSize = this.sourcesPageSize > 0 ? this.sourcesPageSize : Constants.DefaultValues.DEFAULT_SOURCES_PAGE_SIZE;
            config.fieldsPageSize = this.fieldsPageSize > 0 ? this.fieldsPageSize : Constants.DefaultValues.DEFAULT_FIELDS_PAGE_SIZE;

            // Cap batch sizes at their maximum and fall back to defaults when not provided
            config.addOrUpdateDocumentQueueBatchSize = getConfigPropertyValue(addOrUpdateDocumentQueueBatchSize, Constants.DefaultValues.DEFAULT_ADD_OR_UPDATE_DOCUMENT_QUEUE_SIZE,
                    Constants.DefaultValues.DEFAULT_ADD_OR_UPDATE_DOCUMENT_QUEUE_SIZE_MAX, "addOrUpdateDocumentQueueBatchSize");
            // The delete cap is 1000 and the default is 100, versus 100 and 10 for adds and
            // updates.
            config.deleteDocumentQueueBatchSize = getConfigPropertyValue(deleteDocumentQueueBatchSize, Constants.DefaultValues.DEFAULT_DELETE_DOCUMENT_QUEUE_SIZE,
                    Constants.DefaultValues.DEFAULT_DELETE_DOCUMENT_QUEUE_SIZE_MAX, "deleteDocumentQueueBatchSize");
            // A timeout of 0 or less becomes 10000 ms, and the thread count falls back to 10 the
            // same way.
            config.documentQueueTimeout = documentQueueTimeout > 0 ? documentQueueTimeout : Constants.DefaultValues.DEFAULT_DOCUMENT_QUEUE_TIMEOUT_IN_MILLISECONDS;
            config.numberOfThreadMax = numberOfThreadMax > 0 ? numberOfThreadMax : Constants.DefaultValues.DEFAULT_DOCUMENT_QUEUE_MAX_NUMBER_OF_THREADS;

            // No defaults apply here. When these are not set, proxy stays null and proxyPort stays
            // 0.
            config.proxy = this.proxy;
            config.proxyPort = this.proxyPort;

            return config;
        }

        /**
         * The maximum is checked before the default, so large values are capped and never reset.
         * With default 10 and max 100: 150 gives 100, 0 or -5 gives 10, and 50 gives 50.
         */
        private int getConfigPropertyValue(int configPropertyValue, int configPropertyValueDefault, int configPropertyValueMax, String configPropertyName) {
            if (configPropertyValue > configPropertyValueMax) {
                // This only logs. The capped value is used and build() continues.
                logger.warn(String.format("Maximum %s exceeded. Setting the configuration property to %s", configPropertyName, configPropertyValueMax));
                return configPropertyValueMax;
            }

            if (configPropertyValue <= 0) {
                return configPropertyValueDefault;
            }

            return configPropertyValue;
        }
    }
}
