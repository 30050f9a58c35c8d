/*
 * Runs LINE login for one channel id. getSignInIntent builds the login intent, and
 * handleSignInResult turns the result intent into a LineCallback call according to the response
 * code. Success passes on the user id, the access token, the display name and the picture URL. A
 * cancel and an authentication-agent error both go to onCancel, and any other code goes to onError
 * with the error data. The API client built in the constructor is used only by logout.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineLoginHelper {

    private LineApiClient lineClient;

    /**
     * The same channel id builds the client and every login intent.
     */
    private String channelId;

    LineLoginHelper(Context context, String channelId) {
        this.channelId = channelId;
        lineClient = new LineApiClientBuilder(context, channelId).build();
    }

    public Intent getSignInIntent(Context context) {
        return LineLoginApi.getLoginIntent(context, channelId);
    }

    public void handleSignInResult(Intent data, LineCallback callback) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        switch (result.getResponseCode()) {
            case SUCCESS:
                // The picture URL is the only field checked for null; a missing one is passed on
                // as "".
                callback.onSuccess(result.getLineProfile().getUserId(),
                        result.getLineCredential().getAccessToken().getTokenString(),
                        result.getLineProfile().getDisplayName(),
                        result.getLineProfile().getPictureUrl() == null ? "" : result.getLineProfile().getPictureUrl().toString());
                break;
            case CANCEL:
            case AUTHENTICATION_AGENT_ERROR:
                // An authentication agent error reaches the caller as a cancel, not as an error.
                callback.onCancel();
                break;
            default:
                // Every other response code ends here, with the result's error data.
                callback.onError(result.getErrorData());
        }
    }

    public void logout() {
        // The client call does network work, so it runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lineClient.logout();
            }
        }).start();
    }

    public interface LineCallback {

        void onSuccess(String userId, String token, String userName, String userPicture);

        void onCancel();

        void onError(LineApiError error);
    }
}
