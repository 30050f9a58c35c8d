/*
 * Wraps Google Sign-In with the email scope requested. The caller starts the intent from
 * getSignInIntent and passes the result intent to handleSignInResult. That method reports the
 * account's id, ID token, display name and photo URL to a GoogleCallback, or passes the
 * ApiException on to onError.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLoginHelper {

    private GoogleSignInClient client;

    GoogleLoginHelper(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(context, gso);
    }

    public Intent getSignInIntent() {
        return client.getSignInIntent();
    }

    public void handleSignInResult(Intent data, final GoogleCallback callback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and that
            // exception is handed to onError below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Uri pictureUri = account.getPhotoUrl();

            callback.onSuccess(account.getId(),
                    account.getIdToken(),
                    account.getDisplayName(),
                    pictureUri == null ? "" : pictureUri.toString());
        } catch (ApiException apiException) {
            callback.onError(apiException);
        }
    }

    public void signOut() {
        client.signOut();
    }

    public interface GoogleCallback {

        void onSuccess(String userId, String token, String userName, String userPicture);

        void onError(ApiException e);
    }
}
