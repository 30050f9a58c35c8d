/*
 * Runs on every OkHttp call. Once WGSDK is initialised, it reads the whole response body into a
 * string and, when logging is enabled, logs the request and the response through WGSDK and Logcat.
 * It then returns a copy of the response with a fresh body built from that string.
 */
package com.obmevio.android.api.services;

import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!WGSDK.isInit()) {
            // Log only is WGSDK is initial
            return chain.proceed(request);
        }

        if (WGSDK.get().isEnableLog()) {
            String logMessage = String.format("Request %s%n%s", request.url(), StringUtils.bodyToString(request));
            WGSDK.get().logRequest(logMessage);
            Log.d(WGSDK.TAG, logMessage);
        }

        Response response = chain.proceed(request);
        // The body stream can be read only once, so it is kept as a string and wrapped again at
        // the end; this happens even when logging is off.
        String responseString = response.body().string();

        if (WGSDK.get().isEnableLog()) {
            // networkResponse is null when the reply came from cache, and the code then uses the
            // response's own status code. Elapsed time is received minus sent, for example 1250
            // minus 1000 gives 250ms.
            Response networkResponse = response.networkResponse();
            String logMessage = String.format(Locale.ENGLISH, "Response %s %s responseTime=%dms%n%s",
                    networkResponse != null ? networkResponse.code() : response.code(), response.request().url(),
                    (response.receivedResponseAtMillis() - response.sentRequestAtMillis()), responseString);
            WGSDK.get().logResponse(logMessage);
            Log.d(WGSDK.TAG, logMessage);
        }

        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseString)).build();
    }
}
