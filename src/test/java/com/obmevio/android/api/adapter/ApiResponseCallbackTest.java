package com.obmevio.android.api.adapter;

import static com.obmevio.android.Player.member;
import static com.obmevio.android.Player.waitFor;
import static org.junit.Assert.assertEquals;

import com.obmevio.android.GsonHolder;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

import java.lang.reflect.Proxy;

import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseCallbackTest {

    @Test
    @SuppressWarnings("unchecked")
    public void expiredTokenReplyIsResentOnceAfterARefreshThenFails() throws Exception {
        SdkServer.shared().reset();
        member(Start.launch(), "player1", "secret12");
        ApiResponse expired = GsonHolder.gson.fromJson("{\"status\":0,\"code\":1006}", ApiResponse.class);
        // a call whose server answers 1006 every time (at most 5 times here)
        int[] sent = {0};
        // A hand-made Call: clone returns the same proxy so a resend is counted in sent, and each
        // enqueue answers on a new thread.
        Call<ApiResponse> call = (Call<ApiResponse>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Call.class}, (proxy, method, args) -> {
                    if (method.getName().equals("clone")) return proxy;
                    // The cap of 5 keeps a callback that resends without end from looping forever;
                    // the count below then fails instead.
                    if (method.getName().equals("enqueue") && ++sent[0] <= 5) new Thread(() -> ((Callback<ApiResponse>)
                            args[0]).onResponse((Call<ApiResponse>) proxy, Response.success(expired))).start();
                    return null;
                });
        EventError[] failed = {null};
        call.enqueue(new ApiResponseCallback<>(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
            }

            @Override
            public void onFailed(EventError error) {
                failed[0] = error;
            }
        }, null));
        waitFor(() -> failed[0] != null || sent[0] > 5);

        // One send plus one resend after the refresh; the second 1006 goes to onFailed.
        assertEquals(2, sent[0]);
        assertEquals(1006, failed[0].getErrorCode());
    }
}
