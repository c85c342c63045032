/*
 * Declares the Retrofit calls of the recommendation endpoints. Every one takes the access token,
 * and all but trending answer a plain ProgramList.
 */
package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Recommendations: trending items of a scenario, related VODs, the recommend menu.
 */
public interface RecommendService {

    /**
     * Answers nested items, unwrapped through TrendingRes. A null category or scenarioId is left
     * out of the query by Retrofit.
     */
    @GET("api1/recommend/trending")
    Call<TrendingRes> getTrending(@Query("access_token") String accessToken,
                                  @Query("category") String category,
                                  @Query("scenario_id") String scenarioId);

    /**
     * Finds the VODs related to programId, which is placed in the path.
     */
    @GET("api1/recommend/related/{programId}")
    Call<ProgramList> getRelated(@Path("programId") String programId,
                                 @Query("access_token") String accessToken);

    /**
     * The menu needs nothing but the token.
     */
    @GET("api1/recommend/menu")
    Call<ProgramList> getMenu(@Query("access_token") String accessToken);
}
