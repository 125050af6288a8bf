package com.garlanix.platformsdk.exception;

/**
 * Exception that is thrown when generic non runtime exception happens in the SDK.
 */
public class PlatformSdkException extends Exception {
    /**
     * This is a checked base type, so callers must catch or declare it and its subclasses.
     */
    public PlatformSdkException() {
        super();
    }

    public PlatformSdkException(String message) {
        super(message);
    }

    public PlatformSdkException(String message, Throwable e) {
        super(message, e);
    }

    public PlatformSdkException(Throwable e) {
        super(e);
    }
}
