package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.g;

/**
 * Google sign-in: builds the intent and turns its result into user id, token, name and picture.
 */
public class GoogleLoginHelper {

    private com.google.android.gms.auth.api.signin.c client;

    GoogleLoginHelper(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .b()
                .d();

        client = com.google.android.gms.auth.api.signin.a_2.a(context, gso);
    }

    public Intent getSignInIntent() {
        return client.a();
    }

    /**
     * The callback gets exactly one call, onSuccess or onError.
     */
    public void handleSignInResult(Intent signInIntent, final GoogleCallback callback) {
        g<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(signInIntent);

        try {
            GoogleSignInAccount account = task.a(ApiException.class);
            Uri pictureUri = account.h();

            callback.onSuccess(account.a(),
                    account.c(),
                    account.e(),
                    pictureUri == null ? "" : pictureUri.toString());
        } catch (ApiException apiException) {
            callback.onError(apiException);
        }
    }

    public void signOut() {
        client.b();
    }

    public interface GoogleCallback {

        void onSuccess(String userId, String token, String userName, String userPicture);

        void onError(ApiException e);
    }
}
