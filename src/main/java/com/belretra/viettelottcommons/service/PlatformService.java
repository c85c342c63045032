/*
 * Declares the Retrofit calls for platform settings and mails. Each call needs the access token,
 * and Gson reads each answer into a response class.
 */
package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.resource.response.PlatformRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The platform's key/value settings and the announcements (mails).
 */
public interface PlatformService {

    /**
     * Reads the whole settings set in one call; no key is chosen here.
     */
    @GET("api1/platform")
    Call<PlatformRes> getPlatform(@Query("access_token") String accessToken);

    /** types: comma-separated mail types. */
    @GET("api1/mails")
    Call<MailListRes> getMails(@Query("access_token") String accessToken,
                               @Query("types") String types,
                               @Query("offset") int offset,
                               @Query("limit") int limit);

    /**
     * Answers the pairing guide in the same mail-list shape as getMails, without paging.
     */
    @GET("api1/mails/pairing_guide")
    Call<MailListRes> getPairingGuide(@Query("access_token") String accessToken);
}
