/*
 * Shows the home screen's on-air channel strip as an auto-scrolling pager whose pages each hold up
 * to three channels, with each channel linked to its current schedule. The constructor calls
 * getOnAirChannel, which makes sure ChannelManager has a channel list and then lets updateOnAir
 * pick a source from the mode kept in RecommendManager: recommended channels when a recommendation
 * request succeeds, otherwise all channels. When schedules arrive, the holder builds a
 * channel-to-schedule map, passes it to ChannelManager and refreshes OnAirAdapter. The schedule
 * list, map, channel list and recommended products are fields shared by these asynchronous
 * callbacks, so each later response overwrites what an earlier one left.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;
import com.belretra.viettelphone.ui.fragment.HomeFragment;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class OnAirChannelViewHolder extends RecyclerView.ViewHolder {
    private ImageView btnMore = null;
    private LoopViewPager promotionPager;
    private OnAirAdapter onAirAdapter;
    private OnAirFragment.OnItemChannelClickListener callback;
    /**
     * Schedules from the last successful schedule request; each response replaces this list, and
     * it is read when the channel-to-schedule maps are built.
     */
    private ArrayList<Schedule> listSchedule = new ArrayList<>();
    /**
     * Last map built here; the same object is handed to ChannelManager.setHashMap, and it is null
     * when a channel or schedule list was missing.
     */
    HashMap<ChannelProduct, Schedule> hashMap;
    private ArrayList<ChannelProduct> channelList;
    /**
     * Buffer returned by getListRecommendChannel; each call clears and refills this same object,
     * so every caller receives the same list instance.
     */
    ArrayList<ChannelProduct> listChannelProducts = new ArrayList<>();

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String screenAction, String data);
    }

    /**
     * The pager starts auto-scrolling before it has an adapter; the adapter is attached only once
     * channel data arrives through getOnAirChannel.
     */
    public OnAirChannelViewHolder(View itemView, FragmentManager fm, View.OnClickListener clickListener,
                                  OnAirFragment.OnItemChannelClickListener callback) {
        super(itemView);
        this.callback = callback;
        promotionPager = (LoopViewPager) itemView.findViewById(R.id.onair_loop_pager);
        promotionPager.startAutoScroll(2000);
        promotionPager.setAutoScrollDurationFactor(5);
        onAirAdapter = new OnAirAdapter(fm, callback);
        btnMore = (ImageView) itemView.findViewById(R.id.btnMore);
        // The shared click listener receives this view, so the tag is what tells this button apart
        // from other views using the same listener.
        btnMore.setTag("CHANNEL_ACTIVITY");
        btnMore.setOnClickListener(clickListener);
        //get channel
        getOnAirChannel();
    }

    /**
     * When WindmillConfiguration.isOptimizeLoadMenu is set and HomeFragment.displayCount is 1, all
     * channels are loaded whatever the mode. Otherwise mode 0 starts a fetch through
     * updateOnAirChannel, while modes 1 and 2 rebind the stored recommendations or the cached full
     * list without a network request. Any other mode leaves the pager unchanged.
     */
    private void updateOnAir() {
        if (WindmillConfiguration.isOptimizeLoadMenu && HomeFragment.displayCount == 1) {
            //get all channel
            getAllChannel();
        } else {
            if (RecommendManager.getInstance().getModeRecommendChannel() == 0) {
                updateOnAirChannel();
            } else if (RecommendManager.getInstance().getModeRecommendChannel() == 1) {
                onAirAdapter.setSrc(getListRecommendChannel());
                promotionPager.setAdapter(onAirAdapter);
            } else if (RecommendManager.getInstance().getModeRecommendChannel() == 2) {
                onAirAdapter.setSrc(ChannelManager.getInstance().getChannelList());
                promotionPager.setAdapter(onAirAdapter);
            }
        }
    }

    /**
     * The way get On Air channel differs from mode
     */
    public void getOnAirChannel() {
        ArrayList<ChannelProduct> list;
        list = ChannelManager.getInstance().getChannelList();

        // An empty or missing cached list forces a channel fetch first, because every source in
        // updateOnAir reads ChannelManager's list. Errors and failures of that fetch are ignored,
        // so the pager stays empty.
        if (list == null || list.size() <= 0) {
            RecommendManager.getInstance().setNeedReloadRecommendChannel(false);
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    updateOnAir();
                }

                @Override
                public void onError(ApiError e) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });

        } else {
            updateOnAir();
        }
    }

    /**
     * Update channel
     */
    public void updateOnAirChannel() {
        //using recommend channel
        if (AppConfig.isUseRecommendChannel) {
            getRecommendChannel();
        } else {
            //using all channel
            getAllChannel();
        }
    }

    /**
     * LEVEL3 users get a different scenario id from other users. On a usable response the items
     * are stored in RecommendManager, schedules are fetched for them and the mode is set to 1 so
     * later updateOnAir calls reuse them. A missing body, dp or item list, an error or a failure
     * falls back to getAllChannel.
     */
    private void getRecommendChannel() {
        String scenarioId = (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) ?
                "VT_STB_050_RCMD_List_Channel" : "VT_Phone_051_RCMD_List_Channel";

        RecommendLoader.getInstance().getRecommendTrending(null, scenarioId, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                TrendingRes result = (TrendingRes) object;
                if (result == null || result.getDp() == null || result.getDp().getItemList() == null) {
                    getAllChannel();
                } else {
                    ArrayList<TrendingItem> list = result.getDp().getItemList().getItems();
                    //Set recommend channel
                    RecommendManager.getInstance().setListRecommendChannel(list);
                    getScheduleListRecommend();
                    RecommendManager.getInstance().setModeRecommendChannel(1);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                getAllChannel();
            }

            @Override
            public void onError(ApiError e) {
                getAllChannel();
            }
        });

    }

    //recommend schedule
    public void getScheduleListRecommend() {
        // Same schedule request as getAllChannel, but a success feeds updateRecommendChannel, and
        // any error or failure drops back to the all-channel path.
        ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                listSchedule = ((ScheduleListRes) object).getData();
                updateRecommendChannel();
            }

            @Override
            public void onError(ApiError e) {
                getAllChannel();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                getAllChannel();
            }
        });
    }

    //all the channel
    private void getAllChannel() {
        // Errors and failures are ignored here, leaving whatever the pager last showed.
        ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                listSchedule = ((ScheduleListRes) object).getData();
                updateNormalChannel();
            }

            @Override
            public void onError(ApiError e) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Each guard returns silently, and nothing is bound while ChannelManager holds no channels; in
     * those cases the mode is not set to 2 either.
     */
    private void updateNormalChannel() {
        if (listSchedule == null) {
            return;
        }
        if (onAirAdapter == null) {
            return;
        }
        if (promotionPager == null) {
            return;
        }
        ArrayList<ChannelProduct> channelLists = ChannelManager.getInstance().getChannelList();
        if (channelLists != null && !channelLists.isEmpty()) {
            Logger.print("TAG ", "TAG refresh updateNormalChannel");
            hashMap = initHashMapChannelProductAndSchedule(listSchedule);
            ChannelManager.getInstance().setHashMap(hashMap);
            onAirAdapter.setSrc(ChannelManager.getInstance().getChannelList());
            promotionPager.setAdapter(onAirAdapter);
            RecommendManager.getInstance().setModeRecommendChannel(2);
        }
    }

    /**
     * The cached channels are rebound at once, then only the schedules are refreshed. On success
     * the rebuilt map replaces ChannelManager's, and notifyDataSetChanged recreates every page
     * fragment because getItemPosition returns POSITION_NONE.
     */
    public void refreshScheduleList() {
        onAirAdapter.setSrc(ChannelManager.getInstance().getChannelList());
        promotionPager.setAdapter(onAirAdapter);
        ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                // A response with no schedule data leaves the current schedules as they are.
                if (((ScheduleListRes) object).getData() == null) {
                    return;
                }
                listSchedule = ((ScheduleListRes) object).getData();
                hashMap = initHashMapChannelProductAndSchedule(listSchedule);
                //Set hashMap normal
                ChannelManager.getInstance().setHashMap(hashMap);
                onAirAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError e) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Fetch the current schedules, then update recommended or all channels
     */
    public void getScheduleList(boolean isRecommendChannel) {
        ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                if (((ScheduleListRes) object).getData() == null) {
                    return;
                }
                listSchedule = ((ScheduleListRes) object).getData();

                // The recommended path needs both the caller's flag and
                // AppConfig.isUseRecommendChannel; if either is false, all channels are shown.
                if (isRecommendChannel && AppConfig.isUseRecommendChannel) {
                    updateRecommendChannel();
                } else {
                    Logger.print("TAG", "TAG getOnAirChannel getScheduleList updateRecommendChannel");
                    updateAllChannel();
                }

            }

            @Override
            public void onError(ApiError e) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });

    }

    /**
     * Shows recommended channels in recommendation order, switching to updateAllChannel when none
     * match a cached product. The map is stored only when it could be built: if no schedules
     * arrived, getRecommendSchedule returns null, the map is null, and ChannelManager keeps its
     * previous map while the pager still shows the recommended channels.
     */
    private void updateRecommendChannel() {
        ArrayList<ChannelProduct> list = getListRecommendChannel();
        ArrayList<Schedule> listRecommendSchedule = getRecommendSchedule(listSchedule);

        // List recommend is null -> find all.
        if (list == null || list.isEmpty()) {
            updateAllChannel();
            return;
        }

        // initHashMapChannelRecommend calls getListRecommendChannel again, which clears and
        // refills the same object held in list with the same content.
        hashMap = initHashMapChannelRecommend(listRecommendSchedule);
        if (hashMap != null) {
            //Set hashMap recommend.
            ChannelManager.getInstance().setHashMap(hashMap);
        }
        onAirAdapter.setSrc(list);
        promotionPager.setAdapter(onAirAdapter);
    }

    /**
     * Unlike updateRecommendChannel, this stores the map even when it is null. With no cached
     * channels it fetches them and binds on arrival; that callback does not rebuild the map, so
     * those channels keep the map stored here.
     */
    private void updateAllChannel() {
        hashMap = initHashMapChannelProductAndSchedule(listSchedule);
        //Set hashMap normal
        ChannelManager.getInstance().setHashMap(hashMap);
        ArrayList<ChannelProduct> channelLists = ChannelManager.getInstance().getChannelList();
        if (channelLists != null && channelLists.size() > 0) {
            Logger.print("TAG", "TAG c getScheduleList updateRecommendChannel !null");
            onAirAdapter.setSrc(ChannelManager.getInstance().getChannelList());
            promotionPager.setAdapter(onAirAdapter);
        } else {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    Logger.print("TAG", "TAG c getScheduleList updateRecommendChannel onSuccess");
                    onAirAdapter.setSrc(ChannelManager.getInstance().getChannelList());
                    promotionPager.setAdapter(onAirAdapter);
                }

                @Override
                public void onError(ApiError e) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        }
    }

    /**
     * Ids come from each stored trending item's ITEM_VALUE, in stored order; with no stored
     * recommendations the result is an empty list, never null.
     */
    private ArrayList<String> getListRecommentChannelId() {
        ArrayList<String> listRecommentChannel = new ArrayList<>();
        ArrayList<TrendingItem> list = RecommendManager.getInstance().getListRecommendChannel();
        if (list != null) {
            for (TrendingItem item : list) {
                listRecommentChannel.add(item.getBasisInfo().getITEM_VALUE());
            }
        }
        return listRecommentChannel;
    }

    /**
     * Keeps schedules whose channel pid, as a string, exactly equals a recommended id: ids "12"
     * and "40" with schedules for pids 12, 13 and 40 keep those for 12 and 40. Returns null when
     * there are no schedules or no ids.
     */
    private ArrayList<Schedule> getRecommendSchedule(ArrayList<Schedule> listChannelSchedule) {
        if (listChannelSchedule == null || listChannelSchedule.size() == 0) {
            return null;
        }
        ArrayList<String> listRecommentChannel = getListRecommentChannelId();
        if (listRecommentChannel.size() == 0) {
            return null;
        }
        ArrayList<Schedule> listSchedule = new ArrayList<>();
        for (Schedule schedule : listChannelSchedule) {
            String channelId = "" + schedule.getChannel().getPid();
            if (listRecommentChannel.contains(channelId)) {
                listSchedule.add(schedule);
            }
        }
        return listSchedule;
    }

    /**
     * For each recommended id, in order, takes the first cached product whose pid matches ignoring
     * case. Ids "40" then "12" with products for pids 12 and 40 give the pid-40 product followed
     * by the pid-12 one. Ids without a product are skipped; null comes back when there are no ids
     * or no cached list.
     */
    private ArrayList<ChannelProduct> getListRecommendChannel() {
        listChannelProducts.clear();
        ArrayList<String> listRecommentChannel = getListRecommentChannelId();

        if (listRecommentChannel.size() == 0) {
            return null;
        }

        ArrayList<ChannelProduct> allChannel = ChannelManager.getInstance().getChannelList();
        // No channel list is cached while the channel screen reloads it: all channels are loaded instead.
        if (allChannel == null) {
            return null;
        }
        for (String channel : listRecommentChannel) {
            for (ChannelProduct channelProduct : allChannel) {
                if (null == channelProduct) {
                    continue;
                }
                String temp = "" + channelProduct.getChannel().getPid();
                if (channel.equalsIgnoreCase(temp)) {
                    listChannelProducts.add(channelProduct);
                    break;
                }
            }
        }
        return listChannelProducts;
    }

    /**
     * Init hashMap ChannelProduct and Schedule
     */
    public HashMap<ChannelProduct, Schedule> initHashMapChannelProductAndSchedule(ArrayList<Schedule> listSchedule) {
        // Each cached product with a channel is mapped to the first schedule whose channel id
        // matches ignoring case; a product with no match gets no entry. The work grows as channels
        // times schedules. The cached list is also stored in channelList.
        HashMap<ChannelProduct, Schedule> mHashMap = new HashMap<>();
        channelList = ChannelManager.getInstance().getChannelList();
        if (channelList == null || listSchedule == null) {
            return null;
        }
        int ischeduleSize = listSchedule.size();
        int iChannelSize = channelList.size();
        ChannelProduct channelProduct = null;
        for (int i = 0; i < iChannelSize; i++) {
            channelProduct = channelList.get(i);
            if (channelProduct == null) {
                continue;
            }
            if (channelProduct.getChannel() == null) {
                continue;
            }
            for (int j = 0; j < ischeduleSize; j++) {
                Schedule schedule = listSchedule.get(j);
                if (schedule == null) {
                    continue;
                }
                if (schedule.getChannel() == null) {
                    continue;
                }
                String idChannelProduct = channelProduct.getChannel().getId();
                String idSchedule = schedule.getChannel().getId();
                if (idChannelProduct.equalsIgnoreCase(idSchedule)) {
                    mHashMap.put(channelProduct, schedule);
                    break;
                } else {
                    if (j == ischeduleSize) {
                        mHashMap.put(channelProduct, null);
                    }
                }
            }
        }
        return mHashMap;
    }

    /**
     * Same matching as initHashMapChannelProductAndSchedule, but only over the products from
     * getListRecommendChannel, so it returns null when there are no recommendations or no cached
     * channels, and channelList ends up pointing at that reused buffer.
     */
    public HashMap<ChannelProduct, Schedule> initHashMapChannelRecommend(ArrayList<Schedule> listSchedule) {
        HashMap<ChannelProduct, Schedule> mHashMap = new HashMap<>();
        channelList = getListRecommendChannel();
        if (channelList == null || listSchedule == null) {
            return null;
        }
        int ischeduleSize = listSchedule.size();
        int iChannelSize = channelList.size();
        ChannelProduct channelProduct = null;
        for (int i = 0; i < iChannelSize; i++) {
            channelProduct = channelList.get(i);
            if (channelProduct == null) {
                continue;
            }
            if (channelProduct.getChannel() == null) {
                continue;
            }
            for (int j = 0; j < ischeduleSize; j++) {
                Schedule schedule = listSchedule.get(j);
                if (schedule == null) {
                    continue;
                }
                if (schedule.getChannel() == null) {
                    continue;
                }
                String idChannelProduct = channelProduct.getChannel().getId();
                String idSchedule = schedule.getChannel().getId();
                if (idChannelProduct.equalsIgnoreCase(idSchedule)) {
                    mHashMap.put(channelProduct, schedule);
                    break;
                } else {
                    if (j == ischeduleSize) {
                        mHashMap.put(channelProduct, null);
                    }
                }
            }
        }
        return mHashMap;
    }

    //Init recommending channel
    public HashMap<ChannelProduct, Schedule> initHashMapChannelRecommendation(ArrayList<Schedule> listSchedule) {
        // Same matching and null result as initHashMapChannelProductAndSchedule, over
        // ChannelManager's full channel list.
        HashMap<ChannelProduct, Schedule> mHashMap = new HashMap<>();
        channelList = ChannelManager.getInstance().getChannelList();
        if (channelList == null || listSchedule == null) {
            return null;
        }
        int ischeduleSize = listSchedule.size();
        int iChannelSize = channelList.size();
        ChannelProduct channelProduct = null;
        for (int i = 0; i < iChannelSize; i++) {
            channelProduct = channelList.get(i);
            if (channelProduct == null) {
                continue;
            }
            if (channelProduct.getChannel() == null) {
                continue;
            }
            for (int j = 0; j < ischeduleSize; j++) {
                Schedule schedule = listSchedule.get(j);
                if (schedule == null) {
                    continue;
                }
                if (schedule.getChannel() == null) {
                    continue;
                }
                String idChannelProduct = channelProduct.getChannel().getId();
                String idSchedule = schedule.getChannel().getId();
                if (idChannelProduct.equalsIgnoreCase(idSchedule)) {
                    mHashMap.put(channelProduct, schedule);
                    break;
                } else {
                    if (j == ischeduleSize) {
                        mHashMap.put(channelProduct, null);
                    }
                }
            }
        }
        return mHashMap;
    }

    /**
     * Adapter
     */
    public class OnAirAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages built by getMyListProduct; null until setSrc gets a list, and getCount is 0 while
         * it is null.
         */
        private ArrayList<ArrayList<Object>> mSrc = null;
        private OnAirFragment.OnItemChannelClickListener mCallback = null;

        public OnAirAdapter(FragmentManager fm, OnAirFragment.OnItemChannelClickListener callback) {
            super(fm);
            mCallback = callback;
        }

        /**
         * The argument is cast to a list without a check and split into pages before the pager is
         * notified; null leaves the adapter with no pages.
         */
        @SuppressWarnings("unchecked")
        public void setSrc(Object src) {
            mSrc = getMyListProduct((ArrayList<Object>) src);
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE marks every current page as gone on each notifyDataSetChanged, so the
         * pager destroys and recreates all page fragments with the new data.
         */
        @Override
        public int getItemPosition(Object object) {
            Logger.print("TAG ", "TAG onAir getItemPosition");
            return POSITION_NONE;
        }

        // Splits the list into pages of three items
        private ArrayList<ArrayList<Object>> getMyListProduct(ArrayList<Object> src) {
            if (src == null) {
                return null;
            }
            ArrayList<ArrayList<Object>> mResult = new ArrayList<ArrayList<Object>>();
            ArrayList<Object> temp = new ArrayList<Object>();
            int j = 0;
            int size = src.size();
            // Trimming to a multiple of three drops trailing items: seven items give pages [0,1,2]
            // and [3,4,5], and the seventh is not shown. One or two items stay whole as a single
            // short page; an empty list gives no pages.
            if (size >= 3) {
                size = size - size % 3;
            }
            // The index modulo three decides the branch; index 0 takes the last branch because of
            // the i > 0 test. Each later multiple of three closes the current page and starts a
            // new one, and the last index adds the open page. Six items: 0, 1 and 2 fill the first
            // page, 3 closes it and starts the second, and 5 adds the second.
            for (int i = 0; i < size; i++) {
                j = i % 3;
                if (j == 0 && i > 0) {
                    if (i != size - 1) {
                        mResult.add(temp);
                        temp = new ArrayList<Object>();
                        temp.add(src.get(i));
                    } else {
                        mResult.add(temp);
                        temp = new ArrayList<Object>();
                        temp.add(src.get(i));
                        mResult.add(temp);
                    }
                } else if (j == 1) {
                    if (i != size - 1) {
                        temp.add(src.get(i));
                    } else {
                        temp.add(src.get(i));
                        mResult.add(temp);
                    }
                } else {
                    if (i != size - 1) {
                        temp.add(src.get(i));
                    } else {
                        temp.add(src.get(i));
                        mResult.add(temp);
                    }
                }
            }
            return mResult;
        }

        @Override
        public Fragment getItem(int position) {
            if (mSrc == null || mSrc.size() == 0) {
                return null;
            }
            int size = mSrc.size();
            OnAirFragment onAirFragment = OnAirFragment.newInstance(mCallback);
            // Shifts positions back one page: with three pages, position 0 shows the last page, 1
            // the first and 2 the second.
            position = (position + size - 1) % size;
            onAirFragment.setListChannelProduct(mSrc.get(position));
            return onAirFragment;
        }

        @Override
        public int getCount() {
            if (mSrc == null) {
                return 0;
            }
            return mSrc.size();
        }
    }


}
