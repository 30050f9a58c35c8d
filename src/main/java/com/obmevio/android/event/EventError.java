package com.obmevio.android.event;

import com.obmevio.android.api.response.ApiResponse;

/**
 * Error of an api call or event, with the server's error code when it came from a response.
 */
public class EventError extends Exception {
    /**
     * Stays 0 unless built from an ApiResponse.
     */
    private int errorCode;

    public EventError(String message) {
        super(message);
    }

    public EventError(Throwable cause) {
        // The message is the cause's message, so it may be null.
        super(cause.getMessage(), cause);
    }

    public EventError(ApiResponse response) {
        super(response.getMessage());
        errorCode = response.getErrorCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
