/*
 * Declares the Retrofit search calls. search answers a SearchResultRes whose branches are read
 * lazily by name. A branch missing from its results reads as null from getSearchResult and as 0
 * from getSearchResultSize. The other calls supply completion, keyword lists and history, and each
 * takes the access token.
 */
package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Keyword search over the titles, completion, keyword lists and the user's search history.
 */
public interface SearchService {

    /** target: comma-separated branches ("movie", "tvshow", "vgroup", "channel", "schedule", "catchup"); null = all. */
    @GET("api1/search")
    Call<SearchResultRes> search(@Query("access_token") String accessToken,
                                 @Query("q") String q,
                                 @Query("target") String target,
                                 @Query("input_route") String inputRoute,
                                 @Query("offset") int offset,
                                 @Query("limit") int limit);

    /**
     * Suggests completions for the typed prefix, sent as q just like the full search.
     */
    @GET("api1/search/complete")
    Call<SearchCompletionListRes> complete(@Query("access_token") String accessToken,
                                           @Query("q") String prefix);

    /**
     * Popular keywords share one response type with the recommended ones.
     */
    @GET("api1/search/keywords/popular")
    Call<SearchKeywordListRes> getPopularKeywords(@Query("access_token") String accessToken);

    /**
     * Recommended keywords, read into the same class as the popular ones.
     */
    @GET("api1/search/keywords/recommended")
    Call<SearchKeywordListRes> getRecommendedKeywords(@Query("access_token") String accessToken);

    /**
     * The user's past keywords, as stored on the server.
     */
    @GET("api1/search/history")
    Call<SearchKeywordHistoryListRes> getHistory(@Query("access_token") String accessToken);

    /**
     * Clears the whole history; no keyword is sent, only the token.
     */
    @DELETE("api1/search/history")
    Call<Void> deleteHistory(@Query("access_token") String accessToken);
}
