// Stand-in for the LINE SDK (outside code, not served): the login Intent and the result read from the Intent handed back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.b_2;

public final class b {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";

    private b() {
    }

    public static Intent a(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId);
    }

    /**
     * An "error" extra gives INTERNAL_ERROR with that message; "id" and "token" extras give
     * SUCCESS with the "name" and "photo" extras; anything else (or no Intent) is a CANCEL.
     */
    public static c a(Intent data) {
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            return new c(c.Code.INTERNAL_ERROR, null, null, new b_2(error));
        }
        if (data == null || data.getStringExtra("id") == null || data.getStringExtra("token") == null) {
            return new c(c.Code.CANCEL, null, null, new b_2("Login cancelled"));
        }
        String photo = data.getStringExtra("photo");
        c.Profile profile = new c.Profile(data.getStringExtra("id"), data.getStringExtra("name"),
                photo == null ? null : Uri.parse(photo));
        return new c(c.Code.SUCCESS, profile,
                new c.Credential(new c.AccessToken(data.getStringExtra("token"))), null);
    }
}
