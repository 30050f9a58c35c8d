/*
 * Submits a completed store purchase (payload and purchase id, plus optional game info) to the pay
 * API and relays the result to the EventCallback as null or an EventError. Unlike PayEvent, it
 * takes no server code and skips the server-code conversion.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;

public class OneStorePayEvent implements ApiCallback<ApiResponse>, AppEvent {

    private EventCallback callback;

    private String purchaseId;
    private String payload;
    /**
     * Defaults to empty; the two-argument constructor also passes an empty string.
     */
    private String gameInfo = "";

    public OneStorePayEvent(String payload, String purchaseId, String gameInfo) {
        this.payload = payload;
        this.purchaseId = purchaseId;
        this.gameInfo = gameInfo;
    }

    public OneStorePayEvent(String payload, String purchaseId) {
        this(payload, purchaseId, "");
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;

        // The last purchase time is updated before the request is sent, so it changes even when
        // the submission later fails.
        WGSDK.get().getUserContext().updateLastPurchaseTime();

        ServiceManager.getInstance()
                .getPayApi()
                .submitOneStorePayment("", payload, purchaseId, "", gameInfo)
                .enqueue(this);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        callback.onEventResponse(null);
    }

    @Override
    public void onFailed(EventError e) {
        callback.onEventResponse(e);
    }
}
