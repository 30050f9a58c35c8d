// Stand-in for the Play Billing client (outside code, not served): the client; unpaid unless a test sets a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Billing client. No store is asked: a purchase flow answers "user cancelled" unless a test has
 * set a paid purchase of that product with setTestPurchase; consuming that purchase clears it.
 * Asynchronous answers come on the main looper.
 */
public class b {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_NOT_OWNED = 8;

    private static final List<h> testPurchases = new ArrayList<>();
    private static j testSkuDetails;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final i listener;
    private boolean ready;

    private b(i listener) {
        this.listener = listener;
    }

    /**
     * Test call: the in-app purchase the store holds as paid, or null for none.
     */
    public static void setTestPurchase(h purchase) {
        testPurchases.clear();
        addTestPurchase(purchase);
    }

    /**
     * Test call: one more in-app purchase the store holds as paid.
     */
    public static void addTestPurchase(h purchase) {
        if (purchase != null) {
            testPurchases.add(purchase);
        }
    }

    /**
     * Test call: the product details the store knows, or null for none.
     */
    public static void setTestSkuDetails(j details) {
        testSkuDetails = details;
    }

    public static Builder a(Activity activity) {
        return new Builder();
    }

    /**
     * Connects; setup always finishes OK.
     */
    public void a(final d stateListener) {
        // Ready at once and setup always OK, unlike Play Billing, which connects asynchronously
        // and can report failure.
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public boolean a() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    public int a(String feature) {
        return ready ? OK : SERVICE_DISCONNECTED;
    }

    /**
     * Owned purchases: the test purchases for "inapp", none for other types.
     */
    public h.a_2 b(String skuType) {
        if (!ready) {
            return new h.a_2(SERVICE_DISCONNECTED, null);
        }
        List<h> owned = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            owned.addAll(testPurchases);
        }
        return new h.a_2(OK, owned);
    }

    /**
     * Answers through the purchases-updated listener: a test purchase of the product asked, else
     * "user cancelled".
     */
    public int a(Activity activity, final e params) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        h found = null;
        for (h purchase : testPurchases) {
            if (purchase.c().equals(params.sku)) {
                found = purchase;
            }
        }
        final h paid = found;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid != null) {
                    listener.onPurchasesUpdated(OK, Collections.singletonList(paid));
                } else {
                    listener.onPurchasesUpdated(USER_CANCELED, null);
                }
            }
        });
        return OK;
    }

    public void a(final k params, final l detailsListener) {
        final j details = testSkuDetails;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    detailsListener.onSkuDetailsResponse(SERVICE_DISCONNECTED, null);
                    return;
                }
                List<j> found = new ArrayList<>();
                // At most this one product is found, unlike Play Billing, which answers for every
                // known sku asked.
                if (details != null && params.skus != null && params.skus.contains(details.sku)) {
                    found.add(details);
                }
                detailsListener.onSkuDetailsResponse(OK, found);
            }
        });
    }

    /**
     * Consumes the test purchase with this token; any other token is not owned.
     */
    public void a(final String purchaseToken, final f consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int code = ITEM_NOT_OWNED;
                if (!ready) {
                    code = SERVICE_DISCONNECTED;
                } else {
                    for (h purchase : testPurchases) {
                        if (purchase.e().equals(purchaseToken)) {
                            testPurchases.remove(purchase);
                            code = OK;
                            break;
                        }
                    }
                }
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    public static class Builder {
        private i listener;

        public Builder a(i listener) {
            this.listener = listener;
            return this;
        }

        public b a() {
            return new b(listener);
        }
    }
}
