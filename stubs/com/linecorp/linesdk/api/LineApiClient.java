// Stand-in for the LINE SDK (outside code, not served): the API client, used for logout.
package com.linecorp.linesdk.api;

public class LineApiClient {

    LineApiClient() {
    }

    /**
     * Logs out; no session is kept here, so there is nothing to end.
     */
    public void logout() {
    }
}
