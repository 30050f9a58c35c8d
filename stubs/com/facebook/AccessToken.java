// Stand-in for the Facebook SDK (outside code, not served): the access token a login handed back.
package com.facebook;

import android.os.Bundle;

/**
 * The current access token: the login result's token string and the profile extras that came
 * with it (id, name, email, photo, token_for_business), which the graph "me" request answers from.
 */
public class AccessToken {

    private static AccessToken current;

    final String token;
    final Bundle profile;

    public AccessToken(String token, Bundle profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
