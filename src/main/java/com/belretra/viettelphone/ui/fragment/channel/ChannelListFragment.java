/*
 * Shows live channels with their current schedules in a RecyclerView. It shows either the full
 * channel list or only the channels returned by a channel search. Normal mode fetches the current
 * schedule list and builds the adapter from it. Search mode first runs a search using the query
 * and input route from the result passed to setSrc, then fetches schedules and keeps only the
 * searched channels, matched by channel id through a shared map. For a logged-in user, the user's
 * channels are loaded before the adapter is built, with its my-channel flag set. Row clicks go out
 * through two listener interfaces that the parent sets.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchChannelCategory;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.ChannelListAdapters;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class ChannelListFragment extends BaseFragment {
    public static final String CLASS_NAME = ChannelListFragment.class.getName();
    private ChannelListAdapters channelAdater;
    private RecyclerView recycler;
    /**
     * Latest schedule list from the channel manager, replaced on every successful getScheduleList
     * call.
     */
    private ArrayList<Schedule> listSchedule;
    private boolean isInSearchMode = false;
    /**
     * Set through setSrc before the view is created; a non-null value here is what puts
     * onViewCreated into search mode.
     */
    private SearchResultRes mSearchResultRes;
    private ArrayList<Schedule> listScheduleSearch;
    private OnViewpagerUpdateListener viewpagerListener;
    /**
     * Maps channel id to schedule. It is rebuilt from listSchedule on each search-mode refresh and
     * read by getScheduleSearch.
     */
    private HashMap<String, Schedule> mHashMap;
    /**
     * Channel products from the last search, in search order. It starts empty, so a schedule
     * refresh before any search result arrives builds an empty list.
     */
    private ArrayList<ChannelProduct> listSearchItem;

    private static final String TAG = ChannelListFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activiy) {
        super.onAttach(activiy);

        listScheduleSearch = new ArrayList<>();
        listSearchItem = new ArrayList<>();
        mHashMap = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);

        recycler = (RecyclerView) view.findViewById(R.id.rcv_channel_list);
        return view;
    }

    /**
     * Called by the parent when the channel-list tab is tapped. If the adapter already holds data
     * it only redraws. Otherwise it asks the adapter to refresh its channel list and fetches
     * schedules again, which passes the rows back through initChannelListAdapter. Before the
     * adapter exists nothing happens.
     */
    public void notifidataChange() {
        if (channelAdater != null) {
            if (channelAdater.isHasData()) {
                channelAdater.notifyDataSetChanged();
            } else {
                channelAdater.updateChannelList();
                getScheduleList();
            }
        }
    }

    /**
     * False until the first schedule fetch has created the adapter.
     */
    public boolean isHasData() {
        if (channelAdater != null) {
            return channelAdater.isHasData();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Search mode disables nested scrolling and normal mode enables it; the flag set here also
        // decides which list getScheduleList hands to the adapter.
        if (mSearchResultRes != null) {
            Logger.d(TAG, "in search mode");
            isInSearchMode = true;
            recycler.setNestedScrollingEnabled(false);

            String q = mSearchResultRes.getParams().getQ();
            String inputRoute = mSearchResultRes.getParams().getInput_route();

            // The search asks only for the "channel" category. A failure or API error only hides
            // the progress indicator, leaving the list empty with no dialog shown.
            SearchLoader.getInstance().getSearchResult(q, "channel", inputRoute, 0, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    SearchResultRes res = (SearchResultRes) result;
                    updateList(res);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                }
            });
        } else {
            recycler.setNestedScrollingEnabled(true);
            Logger.d(TAG, "in normal mode");
            isInSearchMode = false;
            getScheduleList();
        }
    }

    /**
     * Rebuilds the shared map in place and returns that same instance. Channels with the same id
     * keep the last schedule in list order; for example, two schedules for id "A" leave only the
     * second.
     */
    private HashMap<String, Schedule> initHashMap(ArrayList<Schedule> list) {
        mHashMap.clear();
        for (int i = 0; i < list.size(); i++) {
            mHashMap.put(list.get(i).getChannel().getId(), list.get(i));
        }
        return mHashMap;
    }

    /**
     * Stores the products and fetches schedules to match them only when the channel category is a
     * SearchChannelCategory with non-null data. Any other result leaves the list as it was.
     */
    private void updateList(SearchResultRes res) {
        SearchCategoryBase category = res.getSearchResult("channel");
        if (category != null && category.getData() != null && (category instanceof SearchChannelCategory)) {
            listSearchItem = ((SearchChannelCategory) category).getData();
            getScheduleList();
        }
    }

    /**
     * Must be called before the fragment's view is created for search mode to take effect.
     */
    public void setSrc(SearchResultRes result) {
        mSearchResultRes = result;
    }

    public void setViewPagerUpdateListener(OnViewpagerUpdateListener listener) {
        viewpagerListener = listener;
    }

    /**
     * On success the loaded channels are not read here; the adapter is built from the passed list
     * with the my-channel flag true. Errors show a dialog in this fragment's child fragment
     * manager whose dismissal does nothing, then hide progress.
     */
    private void getMyChannel(final ArrayList<Schedule> listSchedule) {
        UserDataLoader.getInstance().getMyChannels(0, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                initChannelListAdapter(listSchedule, true);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                MainApp.showDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                hideProgress();
            }
        });
    }

    /**
     * Fetches current schedules and picks the adapter data: the searched channels' schedules in
     * search mode, otherwise all schedules. Logged-in users go through getMyChannel first; for
     * others the adapter is built directly with the my-channel flag false.
     */
    public void getScheduleList() {
        ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                ScheduleListRes res = (ScheduleListRes) obj;
                listSchedule = res.getData();
                if (isInSearchMode) {
                    // The map must be rebuilt from the fresh schedules before getScheduleSearch
                    // reads it.
                    initHashMap(listSchedule);
                    listScheduleSearch = getScheduleSearch(listSearchItem);
                    if (HandheldAuthorization.getInstance().isLogIn()) {
                        getMyChannel(listScheduleSearch);
                    } else {
                        initChannelListAdapter(listScheduleSearch, false);
                    }
                } else {
                    if (HandheldAuthorization.getInstance().isLogIn()) {
                        getMyChannel(listSchedule);
                    } else {
                        initChannelListAdapter(listSchedule, false);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                hideProgress();
            }
        });
    }

    public interface OnViewpagerUpdateListener {
        void changeViewpager(int viewpagerPosition, String channelId);
    }

    /**
     * Maps each searched product to its schedule by channel id, keeping search order. A product
     * whose channel id has no entry in the map adds a null element. Example: products for ids B
     * then A, with schedules for both, give [schedule B, schedule A].
     */
    private ArrayList<Schedule> getScheduleSearch(ArrayList<ChannelProduct> list) {
        ArrayList<Schedule> list1 = new ArrayList<>();
        for (ChannelProduct product : list) {
            list1.add(mHashMap.get(product.getChannel().getId()));
        }
        return list1;
    }

    public interface OnChannelSelected {
        void onSelect(final ChannelProduct channel, final Schedule schedule);
    }

    public void setOnChannelSelected(OnChannelSelected listener) {
        this.onChannelSelected = listener;
    }

    private OnChannelSelected onChannelSelected;

    /**
     * Creates the adapter and layout manager once, on the first result. Later calls only swap in
     * the schedule list and ignore isMyChannel, so the flag from the first call stays in effect.
     */
    private void initChannelListAdapter(ArrayList<Schedule> scheduleList, boolean isMyChannel) {
        if (channelAdater == null) {
            channelAdater = new ChannelListAdapters(scheduleList, isMyChannel, onItemClickListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setAdapter(channelAdater);
        } else {
            channelAdater.setListSchedule(scheduleList);
        }
        // Search-mode display settings are applied on every call, after the list is set.
        if (isInSearchMode) {
            channelAdater.setModeVisible(1);
            channelAdater.setSearchMode(2);
        }
        // Progress is hidden on every successful path through here, as well as in the error
        // callbacks.
        hideProgress();
    }

    /**
     * Passed to the adapter when it is constructed; forwards row taps and schedule taps to the
     * listeners the parent installed.
     */
    public ChannelListAdapters.OnItemClickListener onItemClickListener = new ChannelListAdapters.OnItemClickListener() {
        @Override
        public void onItemClick(final ChannelProduct channel, final Schedule schedule) {
            // The parent sets the listener before adding this fragment to the pager; a restored
            // fragment may not have one yet.
            if (onChannelSelected != null) {
                onChannelSelected.onSelect(channel, schedule);
            }
        }

        @Override
        public void onChannelScheduleClick(final ChannelProduct schedule) {
            // Asks the parent to switch to the schedule page for this channel; nothing happens if
            // no pager listener was set.
            if (viewpagerListener != null) {
                viewpagerListener.changeViewpager(ChannelScheduleFragment.CHANNEL_SCHEDULE_FRAGMENT, schedule.getChannel().getId());
            }
        }

        @Override
        public void onOverChannelLike(ApiError apiError) {
            // Only the two exact limit messages, compared case-insensitively, raise a toast; any
            // other error from a like action is ignored.
            String msg = App.getErrorMeassage(apiError);
            if (msg.equalsIgnoreCase("You can only add limit 60 Channels") ||
                    msg.equalsIgnoreCase("Bạn chỉ có thể thêm tối đa 60 kênh")) {
                MainApp.getToast(getActivity(), null, msg, false).show();
            }
        }
    };
}
