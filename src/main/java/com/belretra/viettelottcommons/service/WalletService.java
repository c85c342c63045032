/*
 * Declares the backend's wallet calls as a Retrofit interface. Each method returns a Call that
 * runs only when the caller executes or enqueues it, and each one sends the access token as a
 * query parameter. Balance, top-up methods and history are GETs. The three POSTs send their other
 * values as form fields. requestOtp sends only a phone number, while topupByPhone carries that
 * phone number together with an otp field.
 */
package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.ChargingMethod;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.Wallet;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The VWallet: balance, top-up methods and history, and top-ups by phone or scratch card.
 */
public interface WalletService {

    @GET("api1/wallet/balance")
    Call<Wallet> getBalance(@Query("access_token") String accessToken);

    @GET("api1/wallet/topup_methods")
    Call<ChargingMethod> getTopupMethods(@Query("access_token") String accessToken);

    /** from, to: epoch ms; pageNo counts from 1. */
    @GET("api1/wallet/topups")
    Call<TopupHistory> getTopupHistory(@Query("access_token") String accessToken,
                                       @Query("from") long from,
                                       @Query("to") long to,
                                       @Query("page_no") int pageNo,
                                       @Query("row_count") int rowCount);

    @FormUrlEncoded
    @POST("api1/wallet/otp")
    Call<Void> requestOtp(@Query("access_token") String accessToken,
                          @Field("phone") String phoneNumber);

    /**
     * Quantity, unit amount and total travel as three separate integers, and nothing here checks
     * that the total equals quantity times amount.
     */
    @FormUrlEncoded
    @POST("api1/wallet/topups/phone")
    Call<ChargedResult> topupByPhone(@Query("access_token") String accessToken,
                                     @Field("phone") String phoneNumber,
                                     @Field("channel_id") String channelId,
                                     @Field("quantity") int quantity,
                                     @Field("amount") int amount,
                                     @Field("total") int totalAmount,
                                     @Field("otp") String otp);

    /**
     * The serial and pin go in the form body, while the token stays in the query like every other
     * call.
     */
    @FormUrlEncoded
    @POST("api1/wallet/topups/scratch_card")
    Call<ChargedResult> topupByScratchCard(@Query("access_token") String accessToken,
                                           @Field("buyer_id") String buyerId,
                                           @Field("serial") String serial,
                                           @Field("pin") String pin);
}
