/*
 * Registers a role's name and game uid for a server, both in local SDK state and with the backend.
 * execute stores the callback, records the role via WGSDK.setRoleInfo and converts the server code
 * and role id. It then enqueues the guest or member set-role request by session type, with this
 * object as the handler. Success reports null, and every failure path reports the EventError.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.provider.UserSession;

public class SetRoleEvent implements ApiCallback<ApiResponse>, AppEvent {

    private EventCallback callback;
    private String serverCode;
    private String roleName;
    private String gameUid;
    private String roleId;

    public SetRoleEvent(String serverCode, String roleName, String gameUid) {
        // Passes an empty role id when the caller has none.
        this(serverCode, roleName, gameUid,"");
    }

    public SetRoleEvent(String serverCode, String roleName, String gameUid, String roleId) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.gameUid = gameUid;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;

        // Runs before the request and independently of it, so the local role info is set even if
        // the conversion or the server call fails.
        WGSDK.get().setRoleInfo(serverCode, roleId, roleName);

        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String code) {

                final UserSession userContext = WGSDK.get().getUserContext();
                if (userContext.isGuest()) {
                    // The guest and member endpoints take the role fields in different orders
                    // (roleId, gameUid, roleName versus roleName, roleId, gameUid), so each call's
                    // arguments must be kept matched to its own endpoint.
                    ServiceManager.getInstance()
                            .getGuestApi()
                            .setGuestRole("", code, roleId, gameUid, roleName)
                            .enqueue(SetRoleEvent.this);
                } else {
                    ServiceManager.getInstance()
                            .getMemberApi()
                            .setMemberRole("", code, roleName, roleId, gameUid)
                            .enqueue(SetRoleEvent.this);
                }
            }

            @Override
            public void onFailed(EventError e) {
                SetRoleEvent.this.onFailed(e);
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
