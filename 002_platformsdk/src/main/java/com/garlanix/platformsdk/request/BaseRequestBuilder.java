/*
 * Base for builders that turn the platform config into an Apache HttpClient request. build asks
 * the subclass for a RestRequest through createRequest, adds a Bearer Authorization header built
 * from the config's API key when requiresAuthorization is true, and then converts the result with
 * RestRequest.build.
 */
package com.garlanix.platformsdk.request;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpRequestBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRequestBuilder implements RestRequestBuilder {

	private static final Logger logger = LoggerFactory.getLogger(BaseRequestBuilder.class);

	protected GarlanixPlatformConfig config;
	/**
	 * Must be true before build runs for the API key to be sent; it defaults to false.
	 */
	protected boolean requiresAuthorization = false;

	public BaseRequestBuilder(GarlanixPlatformConfig config) {
		this.config = config;
	}

	@Override
	public HttpRequestBase build() throws InvalidRequestUriException {
		RestRequest request = createRequest();
		// The header is added after createRequest, so subclasses need not handle it. It is added
		// before request.build because RestRequest copies headers only while building.
		if (this.requiresAuthorization) addAuthorizationHeader(request);
		return request.build();
	}

	protected abstract RestRequest createRequest() throws InvalidRequestUriException;

	private void addAuthorizationHeader(RestRequest request) {
		request.addHeader("Authorization", "Bearer " + config.getApiKey());
	}

	/**
	 * Wraps URISyntaxException in InvalidRequestUriException naming the bad host, so subclasses
	 * handle one checked exception type.
	 */
	protected URI createRequestHost(String host) throws InvalidRequestUriException {
		try {
			return new URI(host);
		} catch (URISyntaxException ex){
			throw new InvalidRequestUriException(String.format("The provided host (%s) does not have a valid URI format.", host), ex);
		}
	}
}
