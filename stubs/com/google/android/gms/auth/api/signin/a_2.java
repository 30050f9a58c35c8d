// Stand-in for Google Sign-In (outside code, not served): the client factory and the result read from the Intent handed back.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.g;

public final class a_2 {

    private a_2() {
    }

    public static c a(Context context, GoogleSignInOptions options) {
        return new c(options);
    }

    /**
     * An account when the result Intent has an "id" extra; else an ApiException with the
     * "status_code" extra, SIGN_IN_CANCELLED when there is none (or no Intent).
     */
    public static g<GoogleSignInAccount> a(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra("status_code", GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return g.ofError(new ApiException(status));
        }
        return g.ofResult(new GoogleSignInAccount(data.getExtras()));
    }
}
