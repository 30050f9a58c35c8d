/*
 * Reports a role's new level as a task value under the "level_up" category. execute keeps the
 * callback, converts the server code and role id via WGSDK.toServerCode, then enqueues
 * addTaskValue with this object as the handler. A conversion or request failure reaches the
 * callback as an EventError; success reaches it as null.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;

public class LevelUpEvent implements ApiCallback<ApiResponse>, AppEvent {
    private EventCallback callback;
    private String serverCode;
    private String level;
    private String roleId;

    public LevelUpEvent(String serverCode, String level) {
        // Delegates with an empty role id, which is what toServerCode then receives.
        this(serverCode, level, "");
    }

    public LevelUpEvent(String serverCode, String level, String roleId) {
        this.serverCode = serverCode;
        this.level = level;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;
        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String code) {
                ServiceManager.getInstance().getTaskApi()
                        .addTaskValue("", code, LevelUpEvent.CATEGORY, level)
                        .enqueue(LevelUpEvent.this);
            }

            @Override
            public void onFailed(EventError e) {
                // Forwards a conversion failure so the caller's callback still gets one response
                // on this path.
                LevelUpEvent.this.onFailed(e);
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

    private static final String CATEGORY = "level_up";
}
