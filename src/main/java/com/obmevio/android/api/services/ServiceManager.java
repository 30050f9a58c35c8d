package com.obmevio.android.api.services;

import a.m;

import android.content.Context;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ServiceManager {

    private MemberService memberApi;
    private GuestService guestApi;
    private TaskApi taskApi;
    private PaymentService payApi;
    private GameContentService sdkApi;
    private PollApi resourceApi;

    private static UrlEnvironment environment = new ReleaseEnvironment();

    /* singleton */
    private static ServiceManager instance;

    private m.a retrofitBuilder;
    private OkHttpClient httpClient;

    public static void init(Context context) {
         instance = new ServiceManager(context);
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    private ServiceManager(Context context) {
        httpClient = new OkHttpClient.Builder()
                .a(new SignatureInterceptor())
                .a(new LoggingInterceptor())
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .a(60, TimeUnit.SECONDS)
                .a();
        retrofitBuilder = new m.a()
                .a(new ApiCallAdapterFactory())
                .a(a.a.b.c.a())
                .a(a.a.a.a.a())
                .a(httpClient);

        createServices();
    }

    private void createServices() {

        memberApi = memberRetrofit().a(MemberService.class);
        guestApi = guestRetrofit().a(GuestService.class);
        taskApi = taskRetrofit().a(TaskApi.class);
        payApi = payRetrofit().a(PaymentService.class);
        sdkApi = sdkRetrofit().a(GameContentService.class);
        resourceApi = resourceRetrofit().a(PollApi.class);
    }

    public static void setDebugMode(boolean isDebug) {
        if (isDebug) {
            Log.d(WGSDK.TAG, "use debug mode");
            environment = new DebugEnvironment();
        } else {
            Log.d(WGSDK.TAG, "use release mode");
            environment = new ReleaseEnvironment();
        }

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

    m memberRetrofit() {
        return retrofitBuilder.a(environment.memberBaseUrl()+"gameCode/").a();
    }

    m guestRetrofit() {
        return retrofitBuilder.a(environment.guestBaseUrl()+"gameCode/").a();
    }

    m taskRetrofit() {
        return retrofitBuilder.a(environment.taskBaseUrl()+"gameCode/").a();
    }

    m payRetrofit() {
        return retrofitBuilder.a(environment.payBaseUrl()+"gameCode/").a();
    }

    m sdkRetrofit() {
        return retrofitBuilder.a(environment.sdkBaseUrl()).a();
    }

    m resourceRetrofit() {
        return retrofitBuilder.a(environment.resourceBaseUrl()).a();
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

    public String getPayLogUrl() {
        return environment.payLogUrl();
    }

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
