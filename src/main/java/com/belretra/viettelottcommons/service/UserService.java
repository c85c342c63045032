package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelottcommons.resource.response.UserDataListRes;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The user's own lists read by the user-data loader: favourite channels and VODs, resume points
 * (ms), watch history, and the paired set-top box's address.
 */
public interface UserService {

    @GET("api1/user/channels")
    Call<UserDataListRes> getMyChannels(@Query("access_token") String accessToken,
                                        @Query("offset") int offset,
                                        @Query("limit") int limit);

    /** category: "OTHERS", "KIDS", "MUSIC", "CLIP" or null; sort: "newest", "oldest" or null. */
    @GET("api1/user/contents")
    Call<ProgramList> getMyContents(@Query("access_token") String accessToken,
                                    @Query("offset") int offset,
                                    @Query("limit") int limit,
                                    @Query("category") String category,
                                    @Query("sort") String sort);

    @GET("api1/user/resumes")
    Call<ProgramList> getResumes(@Query("access_token") String accessToken,
                                 @Query("offset") int offset,
                                 @Query("limit") int limit);

    @PUT("api1/user/resumes/{programId}")
    Call<Void> putResume(@Path("programId") String programId,
                         @Query("access_token") String accessToken,
                         @Query("offset") int offsetMs);

    @DELETE("api1/user/resumes/{programId}")
    Call<Void> deleteResume(@Path("programId") String programId,
                            @Query("access_token") String accessToken);

    /** pair: the entry was watched on the paired set-top box's account. */
    @DELETE("api1/user/recently_watched/{watchedId}")
    Call<Void> deleteRecentlyWatched(@Path("watchedId") String watchedId,
                                     @Query("access_token") String accessToken,
                                     @Query("pair") boolean pair);

    @GET("api1/user/stb")
    Call<STBInfo> getStbInfo(@Query("access_token") String accessToken,
                             @Query("udid") String stbUdid);
}
