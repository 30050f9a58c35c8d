/*
 * Signs in to Google Play Games and reports the current player. Sign-in asks for a server auth
 * code for webClientId. handleSignInResult reads the signed-in account from the result intent and
 * then asks the Players client for the current player. onSuccess is called only when both steps
 * succeed, with the player id, the server auth code and the player's display name.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayLoginHelper {
    /**
     * Kept so that the Players client can be created after sign-in.
     */
    private Context context;
    private GoogleSignInClient client;

    /**
     * webClientId is passed into the sign-in options and must be set for the token in onSuccess.
     */
    GooglePlayLoginHelper(Context context, String webClientId) {
        this.context = context;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(webClientId)
                .build();

        client = GoogleSignIn.getClient(context, gso);
    }

    public Intent getSignInIntent() {
        return client.getSignInIntent();
    }

    public void handleSignInResult(Intent data, final GamesCallback callback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Declared final so that the listener below can read its server auth code.
            final GoogleSignInAccount account = task.getResult(ApiException.class);

            Games.getPlayersClient(context, account)
                    .getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            // If that lookup fails, its error reaches onError.
                            if (task.isSuccessful()) {
                                // The token passed on is the server auth code, and the name is the
                                // player's display name rather than the account's.
                                callback.onSuccess(task.getResult().getPlayerId(), account.getServerAuthCode(), task.getResult().getDisplayName());
                            } else {
                                try {
                                    // getResult on the failed task rethrows its failure; only an
                                    // ApiException is caught here, and Task throws any other
                                    // failure type as a RuntimeExecutionException.
                                    task.getResult(ApiException.class);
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
        client.signOut();
    }

    public interface GamesCallback {
        void onSuccess(String playerId, String token, String userName);

        void onError(ApiException e);
    }
}
