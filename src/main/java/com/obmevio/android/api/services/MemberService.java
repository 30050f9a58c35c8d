/*
 * Retrofit calls for members: registration, login and token refresh, server and role lookups, play
 * and device logs, phone binding, support tickets, polls, uploads, SMS and the points shop.
 * Signed-in calls put access_token in the URL query. Other values go in the form body on POST and
 * in the query on GET, and Retrofit leaves out any parameter whose value is null. Replies are
 * typed as ApiResponse, BaseResponse, or BaseResponse wrapping a specific data class.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.BuyBonusResponseData;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.response.PointsAndPurchasedInfoResponse;
import com.obmevio.android.api.response.SMSConfig;
import com.obmevio.android.api.response.SMSResponse;
import com.obmevio.android.api.response.UploadResponseData;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface MemberService {
    /**
     * Takes no access token; username, password, email and device details all go in the form body.
     */
    @FormUrlEncoded
    @POST("platform/register")
    ApiCall<ApiResponse> registerPlatform(@Field("username") String username,
                                               @Field("password") String password,
                                               @Field("email") String email,
                                               @Field("device") String device,
                                               @Field("device_platform") String device_platform);

    @FormUrlEncoded
    @POST("third-party/register")
    ApiCall<ApiResponse> registerThirdParty(@Field("source") String source,
                                                 @Field("unique_id") String uniqueId,
                                                 @Field("open_id") String openId,
                                                 @Field("device") String device,
                                                 @Field("email") String email);

    @FormUrlEncoded
    @POST("platform/login")
    ApiCall<ApiResponse> loginPlatform(@Field("username") String username,
                                            @Field("password") String password,
                                            @Field("device") String device,
                                            @Field("device_platform") String device_platform,
                                            @Field("location") String location);

    /**
     * Sends only the refresh token, and as a form field rather than the access_token query the
     * other calls use.
     */
    @FormUrlEncoded
    @POST("platform/refresh-token")
    ApiCall<ApiResponse> refreshPlatformToken(@Field("refresh_token") String refreshToken);

    @GET("game/get-servers")
    ApiCall<ApiResponse> getServers(@Query("access_token") String accessToken);

    /**
     * Arguments go in the order server code, role name, role id, game uid.
     * GuestService.setGuestRole puts role id before role name, so arguments cannot be copied
     * across unchanged.
     */
    @FormUrlEncoded
    @POST("member/set-role")
    ApiCall<ApiResponse> setMemberRole(@Query("access_token") String accessToken,
                                            @Field("server_code") String serverCode,
                                            @Field("role_name") String roleName,
                                            @Field("role_id") String roleId,
                                            @Field("game_uid") String gameUid);

    @FormUrlEncoded
    @POST("member/delete-role")
    ApiCall<ApiResponse> deleteMemberRole(@Query("access_token") String accessToken,
                                               @Field("server_code") String serverCode);

    @FormUrlEncoded
    @POST("member/write-play-game-log")
    ApiCall<BaseResponse> writeMemberPlayGameLog(@Query("access_token") String accessToken,
                                                 @Field("device_platform") String devicePlatform,
                                                 @Field("device") String device,
                                                 @Field("server_code") String serverCode);

    @FormUrlEncoded
    @POST("member/check-in-device-id")
    ApiCall<BaseResponse> checkInMemberDeviceId(@Query("access_token") String accessToken,
                                                @Field("platform") String platform,
                                                @Field("device_id") String deviceId);

    /**
     * cellphone is sent under the form key to, the same name SMSResponse uses for the phone
     * number.
     */
    @FormUrlEncoded
    @POST("member/bind-cellphone")
    ApiCall<BaseResponse> bindCellphone(@Query("access_token") String accessToken,
                                                @Field("to") String cellphone,
                                                @Field("type") String type,
                                                @Field("code") String code);

    /**
     * The member and guest versions take the same server_group and role_id query values; they
     * differ only in naming the caller by access_token or by guest_id.
     */
    @GET("member/get-server-code")
    ApiCall<ApiResponse> getMemberServerCode(@Query("access_token") String accessToken,
                                                  @Query("server_group") String serverGroup,
                                                  @Query("role_id") String roleId);

    @GET("guest/get-server-code")
    ApiCall<ApiResponse> getGuestServerCode(@Query("guest_id") String guestId,
                                                 @Query("server_group") String serverGroup,
                                                 @Query("role_id") String roleId);

    @GET("payment/get-list")
    ApiCall<PaymentResponse> getPaymentList(@Query("access_token") String accessToken,
                                                 @Query("server_code") String serverCode);

    @GET("service/get-reply-notify")
    ApiCall<ApiResponse> getReplyNotify(@Query("access_token") String accessToken);

    @GET("service/get-categories")
    ApiCall<ApiResponse> getServiceCategories(@Query("access_token") String accessToken);

    /**
     * category and type are ints, which Retrofit sends as decimal text, so 3 becomes "3"; paths is
     * a single string, passed as given.
     */
    @FormUrlEncoded
    @POST("service/create")
    ApiCall<ApiResponse> createService(@Query("access_token") String accessToken,
                                            @Field("server_code") String serverCode,
                                            @Field("category") int category,
                                            @Field("type") int type,
                                            @Field("title") String title,
                                            @Field("paths") String paths,
                                            @Field("content") String content);

    @GET("poll/get-polled-ids")
    ApiCall<ApiResponse> getPolledIds(@Query("access_token") String accessToken, @Query("guest_id") String guestId);

    /**
     * Carries the header cache: 1. access_token and guest_id both go in the query, and the poll
     * and item ids go in the form body as decimal text.
     */
    @FormUrlEncoded
    @Headers("cache: 1")
    @POST("poll/poll")
    ApiCall<ApiResponse> submitPoll(@Query("access_token") String accessToken,
                                    @Query("guest_id") String guestId,
                                    @Field("poll_id") int pollId,
                                    @Field("poll_item_id") int pollItemId);


    /**
     * Sends a multipart body with one part per list entry, each part carrying its own headers and
     * data. target, type and field go in the query, and the reply wraps UploadResponseData.
     */
    @Multipart
    @POST("member/upload")
    ApiCall<BaseResponse<UploadResponseData>> uploadMedia(@Query("access_token") String accessToken,
                                                          @Query("target") String target,
                                                          @Query("type") String type,
                                                          @Query("field") String field,
                                                          @Part List<MultipartBody.Part> files);

    /**
     * Sends region, cellphone and type in the form body; a successful reply wraps an SMSResponse.
     */
    @FormUrlEncoded
    @POST("sms/send")
    ApiCall<BaseResponse<SMSResponse>> sendSms(@Query("access_token") String accessToken,
                                  @Field("region") String region,
                                  @Field("cellphone") String cellphone,
                                  @Field("type") String type);

    /**
     * Takes no access token, only a type query value; the reply wraps SMSConfig.
     */
    @GET("sms/get-config")
    ApiCall<BaseResponse<SMSConfig>> getSmsConfig(@Query("type") String type);

    /**
     * Retrofit ignores annotation order, so this is a form POST like the others, with product_id
     * in the body and the reply wrapping BuyBonusResponseData.
     */
    @POST("shop/buy")
    @FormUrlEncoded
    ApiCall<BaseResponse<BuyBonusResponseData>> buyProduct(@Query("access_token") String accessToken,
                                                           @Field("product_id") String product_id);

    /**
     * A POST with no form fields and no body parameter, so the body is empty and only the
     * access_token query is sent.
     */
    @POST("shop/valid-points")
    ApiCall<BaseResponse<PointsAndPurchasedInfoResponse>> getValidPoints(@Query("access_token") String accessToken);
}
