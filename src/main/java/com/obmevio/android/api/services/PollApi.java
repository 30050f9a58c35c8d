package com.obmevio.android.api.services;

import a.b.k;
import a.b.s;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.PollResponse;

public interface PollApi {
    @a.b.f(a = "upload/poll/{gameCode}.json")
    @k(a = "skip: 1")
    ApiCall<PollResponse> pollUpload(@s(a = "gameCode") String gameCode);
}
