package com.obmevio.android.auth.provider;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.i;
import com.facebook.login.j;
import com.facebook.login.l;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Facebook login manager and fetches the user's profile after login.
 */
public class FacebookLoginHelper {

    /**
     * Held weakly so a finished screen is not kept alive; every use checks get() for null first.
     */
    private WeakReference<FacebookCallback> callback = new WeakReference<>(null);

    FacebookLoginHelper(com.facebook.e callbackManager) {
        j.a().a(callbackManager, new com.facebook.g<l>() {

            @Override
            public void onSuccess(l loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(l loginResult) {
                requestUserProfile();
            }

            @Override
            public void onCancel() {
                // Set by login(); a result arriving before login() has been called finds no caller.
                if (callback.get() != null) {
                    callback.get().onCancel2();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback.get() != null) {
                    callback.get().onError2(error);
                }
            }
        });
    }

    public void login(Activity activity, FacebookCallback callback) {
        this.callback = new WeakReference<>(callback);
        // With a current access token the login screen is skipped and the profile is fetched
        // straight away.
        if (com.facebook.a_2.b()) {
            requestUserProfile();
        } else {
            j.a().a(activity, Collections.singletonList("public_profile,email"));
        }

    }

    private void requestUserProfile() {
        i request = i.a(com.facebook.a_2.a(),
                new i.c() {

                    @Override
                    public void onCompleted(final JSONObject jo, com.facebook.l response) {
                        // The caller may have been collected while the request ran; the result is
                        // then dropped.
                        if (callback.get() == null) {
                            return;
                        }

                        if (response.a() != null) {
                            callback.get().onError2(response.a().f());
                        } else {
                            // The picture is optional; a missing or malformed picture leaves an
                            // empty URL rather than failing the login.
                            String avatarUrl = "";
                            try {
                                if (jo.has("picture") && jo.getJSONObject("picture").has("data") && jo.getJSONObject("picture").getJSONObject("data").has("url")) {
                                    avatarUrl = jo.getJSONObject("picture").getJSONObject("data")
                                            .getString("url");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // id, token_for_business and name are required: getString throws
                                // if any is missing, which is reported as an error. The email may
                                // be absent and then comes back empty.
                                callback.get().onSuccess2(jo.getString("id"),
                                        jo.getString("token_for_business"),
                                        jo.getString("name"),
                                        avatarUrl,
                                        jo.optString("email"));
                            } catch (Exception e) {
                                callback.get().onError2(e);
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Must request every field read in onCompleted; id comes back without being listed.
        parameters.putString("fields", "token_for_business,name,picture,email");

        request.a(parameters);
        request.j();
    }

    public void logout() {
        j.a().b();
    }

    public interface FacebookCallback {

        void onSuccess2(String userId, String token, String userName, String userPicture, String email);

        void onCancel2();

        void onError2(Exception e);
    }
}
