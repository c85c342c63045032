package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Sign-in, the account, and the pairing with a set-top box. caller is the device id.
 */
public interface AccountService {

    /** The answer of a sign-in: the issued token and the user. */
    class LoginRes {
        private String access_token;
        private HandheldAuthorization.LoginUserInfo user;

        public String getAccess_token() {
            return access_token;
        }

        public HandheldAuthorization.LoginUserInfo getUser() {
            return user;
        }
    }

    /** The answer of a pairing: the pairing token and the set-top box's name and udid. */
    class PairingRes {
        private String access_token;
        private String stbName;
        private String stbUdid;

        public String getAccess_token() {
            return access_token;
        }

        public String getStbName() {
            return stbName;
        }

        public String getStbUdid() {
            return stbUdid;
        }
    }

    @FormUrlEncoded
    @POST("api1/auth/login")
    Call<LoginRes> login(@Field("user_id") String userId,
                         @Field("password") String password,
                         @Field("caller") String deviceId);

    /** Signs the device in again as the user it was last signed in as. */
    @FormUrlEncoded
    @POST("api1/auth/auto_login")
    Call<LoginRes> autoLogin(@Field("caller") String deviceId);

    @POST("api1/auth/logout")
    Call<Void> logout(@Query("access_token") String accessToken);

    @GET("api1/account")
    Call<MyDeviceAccount> getMyAccount(@Query("access_token") String accessToken,
                                       @Query("caller") String deviceId);

    @FormUrlEncoded
    @POST("api1/account/pairing")
    Call<PairingRes> pair(@Query("access_token") String accessToken,
                          @Field("otp") String otp,
                          @Field("caller") String deviceId);

    @DELETE("api1/account/pairing")
    Call<Void> unpair(@Query("access_token") String accessToken);

    @FormUrlEncoded
    @PUT("api1/account/password")
    Call<Void> changePassword(@Query("access_token") String accessToken,
                              @Field("old_password") String oldPassword,
                              @Field("new_password") String newPassword);

    @FormUrlEncoded
    @PUT("api1/account/payment_option")
    Call<Void> changePaymentOption(@Query("access_token") String accessToken,
                                   @Field("method") String method);
}
