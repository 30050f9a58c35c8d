/*
 * Gives one shape to purchase data from two sources: one constructor copies values from the
 * accessors of h, the other from a onestore PurchaseData. Identity fields are final, while price
 * and currency are filled in later by applySkuDetails or applyProductDetail. BillingManager builds
 * instances, passes them to its callbacks and applies details after a pay event.
 */
package com.obmevio.android.billing;

import android.util.Log;

import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseData;
import com.obmevio.android.WGSDK;

public class PurchaseEx {

    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;
    private final String developerPayload;
    /**
     * Stays null until a details method runs; BillingManager applies details only after a pay
     * event answers and the lookup returns a code of 0 with a non-empty list.
     */
    private String price;
    /**
     * Only applySkuDetails sets this, so a purchase that gets only applyProductDetail keeps null.
     */
    private String currencyCode;

    public PurchaseEx(h b2Purchase) {
        this.orderId = b2Purchase.a();
        this.packageName = b2Purchase.b();
        this.productId = b2Purchase.c();
        this.purchaseTime = b2Purchase.d();
        this.purchaseToken = b2Purchase.e();
        this.originalJson = b2Purchase.f();
        this.signature = b2Purchase.g();
        // No payload is taken from the first source, so such purchases always report an empty one.
        this.developerPayload = "";
    }

    public PurchaseEx(PurchaseData oneStorePurchase) {
        this.orderId = oneStorePurchase.getOrderId();
        this.packageName = oneStorePurchase.getPackageName();
        this.productId = oneStorePurchase.getProductId();
        this.purchaseTime = oneStorePurchase.getPurchaseTime();
        // The purchase id fills the token field, which is why getPurchaseToken and getPurchaseId
        // return the same value.
        this.purchaseToken = oneStorePurchase.getPurchaseId();
        this.originalJson = oneStorePurchase.getPurchaseData();
        this.signature = oneStorePurchase.getSignature();
        this.developerPayload = oneStorePurchase.getDeveloperPayload();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    @Deprecated
    public String getSku() {
        // Returns the same value as getProductId.
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseId() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Package-private and called by BillingManager after a details lookup; each call overwrites
     * both fields.
     */
    void applySkuDetails(j skuDetail) {
        price = skuDetail.a();
        currencyCode = skuDetail.b();
        Log.d(WGSDK.TAG, "price=" + price + ", currencyCode=" + currencyCode);
    }

    /**
     * Overwrites price only and leaves any earlier currency code in place.
     */
    void applyProductDetail(ProductDetail productDetail) {
        price = productDetail.getPrice();
        Log.d(WGSDK.TAG, "price=" + price);
    }

    @Override
    public String toString() {
        return "PurchaseEx{" +
                "orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", signature='" + signature + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", price='" + price + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                '}';
    }
}
