// Stand-in for the old Google Play in-app-billing helper (outside code, not served): no store behind it, so
// setup succeeds and nothing is owned or paid unless a test sets it (setTestPurchase, setTestSkuDetails,
// setTestUnavailable); a purchase flow starts an Intent to ACTION_PURCHASE for result and ends unpaid
// unless the result handed back is RESULT_OK and a test has set a paid purchase of that product.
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

    public static final String ACTION_PURCHASE = "com.google.billing.v3.PURCHASE";

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_NOT_OWNED = 8;
    static final int ERROR = 6;

    private static com.google.billing.v3.c testPurchase;
    private static com.google.billing.v3.e testSkuDetails;
    private static boolean testUnavailable;

    private boolean disposed;
    private int pendingRequestCode = -1;
    private String pendingSku;
    private c pendingListener;

    /**
     * The key is ignored here. The real helper verifies each purchase's signature with it, and
     * this stub verifies none.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test call: the purchase the store holds as paid, or null for none. */
    public static void setTestPurchase(com.google.billing.v3.c purchase) {
        testPurchase = purchase;
    }

    /** Test call: the product details the store knows, or null for none. */
    public static void setTestSkuDetails(com.google.billing.v3.e details) {
        testSkuDetails = details;
    }

    /** Test call: whether billing is unavailable on this device, so setup fails. */
    public static void setTestUnavailable(boolean unavailable) {
        testUnavailable = unavailable;
    }

    /** Starts setup. */
    public void a(d listener) {
        if (disposed || testUnavailable) {
            listener.a(new com.google.billing.v3.a_2(disposed ? ERROR : BILLING_UNAVAILABLE, "Billing unavailable."));
        } else {
            listener.a(new com.google.billing.v3.a_2(OK, "Setup successful."));
        }
    }

    /** Queries the inventory with the details of the given products. */
    public void a(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus, e listener)
            throws IabAsyncInProgressException {
        b inventory = new b();
        com.google.billing.v3.e details = testSkuDetails;
        if (querySkuDetails && details != null && (itemSkus.contains(details.sku) || subsSkus.contains(details.sku))) {
            inventory.details.put(details.sku, details);
        }
        query(inventory, listener);
    }

    /** Queries the inventory: the owned purchases. */
    public void a(e listener) throws IabAsyncInProgressException {
        query(new b(), listener);
    }

    private void query(b inventory, e listener) {
        if (testPurchase != null) {
            inventory.purchases.put(testPurchase.sku, testPurchase);
        }
        listener.a(new com.google.billing.v3.a_2(OK, "Inventory refresh successful."), inventory);
    }

    /** Launches an in-app purchase. */
    public void a(Activity activity, String sku, int requestCode, c listener, String extraData)
            throws IabAsyncInProgressException {
        launch(activity, sku, "inapp", requestCode, listener, extraData);
    }

    /** Launches a subscription purchase. */
    public void b(Activity activity, String sku, int requestCode, c listener, String extraData)
            throws IabAsyncInProgressException {
        launch(activity, sku, "subs", requestCode, listener, extraData);
    }

    /**
     * This stub never throws IabAsyncInProgressException, unlike the real helper, which throws it
     * while another async operation is still running.
     */
    private void launch(Activity activity, String sku, String type, int requestCode, c listener, String extraData) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("itemType", type)
                .putExtra("developerPayload", extraData), requestCode);
    }

    /** Consumes a purchase: the test purchase with its order id; any other is not owned. */
    public void a(com.google.billing.v3.c purchase, a_2 listener) throws IabAsyncInProgressException {
        if (testPurchase != null && testPurchase.orderId.equals(purchase.c())) {
            testPurchase = null;
            listener.a(purchase, new com.google.billing.v3.a_2(OK, "Successful consume of order " + purchase.c()));
        } else {
            listener.a(purchase, new com.google.billing.v3.a_2(ITEM_NOT_OWNED, "Item not owned: " + purchase.c()));
        }
    }

    /** Handles the result of a purchase flow; false when it is not the one started here. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        c listener = pendingListener;
        pendingListener = null;
        com.google.billing.v3.c paid = testPurchase;
        if (resultCode == Activity.RESULT_OK && paid != null && paid.sku.equals(pendingSku)) {
            listener.a(new com.google.billing.v3.a_2(OK, "Success"), paid);
        } else {
            listener.a(new com.google.billing.v3.a_2(USER_CANCELED, "Purchase of " + pendingSku + " not paid."), null);
        }
        return true;
    }

    public void dispose() {
        disposed = true;
        pendingListener = null;
    }
}
