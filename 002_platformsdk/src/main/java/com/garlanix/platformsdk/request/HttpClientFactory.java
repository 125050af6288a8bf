/*
 * Builds the Apache HttpClient used for platform calls, with timeouts, an optional HTTP proxy,
 * I/O-error retries and status-based retries all taken from the config. The status retry strategy
 * and a request interceptor share a flag in the HttpContext. retryRequest records whether the
 * response will be retried. The interceptor, which runs before each send, rewinds the body stream
 * only when that flag is set, so a retried POST or PUT resends its whole payload.
 */
package com.garlanix.platformsdk.request;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.helper.Precondition;

import java.util.Arrays;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientFactory {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientFactory.class);

    public CloseableHttpClient createHttpClient(GarlanixPlatformConfig garlanixPlatformConfig) {
        Precondition.notNull(garlanixPlatformConfig, "garlanixPlatformConfig");

        // Pooled connections are capped at 100 per route and 100 overall. Redirects are not
        // followed, so 3xx responses reach the caller unchanged. The retry handler retries I/O
        // failures up to getNumberOfRetries times, and the true flag allows this even for requests
        // already sent.
        return HttpClientBuilder.create()
                .setMaxConnPerRoute(100)
                .setMaxConnTotal(100)
                .setDefaultRequestConfig(createRequestConfig(garlanixPlatformConfig))
                .setProxy(createProxy(garlanixPlatformConfig))
                .setRetryHandler(new StandardHttpRequestRetryHandler(garlanixPlatformConfig.getNumberOfRetries(), true))
                .setServiceUnavailableRetryStrategy(createServiceUnavailableRetryStrategy(garlanixPlatformConfig))
                .disableRedirectHandling()
                .addInterceptorLast(createRetryingRequestContentResetter())
                .build();
    }

    private RequestConfig createRequestConfig(GarlanixPlatformConfig garlanixPlatformConfig) {
        // The config holds seconds: 30 becomes 30000 ms, applied to the connect, pool-lease and
        // socket read timeouts. Values above 2147483 seconds overflow the int multiplication.
        int timeoutInMillisecond = garlanixPlatformConfig.getRequestTimeout() * 1000;
        return RequestConfig.custom()
                .setConnectTimeout(timeoutInMillisecond)
                .setConnectionRequestTimeout(timeoutInMillisecond)
                .setSocketTimeout(timeoutInMillisecond)
                .build();
    }

    private HttpHost createProxy(GarlanixPlatformConfig garlanixPlatformConfig) {
        // A blank host or a port of 0 disables the proxy; returning null leaves the builder
        // without one.
        if (StringUtils.isBlank(garlanixPlatformConfig.getProxy()) || garlanixPlatformConfig.getProxyPort() == 0) {
            return null;
        }

        // The proxy is always addressed with the plain http scheme, whatever the scheme of the
        // target URI.
        return new HttpHost(garlanixPlatformConfig.getProxy(), garlanixPlatformConfig.getProxyPort(), "http");
    }

    private HttpRequestInterceptor createRetryingRequestContentResetter() {
        // Runs before each send and reads the flag left by retryRequest. When the flag is absent
        // or false, the body is left untouched.
        return (request, context) -> {
            // Only requests carrying a body need their content rewound before a retry
            if (isContextRetrying(context) && request instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest)request;
                HttpEntity httpEntity = enclosingRequest.getEntity();
                if (httpEntity != null) {
                    // For an InputStreamEntity, getContent returns the payload stream given to
                    // RestRequest. Resetting it lets the retried request send the body from its
                    // marked position.
                    httpEntity.getContent().reset();
                }
            }
        };
    }

    private ServiceUnavailableRetryStrategy createServiceUnavailableRetryStrategy(final GarlanixPlatformConfig config) {
        return new ServiceUnavailableRetryStrategy() {
            @Override
            public boolean retryRequest(final HttpResponse response, final int execCount, final HttpContext context) {
                // Clears the flag first, so a response that ends the retry loop leaves no stale
                // true value behind.
                setIsRetryingContext(context,false);
                // execCount counts the attempts made so far. With 3 retries configured, attempts 1
                // to 3 may be retried, and the response to attempt 4 is returned as is.
                if (execCount > config.getNumberOfRetries()) {
                    return false;
                }

                // A response without a status line is retried. Otherwise a retry happens only when
                // the status code is listed in STATUS_CODES_TO_RETRY.
                boolean allowRetry = response.getStatusLine() == null || Arrays.stream(Constants.RetryStrategy.STATUS_CODES_TO_RETRY)
                        .anyMatch(statusCode -> response.getStatusLine().getStatusCode() == statusCode);

                // Stores the decision for the content-resetting interceptor, which runs when the
                // request is sent again.
                setIsRetryingContext(context, allowRetry);

                return allowRetry;
            }

            @Override
            public long getRetryInterval() {
                // A fixed wait, in milliseconds, between status-based retries, with no backoff.
                return config.getWaitInMillisecondsBetweenRetries();
            }
        };
    }

    /**
     * With a null context the flag is not tracked, so the interceptor never rewinds the body.
     */
    private void setIsRetryingContext(HttpContext context, Boolean isRetrying) {
        if (context != null) {
            context.setAttribute(Constants.RetryStrategy.IS_CONTEXT_RETRYING, isRetrying);
        }
    }

    private boolean isContextRetrying(HttpContext context) {
        if (context != null) {
            Object attributeValue = context.getAttribute(Constants.RetryStrategy.IS_CONTEXT_RETRYING);
            // A missing attribute casts to null, which isTrue treats as false.
            return BooleanUtils.isTrue((Boolean) attributeValue);
        }
        return false;
    }

}
