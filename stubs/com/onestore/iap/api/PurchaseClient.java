// Stand-in for the ONE store IAP client (outside code, not served): the client; unpaid unless a test sets a purchase.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The store client. No store is asked: the purchase flow starts an Intent to ACTION_PURCHASE
 * for result, and the result handed back pays only when it is RESULT_OK and a test has set a
 * paid purchase of that product with setTestPurchase; consuming that purchase clears it.
 * Asynchronous answers come on the main looper.
 */
public class PurchaseClient {

    public static final String ACTION_PURCHASE = "com.onestore.iap.api.PURCHASE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static PurchaseData testPurchase;
    private static ProductDetail testProductDetail;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private int pendingRequestCode = -1;
    private String pendingProductId;
    private ResultListener<PurchaseData> pendingListener;

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /**
     * Test call: the in-app purchase the store holds as paid, or null for none.
     */
    public static void setTestPurchase(PurchaseData purchase) {
        testPurchase = purchase;
    }

    /**
     * Test call: the product details the store knows, or null for none.
     */
    public static void setTestProductDetail(ProductDetail detail) {
        testProductDetail = detail;
    }

    /**
     * Connects; always succeeds.
     */
    public void connect(final ConnectionListener listener) {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
        pendingListener = null;
    }

    /**
     * Starts the purchase screen from the activity with this request code; the answer comes
     * through the listener once the activity result is passed to handlePurchaseData.
     */
    public void launchPurchaseFlow(Activity activity, int requestCode, String productId,
                                   String productType, String developerPayload,
                                   ResultListener<PurchaseData> listener) {
        if (!connected) {
            listener.onError(RESULT_SERVICE_UNAVAILABLE, "Not connected");
            return;
        }
        pendingRequestCode = requestCode;
        pendingProductId = productId;
        pendingListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE)
                .putExtra("productId", productId)
                .putExtra("productType", productType)
                .putExtra("developerPayload", developerPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the activity result of a purchase flow; false when it is not one.
     */
    public boolean handlePurchaseData(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        ResultListener<PurchaseData> listener = pendingListener;
        pendingListener = null;
        PurchaseData paid = testPurchase;
        if (resultCode == Activity.RESULT_OK && paid != null
                && paid.getProductId().equals(pendingProductId)) {
            listener.onSuccess(paid);
        } else {
            listener.onError(RESULT_USER_CANCELED, "User canceled");
        }
        return true;
    }

    /**
     * Owned purchases: the test purchase for "inapp", none for other types.
     */
    public void queryPurchases(final String productType, final ResultListener<List<PurchaseData>> listener) {
        final PurchaseData paid = testPurchase;
        post(listener, new Runnable() {
            @Override
            public void run() {
                List<PurchaseData> owned = new ArrayList<>();
                if (paid != null && "inapp".equals(productType)) {
                    owned.add(paid);
                }
                listener.onSuccess(owned);
            }
        });
    }

    public void queryProductDetails(final List<String> productIds, String productType,
                                    final ResultListener<List<ProductDetail>> listener) {
        final ProductDetail detail = testProductDetail;
        post(listener, new Runnable() {
            @Override
            public void run() {
                List<ProductDetail> found = new ArrayList<>();
                if (detail != null && productIds.contains(detail.productId)) {
                    found.add(detail);
                }
                listener.onSuccess(found);
            }
        });
    }

    /**
     * Consumes the test purchase with this purchase id; any other purchase is not owned.
     */
    public void consume(final PurchaseData purchase, final ResultListener<PurchaseData> listener) {
        post(listener, new Runnable() {
            @Override
            public void run() {
                if (testPurchase != null && testPurchase.getPurchaseId().equals(purchase.getPurchaseId())) {
                    testPurchase = null;
                    listener.onSuccess(purchase);
                } else {
                    listener.onError(RESULT_ITEM_NOT_OWNED, "Item not owned");
                }
            }
        });
    }

    private void post(final ResultListener<?> listener, final Runnable work) {
        final boolean ready = connected;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    work.run();
                } else {
                    listener.onError(RESULT_SERVICE_UNAVAILABLE, "Not connected");
                }
            }
        });
    }

    public interface ConnectionListener {
        void onConnected();
    }

    public interface ResultListener<T> {
        void onSuccess(T result);

        void onError(int code, String message);
    }
}
