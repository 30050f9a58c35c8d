package com.obmevio.android.billing;

import android.content.Intent;

/**
 * A store's billing client as the floating controller drives it.
 */
public interface BillingHandler {
    void setBeforePurchaseCallback(BeforePurchaseCallback callback);

    void setPurchaseCallback(PurchaseCallback callback);

    /**
     * @return true when the result belonged to this store
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Reports and consumes the purchases still owned, e.g. when the activity starts again.
     */
    void queryPurchases2();

    /**
     * Note the argument order: roleId comes before roleName.
     */
    void purchase(String appServerCode, String roleId, String roleName, String sku, String type);

    void purchaseWithPayload(String appServerCode, String roleId, String roleName, String sku, String type, String payload);

    /**
     * Releases the store client; do not use the handler after this.
     */
    void destroy();
}
