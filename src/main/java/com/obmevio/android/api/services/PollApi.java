/*
 * Declares the poll request, a GET of upload/poll/{gameCode}.json on the resource base, sent
 * unsigned because of its skip header.
 */
package com.obmevio.android.api.services;

import retrofit2.http.Headers;
import retrofit2.http.Path;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.PollResponse;

public interface PollApi {
    @retrofit2.http.GET("upload/poll/{gameCode}.json")
    @Headers("skip: 1")
    ApiCall<PollResponse> getPolls(@Path("gameCode") String gameCode);
}
