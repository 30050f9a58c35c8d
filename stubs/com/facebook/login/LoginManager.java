// Stand-in for the Facebook SDK (outside code, not served): the login manager; the result comes from the Intent handed back.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Login starts an Intent to ACTION_LOGIN with the permissions asked for. The result Intent
 * handed back decides: RESULT_OK with a "token" extra logs in (the other extras, id, name, email,
 * photo and token_for_business, become the profile); an "error" extra or RESULT_OK without a
 * token is an error; anything else is a cancel.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    static final int LOGIN_REQUEST = 3001;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST, new CallbackManager.ResultHandler() {
            @Override
            public boolean onResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra("token") == null) {
                    callback.onError(new FacebookException("No access token in the login result"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("token"), data.getExtras());
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
