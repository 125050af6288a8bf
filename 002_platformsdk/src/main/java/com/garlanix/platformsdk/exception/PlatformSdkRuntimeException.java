package com.garlanix.platformsdk.exception;

/**
 * Runtime exception that is thrown when generic runtime exception happens in the SDK.
 */
public class PlatformSdkRuntimeException extends RuntimeException {

    /**
     * This is unchecked and does not extend PlatformSdkException. Catch blocks for that type will
     * not catch it.
     */
    public PlatformSdkRuntimeException() {
        super();
    }

    public PlatformSdkRuntimeException(String message) {
        super(message);
    }

    public PlatformSdkRuntimeException(String message, Throwable e) {
        super(message, e);
    }

    public PlatformSdkRuntimeException(Throwable e) {
        super(e);
    }
}
