// Stand-in for the LINE SDK (outside code, not served): a login result with profile and token.
package com.linecorp.linesdk.auth;

import android.net.Uri;

import com.linecorp.linesdk.LineApiError;

public class LineLoginResult {

    private final Code code;
    private final Profile profile;
    private final Credential credential;
    private final LineApiError error;

    LineLoginResult(Code code, Profile profile, Credential credential, LineApiError error) {
        this.code = code;
        this.profile = profile;
        this.credential = credential;
        this.error = error;
    }

    public Code getResponseCode() {
        return code;
    }

    public Profile getLineProfile() {
        return profile;
    }

    public Credential getLineCredential() {
        return credential;
    }

    public LineApiError getErrorData() {
        return error;
    }

    /**
     * There are fewer codes here than in the LINE SDK, which also has NETWORK_ERROR and
     * SERVER_ERROR.
     */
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

        public String getDisplayName() {
            return displayName;
        }

        public String getUserId() {
            return userId;
        }

        public Uri getPictureUrl() {
            return pictureUrl;
        }
    }

    public static class Credential {
        private final AccessToken accessToken;

        Credential(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken getAccessToken() {
            return accessToken;
        }
    }

    public static class AccessToken {
        private final String token;

        AccessToken(String token) {
            this.token = token;
        }

        public String getTokenString() {
            return token;
        }
    }
}
