/*
 * Declares two calls on the task base: a status check and a form-encoded value update.
 * SignatureInterceptor replaces their access_token query with the session token and re-sends the
 * form fields under wg_ names.
 */
package com.obmevio.android.api.services;

import retrofit2.http.POST;
import retrofit2.http.Query;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TasksResponseData;

public interface TaskApi {

    @POST("task/check-status")
    ApiCall<BaseResponse<TasksResponseData>> checkTaskStatus(@Query("access_token") String accessToken);

    @retrofit2.http.FormUrlEncoded
    @POST("task/add-value")
    ApiCall<ApiResponse> addTaskValue(
            @Query("access_token") String accessToken,
            @retrofit2.http.Field("server_code") String server_code,
            @retrofit2.http.Field("type") String type,
            @retrofit2.http.Field("value") String value
    );
}
