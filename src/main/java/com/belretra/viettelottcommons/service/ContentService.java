/*
 * Declares the Retrofit calls of the content catalogue, which ServiceGenerator turns into an
 * implementation bound to the backend address. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. Every call carries the access token as a query
 * parameter. The id of the thing addressed goes into the path, except for schedules and the
 * program batch, so like and unlike act on the same path with different HTTP methods. Gson reads
 * each answer into the class named in its Call.
 */
package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.PhotoRes;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrailerRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ProgramProductRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The content catalogue: channels and their schedules, categories, programs and series. Lists of
 * ids are comma-separated; times are epoch ms.
 */
public interface ContentService {

    /**
     * Reads one channel. Retrofit URL-encodes channelId into the path, so an id holding a slash
     * stays one path segment, and a null id makes Retrofit throw when the call is built.
     */
    @GET("api1/contents/channels/{channelId}")
    Call<ChannelProduct> getChannelProduct(@Path("channelId") String channelId,
                                           @Query("access_token") String accessToken);

    /** The schedules of a channel that overlap [from, to), ordered by start. */
    @GET("api1/contents/schedules")
    Call<ScheduleListRes> getSchedules(@Query("access_token") String accessToken,
                                       @Query("channel_id") String channelId,
                                       @Query("from") long from,
                                       @Query("to") long to,
                                       @Query("limit") int limit);

    /**
     * Reads a category's own description; its sub-categories and VODs come from the two calls
     * below.
     */
    @GET("api1/contents/categories/{categoryId}")
    Call<CategoryInfo> getCategoryInfo(@Path("categoryId") String categoryId,
                                       @Query("access_token") String accessToken);

    /**
     * Pages through the sub-categories of a category. offset and limit are ints, so they are
     * always in the query, even at zero.
     */
    @GET("api1/contents/categories/{categoryId}/categories")
    Call<CategoryListRes> getCategories(@Path("categoryId") String categoryId,
                                        @Query("access_token") String accessToken,
                                        @Query("offset") int offset,
                                        @Query("limit") int limit);

    /** sort: "pop", "recent" or "abc"; null keeps the catalogue order. */
    @GET("api1/contents/categories/{categoryId}/vods")
    Call<ProgramList> getCategoryVods(@Path("categoryId") String categoryId,
                                      @Query("access_token") String accessToken,
                                      @Query("offset") int offset,
                                      @Query("limit") int limit,
                                      @Query("sort") String sort);

    /**
     * Fetches several programs in one request. A null programIds leaves the ids parameter out,
     * since Retrofit skips null query values.
     */
    @GET("api1/contents/programs")
    Call<ProgramList> getPrograms(@Query("access_token") String accessToken,
                                  @Query("ids") String programIds);

    /**
     * Reads one program, answered as a Vod.
     */
    @GET("api1/contents/programs/{programId}")
    Call<Vod> getProgram(@Path("programId") String programId,
                         @Query("access_token") String accessToken);

    /**
     * The server picks the episode that follows programId and answers it as a single Vod.
     */
    @GET("api1/contents/programs/{programId}/next")
    Call<Vod> getNextEpisode(@Path("programId") String programId,
                             @Query("access_token") String accessToken);

    /**
     * The trailers of the program, read into their own response class.
     */
    @GET("api1/contents/programs/{programId}/trailers")
    Call<TrailerRes> getTrailers(@Path("programId") String programId,
                                 @Query("access_token") String accessToken);

    /**
     * The photos of the program, read into their own response class.
     */
    @GET("api1/contents/programs/{programId}/photos")
    Call<PhotoRes> getPhotos(@Path("programId") String programId,
                             @Query("access_token") String accessToken);

    /**
     * Marks the program as liked. The Call is typed Void, so any body is discarded and only the
     * response status tells success.
     */
    @POST("api1/contents/programs/{programId}/like")
    Call<Void> like(@Path("programId") String programId,
                    @Query("access_token") String accessToken);

    /**
     * Removes the like with DELETE on the same path as like, so both routes must change together.
     */
    @DELETE("api1/contents/programs/{programId}/like")
    Call<Void> unlike(@Path("programId") String programId,
                      @Query("access_token") String accessToken);

    /**
     * Pages the episodes of a series with the same offset and limit pair as the category lists.
     */
    @GET("api1/contents/series/{seriesId}/episodes")
    Call<ProgramList> getEpisodes(@Path("seriesId") String seriesId,
                                  @Query("access_token") String accessToken,
                                  @Query("offset") int offset,
                                  @Query("limit") int limit);

    /** The episode the user watched last; its episode field is the episode number. */
    @GET("api1/contents/series/{seriesId}/last_watched")
    Call<Series> getLastWatchedEpisode(@Path("seriesId") String seriesId,
                                       @Query("access_token") String accessToken);

    /**
     * Lists the programs that the product contains.
     */
    @GET("api1/contents/products/{productId}/programs")
    Call<ProgramProductRes> getProductPrograms(@Path("productId") String productId,
                                               @Query("access_token") String accessToken);
}
