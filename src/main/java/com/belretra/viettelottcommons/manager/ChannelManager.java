/*
 * Keeps the channel list that the channel screens and schedule lookups share, loads it on first
 * need and rebuilds the genre groups each time it is replaced. A load asks the product service for
 * up to LIMIT channels. Unless the configuration takes services from SDP, it then asks a separate
 * service for the channel ids to show and keeps only those, in that order. Callers that ask while
 * a load is in flight wait in pendingLoads and are all answered when it ends. The favourite set
 * has its own lock, and clearData drops the list so the next request loads it again.
 */
package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.loader.LoaderRequest;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.PlatformFileds;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.service.ServiceGenerator;
import com.belretra.viettelottcommons.serviceMethod.GetChannelIdsMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.program.ProductMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.schedule.ScheduleMethod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The channel list and its map by channel id, the genre groups of the channel grid, the channel
 * being watched, the user's favourite channels (one set, shared with MyContentManager) and the
 * "now on air" cache.
 */
public class ChannelManager {

    /** Answers of the channel-list loads; onFail is a transport failure. */
    public interface OnChannelCallback {
        /**
         * getChannels calls this with true only when a load is needed, and with false just before
         * it reports that load's outcome.
         */
        void needLoading(boolean show);

        void onSuccess(ArrayList<ChannelProduct> channels);

        /**
         * getChannels passes 0 here, because a transport failure carries no status code.
         */
        void onFail(int code);

        void onError(ApiError error);
    }

    private static final String REGION_OTT = "OTT";
    private static final String FORMAT_SHORT = "short";
    /**
     * The most channels asked for in one request.
     */
    private static final int LIMIT = 2000;

    private static ChannelManager instance = new ChannelManager();

    /**
     * Null until the first load and after clearData. An empty list also counts as no data, so the
     * next request loads again.
     */
    private ArrayList<ChannelProduct> channelList;
    /**
     * Keyed by the channel's own id, not the channel product's id. After a filtered load it holds
     * only the kept channels.
     */
    private HashMap<String, ChannelProduct> channelMap = new HashMap<>();
    /**
     * genres, genreTitles and genreChannels run in parallel: index i is one group's id, title and
     * channels. They are always cleared and filled together.
     */
    private final ArrayList<String> genres = new ArrayList<>();
    private final ArrayList<String> genreTitles = new ArrayList<>();
    private final ArrayList<ArrayList<ChannelProduct>> genreChannels = new ArrayList<>();
    /**
     * Keeps insertion order and holds no duplicates. It is guarded by its own monitor rather than
     * this, so favourite checks do not wait on channel-list work.
     */
    private final LinkedHashSet<String> myChannelIds = new LinkedHashSet<>();
    /**
     * Filled by callers through setHashMap; this class only drops it, in clearData.
     */
    private HashMap<ChannelProduct, Schedule> onAirMap;
    private String currentChannelId;

    /** Callers waiting for the channel-list request in flight; null when none is in flight. */
    private ArrayList<WindmillCallback> pendingLoads;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    // ---- channel list ----

    /**
     * Fills the list and the map (keyed by channel id). When channelIds is given only those
     * channels are kept, in the order of channelIds; an id there may be the channel's or its
     * channel product's.
     */
    public synchronized void initChannelMap(ArrayList<ChannelProduct> list, List<String> channelIds) {
        // The map is keyed by channel id and byProductId by product id, so an entry of channelIds
        // can name either.
        HashMap<String, ChannelProduct> map = new HashMap<>();
        HashMap<String, ChannelProduct> byProductId = new HashMap<>();
        ArrayList<ChannelProduct> ordered = new ArrayList<>();
        if (list != null) {
            for (ChannelProduct channel : list) {
                // Entries without a channel are dropped, because the channel id is needed as the
                // key.
                if (channel != null && channel.getChannel() != null) {
                    map.put(channel.getChannel().getId(), channel);
                    byProductId.put(channel.getId(), channel);
                    ordered.add(channel);
                }
            }
        }
        if (channelIds != null) {
            ordered = new ArrayList<>();
            HashMap<String, ChannelProduct> kept = new HashMap<>();
            for (String id : channelIds) {
                // When both could match, the channel id wins over the product id.
                ChannelProduct channel = map.containsKey(id) ? map.get(id) : byProductId.get(id);
                // A channel named twice, once by channel id and once by product id, is kept once
                // at its first position: ids "c1", "p1" where p1 is c1's product give one entry.
                if (channel != null && !kept.containsKey(channel.getChannel().getId())) {
                    ordered.add(channel);
                    kept.put(channel.getChannel().getId(), channel);
                }
            }
            // Channels that channelIds does not list leave the map too, so getChannel returns null
            // for them.
            map = kept;
        }
        channelList = ordered;
        channelMap = map;
        // The groups are rebuilt while the lock is still held, so they always match the list just
        // set.
        buildGenres();
    }

    /**
     * False for an empty list as well as for a missing one.
     */
    public boolean checkData() {
        return channelList != null && !channelList.isEmpty();
    }

    public boolean isHasData() {
        return checkData();
    }

    public boolean isChannelListInitted() {
        return checkData();
    }

    /** Loads the channel list when it is missing; the callback gets the list. */
    public void getChannel(WindmillCallback callback) {
        loadChannels(callback);
    }

    public void intChannelList(WindmillCallback callback) {
        loadChannels(callback);
    }

    public void getChannels(final OnChannelCallback callback) {
        // With data present the answer comes at once, and needLoading is never called.
        if (checkData()) {
            callback.onSuccess(channelList);
            return;
        }
        callback.needLoading(true);
        loadChannels(new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.needLoading(false);
                callback.onFail(0);
            }

            @Override
            public void onSuccess(Object data) {
                callback.needLoading(false);
                // An empty list is passed instead of null, since the load may have left no list.
                callback.onSuccess(channelList == null ? new ArrayList<ChannelProduct>() : channelList);
            }

            @Override
            public void onError(ApiError error) {
                callback.needLoading(false);
                callback.onError(error);
            }
        });
    }

    /** The channels that keep a catch-up archive. */
    public void getCatchUpChannels(final OnChannelCallback callback) {
        getChannels(new OnChannelCallback() {
            @Override
            public void needLoading(boolean show) {
                callback.needLoading(show);
            }

            @Override
            public void onSuccess(ArrayList<ChannelProduct> channels) {
                ArrayList<ChannelProduct> catchUp = new ArrayList<>();
                for (ChannelProduct channel : channels) {
                    // Channels with a catch-up duration of zero or less are left out.
                    if (channel.getCatchUpDuration() > 0) {
                        catchUp.add(channel);
                    }
                }
                callback.onSuccess(catchUp);
            }

            @Override
            public void onFail(int code) {
                callback.onFail(code);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    private void loadChannels(WindmillCallback callback) {
        // The data check and the waiter registration happen under one lock, so two callers cannot
        // both start a request.
        synchronized (this) {
            if (checkData()) {
                if (callback != null) {
                    callback.onSuccess(channelList);
                }
                return;
            }
            if (pendingLoads != null) {
                // A load is already in flight, and this caller is answered when it finishes. Null
                // callbacks are stored here and skipped on delivery.
                pendingLoads.add(callback);
                return;
            }
            pendingLoads = new ArrayList<>();
            pendingLoads.add(callback);
        }
        // The region is "OTT" unless the build is the Alacater version and the user is at LEVEL3,
        // in which case the current user's so_id is used.
        String soId = REGION_OTT;
        if (WindmillConfiguration.isAlacaterVersion && AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
            soId = HandheldAuthorization.getInstance().getCurrentUser().getSo_id();
        }
        Call<ChannelRes> call = LoaderRequest.service(ProductMethod.class).getChannels(AuthManager.getAccessToken(), 0,
                soId, LIMIT, UserGradeDataProcessManager.getInstacne().getIncludeProduct(), FORMAT_SHORT);
        // Both requests report through pendingAnswer, so any failure or API error reaches every
        // waiting caller.
        LoaderRequest.enqueue(call, pendingAnswer(), new LoaderRequest.Handler<ChannelRes>() {
            @Override
            public void onResponse(final ChannelRes body) {
                final ArrayList<ChannelProduct> list = body == null ? null : body.getData();
                // When services come from SDP, the channel list is used unfiltered and no id
                // request is made.
                if (WindmillConfiguration.isGetServiceFromSDP) {
                    initChannelMap(list, null);
                    finishLoad(null, null, true);
                    return;
                }
                Call<List<String>> idsCall = ServiceGenerator.getChannelIdsInstance()
                        .createGetChannelIds(GetChannelIdsMethod.class).getChannelIds();
                LoaderRequest.enqueue(idsCall, pendingAnswer(), new LoaderRequest.Handler<List<String>>() {
                    @Override
                    public void onResponse(List<String> ids) {
                        // The id list sets which channels stay and in what order. A null id list
                        // keeps them all, in server order.
                        initChannelMap(list, ids);
                        // finishLoad runs only after initChannelMap, so the waiters receive the
                        // new list.
                        finishLoad(null, null, true);
                    }
                });
            }
        });
    }

    /** Hands a failed load to every waiting caller. */
    private WindmillCallback pendingAnswer() {
        return new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                finishLoad(call, throwable, false);
            }

            @Override
            public void onSuccess(Object data) {
                finishLoad(null, null, true);
            }

            @Override
            public void onError(ApiError error) {
                // An error also empties the pending list, so a later call starts a fresh load
                // instead of joining this one.
                ArrayList<WindmillCallback> waiting = takePending();
                for (WindmillCallback callback : waiting) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }
        };
    }

    /**
     * Waiters are answered outside the lock, and takePending has already emptied the queue. A
     * callback that calls loadChannels again therefore starts a new load or finds the data.
     */
    private void finishLoad(Call call, Throwable throwable, boolean success) {
        ArrayList<WindmillCallback> waiting = takePending();
        for (WindmillCallback callback : waiting) {
            if (callback == null) {
                continue;
            }
            if (success) {
                // The list can be empty here if the response carried no channels.
                callback.onSuccess(channelList);
            } else {
                callback.onFailure(call, throwable);
            }
        }
    }

    private synchronized ArrayList<WindmillCallback> takePending() {
        // Returns an empty list when nothing waits, so callers can loop without a null check.
        ArrayList<WindmillCallback> waiting = pendingLoads == null ? new ArrayList<WindmillCallback>() : pendingLoads;
        pendingLoads = null;
        return waiting;
    }

    public ArrayList<ChannelProduct> getChannelList() {
        return channelList;
    }

    /** The channel with this channel id, or null. */
    public ChannelProduct getChannel(String channelId) {
        if (channelId == null) {
            return null;
        }
        // Only channel ids are keys, so a channel product id returns null.
        return channelMap.get(channelId);
    }

    /** Drops the channels, the groups, the favourites and the on-air cache (logout, server switch, reload). */
    public synchronized void clearData() {
        channelList = null;
        channelMap = new HashMap<>();
        genres.clear();
        genreTitles.clear();
        genreChannels.clear();
        // The nested lock on myChannelIds matches the monitor that every favourite method uses.
        synchronized (myChannelIds) {
            myChannelIds.clear();
        }
        onAirMap = null;
    }

    public String getCurrentChannelId() {
        return currentChannelId;
    }

    public void setCurrentChannelId(String channelId) {
        this.currentChannelId = channelId;
    }

    // ---- favourite channels ----

    /** Whether the channel is one of the user's favourites. */
    public boolean contains(String channelId) {
        synchronized (myChannelIds) {
            // A null id is never a favourite.
            return channelId != null && myChannelIds.contains(channelId);
        }
    }

    /** Replaces the favourites with the ids the server listed. */
    public void setMyChannels(Collection<String> channelIds) {
        synchronized (myChannelIds) {
            myChannelIds.clear();
            if (channelIds != null) {
                // A null collection leaves the set empty.
                myChannelIds.addAll(channelIds);
            }
        }
    }

    /**
     * Adding an id that is already present keeps it at its original position.
     */
    void addMyChannelId(String channelId) {
        synchronized (myChannelIds) {
            myChannelIds.add(channelId);
        }
    }

    void removeMyChannelIds(Collection<String> channelIds) {
        synchronized (myChannelIds) {
            // Ids that are not in the set are ignored.
            myChannelIds.removeAll(channelIds);
        }
    }

    /** The schedules that are on favourite channels, in their order. */
    public ArrayList<Schedule> getMyScheduleList(ArrayList<Schedule> schedules) {
        ArrayList<Schedule> mine = new ArrayList<>();
        if (schedules == null) {
            return mine;
        }
        for (Schedule schedule : schedules) {
            // Null schedules and schedules without a channel are skipped, and the input order is
            // kept.
            if (schedule != null && schedule.getChannel() != null && contains(schedule.getChannel().getId())) {
                mine.add(schedule);
            }
        }
        return mine;
    }

    // ---- on air ----

    /**
     * The programme now on air on every channel. Callers match the schedules with the channel
     * list, so a list dropped by clearData (logout, server switch) is loaded again first.
     */
    public void getCurrentScheduleList(final WindmillCallback callback) {
        // Without data the channel list is loaded first. A load failure or API error goes to the
        // callback, and no schedule request is made.
        if (!checkData()) {
            loadChannels(new WindmillCallback() {
                @Override
                public void onFailure(Call call, Throwable throwable) {
                    callback.onFailure(call, throwable);
                }

                @Override
                public void onSuccess(Object data) {
                    // The loaded list is not passed on; the callback receives the schedule answer
                    // instead.
                    requestCurrentSchedules(callback);
                }

                @Override
                public void onError(ApiError error) {
                    callback.onError(error);
                }
            });
            return;
        }
        requestCurrentSchedules(callback);
    }

    private void requestCurrentSchedules(WindmillCallback callback) {
        Call<ScheduleListRes> call = LoaderRequest.service(ScheduleMethod.class)
                .getCurrentSchedules(AuthManager.getAccessToken(), TimeManager.getInstance().getServerCurrentTimeMillis());
        LoaderRequest.enqueue(call, callback);
    }

    public HashMap<ChannelProduct, Schedule> getHashMap() {
        return onAirMap;
    }

    public void setHashMap(HashMap<ChannelProduct, Schedule> map) {
        this.onAirMap = map;
    }

    // ---- genre groups ----

    /**
     * Groups the channels by genre. The groups and their titles come from the platform value of
     * the channel groups (a JSON object from genre id to title, in display order; the paired
     * value at LEVEL3); without it every genre the channels name is a group, ordered by the
     * number after ':' and titled with its id. A channel is in every group of its genres.
     */
    private void buildGenres() {
        genres.clear();
        genreTitles.clear();
        genreChannels.clear();
        // An empty map means there is no usable platform value, so the groups are derived from the
        // channels themselves.
        LinkedHashMap<String, String> groups = platformGroups();
        if (groups.isEmpty()) {
            ArrayList<String> ids = new ArrayList<>();
            for (ChannelProduct channel : channelList) {
                ArrayList<String> channelGenres = channel.getChannel().getGenres();
                if (channelGenres == null) {
                    continue;
                }
                for (String genre : channelGenres) {
                    // ids keeps first-seen order. The stable sort below keeps that order among
                    // genres with the same number.
                    if (genre != null && !ids.contains(genre)) {
                        ids.add(genre);
                    }
                }
            }
            Collections.sort(ids, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // "live:3" sorts as 3, and a genre without ':' is parsed whole ("5" gives 5).
                    // One that does not parse, such as "kids", sorts last.
                    return Integer.compare(genreNumber(a), genreNumber(b));
                }
            });
            for (String id : ids) {
                // The genre id itself serves as the title.
                groups.put(id, id);
            }
        }
        for (Map.Entry<String, String> group : groups.entrySet()) {
            ArrayList<ChannelProduct> members = new ArrayList<>();
            for (ChannelProduct channel : channelList) {
                ArrayList<String> channelGenres = channel.getChannel().getGenres();
                // A channel that lists several genres appears in each of their groups.
                if (channelGenres != null && channelGenres.contains(group.getKey())) {
                    members.add(channel);
                }
            }
            // Groups with no channel are left out, so the three lists stay aligned with no empty
            // entries.
            if (!members.isEmpty()) {
                genres.add(group.getKey());
                genreTitles.add(group.getValue());
                genreChannels.add(members);
            }
        }
    }

    private static int genreNumber(String genre) {
        // With no colon, indexOf gives -1 and the substring starts at 0, so the whole string is
        // parsed.
        int colon = genre.indexOf(':');
        try {
            return Integer.parseInt(genre.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            // Every unparsable genre gets MAX_VALUE, so these keep their first-seen order at the
            // end.
            return Integer.MAX_VALUE;
        }
    }

    private static LinkedHashMap<String, String> platformGroups() {
        LinkedHashMap<String, String> groups = new LinkedHashMap<>();
        // The pairing key is read at LEVEL3, and the other key at every other level.
        String key = AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3
                ? PlatformFileds.CHANNEL_GROUP_DATA_PAIRING : PlatformFileds.CHANNEL_GROUP_DATA_SA;
        String value = PlatformLoader.getInstance().getPlatFormValue(key);
        if (value == null || value.isEmpty()) {
            return groups;
        }
        try {
            JsonElement parsed = new JsonParser().parse(value);
            // A JSON value that is not an object yields no groups.
            if (parsed.isJsonObject()) {
                JsonObject object = parsed.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    // getAsString throws for a nested object or array, and malformed text throws
                    // at parse time. The catch then discards every group read so far.
                    groups.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (RuntimeException e) {
            // not a group map: the channels' own genres are used
            groups.clear();
        }
        return groups;
    }

    public int getGenresCount() {
        return genres.size();
    }

    /** The title of the group. */
    public String getGenresByIndex(int index) {
        // Indexes match getGenresCount; an index out of range throws IndexOutOfBoundsException.
        return genreTitles.get(index);
    }

    public ArrayList<ChannelProduct> getListChannelByGenresIndex(int index) {
        return genreChannels.get(index);
    }

    /**
     * Both indexes must be in range: group up to getGenresCount and child within that group's
     * list.
     */
    public Object getChannelChildInGroupByIndex(int group, int child) {
        return genreChannels.get(group).get(child);
    }
}
