// Stand-in for the Facebook SDK (outside code, not served): the answer of a graph request.
package com.facebook;

public class l {

    private final FacebookRequestError error;

    l(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError a() {
        return error;
    }
}
