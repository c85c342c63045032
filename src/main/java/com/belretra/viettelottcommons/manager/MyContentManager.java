/*
 * Holds, in one process-wide instance, the signed-in user's content state and the home and
 * sub-menu banner state. Loads, adds and deletes go to the backend through LoaderRequest or
 * UserDataLoader, and the held state changes only in a success handler, after which the caller's
 * callback gets null rather than the data; screens then read the getters. Favourite channels live
 * in ChannelManager and reminders in ReservationManager, so the methods for them only forward. The
 * mid banner lists become row-position maps through initHashHomePromotion and
 * initHashSubPromotion, which read startPromotionBanner, so that start must be set before them.
 */
package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.loader.LoaderRequest;
import android.graphics.Bitmap;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.serviceMethod.user.UserDataMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import retrofit2.Call;

/**
 * The user's own content: playlist VODs ("my contents"), favourite channels (the set ChannelManager
 * keeps), resume and recently-watched lists, the play queue, and the home and sub-menu promotion
 * and banner state that InitializeLoader fills.
 */
public class MyContentManager {

    /**
     * Page size of the single recently-watched request; entries past this count are never fetched,
     * because no further page is requested.
     */
    private static final int RECENTLY_WATCHED_LIMIT = 100;
    /** At most this many mid banners are placed between the rows. */
    private static final int MAX_MID_BANNERS = 5;

    /**
     * Built when the class loads; with the constructor private, getInstance is the only way to
     * reach it.
     */
    private static MyContentManager instance = new MyContentManager();

    /**
     * Program ids of the playlist; every read and write locks on the set itself, so a reload that
     * clears and refills it is never seen half done.
     */
    private final HashSet<String> myContentIds = new HashSet<>();
    /**
     * Turns true only after the last page of getMyContents has been stored, and false again in
     * clearData.
     */
    private boolean loadedMyContent;

    /**
     * The resume, recently-watched and id lists are replaced as a whole, never edited in place;
     * the getters hand out the live list.
     */
    private ArrayList<Vod> listResumview = new ArrayList<>();
    private ArrayList<Vod> listRecentlyWatched = new ArrayList<>();
    private ArrayList<String> listProgramIds = new ArrayList<>();
    private ArrayList<Vod> listWatching;
    private Vod currentPlayVod;
    private ArrayList<Schedule> listFavouriteChannel;

    private boolean purchasedViettelTVPackage;
    private Bitmap iFrameBitmap;

    private ArrayList listCampainsTOP;
    private ArrayList listCampainsMID;
    private ArrayList listCampainsBOT;
    private ArrayList<Campaigns> listCampaigns = new ArrayList<>();
    private int totalCampaigns;
    private ArrayList<Vod> listPromotionVod = new ArrayList<>();
    private int totalPromotionVod;

    private ArrayList<Placement> castisHomeTOP;
    private ArrayList<Placement> castisHomeMID;
    private ArrayList<Placement> castisHomeBOT;
    private ArrayList<Placement> castisSubTOP;
    private ArrayList<Placement> castisSubMID;
    private ArrayList<Placement> castisSubBOT;

    /**
     * Row index after which the mid banners begin; fillBannerPositions counts their rows from it.
     */
    private int startPromotionBanner;
    /**
     * Row index to mid banner, emptied and refilled by the init methods; the getters return this
     * same map, so callers see each refill.
     */
    private final HashMap<Integer, Placement> hashHomePromotion = new HashMap<>();
    private final HashMap<Integer, Placement> hashSubPromotion = new HashMap<>();
    /**
     * Both impression maps are filled by callers through their getters and emptied only by
     * resetImpressionLogBanner.
     */
    private final HashMap<String, Boolean> hashImpression = new HashMap<>();
    private final HashMap<String, Boolean> hashMidAndBotImpression = new HashMap<>();
    private boolean sendLogHomeCastisEnable;
    private boolean sendLogSubCastisEnable;

    private MyContentManager() {
    }

    public static MyContentManager getInstance() {
        return instance;
    }

    private static UserDataMethod userData() {
        return LoaderRequest.service(UserDataMethod.class);
    }

    /**
     * Comma-joins the ids with no spaces, as the delete requests send them: ["a", "b", "c"] gives
     * "a,b,c".
     */
    private static String joinIds(ArrayList<String> ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id);
        }
        return joined.toString();
    }

    // ---- playlist VODs ----

    /**
     * Loads the playlist (all pages) of the category (null for all) and keeps its program ids;
     * the callback gets null.
     */
    public void getMyContents(final String category, final String sort, final WindmillCallback callback) {
        // A fresh set per call collects ids across pages, so the held set is swapped only once
        // every page has arrived; a failure part way leaves the previous ids in place.
        final HashSet<String> collected = new HashSet<>();
        loadMyContentPage(0, category, sort, collected, callback);
    }

    /**
     * Fetches one page; its success handler asks for the next offset, so the pages load one after
     * another, not in parallel.
     */
    private void loadMyContentPage(final int offset, final String category, final String sort,
                                   final HashSet<String> collected, final WindmillCallback callback) {
        UserDataLoader.getInstance().getMyContents(offset, category, sort, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }

            @Override
            public void onSuccess(Object data) {
                ProgramList page = (ProgramList) data;
                // Stays 0 when the page or its data is null, which ends the paging below.
                int count = 0;
                if (page != null && page.getData() != null) {
                    for (Vod vod : page.getData()) {
                        if (vod != null && vod.getProgram() != null) {
                            // Ids repeated across pages fold into one set entry; entries without a
                            // program are skipped.
                            collected.add(vod.getProgram().getId());
                        }
                    }
                    count = page.getData().size();
                }
                // Goes on while the page had entries and the offset reached is under the total.
                // With 45 in all and 20 per page: offsets 0, 20 and 40 load, and 40 + 5 = 45 is
                // not under 45, so it stops. The count > 0 test ends the loop if the server sends
                // an empty page while its total still says more.
                if (page != null && count > 0 && offset + count < page.getTotal()) {
                    loadMyContentPage(offset + count, category, sort, collected, callback);
                    return;
                }
                // Clear and refill under the same lock that isMyContent takes.
                synchronized (myContentIds) {
                    myContentIds.clear();
                    myContentIds.addAll(collected);
                }
                loadedMyContent = true;
                callback.onSuccess(null);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    public boolean isLoadedMyContent() {
        return loadedMyContent;
    }

    /**
     * A null program is never in the playlist.
     */
    public boolean isMyContent(Program program) {
        synchronized (myContentIds) {
            return program != null && myContentIds.contains(program.getId());
        }
    }

    public void addMyContent(final Program program, final WindmillCallback callback) {
        // The program must not be null, as its id is read before the request; the id joins the
        // local set only after the server accepts it.
        LoaderRequest.enqueue(userData().addMyContent(AuthManager.getAccessToken(), program.getId()), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void body) {
                        synchronized (myContentIds) {
                            myContentIds.add(program.getId());
                        }
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * Ids not held are simply skipped by removeAll.
     */
    public void deleteMycontents(final ArrayList<String> programIds, final WindmillCallback callback) {
        LoaderRequest.enqueue(userData().deleteMyContents(AuthManager.getAccessToken(), joinIds(programIds)), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void body) {
                        synchronized (myContentIds) {
                            myContentIds.removeAll(programIds);
                        }
                        callback.onSuccess(null);
                    }
                });
    }

    // ---- favourite channels (the set ChannelManager keeps) ----

    /** Adds the channel on the server, then to the favourites; an over-limit refusal is an onError. */
    public void addMyChannel(final Channel channel, final WindmillCallback callback) {
        // Like addMyContent, the channel id reaches ChannelManager only after the server accepts
        // it.
        LoaderRequest.enqueue(userData().addMyChannel(AuthManager.getAccessToken(), channel.getId()), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void body) {
                        ChannelManager.getInstance().addMyChannelId(channel.getId());
                        callback.onSuccess(null);
                    }
                });
    }

    public void deleteMyChannels(final ArrayList<String> channelIds, final WindmillCallback callback) {
        LoaderRequest.enqueue(userData().deleteMyChannels(AuthManager.getAccessToken(), joinIds(channelIds)), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void body) {
                        ChannelManager.getInstance().removeMyChannelIds(channelIds);
                        callback.onSuccess(null);
                    }
                });
    }

    public boolean isMyChannel(Channel channel) {
        // A null channel counts as not favourite.
        return channel != null && ChannelManager.getInstance().contains(channel.getId());
    }

    // ---- resume and recently watched ----

    /** Loads the resume list; the callback gets null. */
    public void getMyResuming(final WindmillCallback callback) {
        // Only offset 0 is requested, so the resume list holds just the first page.
        UserDataLoader.getInstance().getResumeList(0, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }

            @Override
            public void onSuccess(Object data) {
                ProgramList list = (ProgramList) data;
                // A null response or list becomes an empty list, so isHasResumingContent can call
                // isEmpty.
                listResumview = list == null || list.getData() == null ? new ArrayList<Vod>() : list.getData();
                callback.onSuccess(null);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    public ArrayList<Vod> getListResumview() {
        return listResumview;
    }

    public boolean isHasResumingContent() {
        return !listResumview.isEmpty();
    }

    /** Loads the recently-watched list and its program ids; the callback gets null. */
    public void getMyRecentlyWatched(final WindmillCallback callback) {
        LoaderRequest.enqueue(userData().getRecentlyWatched(AuthManager.getAccessToken(), 0, RECENTLY_WATCHED_LIMIT), callback,
                new LoaderRequest.Handler<ProgramList>() {
                    @Override
                    public void onResponse(ProgramList list) {
                        // Same null-to-empty rule as the resume list.
                        ArrayList<Vod> vods = list == null || list.getData() == null ? new ArrayList<Vod>() : list.getData();
                        ArrayList<String> ids = new ArrayList<>();
                        for (Vod vod : vods) {
                            if (vod.getProgram() != null) {
                                ids.add(vod.getProgram().getId());
                            }
                        }
                        // Both fields are set together after the ids are built, so listProgramIds
                        // follows listRecentlyWatched in order, minus entries without a program.
                        listRecentlyWatched = vods;
                        listProgramIds = ids;
                        callback.onSuccess(null);
                    }
                });
    }

    public ArrayList<Vod> getListRecentlyWatched() {
        return listRecentlyWatched;
    }

    public ArrayList<String> getListProgramIds() {
        return listProgramIds;
    }

    public boolean isHasRecentlyWatchedContent() {
        return !listRecentlyWatched.isEmpty();
    }

    // ---- play queue ----

    public void setListWatching(ArrayList<Vod> list) {
        this.listWatching = list;
    }

    public ArrayList<Vod> getListWatching() {
        return listWatching;
    }

    public void setCurrentPlayVod(Vod vod) {
        this.currentPlayVod = vod;
    }

    public Vod getCurrentPlayVod() {
        return currentPlayVod;
    }

    // ---- profile screen ----

    public void setListFavouriteChannel(ArrayList<Schedule> list) {
        this.listFavouriteChannel = list;
    }

    /**
     * Follows the reminders ReservationManager holds, from its last retrieve or local change.
     */
    public boolean isExistReservationLayout() {
        return ReservationManager.get().hasReservations();
    }

    public boolean isExistRecentWatchedLayout() {
        return isHasRecentlyWatchedContent();
    }

    public boolean isExistFavouriteChannelLayout() {
        // Null both before the profile screen sets it and after clearData.
        return listFavouriteChannel != null && !listFavouriteChannel.isEmpty();
    }

    // ---- package and player logo ----

    /** Whether the base package is bought; free channels then play without ads. */
    public boolean isPurchasedViettelTVPackage() {
        return purchasedViettelTVPackage;
    }

    public void setPurchasedViettelTVPackage(boolean purchased) {
        this.purchasedViettelTVPackage = purchased;
    }

    public Bitmap getiFrameBitmap() {
        return iFrameBitmap;
    }

    public void setiFrameBitmap(Bitmap bitmap) {
        this.iFrameBitmap = bitmap;
    }

    // ---- campaign promotions ----

    /** The campaign banners: all of them, and those of the top, middle and bottom places. */
    public void setCampaigns(ArrayList<Campaigns> all, int total, ArrayList top, ArrayList mid, ArrayList bot) {
        // A null full list is stored as empty, so getListCampaigns never returns null; the top,
        // mid and bottom lists are kept as given and may be null, which isHasCampaignTop and
        // getNumberOfTOP check. The total is stored as given, apart from the list size.
        listCampaigns = all == null ? new ArrayList<Campaigns>() : all;
        totalCampaigns = total;
        listCampainsTOP = top;
        listCampainsMID = mid;
        listCampainsBOT = bot;
    }

    public ArrayList getListCampainsTOP() {
        return listCampainsTOP;
    }

    public ArrayList getListCampainsMID() {
        return listCampainsMID;
    }

    public ArrayList getListCampainsBOT() {
        return listCampainsBOT;
    }

    public boolean isHasCampaignTop() {
        return listCampainsTOP != null && !listCampainsTOP.isEmpty();
    }

    public int getNumberOfTOP() {
        return listCampainsTOP == null ? 0 : listCampainsTOP.size();
    }

    public ArrayList<Campaigns> getListCampaigns() {
        return listCampaigns;
    }

    public int getTotalCampaigns() {
        return totalCampaigns;
    }

    public void setListPromotionVod(ArrayList<Vod> list, int total) {
        // Same null-to-empty rule, so isHasPomotionVod can call isEmpty.
        listPromotionVod = list == null ? new ArrayList<Vod>() : list;
        totalPromotionVod = total;
    }

    public ArrayList<Vod> getListPromotionVod() {
        return listPromotionVod;
    }

    public int getTotalPromotionVod() {
        return totalPromotionVod;
    }

    public boolean isHasPomotionVod() {
        return !listPromotionVod.isEmpty();
    }

    // ---- Castis ad placements ----

    public void setCastisPromotionHome(ArrayList<Placement> top, ArrayList<Placement> mid, ArrayList<Placement> bot) {
        castisHomeTOP = top;
        castisHomeMID = mid;
        castisHomeBOT = bot;
    }

    public void setCastisPromotionSub(ArrayList<Placement> top, ArrayList<Placement> mid, ArrayList<Placement> bot) {
        castisSubTOP = top;
        castisSubMID = mid;
        castisSubBOT = bot;
    }

    public ArrayList<Placement> getListCastisPromotionHomeTOP() {
        return castisHomeTOP;
    }

    public ArrayList<Placement> getListCastisPromotionHomeMID() {
        return castisHomeMID;
    }

    public ArrayList<Placement> getListCastisPromotionHomeBOT() {
        return castisHomeBOT;
    }

    public ArrayList<Placement> getListCastisPromotionSubTOP() {
        return castisSubTOP;
    }

    public ArrayList<Placement> getListCastisPromotionSubMID() {
        return castisSubMID;
    }

    public ArrayList<Placement> getListCastisPromotionSubBOT() {
        return castisSubBOT;
    }

    /**
     * Null and empty both count as nothing to show.
     */
    private static boolean hasAny(ArrayList list) {
        return list != null && !list.isEmpty();
    }

    public boolean isHasCastisPromotionTOP() {
        return hasAny(castisHomeTOP);
    }

    public boolean isHasCastisPromotionMID() {
        return hasAny(castisHomeMID);
    }

    public boolean isHasCastisPromotionBOT() {
        return hasAny(castisHomeBOT);
    }

    public boolean isHasCastisSubPromotionTOP() {
        return hasAny(castisSubTOP);
    }

    public boolean isHasCastisSubPromotionMID() {
        return hasAny(castisSubMID);
    }

    public boolean isHasCastisSubPromotionBOT() {
        return hasAny(castisSubBOT);
    }

    /** The banners of the home top pager. */
    public ArrayList<Placement> getlistHomePromotion() {
        // When unset, a new empty list is returned that the manager does not keep.
        return castisHomeTOP == null ? new ArrayList<Placement>() : castisHomeTOP;
    }

    public int getSizeHomePromotion() {
        return castisHomeTOP == null ? 0 : castisHomeTOP.size();
    }

    // ---- banner layout ----

    public void setStartPromotionBanner(int start) {
        this.startPromotionBanner = start;
    }

    public int getStartPromotionBanner() {
        return startPromotionBanner;
    }

    /** Places the home mid banners (at most 5) at every other row after the banner start. */
    public void initHashHomePromotion() {
        fillBannerPositions(hashHomePromotion, castisHomeMID);
    }

    public HashMap<Integer, Placement> getHashHomePromotion() {
        return hashHomePromotion;
    }

    public void initHashSubPromotion() {
        fillBannerPositions(hashSubPromotion, castisSubMID);
    }

    public HashMap<Integer, Placement> getHashSubPromotion() {
        return hashSubPromotion;
    }

    /**
     * Emptied first so banners of an earlier fill do not linger; a null mid list leaves it empty.
     * Banners go on every other row after the start: with start 2 and at least five mid banners,
     * rows 3, 5, 7, 9 and 11 get banners 0 to 4; with two banners only rows 3 and 5.
     */
    private void fillBannerPositions(HashMap<Integer, Placement> positions, ArrayList<Placement> mid) {
        positions.clear();
        if (mid == null) {
            return;
        }
        int count = Math.min(MAX_MID_BANNERS, mid.size());
        for (int i = 0; i < count; i++) {
            positions.put(startPromotionBanner + 1 + 2 * i, mid.get(i));
        }
    }

    // ---- impression logging ----

    /** Impression URL → whether its banner image loaded. */
    public HashMap<String, Boolean> getHashImpression() {
        return hashImpression;
    }

    /** Mid and bottom banner ids whose impression was already sent. */
    public HashMap<String, Boolean> getHashMidAndBotImpression() {
        return hashMidAndBotImpression;
    }

    /** The impression URL of the home top banner at the pager position, or null. */
    public String getBannerHomeImpression(int position) {
        return impressionAt(castisHomeTOP, position);
    }

    public String getBannerSubImpression(int position) {
        return impressionAt(castisSubTOP, position);
    }

    /**
     * Wraps the position by the list size, so a looping pager still maps to a banner: with 3
     * banners, position 7 gives index 1. A negative position gives null.
     */
    private static String impressionAt(ArrayList<Placement> banners, int position) {
        if (banners == null || banners.isEmpty() || position < 0) {
            return null;
        }
        return banners.get(position % banners.size()).getImpression();
    }

    public void enableSendLogHomeFragment(boolean enable) {
        this.sendLogHomeCastisEnable = enable;
    }

    public boolean isSendLogHomeCastisEnable() {
        return sendLogHomeCastisEnable;
    }

    public void enableSendLogSubFragment(boolean enable) {
        this.sendLogSubCastisEnable = enable;
    }

    public boolean isSendLogSubCastisEnable() {
        return sendLogSubCastisEnable;
    }

    /** Forgets which banner impressions were sent, so they are sent again when shown. */
    public void resetImpressionLogBanner() {
        hashImpression.clear();
        hashMidAndBotImpression.clear();
    }

    /** Drops the user's data (logout, server switch), reminders included; the promotions stay. */
    public void clearData() {
        // Locks on the set like every other use of myContentIds.
        synchronized (myContentIds) {
            myContentIds.clear();
        }
        loadedMyContent = false;
        listResumview = new ArrayList<>();
        listRecentlyWatched = new ArrayList<>();
        listProgramIds = new ArrayList<>();
        listWatching = null;
        currentPlayVod = null;
        listFavouriteChannel = null;
        purchasedViettelTVPackage = false;
        // Hands null to ChannelManager for the favourite channels, then drops the local reminders
        // and their alarms; the backend copies are not touched.
        ChannelManager.getInstance().setMyChannels(null);
        ReservationManager.get().clear();
    }
}
