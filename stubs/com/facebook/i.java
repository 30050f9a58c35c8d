// Stand-in for the Facebook SDK (outside code, not served): the graph "me" request, answered from the access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "me" request. Nothing is fetched: the fields asked for are read from the profile the
 * current access token carries; "picture" comes as {"data":{"url":photo}}. Fields the login
 * result did not carry are left out. Answers on the main looper.
 */
public class i {

    private final a_2 accessToken;
    private final c callback;
    private Bundle parameters = new Bundle();

    private i(a_2 accessToken, c callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static i a(a_2 accessToken, c callback) {
        return new i(accessToken, callback);
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    public void j() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new l(new FacebookRequestError(
                            new FacebookException("No access token"))));
                    return;
                }
                try {
                    callback.onCompleted(me(), new l(null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new l(new FacebookRequestError(
                            new FacebookException(e.getMessage()))));
                }
            }
        });
    }

    private JSONObject me() throws JSONException {
        Bundle profile = accessToken.profile;
        JSONObject jo = new JSONObject();
        jo.putOpt("id", profile.getString("id"));
        for (String field : parameters.getString("fields", "").split(",")) {
            field = field.trim();
            if (field.equals("picture")) {
                if (profile.getString("photo") != null) {
                    jo.put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", profile.getString("photo"))));
                }
            } else if (!field.isEmpty()) {
                jo.putOpt(field, profile.getString(field));
            }
        }
        return jo;
    }

    public interface c {
        void onCompleted(JSONObject object, l response);
    }
}
