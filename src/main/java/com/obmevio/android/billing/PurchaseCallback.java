package com.obmevio.android.billing;

import com.obmevio.android.event.EventError;

/**
 * A purchase after the server's check: error is null when the server accepted it.
 */
public interface PurchaseCallback {
    /**
     * Check error first; a null error is the only sign of acceptance.
     */
    void onLogPurchase(EventError error, PurchaseEx purchase);
}
