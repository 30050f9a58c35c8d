package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obmevio.android.ProxyActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.OneStorePayEvent;
import com.obmevio.android.event.OneStorePayloadEvent;
import com.obmevio.android.widget.view.FragmentCallback;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ONE store billing. A purchase takes a payload from the server, then runs in ProxyActivity
 * (request 1010); owned purchases are restored there too (1009). Each purchase with a good
 * signature is verified by the server, consumed, and reported with its price.
 */
public class OneStoreBillingHandler implements BillingHandler {
    private final Activity activity;
    private final String publicKey;
    private final FragmentCallback host;
    private final PurchaseClient client;
    private BeforePurchaseCallback beforePurchaseCallback;
    private PurchaseCallback purchaseCallback;

    public OneStoreBillingHandler(Activity activity, String publicKey, FragmentCallback host) {
        this.activity = activity;
        this.publicKey = publicKey;
        this.host = host;
        // The same public key later verifies each purchase's signature.
        client = new PurchaseClient(activity, publicKey);
        // Only logs once connected; nothing here waits for the connection.
        client.connect(new PurchaseClient.ConnectionListener() {
            @Override
            public void onConnected() {
                Log.d(WGSDK.TAG, "ONE store client connected");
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

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // True only when the ONE store client took the result.
        return client.handlePurchaseData(requestCode, resultCode, data);
    }

    @Override
    public void queryPurchases2() {
        // 1009 makes ProxyActivity restore owned purchases through restorePurchases.
        activity.startActivity(new Intent(activity, ProxyActivity.class).putExtra("requestCode", 1009));
    }

    @Override
    public void purchase(String appServerCode, String roleId, String roleName, String sku, String type) {
        // An empty payload stores no game info with the consumer.
        purchaseWithPayload(appServerCode, roleId, roleName, sku, type, "");
    }

    /**
     * The payload given here is the game's info kept with the consumer; the store gets the
     * server's payload.
     */
    @Override
    public void purchaseWithPayload(String appServerCode, String roleId, String roleName, final String sku,
                                    final String type, String payload) {
        // Stored before the request so handlePurchase can send its game info; Consumer takes
        // roleName before roleId.
        WGSDK.get().getUserContext().setConsumer(new Consumer(appServerCode, roleName, roleId, payload));
        // onShow is called before the payload request and onHide when it succeeds.
        host.onShow();
        new OneStorePayloadEvent(appServerCode, roleName, roleId, sku).execute(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                host.onHide();
                // 1010 makes ProxyActivity call purchase(proxy, ...) with the server's payload,
                // not the caller's.
                activity.startActivity(new Intent(activity, ProxyActivity.class)
                        .putExtra("requestCode", 1010)
                        .putExtra("productId", sku)
                        .putExtra("productType", type)
                        .putExtra("payload", response.getData().getPayload()));
            }

            @Override
            public void onFailed(EventError error) {
                host.showMessage(error.getMessage());
            }
        });
    }

    /**
     * Runs the store's purchase screen over ProxyActivity, which hands its result back.
     */
    public void purchase(Activity proxy, String productId, String productType, String payload) {
        // The same request code ProxyActivity was started with, so onActivityResult hands the
        // result to this client.
        client.launchPurchaseFlow(proxy, 1010, productId, productType, payload,
                new PurchaseClient.ResultListener<PurchaseData>() {
                    @Override
                    public void onSuccess(PurchaseData purchase) {
                        handlePurchase(purchase);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d(WGSDK.TAG, "ONE store purchase: " + code + " " + message);
                        if (beforePurchaseCallback != null) {
                            // A failure is reported with the store's code and an empty list.
                            beforePurchaseCallback.onPurchasesUpdated(code, new ArrayList<PurchaseEx>());
                        }
                    }
                });
    }

    /**
     * Handles every owned in-app purchase, then closes ProxyActivity.
     */
    public void restorePurchases(final Activity proxy) {
        // Only in-app products are restored; each purchase is handled on its own.
        client.queryPurchases("inapp", new PurchaseClient.ResultListener<List<PurchaseData>>() {
            @Override
            public void onSuccess(List<PurchaseData> purchases) {
                for (PurchaseData purchase : purchases) {
                    handlePurchase(purchase);
                }
                // Finishes once every handlePurchase call has started, without waiting for their
                // async results.
                proxy.finish();
            }

            @Override
            public void onError(int code, String message) {
                Log.d(WGSDK.TAG, "ONE store restore: " + code + " " + message);
                // Finished on error too, so the proxy screen does not stay open.
                proxy.finish();
            }
        });
    }

    private void handlePurchase(PurchaseData purchase) {
        // Purchases with a bad signature are logged and dropped, never consumed or reported.
        if (!SignatureVerifier.verify(publicKey, purchase.getPurchaseData(), purchase.getSignature(), "SHA1withRSA")) {
            Log.i(WGSDK.TAG, "Got a purchase: " + purchase.getPurchaseData() + "; but signature is bad.");
            return;
        }
        final PurchaseEx purchaseEx = new PurchaseEx(purchase);
        // Null when no consumer was set; empty game info is then sent.
        Consumer consumer = WGSDK.get().getUserContext().getConsumer();
        new OneStorePayEvent(purchase.getDeveloperPayload(), purchase.getPurchaseId(),
                consumer == null ? "" : consumer.getGameInfo()).execute(new EventCallback() {
            @Override
            public void onEventResponse(final EventError error) {
                // Product details are fetched after the server answers; the server's error is kept
                // and passed on with the report.
                client.queryProductDetails(Collections.singletonList(purchaseEx.getProductId()), "inapp",
                        new PurchaseClient.ResultListener<List<ProductDetail>>() {
                            @Override
                            public void onSuccess(List<ProductDetail> details) {
                                // With no details, the purchase is reported without price
                                // information.
                                if (!details.isEmpty()) {
                                    purchaseEx.applyProductDetail(details.get(0));
                                }
                                reportPurchase(error, purchaseEx);
                            }

                            @Override
                            public void onError(int code, String message) {
                                // A failed detail lookup still reports the purchase.
                                reportPurchase(error, purchaseEx);
                            }
                        });
            }
        });
        // Consumed right after the pay event is started, as with Google Play.
        client.consume(purchase, new PurchaseClient.ResultListener<PurchaseData>() {
            @Override
            public void onSuccess(PurchaseData result) {
                // 0 stands for success in onConsumeFinished.
                consumeFinished(0, purchaseEx);
            }

            @Override
            public void onError(int code, String message) {
                consumeFinished(code, purchaseEx);
            }
        });
    }

    private void reportPurchase(EventError error, PurchaseEx purchase) {
        // Without a purchase callback, the report is dropped.
        if (purchaseCallback != null) {
            purchaseCallback.onLogPurchase(error, purchase);
        }
    }

    private void consumeFinished(int code, PurchaseEx purchase) {
        // Without a before-purchase callback, the consume result is dropped.
        if (beforePurchaseCallback != null) {
            beforePurchaseCallback.onConsumeFinished(code, purchase);
        }
    }

    @Override
    public void destroy() {
        client.terminate();
    }
}
