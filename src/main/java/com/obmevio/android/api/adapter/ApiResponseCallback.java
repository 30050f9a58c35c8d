/*
 * Turns Retrofit results into success or failure calls on an ApiCallback. A non-2xx status
 * delivers the error body text, and an empty body delivers a failure. For transport errors, an
 * unknown host or a socket timeout becomes a localized offline or timeout message. When the body
 * is an ApiResponse, its own success flag is also checked: a failure may refresh the token and
 * resend once, reload the cache or delete the entry keyed by the request tag, and a success
 * deletes that entry. Results go through the executor when one is set, otherwise on Retrofit's
 * callback thread.
 */
package com.obmevio.android.api.adapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.SignatureInterceptor;
import com.obmevio.android.event.EventError;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

class ApiResponseCallback<T> implements Callback<T> {
    private ApiCallback<T> callback;
    private Executor executor;
    /** Set once the request was resent after a token refresh. */
    private boolean resent;

    ApiResponseCallback(ApiCallback<T> callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            try {
                // Reading the error body can throw; that exception is then delivered as the
                // failure instead.
                deliverFailure(new EventError(response.errorBody().string()));
            } catch (Exception e) {
                deliverFailure(new EventError(e));
            }
            return;
        }

        final T data = response.body();
        if (data == null) {
            deliverFailure(new EventError("body is empty"));
            return;
        }

        if (data instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) data;
            // The request tag is the key that deleteCache removes.
            Object cacheTag = response.raw().request().tag();

            if (!apiResponse.isSuccess()) {
                boolean checkResult = true;
                int errorCode = apiResponse.getErrorCode();
                // Code 1006 refreshes the access token and sends a clone of the request once with
                // the same callback; if the refresh throws, or the resent request gets 1006 again,
                // a failure is delivered.
                if (errorCode == 1006 && !resent) {
                    try {
                        SignatureInterceptor.refreshAccessToken();
                        resent = true;
                        // 重新调用1次接口请求
                        Call<T> newCall = call.clone();
                        newCall.enqueue(this);
                        return;
                    } catch (Exception e) {
                        checkResult = false;
                    }
                } else if (errorCode == 1357 || errorCode == 1363) {
                    WGSDK.get().deleteCache(cacheTag);
                    checkResult = false;
                }

                if (checkResult) {
                    WGSDK.get().loadCache();
                }

                deliverFailure(new EventError(apiResponse));
                return;
            }

            // Only a successful ApiResponse removes the cached entry for this request.
            WGSDK.get().deleteCache(cacheTag);
        }

        deliverSuccess(data);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        final EventError error;
        if (t instanceof UnknownHostException) {
            error = new EventError(WGSDK.get().getString(R.string.wgstring_connection_offline));
        } else if (t instanceof SocketTimeoutException) {
            error = new EventError(WGSDK.get().getString(R.string.wgstring_request_timeout));
        } else {
            error = new EventError(t);
        }

        deliverFailure(error);
    }

    private void deliverSuccess(final T data) {
        if (executor == null) {
            callback.onSuccess(data);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    private void deliverFailure(final EventError error) {
        if (executor == null) {
            callback.onFailed(error);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(error);
                }
            });
        }
    }
}
