package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;

import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.home.bind.BindResultCallback;

/**
 * Contract between the login view and its presenter.
 */
public interface LoginContract {

    interface LoginPresenter extends ActionCallback {

        void startPolicyAuth(String email, String phoneNum, String verificationCode);

        void handleLoginResult(Intent data);

        void setResponseFilter(ResponseFilter filter);

        void openAuthScreen(LoginProvider provider);

        void continueAsGuest();

        void confirmGuest();

        void handleBindResult(Intent data);

        void loginWithCredentials(String email, String password);

        void requestGuestBind();

        void handleAuthResult(Intent data);

        boolean isGuest();

        boolean hasNotice();

        boolean needsPolicyUpdate();

        void onBindComplete();

        String getBindFailureReason();

        ApiCallback<ApiResponse> getBindRequest();

        void authenticate(String email, String phoneNum);
    }

    /**
     * Includes finish and startActivityForResult so the presenter can drive the activity through
     * this interface.
     */
    interface LoginView extends PresenterHolder<LoginPresenter>, BindResultCallback {

        Activity getActivity();

        void showGuestWarning();

        void showGuestBindWarning();

        void finishWithResponse(ApiResponse response);

        void showLoginMessage(String email, String x);

        void finish();

        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Checks a response or a one-time code; the boolean result is the verdict.
     */
    interface ResponseFilter {

        boolean validate(ApiResponse response);

        boolean validate(String otp);
    }
}
