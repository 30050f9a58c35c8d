// Stand-in for the LINE SDK (outside code, not served): the API client, used for logout.
package com.linecorp.linesdk.b;

public class a_2 {

    a_2() {
    }

    /**
     * Logs out; no session is kept here, so there is nothing to end.
     */
    public void a() {
    }
}
