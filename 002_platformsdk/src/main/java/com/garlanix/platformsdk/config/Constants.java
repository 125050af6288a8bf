/*
 * Holds SDK-wide values in nested static classes: default settings, hard batch limits, HTTP status
 * codes listed for retry, format-string API paths, endpoint URLs per region and environment,
 * header names and parameter keys. Both getEndpoint methods turn a PlatformRegion and
 * PlatformEnvironment pair into one of the URL constants. A pair with no URL throws
 * UnavailablePlatformEndpointException. Path constants are filled by position: each %s is replaced
 * in the order it appears.
 */
package com.garlanix.platformsdk.config;

import com.garlanix.platformsdk.exception.UnavailablePlatformEndpointException;

/**
 * Constants used within the SDK, including value limits, API paths and endpoints.
 */
public final class Constants {
    public static class DefaultValues {
        /**
         * Ten retries spaced 3000 ms apart add up to 30 000 ms of waiting, not counting the time
         * each request takes.
         */
        public static final int DEFAULT_NUMBER_OF_RETRIES = 10;
        public static final int DEFAULT_WAIT_IN_MILLISECONDS_BETWEEN_RETRIES = 3000;
        public static final int DEFAULT_REQUEST_TIMEOUT_IN_SECONDS = 30;

        public static final int DEFAULT_SOURCES_PAGE_SIZE = 100;
        public static final int DEFAULT_FIELDS_PAGE_SIZE = 1000;
        /**
         * SimpleDateFormat-style pattern: the 'T' is a literal, SSS is milliseconds, and Z is a
         * numeric zone offset such as +0000.
         */
        public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    
        /**
         * The default queue sizes equal the batch limits in ValueLimits (10 add-or-update, 100
         * delete). A full default queue, drained in one flush, therefore fits one
         * PushDocumentBatch. Each _MAX value is ten times its default.
         */
        public static final int DEFAULT_ADD_OR_UPDATE_DOCUMENT_QUEUE_SIZE = 10;
        public static final int DEFAULT_ADD_OR_UPDATE_DOCUMENT_QUEUE_SIZE_MAX = 100;
        public static final int DEFAULT_DELETE_DOCUMENT_QUEUE_SIZE = 100;
        public static final int DEFAULT_DELETE_DOCUMENT_QUEUE_SIZE_MAX = 1000;
        /**
         * 10000 ms is 10 seconds.
         */
        public static final int DEFAULT_DOCUMENT_QUEUE_TIMEOUT_IN_MILLISECONDS = 10000;
        public static final int DEFAULT_DOCUMENT_QUEUE_MAX_NUMBER_OF_THREADS = 10;
    }

    /**
     * PushDocumentBatch enforces these limits. Its list setters reject a list longer than the
     * limit. batchAddOrUpdate and batchDelete reject the item that would push the size past it,
     * and they report size + 1 as the attempted count.
     */
    public static class ValueLimits {
        /**
         * This retry ceiling is ten times DEFAULT_NUMBER_OF_RETRIES.
         */
        public static final int MAXIMUM_NUMBER_OR_RETRIES = 100;
        public static final int ADD_OR_UPDATE_BATCH_LIMIT = 10;
        public static final int DELETE_BATCH_LIMIT = 100;
    }

    public static class RetryStrategy {
        /**
         * The HttpContext attribute that tells the content resetter a request is being retried.
         */
        public static final String IS_CONTEXT_RETRYING = "IS_RETRYING";

        /**
         * These are HTTP status codes: 429 (Too Many Requests) plus a set of 5xx server errors.
         * 501 and 505 are not in the array.
         */
        public static final int[] STATUS_CODES_TO_RETRY = {
                429,
                500, // Internal Server Error
                502, // Bad Gateway
                503, // Service Unavailable
                504, // Gateway Timeout

                507, // Insufficient Storage
                508, // Loop Detected
                509, // Bandwidth Exceeded
        };
    }

    /**
     * Unlike PlatformApiPaths, these paths have no leading slash. For example, formatting
     * SOURCE_DOCUMENTS_BATCH with "org" and "src" gives
     * organizations/org/sources/src/documents/batch.
     */
    public static class PushApiPaths {
        public static final String SOURCE_DOCUMENTS_BATCH = "organizations/%s/sources/%s/documents/batch";
        public static final String SOURCE_DOCUMENTS_DELETE_OLDER_THAN = "organizations/%s/sources/%s/documents/olderthan";
        /**
         * This path has only one placeholder, the segment after organizations/.
         */
        public static final String DOCUMENT_GET_CONTAINER = "organizations/%s/files";
    }

    public static class PlatformApiPaths {
        /**
         * The first placeholder follows organizations/ and the second follows fields/. The
         * paginated and batch paths take only the first.
         */
        public static final String FIELD = "/rest/organizations/%s/indexes/fields/%s";
        public static final String FIELDS_PAGINATED = "/rest/organizations/%s/indexes/page/fields";
        public static final String FIELDS_CREATE = "/rest/organizations/%s/indexes/fields/batch/create";
        public static final String FIELDS_UPDATE = "/rest/organizations/%s/indexes/fields/batch/update";
        public static final String FIELDS_DELETE = "/rest/organizations/%s/indexes/fields/batch/delete";

        public static final String SOURCE = "/rest/organizations/%s/sources/%s";
        public static final String SOURCES_PAGINATED = "/rest/organizations/%s/sources/pages";
        public static final String SOURCES = "/rest/organizations/%s/sources";
    }

    /**
     * Push API Endpoints, separated by their respective regions, and by their environment.
     */
    public static class PushApiEndpoint {
        /**
         * Only UsEast1 has a HIPAA URL, and ApSoutheast2 has only PROD. getEndpoint relies on
         * these gaps to decide which pairs throw.
         */
        public static class UsEast1 {
            public static final String HIPAA_URL = "https://apihipaa.cloud.garlanix.com/push";
            public static final String PROD_URL = "https://api.cloud.garlanix.com/push";
            public static final String QA_URL = "https://apiqa.cloud.garlanix.com/push";
            public static final String DEV_URL = "https://apidev.cloud.garlanix.com/push";
        }

        public static final class EuWest1 {
            public static final String PROD_URL = "https://api-eu.cloud.garlanix.com/push";
            public static final String QA_URL = "https://apiqa-eu.cloud.garlanix.com/push";
            public static final String DEV_URL = "https://apidev-eu.cloud.garlanix.com/push";
        }
    
        public static class ApSoutheast2 {
            public static final String PROD_URL = "https://api-au.cloud.garlanix.com/push";
        }

        /**
         * A nested switch selects the region, then the environment. An environment with no case in
         * the inner switch reaches the break and then the throw. For example, (EuWest1, HIPAA) and
         * (ApSoutheast2, QA) both throw. A null region or environment makes the enum switch throw
         * NullPointerException.
         */
        public static String getEndpoint(PlatformRegion region,
                                         PlatformEnvironment environment) throws UnavailablePlatformEndpointException {
            switch (region) {
                case UsEast1:
                    switch (environment) {
                        case HIPAA:
                            return UsEast1.HIPAA_URL;
                        case PROD:
                            return UsEast1.PROD_URL;
                        case QA:
                            return UsEast1.QA_URL;
                        case DEV:
                            return UsEast1.DEV_URL;
                    }
                    // This break keeps an unmatched environment from falling through into the next
                    // region's inner switch, which could return that region's URL.
                    break;
                case EuWest1:
                    switch (environment) {
                        case PROD:
                            return EuWest1.PROD_URL;
                        case QA:
                            return EuWest1.QA_URL;
                        case DEV:
                            return EuWest1.DEV_URL;
                    }
                    break;
                case ApSoutheast2:
                    switch (environment) {
                        case PROD:
                            return ApSoutheast2.PROD_URL;
                    }
                    break;
            }

            // The method reaches this line only when no case returned. The exception carries both
            // inputs.
            throw new UnavailablePlatformEndpointException(region, environment);
        }
    }

    /**
     * Platform API Endpoints, separated by their respective regions, and by their environment.
     */
    public static class PlatformEndpoint {
        /**
         * These are base hosts with no path suffix, unlike the Push URLs that end in /push.
         * PlatformApiPaths supply the /rest prefix.
         */
        public static class UsEast1 {
            public static final String HIPAA_URL = "https://platformhipaa.cloud.garlanix.com";
            public static final String PROD_URL = "https://platform.cloud.garlanix.com";
            public static final String QA_URL = "https://platformqa.cloud.garlanix.com";
            public static final String DEV_URL = "https://platformdev.cloud.garlanix.com";
        }

        public static class EuWest1 {
            public static final String PROD_URL = "https://platform-eu.cloud.garlanix.com";
            public static final String QA_URL = "https://platformqa-eu.cloud.garlanix.com";
            public static final String DEV_URL = "https://platformdev-eu.cloud.garlanix.com";
        }

        public static class ApSoutheast2 {
            public static final String PROD_URL = "https://platform-au.cloud.garlanix.com";
        }

        /**
         * The mapping mirrors PushApiEndpoint.getEndpoint case for case, so the same region and
         * environment pairs throw. A new region or environment must be added in both methods to
         * stay consistent.
         */
        public static String getEndpoint(PlatformRegion region,
                                         PlatformEnvironment environment) throws UnavailablePlatformEndpointException {
            switch (region) {
                case UsEast1:
                    switch (environment) {
                        case HIPAA:
                            return UsEast1.HIPAA_URL;
                        case PROD:
                            return UsEast1.PROD_URL;
                        case QA:
                            return UsEast1.QA_URL;
                        case DEV:
                            return UsEast1.DEV_URL;
                    }
                    break;
                case EuWest1:
                    switch (environment) {
                        case PROD:
                            return EuWest1.PROD_URL;
                        case QA:
                            return EuWest1.QA_URL;
                        case DEV:
                            return EuWest1.DEV_URL;
                    }
                    break;
                case ApSoutheast2:
                    switch (environment) {
                        case PROD:
                            return ApSoutheast2.PROD_URL;
                    }
                    break;
            }

            throw new UnavailablePlatformEndpointException(region, environment);
        }
    }

    public static class HttpHeaders {
        /**
         * This header name and AES256 value together request Amazon S3 server-side encryption with
         * S3-managed keys.
         */
        public static final String AMAZON_S3_SERVER_SIDE_ENCRYPTION_NAME = "x-amz-server-side-encryption";
        public static final String AMAZON_S3_SERVER_SIDE_ENCRYPTION_VALUE = "AES256";

        /**
         * Standard header name, shared so requests spell it one way.
         */
        public static final String CONTENT_TYPE = "Content-Type";
    }

    /**
     * Contains the parameter keys used when making calls to the Push API.
     */
    public static class Parameters {
        /**
         * Keys only; the values are supplied per call.
         */
        public static final String USE_VIRTUAL_HOSTED_STYLE_URL = "useVirtualHostedStyleUrl";
        public static final String FILE_ID = "fileId";
        public static final String ORDERING_ID = "orderingId";
        public static final String QUEUE_DELAY = "queueDelay";
        public static final String FIELDS = "fields";
    }
}
