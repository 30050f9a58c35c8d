package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.g_2;
import com.google.android.gms.tasks.g;

/**
 * Sign-in for Google Play Games, handing on a server code token alongside the player's id and
 * name.
 */
public class GooglePlayLoginHelper {
    private Context context;
    private com.google.android.gms.auth.api.signin.c client;

    /**
     * serverCode is passed into the sign-in options and must be set for the token in onSuccess.
     */
    GooglePlayLoginHelper(Context context, String serverCode) {
        this.context = context;
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.g)
                .a(serverCode)
                .d();

        client = com.google.android.gms.auth.api.signin.a_2.a(context, gso);
    }

    public Intent getSignInIntent() {
        return client.a();
    }

    public void handleSignInResult(Intent signInIntent, final GamesCallback callback) {
        g<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(signInIntent);
        try {
            final GoogleSignInAccount account = task.a(ApiException.class);

            // A second asynchronous lookup loads the current player after sign-in succeeds.
            b_2.a(context, account)
                    .a()
                    .a(new com.google.android.gms.tasks.c<g_2>() {
                        @Override
                        public void onComplete(g<g_2> task) {
                            // If that lookup fails, its error reaches onError.
                            if (task.b()) {
                                callback.onSuccess(task.d().b(), account.i(), task.d().c());
                            } else {
                                try {
                                    task.a(ApiException.class);
                                } catch (ApiException e) {
                                    callback.onError(e);
                                }
                            }
                        }
                    });
        } catch (ApiException apiException) {
            // A sign-in failure reaches onError as well.
            callback.onError(apiException);
        }
    }

    public void signOut() {
        client.b();
    }

    public interface GamesCallback {
        void onSuccess(String userId, String token, String userName);

        void onError(ApiException e);
    }
}
