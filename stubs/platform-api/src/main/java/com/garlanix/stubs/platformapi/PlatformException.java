package com.garlanix.stubs.platformapi;

/**
 * An error the stand-in answers with: an HTTP status and the error code of the body.
 */
class PlatformException extends Exception {

    final int status;
    final String errorCode;

    PlatformException(int status, String errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }
}
