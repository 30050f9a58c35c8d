// Stand-in for Google Sign-In (outside code, not served): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** Plain Google sign-in. */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, false, null);
    /** Play Games sign-in. */
    public static final GoogleSignInOptions g = new GoogleSignInOptions(true, false, null);

    final boolean games;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean games, boolean email, String serverClientId) {
        this.games = games;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static class a_2 {
        private final boolean games;
        private boolean email;
        private String serverClientId;

        public a_2(GoogleSignInOptions options) {
            games = options.games;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        /** Asks for the email. */
        public a_2 b() {
            email = true;
            return this;
        }

        /** Asks for a server auth code for this web client id. */
        public a_2 a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(games, email, serverClientId);
        }
    }
}
