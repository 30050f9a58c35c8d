/*
 * Retrofit call adapter that wraps each Retrofit Call in an ApiCallImpl along with the factory's
 * callback executor. responseType tells Retrofit which body type to convert, namely the type
 * argument of ApiCall.
 */
package com.obmevio.android.api.adapter;

import retrofit2.Call;
import retrofit2.CallAdapter;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

final class ApiCallAdapter<R> implements CallAdapter<R, Object> {
    private final Type type;
    private final Executor callbackExecutor;

    ApiCallAdapter(Type type, Executor callbackExecutor) {
        this.type = type;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public Type responseType() {
        return type;
    }

    @Override
    public Object adapt(Call<R> call) {
        return createApiCall(call);
    }

    public ApiCall<R> createApiCall(Call<R> call) {
        return new ApiCallImpl<>(call, callbackExecutor);
    }
}
