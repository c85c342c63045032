/*
 * Fills one home-list row with recommendation carousels: trending, top picks, "because you
 * watched" and three typed "because you watched" variants, and can instead fill its first carousel
 * from a category. setSrc first reuses lists cached in the RecommendManager singleton, and
 * otherwise requests them from RecommendLoader. Each fetched list goes through getListFilter,
 * which asks ProgramLoader for program data and keeps one item per series, before being cached
 * back and handed to an adapter. Sections start hidden and are made visible only after a non-empty
 * list arrives, while section titles are resolved afterwards through MenuManager VOD details. For
 * the category path the holder acts as the WindmillCallback itself, so categoryId must be set
 * before loadCategory runs.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.Home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.CategoryLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.PaddingForVodLand;
import com.belretra.viettelphone.adapter.Recycler.TopAirListAdapter;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.ui.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Implements WindmillCallback so that loadCategory can pass the holder itself to
 * ProgramLoader.getCategoryVodPreview, whose results arrive in onSuccess, onFailure and onError at
 * the bottom of the class.
 */
public class RecommendViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    public static final String ACTION_CUSTOM = "custom";
    public static final String ACTION_CATEGORY = "category";
    /**
     * Compared with currentActionUrl in onFailure and onError: only when the two are equal does a
     * failed load hide the whole row.
     */
    public static final String ACTION_URL_RESUME = "resume";
    /**
     * Category used by loadCategory and its nested callbacks, both as the request id and as the
     * key under which ProgramLoader.put caches the category response; it has to be assigned before
     * loadCategory is called.
     */
    public String categoryId;
    private TextView title = null;
    private TextView titleBecauseYouWatch = null;
    private TextView titleBecauseYouWatchA = null;
    private TextView titleBecauseYouWatchB = null;
    private TextView titleBecauseYouWatchC = null;
    /**
     * Each adapter feeds one horizontal carousel and shares the click listener given to the
     * constructor. programLandListAdapter is written by both the trending path and the category
     * path, so whichever result arrives last is what that carousel shows.
     */
    private TopAirListAdapter programLandListAdapter = null;
    private TopAirListAdapter programLandTopPick = null;
    private TopAirListAdapter programBecauseUWatch = null;
    private TopAirListAdapter programBecauseUWatchTypeA = null;
    private TopAirListAdapter programBecauseUWatchTypeB = null;
    private TopAirListAdapter programBecauseUWatchTypeC = null;
    private LayoutInflater mInflater = null;
    /**
     * Root view of the row, hidden as a whole in three cases: the optimized-menu case in setSrc,
     * an empty ProgramList in onSuccess, and a failed load while currentActionUrl is
     * ACTION_URL_RESUME.
     */
    private View currentItem = null;
    //Show/Hide for Recpricial Button
    private boolean isShowRCMA = false;
    private boolean isShowRCMB = false;
    private boolean isShowRCMC = false;
    String titleText;
    /**
     * Checked in onFailure and onError against ACTION_URL_RESUME; when it is null, failures leave
     * the row visible.
     */
    private String currentActionUrl;

    private View viewBecauseYouWatch, viewTopPick, viewTrending;

    private ImageView btnMoreTrending, btnMoreTopPicForU;

    private View viewBecauseYouWatchTypeA, viewBecauseYouWatchTypeB, viewBecauseYouWatchTypeC;
    private ImageView btnMoreBecauseYouWatch,
            btnMoreBecauseYouWatchTypeA, btnMoreBecauseYouWatchTypeB, btnMoreBecauseYouWatchTypeC;
    /**
     * Taken from the inflater and used to read the string resources that prefix the section titles
     * and label the "more" buttons.
     */
    Context context;

    /**
     * Looks up every section, carousel, title and "more" button in the row view and wires each
     * carousel the same way. The three main sections and the three typed sections are all left
     * GONE, so nothing shows until setSrc supplies non-empty data.
     */
    public RecommendViewHolder(View view, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        titleBecauseYouWatch = (TextView) view.findViewById(R.id.titleBecauseYouWatch);

        titleBecauseYouWatchA = (TextView) view.findViewById(R.id.titleBecauseYouWatchA);
        titleBecauseYouWatchB = (TextView) view.findViewById(R.id.titleBecauseYouWatchB);
        titleBecauseYouWatchC = (TextView) view.findViewById(R.id.titleBecauseYouWatchC);
        mInflater = inflater;
        currentItem = view;
        context = mInflater.getContext();

        viewBecauseYouWatch = view.findViewById(R.id.viewBecauseYouWatch);
        viewTopPick = view.findViewById(R.id.viewTopPick);
        viewTrending = view.findViewById(R.id.viewTrending);

        // Hidden first so that an empty or failed request never shows an empty carousel; only the
        // update paths in setSrc and the filter callbacks switch these to VISIBLE.
        viewBecauseYouWatch.setVisibility(View.GONE);
        viewTopPick.setVisibility(View.GONE);
        viewTrending.setVisibility(View.GONE);

        // Each carousel gets its own horizontal LinearLayoutManager and a PaddingForVodLand
        // decoration; a layout manager cannot be shared between RecyclerViews, which is why a new
        // one is built per list.
        RecyclerView programLandListView = (RecyclerView) view.findViewById(R.id.programLandListView);
        LinearLayoutManager hMenuLayoutManager = new LinearLayoutManager(inflater.getContext());
        hMenuLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        programLandListAdapter = new TopAirListAdapter(clickListener);
        programLandListView.setAdapter(programLandListAdapter);
        programLandListView.setLayoutManager(hMenuLayoutManager);
        programLandListView.addItemDecoration(new PaddingForVodLand(inflater.getContext()));

        btnMoreTrending = (ImageView) view.findViewById(R.id.btnMoreTrending);
        // The button's tag is a TrendingItem carrying a title and a distinct typeRecommend value.
        // The shared click listener receives only the view, so it can tell the six "more" buttons
        // apart only through this tag.
        TrendingItem trendingItem = new TrendingItem();
        trendingItem.setTypeRecommend(1);
        trendingItem.setTitle(context.getResources().getString(R.string.RCM_trendingNow));
        btnMoreTrending.setTag(trendingItem);
        btnMoreTrending.setOnClickListener(clickListener);

        RecyclerView programLandTopPickForU = (RecyclerView) view.findViewById(R.id.programLandTopPickForU);
        LinearLayoutManager hMenuLayoutManager1 = new LinearLayoutManager(inflater.getContext());
        hMenuLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        programLandTopPick = new TopAirListAdapter(clickListener);
        programLandTopPickForU.setAdapter(programLandTopPick);
        programLandTopPickForU.setLayoutManager(hMenuLayoutManager1);
        programLandTopPickForU.addItemDecoration(new PaddingForVodLand(inflater.getContext()));

        btnMoreTopPicForU = (ImageView) view.findViewById(R.id.btnMoreTopPic);
        TrendingItem trendingItem1 = new TrendingItem();
        trendingItem1.setTitle(context.getResources().getString(R.string.RCM_topPickForU));
        trendingItem1.setTypeRecommend(2);
        btnMoreTopPicForU.setTag(trendingItem1);
        btnMoreTopPicForU.setOnClickListener(clickListener);

        RecyclerView programBecause = (RecyclerView) view.findViewById(R.id.programLandBecauseYouWatch);
        LinearLayoutManager hMenuLayoutManager12 = new LinearLayoutManager(inflater.getContext());
        hMenuLayoutManager12.setOrientation(LinearLayoutManager.HORIZONTAL);
        programBecauseUWatch = new TopAirListAdapter(clickListener);
        programBecause.setAdapter(programBecauseUWatch);
        programBecause.setLayoutManager(hMenuLayoutManager12);
        programBecause.addItemDecoration(new PaddingForVodLand(inflater.getContext()));

        viewBecauseYouWatchTypeA = view.findViewById(R.id.viewBecauseYouWatchTypeA);
        viewBecauseYouWatchTypeB = view.findViewById(R.id.viewBecauseYouWatchTypeB);
        viewBecauseYouWatchTypeC = view.findViewById(R.id.viewBecauseYouWatchTypeC);

        // Visibility here follows the isShowRCM flags, but the last lines of the constructor set
        // all three typed sections to GONE again, so they stay hidden until data arrives.
        if (isShowRCMA) {
            viewBecauseYouWatchTypeA.setVisibility(View.VISIBLE);
        } else {
            viewBecauseYouWatchTypeA.setVisibility(View.GONE);
        }
        if (isShowRCMB) {
            viewBecauseYouWatchTypeB.setVisibility(View.VISIBLE);
        } else {
            viewBecauseYouWatchTypeB.setVisibility(View.GONE);
        }
        if (isShowRCMC) {
            viewBecauseYouWatchTypeC.setVisibility(View.VISIBLE);
        } else {
            viewBecauseYouWatchTypeC.setVisibility(View.GONE);
        }

        RecyclerView programBecauseA = (RecyclerView) view.findViewById(R.id.programLandBecauseYouWatchTypeA);
        LinearLayoutManager hMenuLayoutManagerA = new LinearLayoutManager(inflater.getContext());
        hMenuLayoutManagerA.setOrientation(LinearLayoutManager.HORIZONTAL);
        programBecauseUWatchTypeA = new TopAirListAdapter(clickListener);
        programBecauseA.setAdapter(programBecauseUWatchTypeA);
        programBecauseA.setLayoutManager(hMenuLayoutManagerA);
        programBecauseA.addItemDecoration(new PaddingForVodLand(inflater.getContext()));

        RecyclerView programBecauseB = (RecyclerView) view.findViewById(R.id.programLandBecauseYouWatchTypeB);
        LinearLayoutManager hMenuLayoutManagerB = new LinearLayoutManager(inflater.getContext());
        hMenuLayoutManagerB.setOrientation(LinearLayoutManager.HORIZONTAL);
        programBecauseUWatchTypeB = new TopAirListAdapter(clickListener);
        programBecauseB.setAdapter(programBecauseUWatchTypeB);
        programBecauseB.setLayoutManager(hMenuLayoutManagerB);
        programBecauseB.addItemDecoration(new PaddingForVodLand(inflater.getContext()));

        RecyclerView programBecauseC = (RecyclerView) view.findViewById(R.id.programLandBecauseYouWatchTypeC);
        LinearLayoutManager hMenuLayoutManagerC = new LinearLayoutManager(inflater.getContext());
        hMenuLayoutManagerC.setOrientation(LinearLayoutManager.HORIZONTAL);
        programBecauseUWatchTypeC = new TopAirListAdapter(clickListener);
        programBecauseC.setAdapter(programBecauseUWatchTypeC);
        programBecauseC.setLayoutManager(hMenuLayoutManagerC);
        programBecauseC.addItemDecoration(new PaddingForVodLand(inflater.getContext()));

        btnMoreBecauseYouWatch = (ImageView) view.findViewById(R.id.btnMoreBecauseWatch);
        TrendingItem trendingItem12 = new TrendingItem();
        trendingItem12.setTitle(context.getResources().getString(R.string.RCM_becauseYouWatch));
        trendingItem12.setTypeRecommend(3);
        btnMoreBecauseYouWatch.setTag(trendingItem12);
        btnMoreBecauseYouWatch.setOnClickListener(clickListener);


        btnMoreBecauseYouWatchTypeA = (ImageView) view.findViewById(R.id.btnMoreBecauseWatchTypeA);
        TrendingItem trendingItem13 = new TrendingItem();
        trendingItem13.setTitle(context.getResources().getString(R.string.RCM_becauseYouWatchTypeA));
        trendingItem13.setTypeRecommend(4);
        btnMoreBecauseYouWatchTypeA.setTag(trendingItem13);
        btnMoreBecauseYouWatchTypeA.setOnClickListener(clickListener);

        btnMoreBecauseYouWatchTypeB = (ImageView) view.findViewById(R.id.btnMoreBecauseWatchTypeB);
        TrendingItem trendingItem14 = new TrendingItem();
        trendingItem14.setTitle(context.getResources().getString(R.string.RCM_becauseYouWatch));
        trendingItem14.setTypeRecommend(5);
        btnMoreBecauseYouWatchTypeB.setTag(trendingItem14);
        btnMoreBecauseYouWatchTypeB.setOnClickListener(clickListener);

        btnMoreBecauseYouWatchTypeC = (ImageView) view.findViewById(R.id.btnMoreBecauseWatchTypeC);
        TrendingItem trendingItem15 = new TrendingItem();
        trendingItem15.setTitle(context.getResources().getString(R.string.RCM_becauseYouWatchTypeC));
        trendingItem15.setTypeRecommend(6);
        btnMoreBecauseYouWatchTypeC.setTag(trendingItem15);
        btnMoreBecauseYouWatchTypeC.setOnClickListener(clickListener);

        // All three typed sections end hidden whatever the flags say; only
        // updateRecommendBecauseYouWatchTypeA, B or C can make them visible, and only once a
        // non-empty list exists.
        viewBecauseYouWatchTypeA.setVisibility(View.GONE);
        viewBecauseYouWatchTypeB.setVisibility(View.GONE);
        viewBecauseYouWatchTypeC.setVisibility(View.GONE);
    }

    /**
     * Scans the menu list for the first menu whose path id is "/", ignoring case, and returns that
     * menu's "recommend_category" config. It returns "" when no such menu exists, which makes
     * setSrc skip the trending request.
     */
    private String getRecommentCategory() {
        String recommentCategory = "";
        List<Menu> menus = MenuManager.getInstance().getMenuList();
        for (Menu menu : menus) {
            if (menu.getPath_id().equalsIgnoreCase("/")) {
                recommentCategory = menu.getConfig("recommend_category");
                break;
            }
        }
        return recommentCategory;
    }

    /**
     * Fills every section, each independently, using a cache-or-fetch pattern. When
     * RecommendManager already holds a non-empty list and getModeRecommendChannel() is not 0, the
     * cached list is shown directly; otherwise a request is made and its result is filtered,
     * cached and shown asynchronously. Failures of one section do not stop the others from
     * loading.
     */
    public void setSrc() {

        // With optimized menu loading on and HomeFragment.displayCount equal to exactly 1, the
        // whole row is hidden and no section is requested at all.
        if (WindmillConfiguration.isOptimizeLoadMenu && HomeFragment.displayCount ==1){
            currentItem.setVisibility(View.GONE);
        }else {

            //Trending Now
            //contents of each categorys
            if (RecommendManager.getInstance().getListTrending() != null
                    && RecommendManager.getInstance().getListTrending().size() > 0 && RecommendManager.getInstance().getModeRecommendChannel() != 0) {
                // Reached only when the cached trending list is non-empty and the recommend
                // channel mode is not 0; with mode 0 the list is fetched again even if a cached
                // copy exists.
                ArrayList<TrendingItem> listData = RecommendManager.getInstance().getListTrending();
                if (listData != null && listData.size() > 0) {
                    viewTrending.setVisibility(View.VISIBLE);
                    programLandListAdapter.setSrc(listData);
                }
            } else {
                String recomentCategory = getRecommentCategory();
                // Without a recommend_category on the root menu no trending request is made and
                // the trending section stays hidden. The sections below still load.
                if ("".equals(recomentCategory)) {
                    viewTrending.setVisibility(View.GONE);
                } else {
                    // On success the items go through filterContentTrending. On failure or error
                    // nothing changes, so the trending section keeps whatever visibility it
                    // already had, which after the constructor is hidden.
                    RecommendLoader.getInstance().getRecommendTrending(recomentCategory, "VT_Phone_049_TrendingNow_CAT_VOD",
                            new WindmillCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    TrendingRes trendingRes = (TrendingRes) response;

                                    // Any missing level of the response (body, dp or item list)
                                    // hides the trending section instead of throwing.
                                    if (trendingRes != null && trendingRes.getDp() != null && trendingRes.getDp().getItemList() != null) {
                                        ArrayList<TrendingItem> listData = trendingRes.getDp().getItemList().getItems();
                                        filterContentTrending(listData);
                                    } else {
                                        viewTrending.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {

                                }

                                @Override
                                public void onError(ApiError error) {

                                }
                            });
                }
            }

            //Next is because you watch and top picks for you
            if (RecommendManager.getInstance().getListRecommend() != null
                    && RecommendManager.getInstance().getListRecommend().size() > 0 && RecommendManager.getInstance().getModeRecommendChannel() != 0) {
                // Cached path: updateRecommendData shows top picks and the general "because you
                // watched" list, and updateBecauseYouWatchTitle resolves that section's title.
                updateRecommendData();
                updateBecauseYouWatchTitle();
            } else {
                // The recommendation channel depends on the user level: LEVEL3 users get the
                // set-top-box channel name, everyone else the phone one.
                String channel_recommend = AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3 ? "VT_STB_042_HOME_BANNER_VOD" : "VT_PHONE_045_HOME_VOD";
                RecommendLoader.getInstance().getRecommendTrending(null, channel_recommend, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        TrendingRes trendingRes = (TrendingRes) response;
                        // Besides a complete response, a non-null current id from
                        // HandheldAuthorization is required; without it both top picks and
                        // "because you watched" are hidden even when items were returned.
                        if (trendingRes != null && trendingRes.getDp() != null && trendingRes.getDp().getItemList() != null
                                && HandheldAuthorization.getInstance().getCurrentId() != null) {
                            ArrayList<TrendingItem> listData = trendingRes.getDp().getItemList().getItems();
                            filterContentHome(listData);
                        } else {
                            viewTopPick.setVisibility(View.GONE);
                            viewBecauseYouWatch.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Unlike the trending request, a failed or rejected request here
                        // explicitly hides both sections.
                        viewTopPick.setVisibility(View.GONE);
                        viewBecauseYouWatch.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ApiError error) {
                        viewTopPick.setVisibility(View.GONE);
                        viewBecauseYouWatch.setVisibility(View.GONE);
                    }
                });
            }

            //Show Because You watch Type A,B,C
            if (AppConfig.isHas3NewRecommend) {
                //Show TypeA
                if (isShowRCMA) {
                    // The typed sections load only when AppConfig.isHas3NewRecommend is set and
                    // that type's isShowRCM flag is true. Each repeats the cache-or-fetch pattern
                    // with a type index of 0, 1 or 2 for A, B and C.
                    if (RecommendManager.getInstance().getListBecauseYouWatchTypeA() != null
                            && RecommendManager.getInstance().getListBecauseYouWatchTypeA().size() > 0 && RecommendManager.getInstance().getModeRecommendChannel() != 0) {
                        updateRecommendBecauseYouWatchTypeA();
                        updateBecauseYouWatchTitleType(0);
                    } else {
                        // Same level-based channel choice as above, with a per-type suffix so each
                        // typed section gets its own recommendation feed.
                        String channelRecommend = AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3
                                ? "VT_STB_042_HOME_BANNER_VOD_BYW_A" : "VT_PHONE_045_HOME_VOD_BYW_A";
                        RecommendLoader.getInstance().getRecommendTrending(null, channelRecommend, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                TrendingRes trendingRes = (TrendingRes) response;

                                if (trendingRes != null && trendingRes.getDp() != null && trendingRes.getDp().getItemList() != null) {
                                    ArrayList<TrendingItem> listData = trendingRes.getDp().getItemList().getItems();
                                    // The index passed here (0 for A, 1 for B, 2 for C) selects
                                    // the matching list, section and title in updateRecommend,
                                    // updateRecommendBecauseYouWatchType and setTitleBYWType.
                                    filterContent(0, listData);
                                } else {
                                    viewBecauseYouWatchTypeA.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(ApiError error) {

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        });
                    }
                }
                //Show TypeB
                if (isShowRCMB) {
                    if (RecommendManager.getInstance().getListBecauseYouWatchTypeB() != null
                            && RecommendManager.getInstance().getListBecauseYouWatchTypeB().size() > 0 && RecommendManager.getInstance().getModeRecommendChannel() != 0) {
                        updateRecommendBecauseYouWatchTypeB();
                        updateBecauseYouWatchTitleType(1);
                    } else {
                        String channelRecommend = AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3
                                ? "VT_STB_042_HOME_BANNER_VOD_BYW_B" : "VT_PHONE_045_HOME_VOD_BYW_B";
                        RecommendLoader.getInstance().getRecommendTrending(null, channelRecommend, new WindmillCallback() {


                            @Override
                            public void onSuccess(Object response) {
                                TrendingRes trendingRes = (TrendingRes) response;

                                if (trendingRes != null && trendingRes.getDp() != null && trendingRes.getDp().getItemList() != null) {
                                    ArrayList<TrendingItem> listData = trendingRes.getDp().getItemList().getItems();
                                    filterContent(1, listData);
                                } else {
                                    viewBecauseYouWatchTypeB.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(ApiError error) {

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        });
                    }
                }
                //Show TypeC
                if (isShowRCMC) {
                    if (RecommendManager.getInstance().getListBecauseYouWatchTypeC() != null
                            && RecommendManager.getInstance().getListBecauseYouWatchTypeC().size() > 0 && RecommendManager.getInstance().getModeRecommendChannel() != 0) {
                        updateRecommendBecauseYouWatchTypeC();
                        updateBecauseYouWatchTitleType(2);
                    } else {
                        String channelRecommend = AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3
                                ? "VT_STB_042_HOME_BANNER_VOD_BYW_C" : "VT_PHONE_045_HOME_VOD_BYW_C";
                        RecommendLoader.getInstance().getRecommendTrending(null, channelRecommend, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                TrendingRes trendingRes = (TrendingRes) response;
                                if (trendingRes != null && trendingRes.getDp() != null && trendingRes.getDp().getItemList() != null) {
                                    ArrayList<TrendingItem> listData = trendingRes.getDp().getItemList().getItems();
                                    filterContent(2, listData);
                                }else {
                                    viewBecauseYouWatchTypeC.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(ApiError error) {

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        });
                    }
                }
            }
        }
    }

    //dùng chung cho trending
    private void filterContentTrending(ArrayList<TrendingItem> listData) {
        // An empty filtered list hides the trending section. A non-empty one is shown and also
        // stored in RecommendManager, so the next setSrc takes the cached branch without a
        // request. If getListFilter never calls back (empty input or no program data), the section
        // is left as it was.
        getListFilter(listData, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<TrendingItem> listFilter = (ArrayList<TrendingItem>) response;
                if (listFilter == null || listFilter.isEmpty()) {
                    viewTrending.setVisibility(View.GONE);
                    return;
                }else{
                    viewTrending.setVisibility(View.VISIBLE);
                    programLandListAdapter.setSrc(listFilter);
                    RecommendManager.getInstance().setListTrending(listFilter);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    /**
     * Stores the filtered list as the general recommendation list, then derives the "because you
     * watched" id and stores it both as the general id and as the series id. Storing happens
     * before rendering because updateTitle reads getBecauseYouWatchID, so the title lookup
     * triggered right after uses the id set here.
     */
    private void filterContentHome(ArrayList<TrendingItem> listData) {
        getListFilter(listData, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<TrendingItem> listFilter = (ArrayList<TrendingItem>) response;
                // An empty filtered list changes nothing, so top picks and "because you watched"
                // keep their current visibility.
                if (listFilter != null && !listFilter.isEmpty()) {
                    RecommendManager.getInstance().setListRecommend(listFilter);
                    String idBYW = RecommendManager.getInstance().getBecauseYouWatchIdFunction();
                    RecommendManager.getInstance().setBecauseYouWatchID(idBYW);
                    RecommendManager.getInstance().setRecommendSeriesBYWIdGeneral(idBYW);
                    updateRecommendData();
                    updateBecauseYouWatchTitle();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }


    /**
     * Per-type counterpart of filterContentHome. It stores the filtered list for the type, derives
     * and stores that type's id from the same list, then renders the section and its title. An
     * empty result returns early and leaves the section untouched.
     */
    private void filterContent(int type, ArrayList<TrendingItem> listData) {
        getListFilter(listData, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<TrendingItem> listFilter = (ArrayList<TrendingItem>) response;
                if (listFilter == null || listFilter.isEmpty()) {
                    return;
                }else{
                    updateRecommend(type, listFilter);
                    // The id is stored per type so that updateTitleType, when no cached title
                    // exists, can fetch the VOD detail whose title completes this section's
                    // heading.
                    String idBYW = RecommendManager.getInstance().getBecauseYouWatchIdType(listFilter);
                    RecommendManager.getInstance().setBecauseYouWatchIDType(type, idBYW);

                    updateRecommendBecauseYouWatchType(type);
                    updateBecauseYouWatchTitleType(type);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Stores the list in the RecommendManager slot for the given type; any type other than 0, 1 or
     * 2 is ignored.
     */
    private void updateRecommend(int type, ArrayList<TrendingItem> listFilter) {
        switch (type) {
            case 0:
                RecommendManager.getInstance().setListBecauseYouWatchTypeA(listFilter);
                break;
            case 1:
                RecommendManager.getInstance().setListBecauseYouWatchTypeB(listFilter);
                break;
            case 2:
                RecommendManager.getInstance().setListBecauseYouWatchTypeC(listFilter);
                break;
        }
    }

    /**
     * Fills the top-pick and general "because you watched" carousels, both from lists already held
     * in RecommendManager. Each prefers its already filtered cache; if that is empty, it filters
     * the raw list through getListFilter and caches the result for next time.
     */
    private void updateRecommendData() {
        RecommendManager.getInstance().getTopPickForYou();
        // A filtered list cached by an earlier run is shown directly, which avoids a second
        // program request.
        if (isHasTopPickFilter()) {
            Log.e("Topic","Topic has data "+RecommendManager.getInstance().getListToppicFilter().size());
            viewTopPick.setVisibility(View.VISIBLE);
            programLandTopPick.setSrc(RecommendManager.getInstance().getListToppicFilter());
        } else {
            // No filtered cache yet: the raw top picks are filtered, and both the raw slot and the
            // filtered slot are overwritten with the result so later calls hit the cached branch.
            final ArrayList<TrendingItem> listData = RecommendManager.getInstance().getTopPickForYou();
            if (listData != null && listData.size() > 0) {
                getListFilter(listData, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ArrayList<TrendingItem> listFilter = (ArrayList<TrendingItem>) response;
                        if (listFilter != null && !listFilter.isEmpty()) {
                            viewTopPick.setVisibility(View.VISIBLE);
                            RecommendManager.getInstance().setTopPickForYou(listFilter);
                            programLandTopPick.setSrc(listFilter);
                            RecommendManager.getInstance().setListToppicFilter(listFilter);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // On failure the unfiltered items are put into the adapter, but visibility
                        // is not changed, so they appear only if the section was already visible.
                        programLandTopPick.setSrc(listData);
                    }

                    @Override
                    public void onError(ApiError error) {
                        programLandTopPick.setSrc(listData);
                    }
                });
            } else {
                // With no raw top picks the section is hidden, and no request is made.
                viewTopPick.setVisibility(View.GONE);
            }
        }

        // Same two-step logic as top picks, applied to the general "because you watched" list and
        // its filtered cache.
        if (isHasBYWFilter()) {
            viewBecauseYouWatch.setVisibility(View.VISIBLE);
            programBecauseUWatch.setSrc(RecommendManager.getInstance().getListBYWGeneralFilter());
        } else {
            final ArrayList<TrendingItem> listData = RecommendManager.getInstance().getBecauseYouWatch();
            if (listData != null && listData.size() > 0) {
                getListFilter(listData, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ArrayList<TrendingItem> listFilter = (ArrayList<TrendingItem>) response;
                        if (listFilter != null && !listFilter.isEmpty()) {
                            viewBecauseYouWatch.setVisibility(View.VISIBLE);
                            RecommendManager.getInstance().setBecauseYouWatch(listFilter);
                            programBecauseUWatch.setSrc(listFilter);
                            RecommendManager.getInstance().setListBYWGeneralFilter(listFilter);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        programBecauseUWatch.setSrc(listData);
                    }

                    @Override
                    public void onError(ApiError error) {
                        programBecauseUWatch.setSrc(listData);
                    }
                });
            } else {
                viewBecauseYouWatch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a non-null, non-empty filtered "because you watched" list is cached.
     */
    private boolean isHasBYWFilter() {
        return RecommendManager.getInstance().getListBYWGeneralFilter() != null && !RecommendManager.getInstance().getListBYWGeneralFilter().isEmpty();
    }

    /**
     * True only when a non-null, non-empty filtered top-pick list is cached.
     */
    private boolean isHasTopPickFilter() {
        return RecommendManager.getInstance().getListToppicFilter() != null && !RecommendManager.getInstance().getListToppicFilter().isEmpty();
    }

    //function to filter list
    private void getListFilter(final ArrayList<TrendingItem> listBecause, final WindmillCallback windmillCallback) {
        // Filters recommendation items down to one per series and reports the result through the
        // given callback. Null or empty input returns at once without calling back, so callers
        // that rely on the callback to hide a section leave it unchanged in that case.
        if (listBecause == null || listBecause.isEmpty()) return;
        final ArrayList<TrendingItem> listFilter = new ArrayList<>();
        ArrayList<String> listVodId = new ArrayList<>();
        // Collects the VOD id of each item from ITEM_VALUE; duplicates are kept and sent as they
        // are.
        for (TrendingItem item : listBecause) {
            listVodId.add(item.getBasisInfo().getITEM_VALUE());
        }

        final ArrayList<String> listSeriesId = new ArrayList<>();
        final ArrayList<String> listVodFilterId = new ArrayList<>();

        // A single batched request resolves all ids to programs, giving each program's series so
        // that duplicates within a series can be dropped.
        ProgramLoader.getInstance().getPrograms(listVodId, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<Vod> listSeries = ((ProgramList) response).getData();
                if (listSeries != null && !listSeries.isEmpty()) {
                    // Programs without a series are always kept, while for a series only the first
                    // program seen in the response is kept. Example: v1 and v2 both in series S,
                    // and v3 with no series, returned in that order, give the kept ids [v1, v3].
                    for (Vod vod : listSeries) {
                        Series series = vod.getProgram().getSeries();
                        if (series == null) {
                            listVodFilterId.add(vod.getProgram().getId());
                        } else {
                            String seriesId = series.getId();
                            if (!listSeriesId.contains(seriesId)) {
                                listSeriesId.add(seriesId);
                                listVodFilterId.add(vod.getProgram().getId());
                            }
                        }
                    }
                } else {
                    // An empty or null program list ends here without calling the callback, so the
                    // waiting section keeps its state.
                    return;
                }

                // Walks the original items rather than the response, so the recommendation order
                // is preserved. With kept ids [v1, v3] and items [v3, v2, v1], the result is [v3,
                // v1]; an item whose id appears twice is kept twice.
                for (TrendingItem trendingItem : listBecause) {
                    //loop listvodId which from algorithm
                    String vodId = trendingItem.getBasisInfo().getITEM_VALUE();
                    if (listVodFilterId.contains(vodId)) {
                        listFilter.add(trendingItem);
                    }
                }
                windmillCallback.onSuccess(listFilter);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures and API errors are passed straight through, so callers decide the
                // fallback; updateRecommendData shows the unfiltered list in that case.
                windmillCallback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError error) {
                windmillCallback.onError(error);
            }
        });
    }

    /**
     * Shows section A with the list stored for type A, or hides it when that list is null or
     * empty; B and C below work the same way on their own lists.
     */
    private void updateRecommendBecauseYouWatchTypeA() {
        final ArrayList<TrendingItem> listData = RecommendManager.getInstance().getListBecauseYouWatchTypeA();
        if (listData != null && listData.size() > 0) {
            viewBecauseYouWatchTypeA.setVisibility(View.VISIBLE);
            programBecauseUWatchTypeA.setSrc(listData);
        } else {
            viewBecauseYouWatchTypeA.setVisibility(View.GONE);
        }
    }

    private void updateRecommendBecauseYouWatchTypeB() {
        final ArrayList<TrendingItem> listData = RecommendManager.getInstance().getListBecauseYouWatchTypeB();
        if (listData != null && listData.size() > 0) {
            viewBecauseYouWatchTypeB.setVisibility(View.VISIBLE);
            programBecauseUWatchTypeB.setSrc(listData);
        } else {
            viewBecauseYouWatchTypeB.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a type index to its section updater: 0 to A, 1 to B, 2 to C; any other value does
     * nothing.
     */
    private void updateRecommendBecauseYouWatchType(int type) {
        switch (type) {
            case 0:
                updateRecommendBecauseYouWatchTypeA();
                break;
            case 1:
                updateRecommendBecauseYouWatchTypeB();
                break;
            case 2:
                updateRecommendBecauseYouWatchTypeC();
                break;
        }
    }

    private void updateRecommendBecauseYouWatchTypeC() {
        final ArrayList<TrendingItem> listData = RecommendManager.getInstance().getListBecauseYouWatchTypeC();
        if (listData != null && listData.size() > 0) {
            viewBecauseYouWatchTypeC.setVisibility(View.VISIBLE);
            programBecauseUWatchTypeC.setSrc(listData);
        } else {
            viewBecauseYouWatchTypeC.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the general section title to the "because you watched" prefix, a space and the title
     * returned by updateTitle, for example the prefix followed by " Movie". If updateTitle never
     * calls back, the layout's existing text remains.
     */
    private void updateBecauseYouWatchTitle() {
        updateTitle(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                titleBecauseYouWatch.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Resolves the title for type 0, 1 or 2 through updateTitleType and writes it with
     * setTitleBYWType. The response is concatenated to "" so that any object becomes a String.
     */
    private void updateBecauseYouWatchTitleType(final int type) {
        updateTitleType(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                setTitleBYWType(type, "" + response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        }, type);
    }

    //ham dung chung de set title
    private void setTitleBYWType(int type, String titleMovie) {
        // Every type uses the same "because you watched" prefix string; only the target TextView
        // differs, and unknown types leave all titles as they are.
        switch (type) {
            case 0:
                titleBecauseYouWatchA.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + titleMovie);
                break;
            case 1:
                titleBecauseYouWatchB.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + titleMovie);
                break;
            case 2:
                titleBecauseYouWatchC.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + titleMovie);
                break;
        }
    }

    /**
     * Resolves the title through the per-type lookup but writes it into the general section's
     * title, not into a typed one.
     */
    private void updateBecauseYouWatchTitle(final int type) {
        updateTitleType(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                titleBecauseYouWatch.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        }, type);
    }

    /**
     * Turns the stored "because you watched" id into a program title in
     * WindmillConfiguration.LANGUAGE by fetching the VOD detail. The callback is called only on a
     * successful detail fetch that includes a program; a null id, a failure or an error produce no
     * call at all.
     */
    public void updateTitle(final WindmillCallback callback) {
        String mId = RecommendManager.getInstance().getBecauseYouWatchID();
        // Without a stored id there is nothing to look up, so the title is left unchanged.
        if (mId == null) return;
        MenuManager.getInstance().showVodDetail(mId, null, new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod vod) {
                if (vod != null && vod.getProgram() != null) {
                    String title = vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
                    callback.onSuccess(title);
                }
            }

            @Override
            public void onFail(int errorCode) {

            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void needLoading(boolean isLoading) {

            }
        });
    }

    /**
     * Like updateTitle, but for one typed section and with a cache in front: a title already
     * stored for the type is returned synchronously, otherwise the per-type id is resolved through
     * a VOD detail fetch.
     */
    public void updateTitleType(final WindmillCallback callback, int type) {
        String titleBYWType = RecommendManager.getInstance().getBecauseYouWatchTitleType(type);
        // An empty string counts as no title, so it falls through to the id lookup instead of
        // producing a heading with only the prefix.
        if (titleBYWType != null && !titleBYWType.equalsIgnoreCase("")) {
            callback.onSuccess(titleBYWType);
            return;
        }

        // If neither a cached title nor an id exists for the type, the method returns without
        // calling back.
        String mId = RecommendManager.getInstance().getBecauseYouWatchIDType(type);
        if (mId == null) return;
        MenuManager.getInstance().showVodDetail(mId, null, new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod vod) {
                if (vod != null && vod.getProgram() != null) {
                    String title = vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
                    callback.onSuccess(title);
                }
            }

            @Override
            public void onFail(int errorCode) {

            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void needLoading(boolean isLoading) {

            }
        });
    }

    /**
     * Loads the first carousel from categoryId. Category details decide the route: a null result,
     * a category whose type is not "general", a failure or an error all fall back to a preview of
     * the category's VODs sorted by recent (page 0), delivered to this holder's onSuccess.
     */
    public void loadCategory() {
        CategoryLoader.getInstance().getCategoryDetailInformation(categoryId, new WindmillCallback() {
            @Override
            public void onSuccess(Object info) {
                if (info == null) {
                    ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, RecommendViewHolder.this);
                } else if (((CategoryInfo) info).getCategory() != null && !((CategoryInfo) info).getCategory().getType().equals("general")) {
                    // go to normal category list
                    ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, RecommendViewHolder.this);
                } else {
                    // Reached when the details include no category or a category of type
                    // "general". The category's sub-list is put into the carousel and cached in
                    // ProgramLoader under categoryId.
                    CategoryLoader.getInstance().getCategory(categoryId, 0, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            CategoryListRes categoryListRes = (CategoryListRes) response;
                            programLandListAdapter.setSrc((ArrayList) categoryListRes.getData());
                            ProgramLoader.getInstance().put(categoryId, response);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {

                        }

                        @Override
                        public void onError(ApiError error) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed detail request still tries the VOD preview, so a reachable category can
                // still fill the row.
                ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, RecommendViewHolder.this);
            }

            @Override
            public void onError(ApiError error) {
                ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, RecommendViewHolder.this);
            }
        });
    }

    /**
     * Puts the programs of a ProgramList into the first carousel, using a raw ArrayList so the VOD
     * items fit the adapter's setSrc.
     */
    private void showProgramList(ProgramList programList) {
        ArrayList programs = programList.getData();
        programLandListAdapter.setSrc(programs);
    }

    /**
     * Same as above for a plain VOD list, which is cast to a raw ArrayList for the same reason.
     */
    private void showProgramList(ArrayList<Vod> vods) {
        programLandListAdapter.setSrc((ArrayList) vods);
    }


    /**
     * Receives the category preview requested in loadCategory. Only ProgramList responses are
     * handled; a non-empty list is cached in ProgramLoader under its own category id and then
     * shown.
     */
    @Override
    public void onSuccess(Object response) {
        if (response instanceof ProgramList) {
            ProgramList list = (ProgramList) response;
            if (list.getData() != null && !list.getData().isEmpty()) {
                ProgramLoader.getInstance().put(list.getCategoryId(), list);
                showProgramList(list);
            } else {
                // A preview with no programs hides the whole row rather than showing an empty
                // carousel.
                currentItem.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failures hide the row only for the resume action; for any other action, or a null one,
        // the row stays as it is.
        if (currentActionUrl != null && currentActionUrl.equals(ACTION_URL_RESUME)) {
            currentItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(ApiError error) {
        if (currentActionUrl != null && currentActionUrl.equals(ACTION_URL_RESUME)) {
            currentItem.setVisibility(View.GONE);
        }
    }
}
