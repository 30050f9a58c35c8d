// Stand-in for the Play Billing client (outside code, not served): the product details query.
package com.android.billingclient.api;

import java.util.List;

public class k {

    final List<String> skus;
    final String type;

    private k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;
        private String type;

        public Builder a(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder a(String type) {
            this.type = type;
            return this;
        }

        public k a() {
            return new k(skus, type);
        }
    }
}
