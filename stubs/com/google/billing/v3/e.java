// Stand-in for the old Google Play in-app-billing helper (outside code, not served): a product's details, as
// a test sets them.
package com.google.billing.v3;

public class e {
    final String sku;
    final String price;

    public e(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The price text. */
    public String b() {
        return price;
    }
}
