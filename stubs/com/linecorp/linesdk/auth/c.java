// Stand-in for the LINE SDK (outside code, not served): a login result with profile and token.
package com.linecorp.linesdk.auth;

import android.net.Uri;

import com.linecorp.linesdk.b_2;

public class c {

    private final Code code;
    private final Profile profile;
    private final Credential credential;
    private final b_2 error;

    c(Code code, Profile profile, Credential credential, b_2 error) {
        this.code = code;
        this.profile = profile;
        this.credential = credential;
        this.error = error;
    }

    public Code a() {
        return code;
    }

    public Profile b() {
        return profile;
    }

    public Credential c() {
        return credential;
    }

    public b_2 d() {
        return error;
    }

    public enum Code {
        SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
    }

    public static class Profile {
        private final String userId;
        private final String displayName;
        private final Uri pictureUrl;

        Profile(String userId, String displayName, Uri pictureUrl) {
            this.userId = userId;
            this.displayName = displayName;
            this.pictureUrl = pictureUrl;
        }

        public String a() {
            return displayName;
        }

        public String b() {
            return userId;
        }

        public Uri c() {
            return pictureUrl;
        }
    }

    public static class Credential {
        private final AccessToken accessToken;

        Credential(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken a() {
            return accessToken;
        }
    }

    public static class AccessToken {
        private final String token;

        AccessToken(String token) {
            this.token = token;
        }

        public String a() {
            return token;
        }
    }
}
