/*
 * Defines the contract between the login screen and its presenter. The view shows dialogs, toasts
 * and fragments and finishes with a response, while the presenter runs account, guest, social and
 * automatic logins and reports whether a bulletin or policy screen is due. WGLoginActivity
 * implements the view, gives itself a LoginPresenter through setPresenter, and forwards activity
 * results for codes 1002, 1003 and 1007 to the matching sign-in result methods.
 */
package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;

import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.home.bind.BindResultCallback;

public interface LoginContract {

    /**
     * Through ActionCallback, the presenter can also be invoked as a plain onAction callback.
     */
    interface LoginPresenter extends ActionCallback {

        void register(String account, String password, String code);

        void onGoogleSignInResult(Intent data);

        void setResponseFilter(ResponseFilter filter);

        void loginWith(LoginProvider provider);

        void startGuestSignIn();

        void onGuestLoginClick();

        void onGuestSignInResult(Intent data);

        void login(String account, String password);

        void autoLogin();

        void onLineSignInResult(Intent data);

        boolean isLoggedIn();

        boolean shouldShowBulletin();

        boolean shouldShowPolicy();

        void onBindComplete();

        String getDisplayName();

        ApiCallback<ApiResponse> getLoginCallback();

        void saveAccount(String username, String secret);
    }

    /**
     * The view receives its presenter through PresenterHolder.setPresenter and bind outcomes
     * through BindResultCallback.setBindResult.
     */
    interface LoginView extends PresenterHolder<LoginPresenter>, BindResultCallback {

        Activity getActivity();

        void showGuestWarning();

        void showGuestBindWarning();

        void finishWithResponse(ApiResponse response);

        void showLoginMessage(String loginType, String displayName);

        void finish();

        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Checks a response or an error message; the boolean result is the verdict.
     */
    interface ResponseFilter {

        boolean validate(ApiResponse response);

        boolean validate(String errorMessage);
    }
}
