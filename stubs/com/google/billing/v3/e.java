// Stand-in for the old Google Play in-app-billing helper (outside code, not served): a product's details.
package com.google.billing.v3;

public class e {
    String price;

    /** The price text. */
    public String b() {
        return price;
    }
}
