// Stand-in for the old Google Play in-app-billing helper (outside code, not served): the result of an operation.
package com.google.billing.v3;

public class a_2 {
    private final int response;
    private final String message;

    public a_2(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public boolean b() {
        return response == IabHelper.OK;
    }

    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
