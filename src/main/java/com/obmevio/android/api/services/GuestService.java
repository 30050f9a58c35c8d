/*
 * Retrofit form POST calls for guest accounts, which name the guest by guest_id instead of by an
 * access token. Each @Field becomes one form-encoded body parameter, and Retrofit leaves a
 * parameter out when its value is null. The register, role, freeze and bind calls return
 * ApiResponse, and the play-log and device check-in calls return BaseResponse.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GuestService {
    @FormUrlEncoded
    @POST("guest/register")
    ApiCall<ApiResponse> registerGuest(@Field("source") String source, @Field("auth_data") String authData);

    /**
     * Arguments go in the order guest id, server code, role id, game uid, role name.
     * member/set-role in MemberService puts role name before role id, so arguments cannot be
     * copied across unchanged.
     */
    @FormUrlEncoded
    @POST("guest/set-role")
    ApiCall<ApiResponse> setGuestRole(@Field("guest_id") String guest_id,
                                           @Field("server_code") String serverCode,
                                           @Field("role_id") String roleId,
                                           @Field("game_uid") String gameUid,
                                           @Field("role_name") String roleName);

    @FormUrlEncoded
    @POST("guest/delete-role")
    ApiCall<ApiResponse> deleteGuestRole(@Field("guest_id") String guest_id,
                                              @Field("server_code") String serverCode);

    @FormUrlEncoded
    @POST("guest/freeze")
    ApiCall<ApiResponse> freezeGuest(@Field("guest_id") String guest_id, @Field("password") String password);

    @FormUrlEncoded
    @POST("guest/bind-account")
    ApiCall<ApiResponse> bindGuestAccount(@Field("guest_id") String guest_id, @Field("username") String username, @Field("password") String password);

    /**
     * The only call here that also takes an access token; it goes in the URL query, while the
     * device, server and guest credentials go in the form body.
     */
    @FormUrlEncoded
    @POST("guest/write-play-game-log")
    ApiCall<BaseResponse> writeGuestPlayGameLog(@Query("access_token") String accessToken,
                                                @Field("device_platform") String devicePlatform,
                                                @Field("device") String device,
                                                @Field("server_code") String serverCode,
                                                @Field("guest_id") String guestId,
                                                @Field("password") String password);

    @FormUrlEncoded
    @POST("guest/check-in-device-id")
    ApiCall<BaseResponse> checkInGuestDeviceId(@Field("guest_id") String guest_id,
                                                    @Field("platform") String platform,
                                                    @Field("device_id") String deviceId);
}
