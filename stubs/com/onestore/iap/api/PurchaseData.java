// Stand-in for the ONE store IAP client (outside code, not served): a purchase read from its signed JSON.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: the store's signed JSON (orderId, packageName, productId, purchaseTime,
 * purchaseId, developerPayload) and its signature.
 */
public class PurchaseData {

    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        JSONObject parsed;
        try {
            parsed = new JSONObject(purchaseData);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
