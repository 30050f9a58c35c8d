// Stand-in for the Facebook SDK (outside code, not served): the login result.
package com.facebook.login;

import com.facebook.a_2;

public class l {

    private final a_2 accessToken;

    l(a_2 accessToken) {
        this.accessToken = accessToken;
    }
}
