/*
 * Signs in with Facebook and fetches the user's profile through the Graph API, then reports the
 * result to a FacebookCallback. The constructor registers a LoginManager callback on the given
 * CallbackManager. login() stores the caller and then either reuses an active access token or
 * starts the Facebook login, and both paths end in requestUserProfile. The caller is held through
 * a WeakReference, so results that arrive after it has been collected are dropped. Profile data
 * reaches onSuccess as the id, the business token, the name, the picture URL and the email.
 */
package com.obmevio.android.auth.provider;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {

    /**
     * Starts as an empty reference, so callback.get() returns null until the first login().
     */
    private WeakReference<FacebookCallback> callback = new WeakReference<>(null);

    FacebookLoginHelper(CallbackManager callbackManager) {
        // These callbacks fire only when the CallbackManager is also given the activity result of
        // the Facebook login screen.
        LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                // A successful login does not report by itself; the profile request follows and
                // reports instead.
                requestUserProfile();
            }

            @Override
            public void onCancel() {
                // Set by login(); a result arriving before login() has been called finds no caller.
                if (callback.get() != null) {
                    callback.get().onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback.get() != null) {
                    callback.get().onError(error);
                }
            }
        });
    }

    public void login(Activity activity, FacebookCallback callback) {
        this.callback = new WeakReference<>(callback);
        // An already active token skips the login screen and goes straight to the profile request.
        if (AccessToken.isCurrentAccessTokenActive()) {
            requestUserProfile();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile,email"));
        }

    }

    private void requestUserProfile() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(final JSONObject jo, GraphResponse response) {
                        // Nothing is reported once the caller has been garbage collected.
                        if (callback.get() == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.get().onError(response.getError().getException());
                        } else {
                            // Stays "" when the response has no picture.data.url, so onSuccess
                            // always receives a non-null picture string.
                            String avatarUrl = "";
                            try {
                                // Each level is checked with has(), so a missing picture only
                                // leaves the URL empty and does not fail the login.
                                if (jo.has("picture") && jo.getJSONObject("picture").has("data") && jo.getJSONObject("picture").getJSONObject("data").has("url")) {
                                    avatarUrl = jo.getJSONObject("picture").getJSONObject("data")
                                            .getString("url");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // id, token_for_business and name are required, because getString
                                // throws when any of them is missing and that goes to onError;
                                // email uses optString, so a missing email becomes "".
                                callback.get().onSuccess(jo.getString("id"),
                                        jo.getString("token_for_business"),
                                        jo.getString("name"),
                                        avatarUrl,
                                        jo.optString("email"));
                            } catch (Exception e) {
                                callback.get().onError(e);
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Requests exactly the fields read in onCompleted; the Graph API returns id without it
        // being listed.
        parameters.putString("fields", "token_for_business,name,picture,email");

        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public interface FacebookCallback {

        void onSuccess(String userId, String token, String userName, String userPicture, String email);

        void onCancel();

        void onError(Exception e);
    }
}
