/*
 * Declares the Retrofit calls for reading purchases and packages and for changing them. The read
 * calls send only query parameters. The two calls that change state send their values as a
 * form-encoded body, which is why they carry @FormUrlEncoded: Retrofit requires it for @Field
 * parameters. Both answer Void, so success is judged from the response status alone.
 */
package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.response.AdditionalRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The user's purchases and the packages on sale.
 */
public interface PurchaseService {

    /** single: single-VOD purchases (true) or monthly packages (false). */
    @GET("api1/purchases")
    Call<PurchaseListRes> getPurchases(@Query("access_token") String accessToken,
                                       @Query("offset") int offset,
                                       @Query("limit") int limit,
                                       @Query("single") boolean single);

    /**
     * Lists the basic packages, read into WalletRes.
     */
    @GET("api1/packages/basic")
    Call<WalletRes> getBasicPackages(@Query("access_token") String accessToken);

    /**
     * Lists the add-on packages, with no paging.
     */
    @GET("api1/packages/additional")
    Call<AdditionalRes> getAdditionalPackages(@Query("access_token") String accessToken);

    /** changeStatus: "F" stops the automatic renewal, anything else resumes it. */
    @FormUrlEncoded
    @PUT("api1/purchases/{purchaseId}/renewal")
    Call<Void> changeRenewal(@Path("purchaseId") String purchaseId,
                             @Query("access_token") String accessToken,
                             @Field("change_status") String changeStatus);

    /**
     * Buys productId as an upsell. period is an int, so it is always sent, while a null code, unit
     * or extra is left out of the form by Retrofit.
     */
    @FormUrlEncoded
    @POST("api1/purchases/upsell")
    Call<Void> upsell(@Query("access_token") String accessToken,
                      @Field("product_id") String productId,
                      @Field("period") int period,
                      @Field("unit") String unit,
                      @Field("code") String code,
                      @Field("extra") String extra);
}
