/*
 * Fetches a purchase payload for a product and role before buying. The raw ApiResponse goes
 * straight to the caller's ApiCallback rather than through an EventCallback, and the class is not
 * an AppEvent. execute converts the server code and role id with WGSDK.toServerCode, then enqueues
 * getOneStorePayload with the caller's callback; a conversion failure goes to that same callback.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;

public class OneStorePayloadEvent {

    private String serverCode;
    private String roleName;
    private String roleId;
    private String productId;

    public OneStorePayloadEvent(String serverCode, String roleName, String roleId, String productId) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.roleId = roleId;
        this.productId = productId;
    }

    public void execute(final ApiCallback<ApiResponse> callback) {

        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {

            @Override
            public void onSuccess(String code) {
                ServiceManager.getInstance().getPayApi()
                        .getOneStorePayload("", code, roleName, "", productId)
                        .enqueue(callback);
            }

            @Override
            public void onFailed(EventError e) {
                callback.onFailed(e);
            }
        });

    }
}
