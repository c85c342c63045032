/*
 * Declares Retrofit calls for the user's favourite channels, playlist contents, recently watched
 * list and reservations, each with the access token as a query parameter. Adding a channel or
 * content takes one id. Every delete takes its ids as one comma-separated string, e.g. "a,b,c", so
 * several entries go in a single request.
 */
package com.belretra.viettelottcommons.serviceMethod.user;

import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.response.ProgramList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's own data kept by the backend: favourite channels, playlist VODs, recently watched
 * VODs and programme reminders. Lists of ids are comma-separated.
 */
public interface UserDataMethod {

    @POST("api1/user/channels")
    Call<Void> addMyChannel(@Query("access_token") String accessToken,
                            @Query("channel_id") String channelId);

    /**
     * The ids go in the query string, since this DELETE carries no body.
     */
    @DELETE("api1/user/channels")
    Call<Void> deleteMyChannels(@Query("access_token") String accessToken,
                                @Query("channel_ids") String channelIds);

    @POST("api1/user/contents")
    Call<Void> addMyContent(@Query("access_token") String accessToken,
                            @Query("program_id") String programId);

    @DELETE("api1/user/contents")
    Call<Void> deleteMyContents(@Query("access_token") String accessToken,
                                @Query("program_ids") String programIds);

    /**
     * Pages by offset and limit rather than by page number.
     */
    @GET("api1/user/recently_watched")
    Call<ProgramList> getRecentlyWatched(@Query("access_token") String accessToken,
                                         @Query("offset") int offset,
                                         @Query("limit") int limit);

    @GET("api1/user/reservations")
    Call<Reservation[]> getReservations(@Query("access_token") String accessToken);

    /**
     * Sends the whole array as the request body, written by whatever converter Retrofit is built
     * with, so several reminders are added in one call.
     */
    @POST("api1/user/reservations")
    Call<Void> addReservations(@Query("access_token") String accessToken,
                               @Body Reservation[] reservations);

    /**
     * Reminders are removed by their schedule ids, not by sending Reservation objects back.
     */
    @DELETE("api1/user/reservations")
    Call<Void> deleteReservations(@Query("access_token") String accessToken,
                                  @Query("schedule_ids") String scheduleIds);
}
