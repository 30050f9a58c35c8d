// Stand-in for the LINE SDK (outside code, not served): an error of a LINE call.
package com.linecorp.linesdk;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
