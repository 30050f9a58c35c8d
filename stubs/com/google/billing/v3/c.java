// Stand-in for the old Google Play in-app-billing helper (outside code, not served): a purchase, read from
// the store's signed JSON (orderId, productId, purchaseToken).
package com.google.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    final String itemType;
    final String sku;
    final String token;
    final String orderId;
    final String originalJson;
    final String signature;

    /** A purchase of item type "inapp" or "subs", as a test sets it. */
    public c(String itemType, String originalJson, String signature) {
        JSONObject json;
        try {
            json = new JSONObject(originalJson);
        } catch (JSONException e) {
            // Bad JSON leaves every field empty in this stub, unlike the real Purchase
            // constructor, which throws JSONException.
            json = new JSONObject();
        }
        this.itemType = itemType;
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
        this.orderId = json.optString("orderId");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /** Item type, "inapp" or "subs". */
    public String a() {
        return itemType;
    }

    /** Purchase token. */
    public String b() {
        return token;
    }

    public String c() {
        return orderId;
    }

    /** The purchase data as the store sent it. */
    public String e() {
        return originalJson;
    }

    public String f() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "):" + originalJson;
    }
}
