package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.service.SearchService;

import retrofit2.Call;

/**
 * Keyword search, completion, keyword lists and the search history. The pending search or
 * completion request can be cancelled; a cancelled request reports nothing.
 */
public class SearchLoader {

    /** Hits per branch and page. */
    static final int PAGE_SIZE = 20;

    private static final SearchLoader instance = new SearchLoader();

    private Call<?> pending;

    private SearchLoader() {
    }

    public static SearchLoader getInstance() {
        return instance;
    }

    /** Cancels the pending search request. */
    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    private synchronized <T> Call<T> track(Call<T> call) {
        pending = call;
        return call;
    }

    /** → SearchResultRes: a page of the hits of q in the comma-separated targets. */
    public void getSearchResult(String q, String target, String inputRoute, int offset, WindmillCallback callback) {
        LoaderRequest.enqueue(track(LoaderRequest.service(SearchService.class)
                .search(LoaderRequest.token(), q, target, inputRoute, offset, PAGE_SIZE)), callback);
    }

    /** → SearchResultRes: the hits of q over all targets. */
    public void getSearchResultForCheck(String q, String inputRoute, WindmillCallback callback) {
        LoaderRequest.enqueue(track(LoaderRequest.service(SearchService.class)
                .search(LoaderRequest.token(), q, null, inputRoute, 0, PAGE_SIZE)), callback);
    }

    /** Searches q over all targets: onSuccess gets q itself when there are hits, onError when none. */
    public void checkSearchResultForCheck(final String q, String inputRoute, final WindmillCallback callback) {
        LoaderRequest.enqueue(track(LoaderRequest.service(SearchService.class)
                        .search(LoaderRequest.token(), q, null, inputRoute, 0, PAGE_SIZE)),
                callback, new LoaderRequest.Handler<SearchResultRes>() {
                    @Override
                    public void onResponse(SearchResultRes body) {
                        if (callback == null) {
                            return;
                        }
                        if (body != null && body.getHits() != null && body.getHits().getTotal() > 0) {
                            callback.onSuccess(q);
                        } else {
                            callback.onError(new ApiError(404, null, "no search result"));
                        }
                    }
                });
    }

    /** → SearchCompletionListRes: the titles starting with the prefix. */
    public void getSearchCompletion(String prefix, WindmillCallback callback) {
        LoaderRequest.enqueue(track(LoaderRequest.service(SearchService.class)
                .complete(LoaderRequest.token(), prefix)), callback);
    }

    /** → SearchKeywordListRes: the most searched keywords. */
    public void getKeywordSearchPop(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(SearchService.class)
                .getPopularKeywords(LoaderRequest.token()), callback);
    }

    /** → SearchKeywordListRes: the recommended keywords. */
    public void getKeywordSearchRcmd(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(SearchService.class)
                .getRecommendedKeywords(LoaderRequest.token()), callback);
    }

    /** → SearchKeywordHistoryListRes: the user's past keywords, newest first. */
    public void getKeywordSearchHistory(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(SearchService.class)
                .getHistory(LoaderRequest.token()), callback);
    }

    public void deleteKeywordSearchHistory(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(SearchService.class)
                .deleteHistory(LoaderRequest.token()), callback);
    }
}
