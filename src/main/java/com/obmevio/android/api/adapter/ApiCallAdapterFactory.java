/*
 * Lets Retrofit service methods return ApiCall<T>. get returns null for any other return type so
 * that Retrofit tries other factories, and it requires a type argument. It builds an
 * ApiCallAdapter for T with the Retrofit callback executor; for example, ApiCall<Foo> gives
 * response type Foo.
 */
package com.obmevio.android.api.adapter;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public class ApiCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(type) != ApiCall.class) {
            return null;
        }

        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("ApiCall must have generic type");
        }

        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        Executor callbackExecutor = retrofit.callbackExecutor();

        return new ApiCallAdapter<>(responseType, callbackExecutor);
    }
}
