package com.obmevio.android.billing;

import java.util.List;

/**
 * Purchases this SDK did not start, and the results of consuming items.
 */
public interface BeforePurchaseCallback {
    /**
     * On a failed ONE store purchase, the code is the store's error code and the list is empty.
     */
    void onPurchasesUpdated(int responseCode, List<PurchaseEx> purchases);

    /**
     * OneStoreBillingHandler passes 0 when consuming succeeded, otherwise the store's error code.
     */
    void onConsumeFinished(int responseCode, PurchaseEx purchase);
}
