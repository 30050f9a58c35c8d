// Stand-in for Google Sign-In (outside code, not served): the sign-in client, an Intent to a plain action.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The sign-in Intent, with what the options ask for as extras "games", "request_email" and
     * "server_client_id".
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("games", options.games)
                .putExtra("request_email", options.email)
                .putExtra("server_client_id", options.serverClientId);
    }

    /**
     * Signs out; no session is kept here, so it is done at once.
     */
    public Task<Void> signOut() {
        return Task.ofResult(null);
    }
}
