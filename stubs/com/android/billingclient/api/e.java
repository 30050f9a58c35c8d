// Stand-in for the Play Billing client (outside code, not served): the purchase flow parameters.
package com.android.billingclient.api;

import java.util.ArrayList;

public class e {

    final String sku;
    final String type;
    final ArrayList<String> oldSkus;

    private e(String sku, String type, ArrayList<String> oldSkus) {
        this.sku = sku;
        this.type = type;
        this.oldSkus = oldSkus;
    }

    public static Builder h() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;
        private ArrayList<String> oldSkus;

        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder b(String type) {
            this.type = type;
            return this;
        }

        public Builder a(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus;
            return this;
        }

        public e a() {
            return new e(sku, type, oldSkus);
        }
    }
}
