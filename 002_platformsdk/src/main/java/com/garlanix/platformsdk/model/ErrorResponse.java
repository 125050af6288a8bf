package com.garlanix.platformsdk.model;

/**
 * Error body returned by the platform when a request fails. Gson fills the fields by reflection.
 */
public class ErrorResponse {

    private String errorCode;
    private String message;

    /**
     * @return the error code given by the platform
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the error message given by the platform
     */
    public String getMessage() {
        return message;
    }
}
