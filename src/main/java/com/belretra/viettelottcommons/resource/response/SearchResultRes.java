package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchChannelCategory;
import com.belretra.viettelottcommons.resource.SearchScheduleCategory;
import com.belretra.viettelottcommons.resource.Vod;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A search result: the query (params), the total hits, and per branch ("movie", "tvshow",
 * "vgroup", "channel", "schedule", "catchup") a {"total", "data"} object under results. Each
 * branch is read on first use into the class its items need: Vods for the VOD branches, a
 * SearchChannelCategory for "channel", a SearchScheduleCategory for "schedule" and "catchup".
 */
public class SearchResultRes {
    public static final String CHANNEL = "channel";
    public static final String SCHEDULE = "schedule";
    public static final String CATCHUP = "catchup";

    private static final Gson GSON = new Gson();

    private Params params;
    private Hits hits;
    private JsonObject results;
    private transient HashMap<String, SearchCategoryBase> branches;

    public Params getParams() {
        return params;
    }

    public Hits getHits() {
        return hits;
    }

    /** The branch, or null when the result has none. */
    public SearchCategoryBase getSearchResult(String branch) {
        if (branches == null) {
            branches = new HashMap<>();
        }
        if (branches.containsKey(branch)) {
            return branches.get(branch);
        }
        SearchCategoryBase category = readBranch(branch);
        branches.put(branch, category);
        return category;
    }

    private SearchCategoryBase readBranch(String branch) {
        if (results == null || branch == null || !results.has(branch) || !results.get(branch).isJsonObject()) {
            return null;
        }
        JsonObject object = results.getAsJsonObject(branch);
        int total = object.has("total") ? object.get("total").getAsInt() : 0;
        JsonElement data = object.get("data");
        if (CHANNEL.equals(branch)) {
            return new SearchChannelCategory(total, GSON.<ArrayList<ChannelProduct>>fromJson(data,
                    new TypeToken<ArrayList<ChannelProduct>>() { }.getType()));
        }
        if (SCHEDULE.equals(branch) || CATCHUP.equals(branch)) {
            return new SearchScheduleCategory(total, GSON.<ArrayList<Schedule>>fromJson(data,
                    new TypeToken<ArrayList<Schedule>>() { }.getType()));
        }
        Type vods = new TypeToken<ArrayList<Vod>>() { }.getType();
        return new SearchCategoryBase(total, GSON.<ArrayList<Vod>>fromJson(data, vods));
    }

    /** The number of items of the branch; 0 when it is absent. */
    public int getSearchResultSize(String branch) {
        SearchCategoryBase category = getSearchResult(branch);
        return category == null ? 0 : category.getData().size();
    }

    /**
     * Brings a stored result up to date before it is shown again: catch-up keeps only the
     * programmes that have ended, schedule only those that have not.
     */
    public void filterAllContents() {
        long now = System.currentTimeMillis();
        SearchCategoryBase catchup = getSearchResult(CATCHUP);
        if (catchup instanceof SearchScheduleCategory) {
            ((SearchScheduleCategory) catchup).keepEnded(true, now);
        }
        SearchCategoryBase schedule = getSearchResult(SCHEDULE);
        if (schedule instanceof SearchScheduleCategory) {
            ((SearchScheduleCategory) schedule).keepEnded(false, now);
        }
    }

    public static class Params {
        private String q;
        private String input_route;

        public String getQ() {
            return q;
        }

        public String getInput_route() {
            return input_route;
        }
    }

    public static class Hits {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
