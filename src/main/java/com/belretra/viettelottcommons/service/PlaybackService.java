package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.response.ChromeCastRes;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Stream preparation: the server checks the entitlement and answers where to play from.
 */
public interface PlaybackService {

    /**
     * contentType 0: a program VOD (programId, productId); 1: a catch-up (catchupId, serviceId).
     * network: "WIFI", "MOBILE" or "DISCONNECT".
     */
    @GET("api1/play/vod")
    Call<PrepareVodRes> prepareVod(@Query("access_token") String accessToken,
                                   @Query("network") String network,
                                   @Query("api") boolean isApi,
                                   @Query("content_type") int contentType,
                                   @Query("id") String contentId,
                                   @Query("auth") String auth,
                                   @Query("cast") boolean forCast,
                                   @Query("caller") String deviceId);

    /** The same preparation answered for a cast receiver. */
    @GET("api1/play/cast")
    Call<ChromeCastRes> prepareCast(@Query("access_token") String accessToken,
                                    @Query("network") String network,
                                    @Query("content_type") int contentType,
                                    @Query("id") String contentId,
                                    @Query("auth") String auth,
                                    @Query("caller") String deviceId);

    /** timeshift: seconds behind live. */
    @GET("api1/play/live")
    Call<PrepareChannelRes> prepareLive(@Query("access_token") String accessToken,
                                        @Query("network") String network,
                                        @Query("channel_id") String channelId,
                                        @Query("service_id") String serviceId,
                                        @Query("timeshift") long timeshiftSeconds,
                                        @Query("encryption") boolean encryption,
                                        @Query("caller") String deviceId);
}
