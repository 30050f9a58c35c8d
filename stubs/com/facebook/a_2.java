// Stand-in for the Facebook SDK (outside code, not served): the access token a login handed back.
package com.facebook;

import android.os.Bundle;

/**
 * The current access token: the login result's token string and the profile extras that came
 * with it (id, name, email, photo, token_for_business), which the graph "me" request answers from.
 */
public class a_2 {

    private static a_2 current;

    final String token;
    final Bundle profile;

    public a_2(String token, Bundle profile) {
        this.token = token;
        this.profile = profile;
    }

    public static a_2 a() {
        return current;
    }

    public static boolean b() {
        return current != null;
    }

    public static void setCurrent(a_2 token) {
        current = token;
    }
}
