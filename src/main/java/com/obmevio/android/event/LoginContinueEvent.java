/*
 * Reports a consecutive-login task value for a date, but only when the user session says that date
 * still needs it. execute stores the callback and checks needsContinueLogin(date). If it passes,
 * execute converts the server code and enqueues addTaskValue under "login_continue"; otherwise it
 * fails at once with an EventError and makes no network call. Unlike the sibling events, both
 * result handlers skip the callback when it is null.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;

public class LoginContinueEvent implements ApiCallback<ApiResponse>, AppEvent {
    private EventCallback callback;
    private String serverCode;
    private String date;
    private String roleId;

    public LoginContinueEvent(String serverCode, String date) {
        this(serverCode, date, "");
    }

    public LoginContinueEvent(String serverCode, String date, String roleId) {
        this.serverCode = serverCode;
        this.date = date;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;

        // The gate sits before any request, so a repeated call for the same date ends
        // synchronously in onFailed, still inside execute.
        if (WGSDK.get().getUserContext().needsContinueLogin(date)) {
            WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
                @Override
                public void onSuccess(String code) {
                    ServiceManager.getInstance().getTaskApi()
                            .addTaskValue("", code, LoginContinueEvent.CATEGORY, date)
                            .enqueue(LoginContinueEvent.this);
                }

                @Override
                public void onFailed(EventError e) {
                    LoginContinueEvent.this.onFailed(e);
                }
            });
        } else {
            onFailed(new EventError("Login continue only request once a day."));
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // The null check lets the result handlers run without execute having set a callback.
        if (callback != null) {
            callback.onEventResponse(null);
        }
    }

    @Override
    public void onFailed(EventError e) {
        if (callback != null) {
            callback.onEventResponse(e);
        }
    }

    private static final String CATEGORY = "login_continue";
}
