/*
 * Collects everything for one HTTP call and converts it into an Apache HttpClient request in
 * build. That covers the target URI, the method (GET by default), headers, repeatable query
 * parameters and an optional stream or string body. build first appends the query parameters to
 * the URI, then creates the request for the method, attaching a body only for POST and PUT, and
 * copies the headers last. A stream body takes precedence over a string body when both are set.
 */
package com.garlanix.platformsdk.request;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.helper.Precondition;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestRequest {

    private static final Logger logger = LoggerFactory.getLogger(RestRequest.class);

    /**
     * Host plus path, fixed at construction. Query parameters go only into the URI made in build,
     * so repeated build calls do not pile them up here.
     */
    private final URI request;
    /**
     * One value per header name; adding the same name again replaces the earlier value.
     */
    private final Map<String, String> headers;
    /**
     * The same parameter name may be added several times, and each pair becomes its own query
     * entry. Values for one name keep their insertion order.
     */
    private final MultiValuedMap<String, String> parameters;

    /**
     * The stream body, its length and its content type. When set, the stream takes precedence over
     * payloadStringContent.
     */
    private InputStream payloadStreamContent;
    private long payloadStreamLength;
    private String payloadStringContent;
    private ContentType payloadContentType;
    private HttpMethod httpMethod;

    public RestRequest(URI host) throws InvalidRequestUriException {
        // With an empty path, the URI is the host string as given.
        this(host, "");
    }

    public RestRequest(URI host, String requestPath) throws InvalidRequestUriException {
        this.request = buildRequestPathUri(host, requestPath);
        this.httpMethod = HttpMethod.GET;
        this.headers = new HashMap<>();
        this.parameters = new ArrayListValuedHashMap<>();
    }

    public URI getRequest() {
        return this.request;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        Precondition.notBlank(name, "name");
        this.headers.put(name, value);
    }

    public void addParameters(String name, String value) {
        Precondition.notBlank(name, "name");
        this.parameters.put(name, value);
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Only a stream body counts; a request with just a string body reports false.
     */
    public boolean hasPayload() {
        return payloadStreamContent != null;
    }

    /**
     * The length is handed to InputStreamEntity, where a negative value means the length is
     * unknown.
     */
    public void addStreamPayloadContent(InputStream streamContent, long streamLength, ContentType contentType) {
        this.payloadStreamContent = streamContent;
        this.payloadStreamLength = streamLength;
        this.payloadContentType = contentType;
    }

    public void addStringPayloadContent(String payloadStringContent) {
        this.payloadStringContent = payloadStringContent;
    }

    public HttpRequestBase build() throws InvalidRequestUriException {
        // Parameters are placed in the query string before the method is chosen, so every method,
        // POST included, carries them in the URI.
        URI uri = getRequestUriWithParameters();

        HttpRequestBase httpRequest;
        switch (this.httpMethod) {
            case GET:
                httpRequest = createGetRequest(uri);
                break;
            case POST:
                httpRequest = createPostRequest(uri);
                break;
            case PUT:
                httpRequest = createPutRequest(uri);
                break;
            case DELETE:
                httpRequest = createDeleteRequest(uri);
                break;
            default:
                // Reached for any HttpMethod constant other than these four.
                throw new UnsupportedOperationException(String.format("Method %s not supported", this.httpMethod));
        }

        // addHeader appends, so a Content-Type given through addHeader is sent in addition to the
        // one added for a stream body.
        this.headers.entrySet().stream().forEach(headerEntry -> httpRequest.addHeader(headerEntry.getKey(), headerEntry.getValue()));

        return httpRequest;
    }

    private HttpGet createGetRequest(URI uri) {
        return new HttpGet(uri);
    }

    private HttpPost createPostRequest(URI uri) {
        HttpPost request = new HttpPost(uri);

        // A body is attached only when getEntity finds a payload, and in that case
        // addContentTypeHeader may add an explicit type.
        HttpEntity entity = getEntity();
        if (entity != null) {
            request.setEntity(entity);
            addContentTypeHeader(request);
        }

        return request;
    }

    private HttpPut createPutRequest(URI uri) {
        HttpPut request = new HttpPut(uri);

        HttpEntity entity = getEntity();
        if (entity != null) {
            request.setEntity(entity);
            addContentTypeHeader(request);
        }

        return request;
    }

    private HttpDelete createDeleteRequest(URI uri) {
        return new HttpDelete(uri);
    }

    /**
     * Only stream bodies get an explicit header; a string body carries its JSON type inside the
     * StringEntity.
     */
    private void addContentTypeHeader(HttpRequestBase request) {
        if (this.payloadStreamContent != null) {
            request.addHeader(Constants.HttpHeaders.CONTENT_TYPE, this.payloadContentType.toString());
        }
    }

    private HttpEntity getEntity() {
        // The stream payload is checked first, so it wins when both kinds are set.
        if (this.payloadStreamContent != null)
            return new InputStreamEntity(this.payloadStreamContent, this.payloadStreamLength, this.payloadContentType);
        else if (StringUtils.isNotBlank(payloadStringContent)) {
            StringEntity stringEntity = new StringEntity(this.payloadStringContent, "UTF-8");
            // Marks the string body as application/json with a UTF-8 charset, matching the
            // encoding used above.
            stringEntity.setContentType(String.valueOf(ContentType.APPLICATION_JSON));
            return stringEntity;
        } else
            return null;
    }

    private URI getRequestUriWithParameters() throws InvalidRequestUriException {
        // With no parameters the stored URI is returned unchanged, without going through
        // URIBuilder.
        if (this.parameters.isEmpty()) return this.request;

        URIBuilder uriBuilder = new URIBuilder(this.request);
        // URIBuilder keeps any query already present in the path, appends these pairs after it and
        // encodes names and values.
        this.parameters.entries().forEach(entry -> uriBuilder.addParameter(entry.getKey(), entry.getValue()));
        try {
            return uriBuilder.build();
        } catch (URISyntaxException ex) {
            throw new InvalidRequestUriException(String.format("The provided request URI (%s) or parameters are invalid.", this.request), ex);
        }
    }

    private URI buildRequestPathUri(URI host, String requestPath) throws InvalidRequestUriException {
        // This is plain string concatenation: no slash is inserted or removed. A host without a
        // trailing slash plus a path starting with one joins cleanly, so host and path must agree
        // on the slash.
        String fullPath = host.toString().concat(requestPath);

        try {
            // Parsing through URIBuilder checks the combined string, and a syntax error becomes
            // InvalidRequestUriException naming the full path.
            URIBuilder uriBuilder = new URIBuilder(fullPath);
            return uriBuilder.build();
        } catch (URISyntaxException ex) {
            throw new InvalidRequestUriException(String.format("The provided URI path (%s) is not in a valid URI format.", fullPath), ex);
        }
    }
}
