/*
 * Connects a billing client, launches purchases and checks each purchase it is told about against
 * the public key with SHA1withRSA. Verified purchases for SKUs in ownedSkus are processed at once:
 * a pay event is sent with the stored Consumer and consumption is scheduled. Other verified
 * purchases are gathered and handed to the before-purchase callback. The constructor starts the
 * connection and, once setup reports 0, runs queryPurchases2 to handle purchases the client
 * already returns. Launch, query and consume calls go through runWhenReady, which runs them at
 * once when clientReady is set and otherwise starts a new connection with the work as its
 * callback.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.PayEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The manager passes itself into the client builder in the constructor; onPurchasesUpdated is the
 * override through which updates reach it.
 */
public class BillingManager implements i, BillingHandler {

    /**
     * Cleared at the start of each onPurchasesUpdated call and refilled there. The same list
     * object goes to the before-purchase callback, so its contents change on the next update.
     */
    private final List<PurchaseEx> purchases = new ArrayList<>();
    private BeforePurchaseCallback beforePurchaseCallback;
    private PurchaseCallback purchaseCallback;
    /**
     * Tokens are only ever added, so one manager asks to consume a given token at most once.
     */
    private Set<String> consumingTokens = new HashSet<>();     // Purchase tokens already scheduled for consumption.
    /**
     * Filled by launchPurchase for "inapp" launches and by queryPurchases2 for each in-app result,
     * and never cleared.
     */
    private Set<String> ownedSkus = new HashSet<>();
    private com.android.billingclient.api.b billingClient;
    private Activity activity;
    private String publicKey;
    private boolean clientReady; // Flag to indicate if billing client is setup and ready.

    /**
     * Stays -1 until the first setup callback and then holds the latest setup code.
     */
    private int setupResponseCode = -1;
    /**
     * Set by launchPurchase; if it is null, processPurchase loads it from the user context.
     */
    private Consumer consumer;
    /**
     * Reports every consume result, success or not, together with its purchase.
     */
    private f consumeListener(final PurchaseEx lastPurchase) {
        return new f() {
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            if (responseCode == 0) {
                Log.d(WGSDK.TAG, "consumeAsync response:" + purchaseToken);
            }
            if (beforePurchaseCallback != null) {
                beforePurchaseCallback.onConsumeFinished(responseCode, lastPurchase);
            }
        }
        };
    }

    /**
     * Runs once the pay event answers. It fetches "inapp" details for the product id, and only a
     * code of 0 with a non-empty list fills in price and currency. The purchase callback still
     * fires when the lookup fails, with those fields left unset.
     */
    private EventCallback payEventCallback(final PurchaseEx lastPurchase) {
        return new EventCallback() {
        @Override
        public void onEventResponse(final EventError eventError) {
            querySkuDetails("inapp", Collections.singletonList(lastPurchase.getProductId()), new l() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<j> skuDetailsList) {
                    if (responseCode == 0 && skuDetailsList.size() > 0) {
                        lastPurchase.applySkuDetails(skuDetailsList.get(0));
                    }
                    if (purchaseCallback != null) {
                        Log.d(WGSDK.TAG, "purchaseCallback");
                        purchaseCallback.onLogPurchase(eventError, lastPurchase);
                    }
                }
            });
        }
        };
    }

    public BillingManager(Activity activity, String publicKey) {
        Log.d(WGSDK.TAG, "Creating Google Billing Client.");
        this.activity = activity;
        this.publicKey = publicKey;
        billingClient = com.android.billingclient.api.b.a(this.activity)
                .a(this)
                .a();

        Log.d(WGSDK.TAG, "Starting setup");
        // queryPurchases2 runs only if this setup reports 0; there is no retry until some later
        // runWhenReady call.
        startConnection(new Runnable() {
            @Override
            public void run() {
                queryPurchases2();
            }
        });
    }

    /**
     * Each call registers a new listener that holds its own runnable, which runs only if that
     * setup reports 0. A disconnect only clears clientReady, so the next runWhenReady call
     * reconnects.
     */
    private void startConnection(final Runnable runnable) {
        billingClient.a(new com.android.billingclient.api.d() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(WGSDK.TAG, "Setup finished. Response code: " + responseCode);
                // Recorded for any outcome, because queryPurchases2 checks it before touching the
                // client.
                setupResponseCode = responseCode;
                if (responseCode == 0) {
                    clientReady = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                clientReady = false;
            }
        });
    }

    @Override
    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        beforePurchaseCallback = callback;
    }

    @Override
    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    // Verify the updated purchases and report the remaining ones to the before-purchase callback.

    @Override
    public void onPurchasesUpdated(int responseCode, List<h> purchaseList) {
        // Clearing first keeps the callback's list to this update's verified purchases. A null
        // list gives an empty one, and the callback still gets the response code.
        purchases.clear();
        if (purchaseList != null) {
            for (h purchase : purchaseList) {
                handlePurchase(purchase);
            }
        }
        if (beforePurchaseCallback != null) {
            beforePurchaseCallback.onPurchasesUpdated(responseCode, purchases);
        }
    }

    private void handlePurchase(h purchase) {
        // A purchase that fails verification is logged and dropped: it is neither processed nor
        // queued.
        if (!SignatureVerifier.verify(this.publicKey, purchase.f(), purchase.g(), "SHA1withRSA")) {
            Log.i(WGSDK.TAG, "Got a purchase: " + purchase + "; but signature is bad.");
            return;
        }
        Log.d(WGSDK.TAG, "Got a verified purchase: " + purchase);
        Log.d(WGSDK.TAG, "Signature:" + purchase.g());
        // In-app items launched through this manager are reported and consumed right away.
        if (ownedSkus.contains(purchase.c())) {
            // Only purchases whose c() value is in ownedSkus take this path; the others go to the
            // before-purchase callback.
            processPurchase(purchase);
        } else {
            purchases.add(new PurchaseEx(purchase));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code and does not look at the intent.
        return false;
    }

    @Override
    public void queryPurchases2() {
        // Returns at once, starting no reconnect, while setup has not reported 0, including the
        // initial -1.
        if (setupResponseCode != 0) {
            return;
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {

                if (billingClient == null) {
                    Log.d(WGSDK.TAG, "BillingClient is not initialized");
                    return;
                }

                // Each returned in-app purchase's c() value is added to ownedSkus, so later
                // updates for that product are processed at once.
                h.a_2 purchasesResult = billingClient.b("inapp");
                List<h> purchasesList = purchasesResult.b();
                if (purchasesList != null) {
                    for (h purchase : purchasesList) {
                        ownedSkus.add(purchase.c());
                        processPurchase(purchase);
                    }
                }

                // Subscription results go through onPurchasesUpdated with code 0, which rebuilds
                // purchases and calls the before-purchase callback.
                if (isSubscriptionSupported()) {
                    h.a_2 subscriptionResult = billingClient
                            .b("subs");
                    if (subscriptionResult.a() == 0) {
                        onPurchasesUpdated(0, subscriptionResult.b());
                    } else {
                        Log.e(WGSDK.TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.a() == 0) {
                    Log.i(WGSDK.TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(WGSDK.TAG, "queryPurchases() got an error response code: "
                            + purchasesResult.a());
                }
            }
        });
    }

    // Query the billing client if features are supported.
    private boolean isFeatureSupported(String feature) {
        // Any code other than 0 counts as unsupported.
        int responseCode = billingClient.a(feature);
        return responseCode == 0;
    }

    private boolean isSubscriptionSupported() {
        return isFeatureSupported("subscriptions");
    }

    @Override
    public void purchase(String appServerCode, String roleId, String roleName, String sku, String type) {
        // Delegates with an empty payload.
        purchaseWithPayload(appServerCode, roleId, roleName, sku, type, "");
    }

    @Override
    public void purchaseWithPayload(String appServerCode, String roleId, String roleName, String sku, String type, String payload) {
        launchPurchase(appServerCode, roleId, roleName, sku, type, null, payload);
    }

    public void launchPurchase(String appServerCode, String roleId, String roleName,
                               final String sku, final String skuType, final ArrayList<String> oldSkus, String payload) {
        // The consumer is stored here and in the user context, so processPurchase can fall back to
        // the latter when this field is null.
        this.consumer = new Consumer(appServerCode, roleName, roleId, payload);
        WGSDK.get().getUserContext().setConsumer(this.consumer);
        // Only "inapp" launches are tracked, so other launched types reach the before-purchase
        // callback instead of being consumed.
        if (skuType.equals("inapp")) {
            ownedSkus.add(sku);
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                e purchaseParams = e.h()
                        .a(sku)
                        .b(skuType)
                        .a(oldSkus)
                        .a();
                billingClient.a(activity, purchaseParams);
            }
        });
    }

    @Override
    public void destroy() {
        // Nothing is shut down when a() returns false, and the field then stays set.
        if (billingClient != null && billingClient.a()) {
            Log.d(WGSDK.TAG, "Destroying the manager.");
            billingClient.b();
            billingClient = null;
        }
    }

    private void querySkuDetails(final String skuType, final List<String> skuList, final l listener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                k params = k.c()
                        .a(skuList).a(skuType).a();
                billingClient.a(params, listener);
            }
        });
    }

    private void consumeAsync(final String purchaseToken, final PurchaseEx purchase) {
        // If we've already scheduled to consume this token, no action is needed.
        if (consumingTokens.contains(purchaseToken)) {
            Log.i(WGSDK.TAG, "Token was already scheduled to be consumed.");
            return;
        }
        // The token is marked before scheduling, so a repeat call for it returns at the check
        // above even while a reconnect is pending.
        consumingTokens.add(purchaseToken);
        Log.d(WGSDK.TAG, "consumeAsync");
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                billingClient.a(purchaseToken, consumeListener(purchase));
            }
        });
    }

    private void processPurchase(final h purchase) {
        String signedData = purchase.f();
        String signature = purchase.g();
        String token = purchase.e();
        // If both this field and the user context are null, no pay event is sent, but the purchase
        // is still consumed.
        if (consumer == null) {
            consumer = WGSDK.get().getUserContext().getConsumer();
        }

        // One instance is shared by the pay event callback and the consume listener, so price data
        // applied after the pay event shows up on it.
        PurchaseEx lastPurchase = new PurchaseEx(purchase);

        if (consumer != null) {
            PayEvent payEvent = new PayEvent(
                    consumer.getServerCode(),
                    consumer.getRoleName(),
                    signedData, signature, consumer.getRoleId(), consumer.getGameInfo());
            payEvent.execute(payEventCallback(lastPurchase));
        }
        // Consumption is scheduled right after the pay event starts, not after it answers.
        consumeAsync(token, lastPurchase);
    }

    private void runWhenReady(Runnable runnable) {
        // Runs the work at once when ready; otherwise the work is dropped if the new setup does
        // not report 0.
        if (clientReady) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }
}
