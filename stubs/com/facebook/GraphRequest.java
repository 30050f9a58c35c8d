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
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(
                            new FacebookException("No access token"))));
                    return;
                }
                try {
                    callback.onCompleted(me(), new GraphResponse(null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(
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

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
