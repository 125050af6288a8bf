/*
 * Sends the platform's REST requests over one HTTP client, built from the config at construction
 * and shared by every call. A RestRequestBuilder supplies each request. executeRequestInternal
 * runs it and turns a non-2xx status into a PlatformRequestException, taking the code and message
 * from the error body when that body parses. The typed executeRequest maps the body with Gson into
 * the requested class, while the void one ignores it. Both close the response in finally.
 */
package com.garlanix.platformsdk.manager;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.exception.PlatformRequestException;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.ErrorResponse;
import com.garlanix.platformsdk.request.HttpClientFactory;
import com.garlanix.platformsdk.request.RestRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManagerBase {

    private static final Logger logger = LoggerFactory.getLogger(ServiceManagerBase.class);

    private final GarlanixPlatformConfig garlanixPlatformConfig;
    private final CloseableHttpClient httpClient;
    private final Gson mapper;

    @Inject
    public ServiceManagerBase(
            GarlanixPlatformConfig garlanixPlatformConfig,
            HttpClientFactory httpClientFactory,
            Gson mapper) {
        Precondition.notNull(garlanixPlatformConfig, "config");
        Precondition.notNull(httpClientFactory, "httpClientFactory");
        Precondition.notNull(mapper, "mapper");

        this.mapper = mapper;
        this.garlanixPlatformConfig = garlanixPlatformConfig;
        // Created once here and reused for every request made through this object.
        this.httpClient = httpClientFactory.createHttpClient(garlanixPlatformConfig);
    }

    public GarlanixPlatformConfig getConfig() {
        return garlanixPlatformConfig;
    }

    /**
     * For calls whose reply body is not needed; the response is closed without being read.
     */
    public void executeRequest(RestRequestBuilder restRequestBuilder) throws PlatformRequestException {
        CloseableHttpResponse response = null;

        try {
            response = executeRequestInternal(restRequestBuilder);

        } finally {
            HttpClientUtils.closeQuietly(response);
        }
    }

    /**
     * Reads the body as a string and parses it with Gson. An empty body makes fromJson return
     * null, which the managers' paging loops treat as the end.
     */
    public <T> T executeRequest(Class<T> returnedClass, RestRequestBuilder restRequestBuilder) throws PlatformRequestException {
        CloseableHttpResponse response = null;

        try {
            response = executeRequestInternal(restRequestBuilder);

            String content = EntityUtils.toString(response.getEntity());
            return mapper.fromJson(content, returnedClass);

        } catch (IOException ex) {
            throw new PlatformRequestException("An error has occurred while retrieving the response content.", ex.getMessage());

        } finally {
            HttpClientUtils.closeQuietly(response);
        }
    }

    private CloseableHttpResponse executeRequestInternal(RestRequestBuilder restRequestBuilder) throws PlatformRequestException {
        // Declared outside the try so the IOException message can name the URI. If the builder
        // fails before the URI is read, the message uses this initial value.
        String requestUri = "";

        try {
            HttpRequestBase httpRequest = restRequestBuilder.build();
            requestUri = httpRequest.getURI().toString();

            CloseableHttpResponse response = httpClient.execute(httpRequest);

            // Integer division keeps only the status class. 200 and 204 give 2 and pass, while 302
            // gives 3 and 404 gives 4, and both throw.
            if ((response.getStatusLine().getStatusCode() / 100) != 2) {
                throw createExceptionFromResponseError(response, requestUri);
            }

            return response;

        } catch (InvalidRequestUriException ex) {
            // The builder's URI error is rewrapped so that callers see only
            // PlatformRequestException.
            throw new PlatformRequestException(ex);

        } catch (IOException ex) {
            throw new PlatformRequestException(String.format("An error has occurred while executing the request to %s.", requestUri), ex);
        }
    }

    /**
     * Starts with the HTTP status as the code, e.g. "500", and a message naming the URI; a parsed
     * ErrorResponse replaces both. Read and parse failures are only logged, so this always returns
     * an exception rather than throwing one.
     */
    private PlatformRequestException createExceptionFromResponseError(CloseableHttpResponse response, String requestUri) {
        String errorCode = String.valueOf(response.getStatusLine().getStatusCode());
        String errorMessage = String.format("An error has occurred while performing the request to %s.", requestUri);

        InputStream responseContent = null;

        try {
            responseContent = response.getEntity().getContent();

            Reader reader = new InputStreamReader(responseContent);
            ErrorResponse error = mapper.fromJson(reader, ErrorResponse.class);
            // An empty body yields no error object; keep the default code and message.
            if (error != null) {
                errorCode = error.getErrorCode();
                errorMessage = error.getMessage();
            }

        } catch (IOException ex) {
            logger.warn("Unable to get the response content.", ex);

        } catch (JsonSyntaxException ex) {
            // Reads what the stream still holds so it can be logged; a failure of this second read
            // is logged as well.
            try {
                String responseAsString = IOUtils.toString(responseContent, StandardCharsets.UTF_8);
                logger.warn("Unable to parse response error. Response content: " + responseAsString);

            } catch (IOException e) {
                logger.warn("Unable to read response error content.", e);
            }

        } finally {
            // The caller gets only the exception, so the response is closed here.
            HttpClientUtils.closeQuietly(response);
        }

        return new PlatformRequestException(errorMessage, errorCode);
    }
}
