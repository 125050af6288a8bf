package com.garlanix.platformsdk.exception;

/**
 * Exception class used when request URI is invalid.
 */
public class InvalidRequestUriException extends PlatformSdkException {
    /**
     * The only constructor takes both a message and a cause.
     */
    public InvalidRequestUriException(String message, Throwable e) {
        super(message, e);
    }
}
