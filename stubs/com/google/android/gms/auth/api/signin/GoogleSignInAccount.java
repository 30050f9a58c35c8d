// Stand-in for Google Sign-In (outside code, not served): the account read from the result Intent's extras.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

/**
 * Extras: "id", "token", "name", "photo", "server_auth_code", and "player_id" for Play Games.
 */
public class GoogleSignInAccount {

    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    /** One extra of the result, e.g. "player_id". */
    public String extra(String key) {
        return extras.getString(key);
    }

    public String getId() {
        return extras.getString("id");
    }

    public String getIdToken() {
        return extras.getString("token");
    }

    public String getDisplayName() {
        return extras.getString("name");
    }

    public Uri getPhotoUrl() {
        String photo = extras.getString("photo");
        return photo == null ? null : Uri.parse(photo);
    }

    public String getServerAuthCode() {
        return extras.getString("server_auth_code");
    }
}
