/*
 * Submits a store purchase receipt (purchase JSON and signature) for a role to the pay API.
 * execute stores the EventCallback and converts the server code and role id through
 * WGSDK.toServerCode. On either outcome it updates the last purchase time and enqueues
 * submitGooglePayment with this object as the handler, which reports null on success and the
 * EventError on failure. The three constructors fill roleId and gameInfo with empty strings when
 * they are omitted.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;

public class PayEvent implements ApiCallback<ApiResponse>, AppEvent {

    private EventCallback callback;

    private String serverCode;
    private String roleName;
    private String purchaseJson;
    private String signature;
    private String roleId;
    private String gameInfo = "";

    public PayEvent(String serverCode, String roleName, String purchaseJson, String signature, String roleId, String gameInfo) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.purchaseJson = purchaseJson;
        this.signature = signature;
        this.roleId = roleId;
        this.gameInfo = gameInfo;
    }

    public PayEvent(String serverCode, String roleName, String purchaseJson, String signature) {
        // Chains through the five-argument constructor, which in turn adds an empty gameInfo.
        this(serverCode, roleName, purchaseJson, signature, "");
    }

    public PayEvent(String serverCode, String roleName, String purchaseJson, String signature, String roleId) {
        this(serverCode, roleName, purchaseJson, signature, roleId, "");
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;

        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String code) {

                WGSDK.get().getUserContext().updateLastPurchaseTime();

                ServiceManager.getInstance()
                        .getPayApi()
                        .submitGooglePayment("", code, roleName, "", purchaseJson, signature, gameInfo)
                        .enqueue(PayEvent.this);
            }

            // A failed conversion does not fail the event. The payment is still submitted with an
            // empty code, so the receipt is sent either way and only the request's own result
            // reaches the callback.
            @Override
            public void onFailed(EventError e) {
                WGSDK.get().getUserContext().updateLastPurchaseTime();

                ServiceManager.getInstance()
                        .getPayApi()
                        .submitGooglePayment("", "", roleName, "", purchaseJson, signature, gameInfo)
                        .enqueue(PayEvent.this);
            }
        });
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
