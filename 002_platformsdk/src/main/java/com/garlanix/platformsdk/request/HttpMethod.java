package com.garlanix.platformsdk.request;

/**
 * The HTTP methods a {@link RestRequest} can be built with.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
