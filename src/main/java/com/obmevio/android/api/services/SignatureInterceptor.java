/*
 * Rewrites each request the SDK sends once it is initialised; a request with a skip header goes
 * out unsigned. For other requests, each form field and query parameter loses any wg_ prefix, has
 * session or device values forced in, is gathered into a sorted map and is re-added under a wg_
 * name. The map, plus the game code and time, is MD5-hashed together with the game secret and sent
 * as wg_sig. The rebuilt request keeps only the new URL and, for POST, a body and tag; any other
 * method goes out as GET.
 */
package com.obmevio.android.api.services;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.cache.RetryableEntry;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.auth.provider.UserSession;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignatureInterceptor implements Interceptor {
    private final String deviceModel = Build.MODEL;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request origin = chain.request();
        if (!WGSDK.isInit()) {
            return chain.proceed(origin);
        }

        // switch to test
        if (origin.header("test") != null && ServiceManager.getInstance().isDebugMode()) {

            // With a test header in debug mode, segment 0 gains a -test suffix (v2 becomes
            // v2-test), and the check prevents a second suffix.
            String endPoint = origin.url().pathSegments().get(0);
            if (!endPoint.endsWith("-test")) {
                HttpUrl newUrl = origin.url().newBuilder().setPathSegment(0, endPoint+"-test").build();
                origin = origin.newBuilder().url(newUrl).build();
            }
        }

        // skip signature, change timeout and return.
        if (origin.header("skip") != null) {
            // Skipped requests keep their headers and body and get a 10 s connect timeout for this
            // call only.
            return chain.withConnectTimeout(10, TimeUnit.SECONDS).proceed(origin);
        }

        UserSession userSession = WGSDK.get().getUserContext();

        // Epoch seconds; the same value is both signed and sent as wg_time.
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        HttpUrl.Builder urlBuilder = origin.url().newBuilder();
        // This overwrites the gameCode/ placeholder from ServiceManager, so the URL needs at least
        // two path segments.
        urlBuilder.setPathSegment(1, WGSDK.get().getGameCode());
        
        // Sorting by name makes the signed string independent of parameter order, and a repeated
        // name keeps its last value.
        Map<String, String> params = new TreeMap<>();
        params.put("game_code", WGSDK.get().getGameCode());
        params.put("time", time);

        FormBody.FormBuilder bodyBuilder = new FormBody.FormBuilder();

        // Only url-encoded forms are re-signed; other POST bodies are sent as they are and are not
        // signed.
        if (origin.body() instanceof okhttp3.FormBody) {
            okhttp3.FormBody formBody = (okhttp3.FormBody) origin.body();
            for (int i = 0; i < formBody.size(); i++) {
                String name = formBody.name(i);
                String value = formBody.value(i);
                name = stripWgPrefix(name);

                // fill an empty guest id from the guest session
                if (name.equals("guest_id") && TextUtils.isEmpty(value) && userSession.isGuest()) {
                    value = userSession.getAccount();
                }

                if (name.equals("platform")) {
                    value = "Android";
                } else if (name.equals("device_platform")) {
                    value = "1";
                } else if (name.equals("device")) {
                    value = deviceModel;
                }

                params.put(name, value);
                bodyBuilder.add("wg_" + name, value);
            }
        }

        for (int i = 0; i < origin.url().querySize(); i++) {
            String name = origin.url().queryParameterName(i);
            String value = origin.url().queryParameterValue(i);
            // The raw parameter is removed here and either re-added with the prefix below or
            // dropped by the continue.
            urlBuilder.removeAllQueryParameters(name);
            name = stripWgPrefix(name);

            // For a registered account, the session's token replaces the caller's and is refreshed
            // synchronously first if expired; any refresh failure fails this call with an
            // IOException.
            if (name.equals("access_token") && userSession.isRegisteredAccount()) {
                if (userSession.isAccessTokenExpired()) {
                    try {
                        refreshAccessToken();
                    } catch (Exception e) {
                        throw new IOException("access token invalid");
                    }
                }
                value = userSession.getAccessToken();


            } else if (name.equals("guest_id") && userSession.isGuest()) {
                value = userSession.getAccount();
            } else if (name.equals("game_code") || name.equals("time") || name.equals("sig")) {
                continue;
            } else if (name.equals("platform")) {
                value = "Android";
            } else if (name.equals("device_platform")) {
                value = "1";
            } else if (name.equals("device")) {
                value = deviceModel;
            }

            params.put(name, value);
            urlBuilder.addQueryParameter("wg_" + name, value);
        }

        String sig = StringUtils.queryString(params);

        urlBuilder.addQueryParameter("wg_game_code", WGSDK.get().getGameCode());
        urlBuilder.addQueryParameter("wg_time", time);
        // Only the hash is sent; the secret is appended before hashing and never put in the URL.
        urlBuilder.addQueryParameter("wg_sig", StringUtils.md5(sig + WGSDK.get().getGameSecret()));

        Request.Builder request = new Request.Builder()
                .url(urlBuilder.build());

        if (origin.method().equals("POST")) {
            if (origin.body() instanceof okhttp3.FormBody) {
                request.post(bodyBuilder.build());
                // Each rebuilt form body gets a fresh RetryableEntry holding a random UUID.
                request.tag(new RetryableEntry(UUID.randomUUID().toString()));
            } else {
                request.post(origin.body());
                request.tag(origin.tag());
            }
        }

        Request signed = request.build();

        // cache the signed request if the original request asks for caching
        if (origin.header("cache") != null) {
            WGSDK.get().storeCache(signed);
        }

        return chain.proceed(signed);
    }

    /**
     * This cuts through the first wg_ anywhere in the name, so wg_type and my_wg_type both become
     * type.
     */
    private String stripWgPrefix(String s) {
        int i = s.indexOf("wg_");
        if (i != -1)
            s = s.substring(i + "wg_".length());
        return s;
    }

    /**
     * The refresh runs synchronously on the calling thread, and the new access token, refresh
     * token and expiry are stored in the session; errors from the call propagate.
     */
    public static void refreshAccessToken() throws IOException {
        String refreshToken = WGSDK.get().getUserContext().getRefreshToken();
        Log.w(WGSDK.TAG, "Get new accessToken...");

        ResponseData data = ServiceManager.getInstance().getMemberApi().refreshPlatformToken
                (refreshToken)
                .execute().getData();
        WGSDK.get().getUserContext().setAccessToken(data.getAccessToken(), data.getRefreshToken(),
                data.getAccessTokenExpired());

        Log.w(WGSDK.TAG, "Get new accessToken success!");
    }
}
