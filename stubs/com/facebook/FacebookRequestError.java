// Stand-in for the Facebook SDK (outside code, not served): the error of a graph request.
package com.facebook;

public class FacebookRequestError {

    private final FacebookException exception;

    FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
