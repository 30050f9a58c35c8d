/*
 * Holds one OkHttpClient and a set of Retrofit service proxies, each bound to a base URL taken
 * from the active URL environment. init builds the single instance, and getInstance returns null
 * until then. One Retrofit.Builder is reused for every service, and only its base URL changes
 * between them. setDebugMode swaps the static environment and, when an instance exists, rebuilds
 * every proxy, so callers should take services from the getters each time. Every URL passes
 * through onServer, which can redirect all traffic to one host by a system property.
 */
package com.obmevio.android.api.services;

import retrofit2.Retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ServiceManager {

    /**
     * These are replaced together by createServices, and a proxy taken before a mode switch keeps
     * the base URL it was created with.
     */
    private MemberService memberApi;
    private GuestService guestApi;
    private TaskApi taskApi;
    private PaymentService payApi;
    private GameContentService sdkApi;
    private PollApi resourceApi;

    /**
     * The environment is static so that setDebugMode can run before init; release is the default.
     */
    private static UrlEnvironment environment = new ReleaseEnvironment();

    /* singleton */
    private static ServiceManager instance;

    private Retrofit.Builder retrofitBuilder;
    private OkHttpClient httpClient;

    /**
     * Each call replaces the instance with a new client and new proxies.
     */
    public static void init(Context context) {
         instance = new ServiceManager(context);
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    private ServiceManager(Context context) {
        // Application interceptors run in the order they are added, so the logger sees the request
        // after it has been signed and rewritten.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new SignatureInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // Scalars is registered before Gson because Retrofit uses the first factory that accepts a
        // type and Gson accepts any type, so String results such as the bulletin text are read
        // raw.
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                // Results on the main thread, as Retrofit does by itself only where it detects Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(httpClient);

        createServices();
    }

    /**
     * Each builder call below sets the shared base URL and builds at once, so no service inherits
     * another's base and the order of these lines does not matter.
     */
    private void createServices() {

        memberApi = memberRetrofit().create(MemberService.class);
        guestApi = guestRetrofit().create(GuestService.class);
        taskApi = taskRetrofit().create(TaskApi.class);
        payApi = payRetrofit().create(PaymentService.class);
        sdkApi = sdkRetrofit().create(GameContentService.class);
        resourceApi = resourceRetrofit().create(PollApi.class);
    }

    public static void setDebugMode(boolean isDebug) {
        if (isDebug) {
            Log.d(WGSDK.TAG, "use debug mode");
            environment = new DebugEnvironment();
        } else {
            Log.d(WGSDK.TAG, "use release mode");
            environment = new ReleaseEnvironment();
        }

        // Without an instance, the next init picks up the new environment.
        if (instance != null) {
            instance.createServices();
        }
    }

    public boolean isDebugMode() {
        return (environment instanceof DebugEnvironment);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    Retrofit memberRetrofit() {
        return retrofitBuilder.baseUrl(onServer(environment.memberBaseUrl()+"gameCode/")).build();
    }

    Retrofit guestRetrofit() {
        return retrofitBuilder.baseUrl(onServer(environment.guestBaseUrl()+"gameCode/")).build();
    }

    Retrofit taskRetrofit() {
        return retrofitBuilder.baseUrl(onServer(environment.taskBaseUrl()+"gameCode/")).build();
    }

    Retrofit payRetrofit() {
        return retrofitBuilder.baseUrl(onServer(environment.payBaseUrl()+"gameCode/")).build();
    }

    /**
     * The sdk and resource bases carry no placeholder segment.
     */
    Retrofit sdkRetrofit() {
        return retrofitBuilder.baseUrl(onServer(environment.sdkBaseUrl())).build();
    }

    Retrofit resourceRetrofit() {
        return retrofitBuilder.baseUrl(onServer(environment.resourceBaseUrl())).build();
    }

    /**
     * With the system property wgsdk.server set (e.g. "http://127.0.0.1:8080/"), a URL keeps its
     * path and takes that server's scheme, host and port; otherwise it stays as it is.
     */
    static String onServer(String url) {
        String server = System.getProperty("wgsdk.server");
        // The property is read on every call, so a change affects proxies built afterwards and
        // each getPayLogUrl call.
        if (server == null || server.isEmpty()) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException if either string is not a valid http or
        // https URL.
        HttpUrl to = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public MemberService getMemberApi() {
        return memberApi;
    }

    public GuestService getGuestApi() {
        return guestApi;
    }

    public TaskApi getTaskApi() { return taskApi; }

    public PaymentService getPayApi() { return payApi; }

    public GameContentService getSdkApi() { return sdkApi; }

    public PollApi getPollApi() {
        return resourceApi;
    }

    /**
     * This URL is not a Retrofit base, so it follows a mode switch at once.
     */
    public String getPayLogUrl() {
        return onServer(environment.payLogUrl());
    }

    /**
     * Every base URL ends with a slash, which Retrofit requires of a base URL that has a path.
     */
    interface UrlEnvironment {
        String memberBaseUrl();
        String guestBaseUrl();
        String taskBaseUrl();
        String payBaseUrl();
        String payLogUrl();
        String resourceBaseUrl();
        String sdkBaseUrl();
    }

    static class ReleaseEnvironment implements UrlEnvironment {
        @Override
        public String memberBaseUrl() {
            return "https://api-member.sdkservice.example/v2/";
        }

        @Override
        public String guestBaseUrl() {
            return "https://api-guest.sdkservice.example/v2/";
        }

        @Override
        public String taskBaseUrl() {
            return "https://api-task.sdkservice.example/v2/";
        }

        @Override
        public String payBaseUrl() {
            return "https://api-pay.sdkservice.example/v2/";
        }

        @Override
        public String payLogUrl() {
            return "https://pay.sdkservice.example/pay/log";
        }

        @Override
        public String resourceBaseUrl() {
            return "https://resource.sdkservice.example/";
        }

        @Override
        public String sdkBaseUrl() {
            return "https://sdk.sdkservice.example/";
        }
    }

    /**
     * Member, guest, task and pay share one test host and differ only by their services' relative
     * paths.
     */
    static class DebugEnvironment implements UrlEnvironment {
        @Override
        public String memberBaseUrl() {
            return "https://api.test.sdkservice.example/v2/";
        }

        @Override
        public String guestBaseUrl() {
            return "https://api.test.sdkservice.example/v2/";
        }

        @Override
        public String taskBaseUrl() {
            return "https://api.test.sdkservice.example/v2/";
        }

        @Override
        public String payBaseUrl() {
            return "https://api.test.sdkservice.example/v2/";
        }

        @Override
        public String payLogUrl() {
            return "https://pay-test.sdkservice.example/pay/log";
        }

        @Override
        public String resourceBaseUrl() {
            return "https://resource.test.sdkservice.example/";
        }

        @Override
        public String sdkBaseUrl() {
            return "https://sdk-test.sdkservice.example/";
        }
    }
}
