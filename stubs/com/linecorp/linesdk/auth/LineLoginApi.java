// Stand-in for the LINE SDK (outside code, not served): the login Intent and the result read from the Intent handed back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiError;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        // This stub gives an implicit Intent by action, unlike the LINE SDK, which gives one for
        // its own login activity.
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId);
    }

    /**
     * An "error" extra gives INTERNAL_ERROR with that message; "id" and "token" extras give
     * SUCCESS with the "name" and "photo" extras; anything else (or no Intent) is a CANCEL.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            return new LineLoginResult(LineLoginResult.Code.INTERNAL_ERROR, null, null, new LineApiError(error));
        }
        if (data == null || data.getStringExtra("id") == null || data.getStringExtra("token") == null) {
            return new LineLoginResult(LineLoginResult.Code.CANCEL, null, null, new LineApiError("Login cancelled"));
        }
        String photo = data.getStringExtra("photo");
        LineLoginResult.Profile profile = new LineLoginResult.Profile(data.getStringExtra("id"), data.getStringExtra("name"),
                photo == null ? null : Uri.parse(photo));
        return new LineLoginResult(LineLoginResult.Code.SUCCESS, profile,
                new LineLoginResult.Credential(new LineLoginResult.AccessToken(data.getStringExtra("token"))), null);
    }
}
