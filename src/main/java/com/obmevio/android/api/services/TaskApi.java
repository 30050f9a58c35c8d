package com.obmevio.android.api.services;

import a.b.o;
import a.b.t;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TasksResponseData;

public interface TaskApi {

    @o(a = "task/check-status")
    ApiCall<BaseResponse<TasksResponseData>> checkTaskStatus(@t(a = "access_token") String accessToken);

    @a.b.e
    @o(a = "task/add-value")
    ApiCall<ApiResponse> addTaskValue(
            @t(a = "access_token") String accessToken,
            @a.b.c(a = "server_code") String server_code,
            @a.b.c(a = "type") String type,
            @a.b.c(a = "value") String value
    );
}
