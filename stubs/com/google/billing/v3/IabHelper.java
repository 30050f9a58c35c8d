// Stand-in for the old Google Play in-app-billing helper (outside code, not served): no store behind it, so
// setup and inventory queries succeed with nothing owned and no product details, and every purchase ends unpaid.
package com.google.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    /** Setup finished. */
    public interface d {
        void a(com.google.billing.v3.a_2 result);
    }

    /** Inventory query finished. */
    public interface e {
        void a(com.google.billing.v3.a_2 result, b inventory);
    }

    /** Purchase finished. */
    public interface c {
        void a(com.google.billing.v3.a_2 result, com.google.billing.v3.c purchase);
    }

    /** Consumption finished. */
    public interface a_2 {
        void a(com.google.billing.v3.c purchase, com.google.billing.v3.a_2 result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ERROR = 6;

    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Starts setup. */
    public void a(d listener) {
        listener.a(new com.google.billing.v3.a_2(disposed ? ERROR : OK, disposed ? "Disposed" : "Setup successful."));
    }

    /** Queries the inventory with the details of the given products. */
    public void a(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus, e listener)
            throws IabAsyncInProgressException {
        a(listener);
    }

    /** Queries the inventory: nothing is owned. */
    public void a(e listener) throws IabAsyncInProgressException {
        listener.a(new com.google.billing.v3.a_2(OK, "Inventory refresh successful."), new b());
    }

    /** Launches an in-app purchase: it ends unpaid. */
    public void a(Activity activity, String sku, int requestCode, c listener, String extraData)
            throws IabAsyncInProgressException {
        listener.a(new com.google.billing.v3.a_2(USER_CANCELED, "Purchase of " + sku + " not paid."), null);
    }

    /** Launches a subscription purchase: it ends unpaid. */
    public void b(Activity activity, String sku, int requestCode, c listener, String extraData)
            throws IabAsyncInProgressException {
        a(activity, sku, requestCode, listener, extraData);
    }

    /** Consumes a purchase. */
    public void a(com.google.billing.v3.c purchase, a_2 listener) throws IabAsyncInProgressException {
        listener.a(purchase, new com.google.billing.v3.a_2(OK, "Successful consume of order " + purchase.c()));
    }

    /** Handles a purchase result: no purchase flow is started, so none is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
