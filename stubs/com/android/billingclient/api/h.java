// Stand-in for the Play Billing client (outside code, not served): a purchase read from its original JSON.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: the store's signed JSON (orderId, packageName, productId, purchaseTime,
 * purchaseToken) and its signature.
 */
public class h {

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public h(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject parsed;
        try {
            parsed = new JSONObject(originalJson);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String a() {
        return json.optString("orderId");
    }

    public String b() {
        return json.optString("packageName");
    }

    public String c() {
        return json.optString("productId");
    }

    public long d() {
        return json.optLong("purchaseTime");
    }

    public String e() {
        return json.optString("purchaseToken");
    }

    public String f() {
        return originalJson;
    }

    public String g() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase" + originalJson;
    }

    /**
     * Answer to an owned-purchases query.
     */
    public static class a_2 {
        private final int responseCode;
        private final List<h> purchases;

        a_2(int responseCode, List<h> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int a() {
            return responseCode;
        }

        public List<h> b() {
            return purchases;
        }
    }
}
