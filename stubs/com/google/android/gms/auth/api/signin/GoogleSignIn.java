// Stand-in for Google Sign-In (outside code, not served): the client factory and the result read from the Intent handed back.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * An account when the result Intent has an "id" extra; else an ApiException with the
     * "status_code" extra, SIGN_IN_CANCELLED when there is none (or no Intent).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra("status_code", GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return Task.ofError(new ApiException(status));
        }
        return Task.ofResult(new GoogleSignInAccount(data.getExtras()));
    }
}
