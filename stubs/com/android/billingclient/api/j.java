// Stand-in for the Play Billing client (outside code, not served): one product's details, as a test sets them.
package com.android.billingclient.api;

public class j {

    final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public j(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String a() {
        return price;
    }

    public String b() {
        return priceCurrencyCode;
    }
}
