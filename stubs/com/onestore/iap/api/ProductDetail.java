// Stand-in for the ONE store IAP client (outside code, not served): one product's details, as a test sets them.
package com.onestore.iap.api;

public class ProductDetail {

    final String productId;
    private final String price;

    public ProductDetail(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
