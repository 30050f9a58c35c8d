/*
 * Records that the player entered a game server by enqueueing a play-log request chosen by account
 * type. This object receives the result and forwards it to the stored EventCallback, as null on
 * success or as the error on failure.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.utility.StringUtils;

public class EnterGameEvent implements ApiCallback<BaseResponse>, AppEvent {
    private EventCallback callback;
    private String serverCode;

    public EnterGameEvent(String serverCode) {
        this.serverCode = serverCode;
    }

    @Override
    public void execute(EventCallback callback) {
        this.callback = callback;

        // Guests send an MD5 hash of the account, while members send only the server code. A
        // session that is neither guest nor registered enqueues nothing, and the callback is then
        // never invoked.
        if (WGSDK.get().getUserContext().isGuest()) {
            ServiceManager.getInstance()
                    .getGuestApi()
                    .writeGuestPlayGameLog("", "", "", serverCode, "", StringUtils.md5(WGSDK.get().getUserContext().getAccount()))
                    .enqueue(EnterGameEvent.this);

        } else if (WGSDK.get().getUserContext().isRegisteredAccount()) {

            ServiceManager.getInstance()
                    .getMemberApi()
                    .writeMemberPlayGameLog("", "", "", serverCode)
                    .enqueue(EnterGameEvent.this);
        }
    }

    @Override
    public void onSuccess(BaseResponse response) {
        callback.onEventResponse(null);
    }

    @Override
    public void onFailed(EventError e) {
        callback.onEventResponse(e);
    }
}
