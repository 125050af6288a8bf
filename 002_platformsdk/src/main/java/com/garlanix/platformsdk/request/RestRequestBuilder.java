/*
 * Contract for producing a ready HttpClient request; URI errors surface as
 * InvalidRequestUriException.
 */
package com.garlanix.platformsdk.request;

import com.garlanix.platformsdk.exception.InvalidRequestUriException;

import org.apache.http.client.methods.HttpRequestBase;

public interface RestRequestBuilder {

	HttpRequestBase build() throws InvalidRequestUriException;
}
