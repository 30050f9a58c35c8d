// Stand-in for the Facebook SDK (outside code, not served): the login manager; the result comes from the Intent handed back.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Login starts an Intent to ACTION_LOGIN with the permissions asked for. The result Intent
 * handed back decides: RESULT_OK with a "token" extra logs in (the other extras, id, name, email,
 * photo and token_for_business, become the profile); an "error" extra or RESULT_OK without a
 * token is an error; anything else is a cancel.
 */
public class j {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    static final int LOGIN_REQUEST = 3001;

    private static j instance;

    public static j a() {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    public void a(e callbackManager, final g<l> callback) {
        callbackManager.register(LOGIN_REQUEST, new e.ResultHandler() {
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
                    a_2 token = new a_2(data.getStringExtra("token"), data.getExtras());
                    a_2.setCurrent(token);
                    callback.onSuccess(new l(token));
                }
                return true;
            }
        });
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void b() {
        a_2.setCurrent(null);
    }
}
