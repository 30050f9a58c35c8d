/*
 * Deletes a game role on the server and reports the outcome through an EventCallback. execute
 * stores the callback and asks WGSDK to turn the server code and role id into a code. It then
 * picks the guest or member delete request by the current session and enqueues it, with this
 * object as the ApiCallback. Both a conversion failure and the request result end in
 * onEventResponse: null means success, otherwise the EventError is passed.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.provider.UserSession;

public class DeleteRoleEvent implements ApiCallback<ApiResponse>, AppEvent {

    /**
     * Set only by execute; onSuccess and onFailed dereference it, so neither may run before
     * execute.
     */
    private EventCallback callback;
    private String serverCode;
    private String roleId;

    public DeleteRoleEvent(String serverCode, String roleId) {
        this.serverCode = serverCode;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;

        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String code) {

                // The session is read after the code lookup completes, so its guest status at that
                // moment decides which endpoint is hit.
                final UserSession userContext = WGSDK.get().getUserContext();

                if (userContext.isGuest()) {
                    ServiceManager.getInstance()
                            .getGuestApi()
                            .deleteGuestRole("", code)
                            .enqueue(DeleteRoleEvent.this);
                } else {
                    ServiceManager.getInstance()
                            .getMemberApi()
                            .deleteMemberRole("", code)
                            .enqueue(DeleteRoleEvent.this);
                }
            }

            @Override
            public void onFailed(EventError e) {
                // The qualified call sends a conversion failure to the outer onFailed rather than
                // back into this anonymous callback.
                DeleteRoleEvent.this.onFailed(e);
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
