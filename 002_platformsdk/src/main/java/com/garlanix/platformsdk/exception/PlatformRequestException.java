/*
 * Reports a failed platform request as a checked PlatformSdkException, carrying a message, an
 * optional cause and an optional error code string.
 */
package com.garlanix.platformsdk.exception;

/**
 * Exception class used when handling platform source request errors.
 */

public class PlatformRequestException extends PlatformSdkException {

    /**
     * Only the two constructors that take an errorCode set this field; the other three leave it
     * null.
     */
    private String errorCode;

    public PlatformRequestException(String errorMessage) {
        super(errorMessage);
    }

    public PlatformRequestException(Throwable e) {
        super(e);
    }

    public PlatformRequestException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }

    public PlatformRequestException(String errorMessage, String errorCode) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public PlatformRequestException(String errorMessage, Throwable e, String errorCode) {
        super(errorMessage, e);
        this.errorCode = errorCode;
    }

    /**
     * Returns null when the exception was built without an error code.
     */
    public String getErrorCode() {
        return this.errorCode;
    }
}
