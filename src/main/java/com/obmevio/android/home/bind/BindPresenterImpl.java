/*
 * Drives account binding as a chain of network calls stepped by an integer mode: optional
 * registration, the guest bind, optionally a guest freeze with a fresh login, then storing tokens
 * and the binding and notifying the SDK. bind() records the inputs and fires the first call. Each
 * success goes through bindCallback, which advances the mode and either sends the next request or
 * finishes. The freeze step reports through tokenLoginCallback, which may hand the login response
 * to the view's filter for phone checking, and failures reach the view unless the weakly held
 * filter shows them.
 */
package com.obmevio.android.home.bind;

import android.os.Build;
import android.util.Log;

import com.obmevio.android.LoginContract;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.auth.provider.UserSession;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.lang.ref.WeakReference;

public class BindPresenterImpl implements BindContract.BindPresenter {

    private BindContract.BindView view;
    private UserSession accountManager;

    /**
     * The mode also selects the request requestBind sends; mode 3 sends none, and advanceBindMode
     * leaves it at 3.
     */
    private int bindMode; //0 - register new account, 1 - bind guest, 2 - guest login, 3 - done
    private String oldAccountId;
    private String account;
    private String passwordHash;
    private String extraCode;
    /**
     * The session password read at bind time; it is hashed for the freeze call and passed unhashed
     * to setGamePlayDone when finishing.
     */
    private String cachedToken;

    /**
     * Held weakly so the presenter does not keep the fragment alive; once the referent is gone,
     * get() returns null and errors fall back to view.showMessage.
     */
    private WeakReference<LoginContract.ResponseFilter> errorHandlerRef = new WeakReference<>(null);
    private ApiResponse bindResponse;


    /**
     * Used only for the guest freeze call; on success it logs in with the new account and hash,
     * sending the device model along.
     */
    private ApiCallback<ApiResponse> tokenLoginCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse apiResponse) {
            handleTokenLogin(apiResponse);
        }

        void handleTokenLogin(ApiResponse apiResponse) {
            ServiceManager.getInstance().getMemberApi().loginPlatform(account, passwordHash, Build.MODEL, "", "").enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    handleBindSuccess(response);
                }

                void handleBindSuccess(ApiResponse response) {
                    accountManager.setAccessToken(response.getData().getAccessToken(), response.getData().getRefreshToken(), response.getData().getAccessTokenExpired());
                    accountManager.login(LoginProvider.ObmeVio, account, passwordHash, account, "");
                    // A validated phone goes straight to bindCallback, which moves mode 2 to 3 and
                    // finishes with the saved guest bind response.
                    if (response.getData().isTel_validated()) {
                        bindCallback.onSuccess(response);
                    } else {
                        LoginContract.ResponseFilter filter = errorHandlerRef.get();
                        // A filter returning true takes over, and the bind screens then open phone
                        // verification. The mode is moved to 3 and progress hidden, so a later
                        // call to the callback from getBindCall goes straight to the finishing
                        // case.
                        if (filter == null || !filter.validate(response)) {
                            bindCallback.onSuccess(response);
                        } else {
                            advanceBindMode();
                            view.onHide();
                        }
                    }
                }

                @Override
                public void onFailed(EventError error) {
                    view.onHide();
                    LoginContract.ResponseFilter errorHandler = errorHandlerRef.get();
                    // The filter may show the message itself and return true; otherwise, or with
                    // no filter, the view shows it.
                    if (errorHandler == null || !errorHandler.validate(error.getMessage())) {
                        view.showMessage(error.getMessage());
                    }
                }
            });
        }

        @Override
        public void onFailed(EventError error) {
            view.onHide();
            LoginContract.ResponseFilter errorHandler = errorHandlerRef.get();
            if (errorHandler == null || !errorHandler.validate(error.getMessage())) {
                view.showMessage(error.getMessage());
            }
        }
    };

    private ApiCallback<ApiResponse> bindCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse apiResponse) {
            handleBindResponse(apiResponse);
        }

        void handleBindResponse(ApiResponse response) {
            // The mode is advanced before the switch, so each case names the step just reached.
            // Example with no guest-login listener: registration success moves 0 to 1 and requests
            // the guest bind. Its success moves 1 to 2, saves the response and falls through to
            // request the freeze.
            advanceBindMode();
            switch (bindMode) {
                case 2:
                    /** Keep the guest bind response for the final step */
                    bindResponse = response;
                default:
                    requestBind();
                    break;
                case 3: /** All calls done, notify the bound account (response is the guest bind one when mode 2 is skipped) */
                    ResponseData responseData = (bindResponse == null ? response : bindResponse).getData();
                    Log.d(WGSDK.TAG, "notify account success with old id: " + oldAccountId + " and new id: " + responseData.getPlatformUid());
                    accountManager.setGamePlayDone(cachedToken);
                    accountManager.setAccessToken(responseData.getAccessToken(), responseData.getRefreshToken(), responseData.getAccessTokenExpired());
                    accountManager.login(LoginProvider.ObmeVio, account, passwordHash);
                    // Stores the mapping from the new platform uid to the old account id before
                    // the SDK is told of the bind.
                    accountManager.putBinding(responseData.getPlatformUid(), oldAccountId);
                    WGSDK.get().onBindAccount(oldAccountId, responseData.getPlatformUid(), responseData.getAccessToken(), view);
                    break;
            }

        }

        @Override
        public void onFailed(EventError error) {
            view.showMessage(error.getMessage());
        }
    };

    /**
     * Links both ways: the view receives this presenter through setPresenter, which the bind
     * screens copy into the shared static field.
     */
    BindPresenterImpl(BindContract.BindView view, UserSession accountManager) {
        this.view = view;
        this.accountManager = accountManager;
        view.setPresenter(this);
    }

    /**
     * Skipping mode 2 when the SDK has a guest-login listener means the guest is neither frozen
     * nor logged in again here.
     */
    private void advanceBindMode() {
        switch (bindMode) {
            case 0: // new account registered
                bindMode = 1;
                break;
            case 1: // guest bound to account
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    bindMode = 3;
                } else {
                    bindMode = 2;
                }
                break;
            case 2: // logged in again
                bindMode = 3;
                break;
        }
    }

    @Override
    public void onAction() {

    }

    @Override
    public void bind(String oldAccountId, String account, String password, String extraCode, boolean isNewAccount) {
        this.oldAccountId = oldAccountId;
        this.cachedToken = accountManager.getPassword();
        this.account = account;
        this.passwordHash = StringUtils.md5(password);
        this.extraCode = extraCode;
        this.bindMode = isNewAccount ? 0 : 1;
        view.onShow();
        requestBind();
    }

    private void requestBind() {
        switch (bindMode) {
            case 0:
                ServiceManager.getInstance().getMemberApi().registerPlatform(account, passwordHash, extraCode, "", "").enqueue(bindCallback);
                break;
            case 1:
                ServiceManager.getInstance().getGuestApi().bindGuestAccount(oldAccountId, account, passwordHash).enqueue(bindCallback);
                break;
            case 2:
                // The freeze call sends the MD5 of the captured session password, not the new
                // account's hash.
                ServiceManager.getInstance().getGuestApi().freezeGuest(oldAccountId, StringUtils.md5(cachedToken)).enqueue(tokenLoginCallback);
                break;
        }
    }

    @Override
    public void setErrorHandler(LoginContract.ResponseFilter responseFilter) {
        errorHandlerRef = new WeakReference<>(responseFilter);
    }

    @Override
    public ApiCallback<ApiResponse> getBindCall() {
        // Returns the live callback, so invoking it advances the shared mode just as a network
        // result would.
        return bindCallback;
    }

    @Override
    public void setView(BindContract.BindView view) {
        this.view = view;
    }
}
