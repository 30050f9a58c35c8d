/*
 * Retrofit GET requests for per-game content files. Each path is built from the game code and ends
 * in .json or .txt, and each method declares its own reply type. The extra headers go out with the
 * request, so any OkHttp interceptor in the client can see them.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.BannerResponse;
import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.response.ProductResponse;
import com.obmevio.android.api.response.TasksResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface GameContentService {
    /**
     * Both path values are inserted URL-encoded, so getCdnVersion("g1", "2") requests
     * version/g1/2.json.
     */
    @GET("version/{gameCode}/{version}.json")
    @Headers({"skip: 1"})
    ApiCall<CdnResponse> getCdnVersion(@Path("gameCode") String gameCode, @Path("version") String version);

    @GET("popup/{gameCode}/news.txt")
    @Headers("skip: 1")
    ApiCall<String> getPopupNews(@Path("gameCode") String gameCode);

    @GET("game-ad-banners/{gameCode}.json")
    @Headers({"skip: 1",
              "test: 1"
    })
    ApiCall<BannerResponse> getGameBanners(@Path("gameCode") String gameCode);

    @GET("game-point-products/{gameCode}.json")
    @Headers({"skip: 1",
              "test: 1"
    })
    ApiCall<ProductResponse> getPointProducts(@Path("gameCode") String gameCode);

    @GET("game-tasks/{gameCode}.json")
    @Headers({"skip: 1",
              "test: 1"
    })
    ApiCall<TasksResponse> getGameTasks(@Path("gameCode") String gameCode);
}
