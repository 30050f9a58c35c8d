package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.b_2;

/**
 * Line login: the client kept here is used only for logout; sign-in goes through the static auth
 * calls with the channel id.
 */
public class LineLoginHelper {

    private com.linecorp.linesdk.b.a_2 lineClient;

    private String channelId;

    LineLoginHelper(Context context, String channelId) {
        this.channelId = channelId;
        lineClient = new com.linecorp.linesdk.b.b(context, channelId).a();
    }

    public Intent getSignInIntent(Context context) {
        return com.linecorp.linesdk.auth.b.a(context, channelId);
    }

    public void handleSignInResult(Intent signInIntent, LineCallback callback) {
        com.linecorp.linesdk.auth.c result = com.linecorp.linesdk.auth.b.a(signInIntent);
        switch (result.a()) {
            case SUCCESS:
                callback.onSuccess(result.b().b(),
                        result.c().a().a(),
                        result.b().a(),
                        result.b().c() == null ? "" : result.b().c().toString());
                break;
            case CANCEL:
            // An authentication agent error is reported as a cancel, not as an error.
            case AUTHENTICATION_AGENT_ERROR:
                callback.onCancel();
                break;
            // Every other result, including an unknown one, goes to onError with the result's
            // error data.
            default:
                callback.onError(result.d());
        }
    }

    public void logout() {
        // The client call does network work, so it runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lineClient.a();
            }
        }).start();
    }

    public interface LineCallback {

        void onSuccess(String userId, String token, String userName, String userPicture);

        void onCancel();

        void onError(b_2 error);
    }
}
