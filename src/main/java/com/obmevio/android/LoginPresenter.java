/*
 * Drives the login screen: it starts guest, Google, Line, Facebook or account logins, sends the
 * resulting identity to the member or guest API, and hands the final response back to the view.
 * Each entry point first fills the shared fields loginType, accountId, password, name, picture and
 * loginStep, and the callbacks read them back later. A new login started before an earlier reply
 * arrives therefore overwrites what that reply will use. Account logins pass through
 * obmevioLoginCallback and social ones go straight to loginResultCallback. Successful paths
 * usually end in onBindComplete, unless a stored binding or the filter takes over. Errors hide
 * progress and are offered to the weakly held response filter before being shown.
 */
package com.obmevio.android;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.linecorp.linesdk.LineApiError;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.cache.GuestCache;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.provider.FacebookLoginHelper;
import com.obmevio.android.auth.provider.GoogleLoginHelper;
import com.obmevio.android.auth.provider.GooglePlayLoginHelper;
import com.obmevio.android.auth.provider.LineLoginHelper;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.auth.provider.UserSession;
import com.obmevio.android.event.EventError;
import com.obmevio.android.json.JsonUtils;
import com.obmevio.android.utility.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginPresenter implements LoginContract.LoginPresenter {
    private LoginContract.LoginView view;
    private UserSession accountManager;

    private GooglePlayLoginHelper guestAuth;
    private GoogleLoginHelper googleAuth;
    private LineLoginHelper lineAuth;

    /**
     * Sent with each loginPlatform and registerThirdParty call; registerPlatform does not take it.
     */
    private final String deviceModel = Build.MODEL;
    /**
     * Passed to view.finishWithResponse, so it must be set before onBindComplete runs. The guest
     * paths change this same object after storing it, and those changes are what the view
     * receives.
     */
    private ApiResponse lastResponse;
    private LoginProvider loginType;
    private String accountId;
    private String password;
    private String name;
    private String picture;
    /**
     * Set by showProgress and cleared by hideProgress, or directly before a bind hand-off. Only
     * onGuestLoginClick and autoLogin check it, so login, register and loginWith run even while a
     * request is in flight.
     */
    private boolean busy;
    // 0 after a register or social login, 1 after a ObmeVio account login
    private int loginStep;
    /**
     * Starts empty, so every filter check falls through to showing the message until
     * setResponseFilter is called. Because the reference is weak, the presenter does not keep the
     * filter alive, and once it is collected messages are shown again.
     */
    private WeakReference<LoginContract.ResponseFilter> listenerRef = new WeakReference<>(null);

    LoginPresenter(LoginContract.LoginView view, UserSession accountManager) {
        this.view = view;
        this.accountManager = accountManager;

        this.guestAuth = accountManager.getGuestAuth();
        this.googleAuth = accountManager.getGoogleAuth();
        this.lineAuth = accountManager.getLineAuth();

        view.setPresenter(this);
    }

    /**
     * Stores the ObmeVio account credentials.
     */
    @Override
    public void saveAccount(String username, String secret) {
        // Stores the values as given, unlike login(), which md5-hashes the password before sending
        // and storing it.
        accountManager.login(LoginProvider.ObmeVio, username, secret);
    }

    @Override
    public boolean isLoggedIn() {
        return accountManager.isLoggedIn();
    }

    @Override
    public void onGoogleSignInResult(Intent intent) {
        googleAuth.handleSignInResult(intent, googleListener);
    }

    @Override
    public void onGuestSignInResult(Intent intent) {
        guestAuth.handleSignInResult(intent, guestListener);
    }

    @Override
    public void onLineSignInResult(Intent intent) {
        lineAuth.handleSignInResult(intent, lineListener);
    }

    @Override
    public void startGuestSignIn() {
        // The activity result arrives through the view under this request code, and its intent
        // must be passed to onGuestSignInResult for guestListener to run.
        view.startActivityForResult(guestAuth.getSignInIntent(), 1003);
    }

    @Override
    public void onGuestLoginClick() {
        if (busy)   return;

        // Without a host listener for guest clicks the screen stays open and only warns; with one,
        // the click is handed over and the screen closes.
        if (WGSDK.get().hasGuestLoginClickListener()) {
            WGSDK.get().clickGuestLogin();
            view.finish();
        }
        else {
            view.showGuestWarning();
        }
    }

    @Override
    public void autoLogin() {
        if (busy)   return;
        // Progress is shown before the switch. The Google, Facebook and Line cases leave it on
        // until their sign-in listener reports back, and only the Guest case without a listener
        // hides it here.
        showProgress();

        switch (accountManager.getLoginType()) {
            case Guest:
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    WGSDK.get().clickGuestLogin();
                    view.finish();
                }
                else {
                    hideProgress();
                    view.showGuestWarning();
                }
                break;
            case ObmeVio:
                loginStep = 1;
                loginType = LoginProvider.ObmeVio;
                // The stored password is sent as it is, without the md5 step that login() applies;
                // obmevioLoginCallback passes the already hashed value to accountManager.login.
                accountId = accountManager.getAccount();
                password = accountManager.getPassword();
                name = "";
                picture = "";
                ServiceManager.getInstance().getMemberApi()
                        .loginPlatform(accountId, password, deviceModel, "", "")
                        .enqueue(obmevioLoginCallback);
                break;
            case Google:
                loginWith(LoginProvider.Google);
                break;
            case Facebook:
                loginWith(LoginProvider.Facebook);
                break;
            case Line:
                loginWith(LoginProvider.Line);
                break;
        }
    }

    @Override
    public void loginWith(LoginProvider loginProvider) {
        // Only Facebook, Google and Line start anything; any other provider falls through and does
        // nothing.
        switch(loginProvider) {
            case Facebook:
                accountManager.getFacebookAuth().login(view.getActivity(), facebookListener);
                break;
            case Google:
                // Google and Line report through an activity result, whose intent must reach
                // onGoogleSignInResult or onLineSignInResult; Facebook reports to facebookListener
                // directly.
                view.startActivityForResult(googleAuth.getSignInIntent(), 1002);
                break;
            case Line:
                view.startActivityForResult(lineAuth.getSignInIntent(view.getActivity()), 1007);
                break;
        }
    }

    @Override
    public void login(String account, String password) {
        showProgress();

        loginStep   = 1;
        loginType   = LoginProvider.ObmeVio;
        accountId   = account;
        // The md5 hash, not the typed text, is sent to the server and later stored on success.
        this.password = StringUtils.md5(password);
        name = "";
        picture = "";

        ServiceManager.getInstance().getMemberApi()
                .loginPlatform(accountId, this.password, deviceModel, "", "")
                .enqueue(obmevioLoginCallback);
    }

    @Override
    public void register(String account, String password, String code) {
        showProgress();

        // Step 0 survives registerCallback's follow-up login, so loginResultCallback later marks
        // the response as a first login.
        loginStep   = 0;
        loginType   = LoginProvider.ObmeVio;
        accountId   = account;
        this.password   = StringUtils.md5(password);
        name        = "";
        picture     = "";

        // registerPlatform takes the code but no device model. On success, registerCallback logs
        // in with the same accountId and hashed password.
        ServiceManager.getInstance().getMemberApi()
                .registerPlatform(accountId, this.password, code, "", "")
                .enqueue(registerCallback);
    }

    @Override
    public ApiCallback<ApiResponse> getLoginCallback() {
        return loginResultCallback;
    }

    private void showProgress() {
        busy = true;
        view.onShow();
    }

    private void hideProgress() {
        busy = false;
        view.onHide();
    }

    /**
     * @return whether the server's policy version is newer than the stored one
     */
    @Override
    public boolean shouldShowPolicy() {
        // For example, a server version of 3 against a stored 2 returns true, while equal versions
        // return false.
        return WGSDK.get().getPolicyVersion() > accountManager.getPolicyVersion();
    }

    /**
     * @return whether the bulletin is enabled and newer than the stored one or marked outdated
     */
    @Override
    public boolean shouldShowBulletin() {
        // With bulletins enabled, server version 5 against a stored 5 shows only if the stored one
        // is marked outdated; with bulletins disabled, nothing else is checked.
        return WGSDK.get().isBulletin() &&
                (WGSDK.get().getBulletinVersion() > accountManager.getBulletinVersion() || accountManager.isBulletinOutdated());
    }

    @Override
    public void onBindComplete() {
        // Only an account login (step 1) removes the cached bind; registrations and social logins
        // keep it.
        if (loginType == LoginProvider.ObmeVio && loginStep == 1) {
            WGSDK.get().removeCacheBind();
        }

        WGSDK.get().reportDeviceIds(loginType);

        WGSDK.get().startLoginContinueTimer();

        // The welcome toast goes first: a finishing screen shows none.
        view.showLoginMessage(accountManager.getLoginTypeName(), accountManager.getDisplayName());

        // Uses lastResponse as set by whichever callback ran. On the cached guest path it is a
        // response built locally, not a server reply.
        view.finishWithResponse(lastResponse);
    }

    @Override
    public String getDisplayName() {
        return accountManager.getDisplayName();
    }

    private GoogleLoginHelper.GoogleCallback googleListener = new GoogleLoginHelper.GoogleCallback() {
        @Override
        public void onSuccess(String userId, String token, String userName, String userPicture) {
            showProgress();

            // Google passes its token both as the token and as the last registerThirdParty
            // argument. The reply goes straight to loginResultCallback, skipping
            // obmevioLoginCallback's phone check.
            loginStep   = 0;
            loginType   = LoginProvider.Google;
            accountId   = userId;
            password    = "";
            name        = userName;
            picture     = userPicture;

            ServiceManager.getInstance().getMemberApi()
                    .registerThirdParty("google", token, userId, deviceModel, token)
                    .enqueue(loginResultCallback);
        }

        @Override
        public void onError(ApiException ex) {
            hideProgress();

            // A user cancel only hides progress. Other codes are turned into their status string,
            // offered to the filter, and shown unless the filter returns true.
            if (ex.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {

                LoginContract.ResponseFilter listener = listenerRef.get();
                if (listener != null && listener.validate(CommonStatusCodes.getStatusCodeString(ex.getStatusCode())))
                    return;

                view.showMessage(CommonStatusCodes.getStatusCodeString(ex.getStatusCode()));
            }
        }
    };

    private GooglePlayLoginHelper.GamesCallback guestListener = new GooglePlayLoginHelper.GamesCallback() {

        @Override
        public void onSuccess(String playerId, String token, String userName) {
            // This path leaves accountId and loginStep as they were, and the player id is used as
            // both password and access token.
            loginType   = LoginProvider.Guest;
            password    = playerId;
            name        = userName;
            picture     = "";

            // A cache entry for this player lets the login skip registration. Its guest id is
            // logged in at once; a frozen entry then stops with the bind warning, and a timestamp
            // still in the future builds a success response locally and completes.
            GuestCache cache = accountManager.getGamePlayInfo(playerId);


            if (cache != null) {
                Log.d("WgCache", cache.toString());
                accountManager.login(LoginProvider.Guest, cache.getGuestId(), password, name, picture);

                // Progress has not been shown yet on this path, so returning here leaves nothing
                // to hide.
                if (cache.isFreeze())  {
                    view.showGuestBindWarning();
                    return;
                }

                // A timestamp at or before now falls through to a fresh registerGuest call, just
                // as when no entry exists.
                if (cache.getTimestamp() > System.currentTimeMillis()) {

                    Log.d("WgCache", "Guest cache in 8 hours.");

                    lastResponse = ApiResponse.success(
                            new ResponseData.Builder()
                                    .setType(loginType.toString())
                                    .setGuestId(cache.getGuestId())
                                    .setPlatformUid(cache.getGuestId())
                                    .setPassword(password)
                                    .setAccessToken(password)
                                    .setPlayedGame(true)
                                    .build()
                    );

                    onBindComplete();
                    return;
                }
            }

            showProgress();

            Map<String, String> map = new HashMap<>();
            map.put("playerId", playerId);
            map.put("authCode", token);

            ServiceManager.getInstance().getGuestApi()
                    .registerGuest("google", JsonUtils.GSON.toJson(map))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            lastResponse = response;

                            accountManager.login(LoginProvider.Guest, response.getData().getGuestId(), password, name, picture);

                            // The server's first-login flag is inverted into played-game, so a
                            // first login reports not played; the guest id also becomes the
                            // platform uid.
                            response.getData().setPlayedGame(!response.getData().isFirstLogin());
                            response.getData().setPlatformUid(response.getData().getGuestId());
                            response.getData().setAccessToken(password);
                            response.getData().setType(loginType.toString());

                            // Stores the new guest id under the player id, the same key
                            // getGamePlayInfo is looked up by above.
                            accountManager.setGamePlayInfo(playerId, response.getData().getGuestId());

                            onBindComplete();
                        }

                        @Override
                        public void onFailed(EventError error) {
                            hideProgress();

                            // 1159: the guest has already played
                            if (error.getErrorCode() == 1159) {

                                // Mark the guest account as played
                                accountManager.setGamePlayDone(playerId);

                                view.showGuestBindWarning();

                            }
                            else {
                                LoginContract.ResponseFilter listener = listenerRef.get();
                                if (listener != null && listener.validate(error.getMessage()))
                                    return;

                                view.showMessage(error.getMessage());
                            }
                        }
                    });
        }

        @Override
        public void onError(ApiException ex) {
            hideProgress();

            if (ex.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                LoginContract.ResponseFilter listener = listenerRef.get();
                if (listener != null && listener.validate(CommonStatusCodes.getStatusCodeString(ex.getStatusCode())))
                    return;

                view.showMessage(CommonStatusCodes.getStatusCodeString(ex.getStatusCode()));
            }
        }
    };

    private LineLoginHelper.LineCallback lineListener = new LineLoginHelper.LineCallback() {
        @Override
        public void onSuccess(String userId, String token, String userName, String userPicture) {
            showProgress();

            loginStep   = 0;
            loginType   = LoginProvider.Line;
            accountId   = userId;
            password    = "";
            name        = userName;
            picture     = userPicture;

            // Line sends an empty last argument, where Google sends its token and Facebook the
            // email.
            ServiceManager.getInstance().getMemberApi()
                    .registerThirdParty("line", token, userId, deviceModel, "")
                    .enqueue(loginResultCallback);
        }

        @Override
        public void onCancel() {
            // A cancel hides progress with no message and no filter call.
            hideProgress();
        }

        @Override
        public void onError(LineApiError ex) {
            hideProgress();

            LoginContract.ResponseFilter listener = listenerRef.get();
            if (listener != null && listener.validate(ex.getMessage()))
                return;

            view.showMessage(ex.getMessage());
        }
    };

    /**
     *******************************************************************************************************************
     * Facebook Login
     *******************************************************************************************************************
     */

    private FacebookLoginHelper.FacebookCallback facebookListener = new FacebookLoginHelper.FacebookCallback() {
        @Override
        public void onSuccess(String userId, String token, String userName, String userPicture, String email) {
            showProgress();

            loginStep   = 0;
            loginType   = LoginProvider.Facebook;
            accountId   = userId;
            password    = "";
            name        = userName;
            picture     = userPicture;

            ServiceManager.getInstance().getMemberApi()
                    .registerThirdParty("facebook", token, userId, deviceModel, email)
                    .enqueue(loginResultCallback);
        }

        @Override
        public void onCancel() {
            hideProgress();
        }

        @Override
        public void onError(Exception ex) {
            hideProgress();

            LoginContract.ResponseFilter listener = listenerRef.get();
            if (listener != null && listener.validate(ex.getMessage()))
                return;

            view.showMessage(ex.getMessage());
        }
    };

    private ApiCallback<ApiResponse> registerCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            // The registration reply itself is discarded; the login that follows supplies the
            // tokens, and loginStep stays 0 from register().
            ServiceManager.getInstance().getMemberApi()
                    .loginPlatform(accountId, password, deviceModel, "", "")
                    .enqueue(obmevioLoginCallback);
        }

        @Override
        public void onFailed(EventError error) {
            hideProgress();

            LoginContract.ResponseFilter listener = listenerRef.get();
            if (listener != null && listener.validate(error.getMessage()))
                return;

            view.showMessage(error.getMessage());
        }
    };

    private ApiCallback<ApiResponse> obmevioLoginCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            lastResponse = response;

            // Tokens and credentials are stored before the phone check, so they are kept even if
            // the filter stops the flow below.
            accountManager.setAccessToken(response.getData().getAccessToken(), response.getData().getRefreshToken(), response.getData().getAccessTokenExpired());
            accountManager.login(loginType, accountId, password, name, picture);

            // A validated phone continues directly. Otherwise the whole response, not a message,
            // goes to the filter, which can stop the login by returning true, leaving the view
            // open with progress hidden.
            if (response.getData().isTel_validated()) {
                loginResultCallback.onSuccess(response);
            }
            else {
                LoginContract.ResponseFilter listener = listenerRef.get();
                if (listener != null && listener.validate(response)) {
                    hideProgress();
                    return;
                }

                loginResultCallback.onSuccess(response);
            }
        }

        @Override
        public void onFailed(EventError error) {
            hideProgress();

            LoginContract.ResponseFilter listener = listenerRef.get();
            if (listener != null && listener.validate(error.getMessage()))
                return;

            view.showMessage(error.getMessage());
        }
    };

    private ApiCallback<ApiResponse> loginResultCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            lastResponse = response;

            // For account logins this repeats what obmevioLoginCallback already stored; social
            // logins are stored only here.
            accountManager.setAccessToken(response.getData().getAccessToken(), response.getData().getRefreshToken(), response.getData().getAccessTokenExpired());

            accountManager.login(loginType, accountId, password, name, picture);

            response.getData().setType(loginType.toString());

            // A guest response takes its uid and token from the session's stored account and
            // password rather than from the server data.
            if (loginType == LoginProvider.Guest) {
                response.getData().setPlayedGame(true);
                response.getData().setPlatformUid(accountManager.getAccount());
                response.getData().setAccessToken(accountManager.getPassword());
            }
            else if (loginType == LoginProvider.ObmeVio && loginStep == 0) {
                response.getData().setPlayedGame(false);
                response.getData().setFirstLogin(true);
            }
            else if (loginType == LoginProvider.ObmeVio && loginStep == 1) {
                // A stored binding for this uid turns the login into a bind. busy is cleared but
                // progress stays shown, and WGSDK.onBindAccount takes over instead of
                // onBindComplete.
                String fromId = accountManager.getBinding(response.getData().getPlatformUid());
                if (fromId != null) {
                    busy = false;
                    WGSDK.get().onBindAccount(fromId, response.getData().getPlatformUid(), response.getData().getAccessToken(), view);
                    return;
                }
            }

            onBindComplete();
        }

        @Override
        public void onFailed(EventError error) {
            hideProgress();

            LoginContract.ResponseFilter listener = listenerRef.get();
            if (listener != null && listener.validate(error.getMessage()))
                return;

            view.showMessage(error.getMessage());
        }
    };

    @Override
    public void setResponseFilter(LoginContract.ResponseFilter listener) {
        // Replaces any previous filter; passing null turns filtering off.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onAction() {

    }
}
