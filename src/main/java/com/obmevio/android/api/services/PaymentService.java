/*
 * Retrofit calls for in-app purchases. One fetches a payload from payment/one-store-payload, and
 * two post purchase data to payment/one-store and payment/google. Each puts access_token in the
 * query and the other values in the form body, and each returns ApiResponse.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Api service related payment
 */
public interface PaymentService {
    @FormUrlEncoded
    @POST("payment/one-store-payload")
    ApiCall<ApiResponse> getOneStorePayload(@Query("access_token") String accessToken,
                                                 @Field("server_code") String serverCode,
                                                 @Field("role_name") String roleName,
                                                 @Field("guest_id") String guestId,
                                                 @Field("inapp_product_id") String productId);

    /**
     * Both submission calls carry the header cache: 1 and a game_info string. The payload form
     * value has the same name as the payload field ResponseData reads.
     */
    @FormUrlEncoded
    @Headers("cache: 1")
    @POST("payment/one-store")
    ApiCall<ApiResponse> submitOneStorePayment(@Query("access_token") String accessToken,
                                                    @Field("payload") String payload,
                                                    @Field("purchase_id") String purchaseId,
                                                    @Field("guest_id") String guestId,
                                                    @Field("game_info") String gameInfo);

    /**
     * The sign argument is sent under the form key inapp_data_signature, next to the raw purchase
     * data in inapp_purchase_data.
     */
    @FormUrlEncoded
    @Headers("cache: 1")
    @POST("payment/google")
    ApiCall<ApiResponse> submitGooglePayment(@Query("access_token") String accessToken,
                                                  @Field("server_code") String serverCode,
                                                  @Field("role_name") String roleName,
                                                  @Field("guest_id") String guestId,
                                                  @Field("inapp_purchase_data") String inappPurchaseData,
                                                  @Field("inapp_data_signature") String sign,
                                                  @Field("game_info") String gameInfo);
}
