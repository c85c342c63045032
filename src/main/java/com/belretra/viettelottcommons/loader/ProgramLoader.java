package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.service.ContentService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Programs: category VOD lists, program details, series episodes, trailers and photos. Keeps an
 * in-memory cache of category results (ProgramList or CategoryListRes) for the screens.
 */
public class ProgramLoader {

    /** The order of a category's VODs: most watched, newest, by title. */
    public enum SortOption {
        Pop, Recent, ABC
    }

    /** VODs per page of a category list. */
    static final int PAGE_SIZE = 20;
    /** VODs in the preview row of a category. */
    static final int PREVIEW_SIZE = 10;
    /** Episodes per page. */
    static final int EPISODE_PAGE_SIZE = 30;

    private static final ProgramLoader instance = new ProgramLoader();

    private final HashMap<String, Object> cache = new HashMap<>();

    private ProgramLoader() {
    }

    public static ProgramLoader getInstance() {
        return instance;
    }

    // ---- cache ----

    public Object get(String categoryId) {
        synchronized (cache) {
            return cache.get(categoryId);
        }
    }

    public void put(String categoryId, Object result) {
        synchronized (cache) {
            cache.put(categoryId, result);
        }
    }

    public void clearData() {
        synchronized (cache) {
            cache.clear();
        }
    }

    // ---- requests ----

    /** → ProgramList: the first VODs of the category; its categoryId is the requested id. */
    public void getCategoryVodPreview(String categoryId, int offset, SortOption sort, WindmillCallback callback) {
        loadCategoryVods(categoryId, offset, PREVIEW_SIZE, sort, callback);
    }

    /** → ProgramList: a page of the category's VODs in the sort order, with the total. */
    public void getCategoryVod(String categoryId, int offset, SortOption sort, WindmillCallback callback) {
        loadCategoryVods(categoryId, offset, PAGE_SIZE, sort, callback);
    }

    /** → ProgramList: limit VODs of the category from offset. */
    public void getCategoryVod(String categoryId, int offset, int limit, WindmillCallback callback) {
        loadCategoryVods(categoryId, offset, limit, null, callback);
    }

    private void loadCategoryVods(final String categoryId, int offset, int limit, SortOption sort,
                                  final WindmillCallback callback) {
        String order = sort == null ? null : sort.name().toLowerCase();
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                        .getCategoryVods(categoryId, LoaderRequest.token(), offset, limit, order),
                callback, new LoaderRequest.Handler<ProgramList>() {
                    @Override
                    public void onResponse(ProgramList body) {
                        if (body != null) {
                            body.setCategoryId(categoryId);
                        }
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
    }

    /** → ProgramList: the details of the given programs. */
    public void getPrograms(ArrayList<String> programIds, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getPrograms(LoaderRequest.token(), LoaderRequest.join(programIds)), callback);
    }

    /** → Vod. */
    public void getProgram(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getProgram(programId, LoaderRequest.token()), callback);
    }

    /** → ProgramList: a page of the episodes of the VOD's series. */
    public void getSeries(Vod vod, int offset, WindmillCallback callback) {
        String seriesId = seriesId(vod);
        if (seriesId == null) {
            notSeries(callback);
            return;
        }
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getEpisodes(seriesId, LoaderRequest.token(), offset, EPISODE_PAGE_SIZE), callback);
    }

    /** → Series: the episode of the VOD's series that the user watched last. */
    public void getSeriesLastWatchedEpisode(Vod vod, WindmillCallback callback) {
        String seriesId = seriesId(vod);
        if (seriesId == null) {
            notSeries(callback);
            return;
        }
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getLastWatchedEpisode(seriesId, LoaderRequest.token()), callback);
    }

    /** → TrailerRes. */
    public void getTrailer(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getTrailers(programId, LoaderRequest.token()), callback);
    }

    /** → PhotoRes. */
    public void getPhoto(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getPhotos(programId, LoaderRequest.token()), callback);
    }

    /** → ProgramProductRes: the VODs of a product. */
    public void getProductPrograms(String productId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getProductPrograms(productId, LoaderRequest.token()), callback);
    }

    private static String seriesId(Vod vod) {
        if (vod == null || vod.getProgram() == null || vod.getProgram().getSeries() == null) {
            return null;
        }
        return vod.getProgram().getSeries().getId();
    }

    private static void notSeries(WindmillCallback callback) {
        if (callback != null) {
            callback.onError(new ApiError(400, null, "not a series"));
        }
    }
}
