/*
 * Builds the profile "my content" screen: a horizontal list of recently watched VOD items, a pager
 * of favourite channels in pages of five, a card for the nearest reservation, and four playlist
 * counters. After the view is inflated, onActivityCreated calls init to bind views and adapters
 * and start the playlist count requests. fetchData then sets section visibility and starts the
 * recent-watch, schedule and reservation requests, and each callback updates its own views. The
 * schedule list is kept in listSchedule so that removing a channel can prune it and rebuild the
 * pages. The delete icons put the recent list or the channel pager into a mode where a tap removes
 * that item on the server.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.CampaignLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.MyChannelAdapter;
import com.belretra.viettelphone.adapter.Recycler.PaddingForVodLand;
import com.belretra.viettelphone.adapter.Recycler.ProgramLandListAdapterPhase2;
import com.belretra.viettelphone.adapter.channel.ChannelListAdaptersPhase2;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.WrapContentHeightViewPager;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.widget.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;

/**
 * Extends ProfileBaseFragment, whose mListener, backListener, showProgress, hideProgress,
 * gotoFragment and gotoPlayListFragment are used here. It is also the click listener for the back
 * button, both delete icons, the reservation "more" icon and the four playlist tiles.
 */
public class MyContentFragment extends ProfileBaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host activity, so this fragment must be hosted by
     * NavigationActivity or attaching throws ClassCastException.
     */
    NavigationActivity navigationActivity;
    ProfileFragment profileFragment;
    private ImageButton imvBackButton;
    /**
     * Root view inflated in onCreateView. init binds children from it, and the receiver and cast
     * checks shift its margins.
     */
    private View view;
    private MyChannelAdapter mChannelAdapter;
    private ProgramLandListAdapterPhase2 programLandListAdapter;
    private ImageView imvRecentDelete, imvChannelDelete;
    public ChannelListAdaptersPhase2 channelAdater;
    /**
     * Current schedules for all channels, filled by getScheduleList. It is null until that request
     * succeeds, and updateChannelAfterRemove removes entries from it in place.
     */
    private ArrayList<Schedule> listSchedule;
    private WrapContentHeightViewPager mViewPagerChannel;
    private CirclePageIndicator circlePageIndicator;
    MyChannelAdapter.OnItemChannelClickListener onItemChannelClickListener;
    private View reservationLayout,recentView,favChannnel;
    private ImageView imvReserveLogo, imvMoreReserve;
    private FontTextView txtReserveCategory, txtReserveTitle, txtReserveTime,
            txtReservComingupTime, coming_up_date, txtReserveNumber;
    /**
     * Obtained in onAttach, which runs before onResume, so it is always set when onResume
     * registers mReceiver.
     */
    private LocalBroadcastManager mBroadcastManager;
    private Handler handler = new Handler();
    private View view_general, view_kid, view_music, view_clip;
    private FontTextView txtGeneralNum, txtKidNum, txtMusicNum, txtClipNum;
    private RecyclerView myChannelRecycleView;

    public void setOnItemChannelClickListener(MyChannelAdapter.OnItemChannelClickListener onItemChannelClickListener) {
        this.onItemChannelClickListener = onItemChannelClickListener;
    }

    /**
     * Shifts the root view's margin when the cast control bar hides or shows. Only the two action
     * strings added to the filter in onResume reach it, and any other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity.reMoveMarginViewGoneCastControl(view);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(view);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so it listens only while
        // the fragment is resumed. Local broadcasts sent while paused are not delivered to it
        // later.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("CAST_CONTROL_GONE");
        mIntentFilter.addAction("CAST_CONTROL_VISIBLE");
        mBroadcastManager.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires NavigationActivity as host. The broadcast manager is taken from the
        // same activity.
        navigationActivity= (NavigationActivity) activity;
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field because init runs later, in onActivityCreated, and the
        // receiver also needs it to adjust margins.
        view=inflater.inflate(R.layout.my_content_fragment,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before fetchData, because fetchData and its callbacks write into the views
        // and adapters that init creates.
        init(view);
        fetchData();

        // While casting, the cast-control margin is first removed and then added back only if the
        // control bar is visible now. The layout therefore matches the bar's state when the screen
        // opens.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            navigationActivity.removeMarginforCastControlView();
        }
        if (ChromeCastManager.getInstance().isChromeCastState() && navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(view);
        }
    }

    /**
     * Finds every view by id on the inflated root, creates the recent-watch and channel adapters
     * with their click handlers, and starts the four playlist count requests. It needs the root
     * from onCreateView and must finish before any data callback arrives.
     */
    private void init(View view) {
        imvBackButton = (ImageButton) view.findViewById(R.id.btn_back_channel_activity);
        imvBackButton.setOnClickListener(this);
        RecyclerView recentWatchRecycler = (RecyclerView) view.findViewById(R.id.landListRecentWatch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        programLandListAdapter = new ProgramLandListAdapterPhase2();
        // In display mode 0 a tap opens the VOD, unless a cast session would need an encrypted
        // location, in which case a popup is shown. In any other mode the tap marks the item
        // selected and deletes its watch record. The position indexes MyContentManager's recently
        // watched list, so that list and the adapter's list must stay in the same order.
        programLandListAdapter.setItemClickLandList(new ProgramLandListAdapterPhase2.OnItemClickLandList() {
            @Override
            public void OnClickItem(int pos) {
               if (programLandListAdapter.getModedisplay() == 0) {
                    final Vod resuming = (Vod) MyContentManager.getInstance().getListRecentlyWatched().get(pos);
                    if (checkChromeCastEncryption(resuming)) {
                        navigationActivity.showEncryptionPopUp();
                        return;
                    }
                    // mListener comes from the base class and receives the chosen VOD to play.
                    mListener.onFragmentVodInteraction(resuming);
                } else {
                    programLandListAdapter.setSelectedPosition(pos);
                    final Vod resuming = (Vod) MyContentManager.getInstance().getListRecentlyWatched().get(pos);
                    deleteOffset(resuming);
                }
            }
        });
        recentWatchRecycler.setAdapter(programLandListAdapter);
        recentWatchRecycler.setLayoutManager(layoutManager);
        recentWatchRecycler.addItemDecoration(new PaddingForVodLand(getContext()));
        // The row height is WindmillConfiguration.posterHeight, so the row is as tall as one
        // poster, and its width fills the parent.
        recentWatchRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindmillConfiguration.posterHeight));
        imvRecentDelete = (ImageView) view.findViewById(R.id.icon_recent_delete);
        imvChannelDelete = (ImageView) view.findViewById(R.id.icon_channel_delete);
        imvChannelDelete.setOnClickListener(this);
        imvRecentDelete.setOnClickListener(this);
        mViewPagerChannel = (WrapContentHeightViewPager) view.findViewById(R.id.viewpager_channel);
        // Channel pager adapter. Its listener handles taps in normal mode, taps in delete mode,
        // and an explicit delete action on a channel.
        mChannelAdapter = new MyChannelAdapter(getActivity().getSupportFragmentManager(), new MyChannelAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(final ChannelProduct item, Schedule schedule) {
                // In delete mode a tap removes that one channel from my channels. The local list
                // is pruned only after the server reports success. An error or failure leaves the
                // pager unchanged and shows no message.
                if (mChannelAdapter.getdeleteMode()) {
                    ArrayList<String> selectedIds = new ArrayList<>();
                    selectedIds.add(item.getChannel().getId());
                    MyContentManager.getInstance().deleteMyChannels(selectedIds, new WindmillCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            updateChannelAfterRemove(item.getChannel().getId());

                        }

                        @Override
                        public void onError(ApiError error) {

                        }

                        @Override
                        public void onFailure(Call call, Throwable error) {

                        }
                    });
                } else {
                    // Outside delete mode the channel plays, unless casting would need an
                    // encrypted stream, in which case the encryption popup is shown instead.
                    if (checkChromeCastChannelEncryption(item)) {
                        navigationActivity.showEncryptionPopUp();
                    } else {
                        ((NavigationActivity) getActivity()).checkAndGoToChannelPlayback(item, null);
                    }

                }
            }

            @Override
            public void onDeleteChannelClick(final ChannelProduct item) {
                ArrayList<String> selectedIds = new ArrayList<>();
                selectedIds.add(item.getChannel().getId());
                MyContentManager.getInstance().deleteMyChannels(selectedIds, new WindmillCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        updateChannelAfterRemove(item.getChannel().getId());
                    }

                    @Override
                    public void onError(ApiError error) {

                    }

                    @Override
                    public void onFailure(Call call, Throwable error) {

                    }
                });
            }
        });
        // The pager gets its adapter before any data arrives. getMyChannel sets the adapter again
        // once it has pages.
        mViewPagerChannel.setAdapter(mChannelAdapter);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        //for init layout when none data
        reservationLayout = view.findViewById(R.id.layout_reserve);
        txtReserveCategory = (FontTextView) view.findViewById(R.id.txt_Reserve);
        txtReservComingupTime = (FontTextView) view.findViewById(R.id.coming_up_time);
        txtReserveTime = (FontTextView) view.findViewById(R.id.coming_up_hour);
        coming_up_date = (FontTextView) view.findViewById(R.id.coming_up_date);
        txtReserveTitle = (FontTextView) view.findViewById(R.id.coming_up_title);
        txtReserveNumber = (FontTextView) view.findViewById(R.id.txt_number);
        imvReserveLogo = (ImageView) view.findViewById(R.id.icon_logo);
        imvMoreReserve = (ImageView) view.findViewById(R.id.icon_more_reserve);
        imvMoreReserve.setOnClickListener(this);
        //for bot menu
        view_general = view.findViewById(R.id.layout_general);
        view_kid = view.findViewById(R.id.layout_kid);
        view_music = view.findViewById(R.id.layout_music);
        view_clip = view.findViewById(R.id.layout_clip);
        view_general.setOnClickListener(this);
        view_kid.setOnClickListener(this);
        view_music.setOnClickListener(this);
        view_clip.setOnClickListener(this);
        txtGeneralNum = (FontTextView) view.findViewById(R.id.txtGeneralNum);
        txtKidNum = (FontTextView) view.findViewById(R.id.txtKidNum);
        txtMusicNum = (FontTextView) view.findViewById(R.id.txtMusicNum);
        txtClipNum = (FontTextView) view.findViewById(R.id.txtClipNum);
        // The counts are requested as soon as their text views exist. Their callbacks only set
        // text and call hideProgress, so they depend on no view found later in this method.
        updatePlayListNumber();
        // These two sections are looked up last, and initVisibleLayout needs them, which is why
        // fetchData must run after init.
        recentView=view.findViewById(R.id.recentView);
        favChannnel=view.findViewById(R.id.favChannnel);

    }
    /**
     * Returns true only when AppConfig does not disable encryption, a cast session is active,
     * Chromecast is enabled in configuration, the item is non-null and the channel is marked
     * encrypted. For example, with no cast session it returns false even for an encrypted channel.
     */
    private boolean checkChromeCastChannelEncryption(ChannelProduct item) {
        if (AppConfig.isDisableEncryption) {
            return false;
        }
        if (ChromeCastManager.getInstance().isChromeCastState() && item != null && WindmillConfiguration.isEnableChromeCast) {
            if (item.isEncryption())
                return true;
            else
                return false;
        }
        return false;
    }
    /**
     * Returns true when casting is active and enabled and any location of any product of the VOD
     * is encrypted. Products whose locations are null are skipped, and a null item gives false.
     */
    private boolean checkChromeCastEncryption(Vod item) {
        if (!ChromeCastManager.getInstance().isChromeCastState() || item == null || !WindmillConfiguration.isEnableChromeCast)
            return false;

        for (Product product : item.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }
            for (Location location : locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }
        return false;
    }
    private void removeOldFragment(FragmentManager fragmentManager) {
        try {
            Field mAdded = fragmentManager.getClass().getDeclaredField("mAdded");
            mAdded.setAccessible(true);
            mAdded.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        try {
            Field mActive = fragmentManager.getClass().getDeclaredField("mActive");
            mActive.setAccessible(true);
            mActive.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Sends four independent requests, one per category: OTHERS fills the General counter, and
     * KIDS, MUSIC and CLIP fill theirs. Each counter shows the size of its returned list, or 0
     * when the reply or its list is null. hideProgress runs on every reply, success or not. A
     * failed request leaves that counter's text unchanged.
     */
    private void updatePlayListNumber() {
        UserDataLoader.getInstance().getMyContents(0,"OTHERS", null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && ((ProgramList) data).getData() != null) {
                    // Concatenating with an empty string turns the size into text, so setText does
                    // not read the int as a string resource id.
                    txtGeneralNum.setText("" + ((ProgramList) data).getData().size());
                } else {
                    txtGeneralNum.setText("" + 0);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
            }
        });
        UserDataLoader.getInstance().getMyContents(0,"KIDS", null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && ((ProgramList) data).getData() != null) {
                    txtKidNum.setText("" + ((ProgramList) data).getData().size());
                } else {
                    txtKidNum.setText("" + 0);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
            }
        });
        UserDataLoader.getInstance().getMyContents(0,"MUSIC", null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && ((ProgramList) data).getData() != null) {
                    txtMusicNum.setText("" + ((ProgramList) data).getData().size());
                } else {
                    txtMusicNum.setText("" + 0);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
            }
        });
        UserDataLoader.getInstance().getMyContents(0,"CLIP", null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && ((ProgramList) data).getData() != null) {
                    txtClipNum.setText("" + ((ProgramList) data).getData().size());
                } else {
                    txtClipNum.setText("" + 0);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
            }
        });
    }

    public void initChannelAdater() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes the first schedule whose channel id matches, ignoring case, then rebuilds the pages
     * from ChannelManager's favourites. The indicator shows only when there are at least two
     * pages. For example, 6 remaining favourites give pages of 5 and 1, so it stays visible, while
     * 5 fit on one page and it is hidden.
     */
    private void updateChannelAfterRemove(String channelId) {
        //process remove channel from list
        if (listSchedule != null) {
            for (Schedule schedule : listSchedule) {
                if (schedule.getChannel().getId().equalsIgnoreCase(channelId)) {
                    listSchedule.remove(schedule);
                    // Breaking right after remove stops the for-each from stepping over a list it
                    // has just changed, which could throw ConcurrentModificationException.
                    break;
                }
            }
        }
        ArrayList<Schedule> finalSchedule = ChannelManager.getInstance().getMyScheduleList(listSchedule);
        ArrayList<ArrayList<Schedule>> mySchedule = getMySchedule(finalSchedule);
        mChannelAdapter.setSrc(mySchedule);
        if (mySchedule.size() > 1) {
            circlePageIndicator.setVisibility(View.VISIBLE);
        } else {
            circlePageIndicator.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Deletes one recently watched record on the server, choosing the call by the user's level.
     * LEVEL2 uses deleteRecentlyWatchedList and LEVEL3 uses deleteRecentlyWatchedPairList, and any
     * other level sends no request. In every case the record is identified by the VOD's watched
     * id.
     */
    private void deleteOffset(final Vod resuming) {
        showProgress();
         if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            UserDataLoader.getInstance().deleteRecentlyWatchedList(resuming.getWatchedID(), new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The item is removed from the adapter by program id, and the selection
                    // cleared, before the activity check. The list therefore updates even when the
                    // fragment is detached and the toast cannot be shown.
                    hideProgress();
                    programLandListAdapter.updateListAfterRemoving(resuming.getProgram().getId());
                    programLandListAdapter.clearListSelect();
                    if (getActivity() == null) return;
                    String msg =getString(R.string.noti_delete_recent_watch);
                    MainApp.getToast(getActivity(), null, msg, false).show();
                }

                @Override
                public void onFailure(Call call, Throwable error) {
                    // Returns before hideProgress when detached, because the dialog needs the
                    // activity and the child fragment manager.
                    if (getActivity() == null) return;
                    hideProgress();
                    MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null) return;
                    hideProgress();
                    MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error);
                }
            });
        } else {
            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                UserDataLoader.getInstance().deleteRecentlyWatchedPairList(resuming.getWatchedID(), new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideProgress();
                        programLandListAdapter.updateListAfterRemoving(resuming.getProgram().getId());
                        programLandListAdapter.clearListSelect();
                        if (getActivity() == null) return;
                        String msg =getString(R.string.noti_delete_recent_watch);
                        MainApp.getToast(getActivity(), null, msg, false).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable error) {
                        if (getActivity() == null) return;
                        hideProgress();
                        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() == null) return;
                        hideProgress();
                        MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error);
                    }
                });
            }
        }
    }

    /**
     * Cached visibility flags are applied first so the sections appear at once. The three requests
     * then reply independently and may show or hide sections again.
     */
    private void fetchData() {
        initVisibleLayout();
        getRecentlyWatched();
        getScheduleList();
        getReservList();
    }

    private void initVisibleLayout(){
        // Each section is visible when MyContentManager reports that it existed and gone
        // otherwise. Later replies from the requests override these states.
        if(MyContentManager.getInstance().isExistReservationLayout()){
            reservationLayout.setVisibility(View.VISIBLE);
        }
        else {
            reservationLayout.setVisibility(View.GONE);
        }
        if(MyContentManager.getInstance().isExistRecentWatchedLayout()){
            recentView.setVisibility(View.VISIBLE);
        }
        else {
            recentView.setVisibility(View.GONE);
        }
        if(MyContentManager.getInstance().isExistFavouriteChannelLayout()){
            favChannnel.setVisibility(View.VISIBLE);
        }
        else {
            favChannnel.setVisibility(View.GONE);
        }
    }
    /**
     * The reservation card is shown only for a non-empty array, and a null or empty array hides
     * it. Errors and failures change nothing, so the card keeps the state set by
     * initVisibleLayout. Nothing is updated once the fragment has no activity, since
     * updateReserView calls getString.
     */
    private void getReservList() {
        ReservationManager.get().getReservationsWithoutAlarm(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                if (getActivity() == null) return;
                Reservation[] arrReservation = (Reservation[]) data;
                if (arrReservation == null) {
                    reservationLayout.setVisibility(View.GONE);
                } else if (arrReservation != null && arrReservation.length != 0) {
                    reservationLayout.setVisibility(View.VISIBLE);
                    int reservationSize = arrReservation.length;
                    Reservation reservation = getNearReservation(arrReservation);
                    updateReserView(reservation, reservationSize);
                } else {
                    reservationLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
            }
        });
    }

    /**
     * Starts with the first reservation and replaces the candidate with each later one whose start
     * time is before the candidate's end time. Example: for A 10:00-11:00, B 09:00-09:30 and C
     * 12:00-13:00, B starts before A ends and becomes the candidate. C starts after B ends and is
     * skipped, so the result is B. The result depends on the array order. A null or empty array
     * gives null.
     */
    private Reservation getNearReservation(Reservation[] arrReservation) {
        Reservation nearReservation = null;
        if (arrReservation == null || arrReservation.length == 0) {
            return nearReservation;
        }
        nearReservation = arrReservation[0];
        for (int i = 1; i < arrReservation.length; i++) {
            Reservation reser = arrReservation[i];
            long distant = reser.getStartTime() - nearReservation.getEndTime();
            if (distant < 0) {
                nearReservation = reser;
            }
        }
        return nearReservation;
    }

    /**
     * Fills the card from one non-null reservation: the count, the time left until it starts, a
     * date header, the start-end hours, the Vietnamese title, the channel banner and the channel
     * number. If ChannelManager does not know the channel id, the number view keeps its earlier
     * text.
     */
    private void updateReserView(Reservation reservation, int reservationSize) {
        ChannelProduct channel = ChannelManager.getInstance().getChannel(reservation.getChannelId());
        if (reservationSize <= 1) {
            txtReserveCategory.setText(getString(R.string.msgReserveCategory, reservationSize));
        } else {
            txtReserveCategory.setText(getString(R.string.msgReserveCategory, reservationSize));
        }
        String timeRemain = getRemainTimeReminder(reservation.getStartTime());
        txtReservComingupTime.setText(getString(R.string.msgComingupTimeRemain, timeRemain));
        coming_up_date.setText(getTitleForHeaderFromSection(reservation.getStartTime(), getContext()));
        String startTime = TimeUtil.getTime(reservation.getStartTime(), "HH:mm");
        String endTime = TimeUtil.getTime(reservation.getEndTime(), "HH:mm");
        // For example, a reservation from 20:00 to 21:30 shows "20:00-21:30".
        txtReserveTime.setText(startTime + "-" + endTime);
        txtReserveTitle.setText(reservation.getTitle(WindmillConfiguration.LANGUAGE_VIE));
        String bannerURL = PictureAPI.getInstance().getBanner(reservation.getChannelId());
        // Picasso shows the default promotion drawable until the banner URL has loaded.
        Picasso.with(getContext()).load(bannerURL).placeholder(R.drawable.promotion_default).into(imvReserveLogo);
        if (channel != null) {
            txtReserveNumber.setText(channel.getChannelNumber());
        }
    }

    /**
     * Stores the schedule list whether or not the user is logged in, but asks for favourite
     * channels only when logged in, so only logged-in users see a filled pager. Errors show a
     * network or API dialog through the activity's fragment manager. The success path casts data
     * to ScheduleListRes without an activity check.
     */
    private void getScheduleList() {
        ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                //display for pager channel
                listSchedule = ((ScheduleListRes) data).getData();
                if (HandheldAuthorization.getInstance().isLogIn()) {
                    getMyChannel(listSchedule);
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
                if (getActivity() == null) return;
                MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
                if (getActivity() == null) return;
                MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error,  new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        });
    }

    /**
     * When the my-channels request succeeds, the callback ignores its data and takes the
     * favourites from ChannelManager.getMyScheduleList(schedules). It then stores them in
     * MyContentManager and splits them into pages of five for the pager. A null or empty result
     * hides the section. Errors and failures change nothing.
     */
    private void getMyChannel(final ArrayList<Schedule> schedules) {
        UserDataLoader.getInstance().getMyChannels(0,new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                //update favourite for program
                ArrayList<Schedule> myScheduleList = (ArrayList<Schedule>) ChannelManager.getInstance().getMyScheduleList(schedules);
                // The list is stored before the empty check, so MyContentManager holds it even
                // when it is empty or null.
                MyContentManager.getInstance().setListFavouriteChannel(myScheduleList);
                if (myScheduleList == null || myScheduleList.size() == 0) {
                    favChannnel.setVisibility(View.GONE);
                    return;
                }
                favChannnel.setVisibility(View.VISIBLE);
                ArrayList<ArrayList<Schedule>> mySchedule = getMySchedule(myScheduleList);
               if (mySchedule == null || mySchedule.size() == 0) {
                    favChannnel.setVisibility(View.GONE);
                } else {
                    favChannnel.setVisibility(View.VISIBLE);
                    mChannelAdapter.setSrc(mySchedule);
                    // The adapter is set on the pager in both branches. The indicator is bound to
                    // the pager only when there are two or more pages.
                    if (mySchedule.size() > 1) {
                        circlePageIndicator.setVisibility(View.VISIBLE);
                        mViewPagerChannel.setAdapter(mChannelAdapter);
                        circlePageIndicator.setViewPager(mViewPagerChannel);

                    } else {
                        circlePageIndicator.setVisibility(View.INVISIBLE);
                        mViewPagerChannel.setAdapter(mChannelAdapter);
                    }
                    // Delete mode is switched off on every refresh, so a reload always starts in
                    // normal tap mode.
                    mChannelAdapter.setdeleteMode(false);
                    mChannelAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable error) {

            }
        });

    }
    /**
     * Splits the list, in order, into pages of at most five schedules. Each index that is a
     * positive multiple of 5 closes the open page and starts a new one, and the last index closes
     * whichever page is open. Example: 7 items give pages of 5 and 2, 6 give 5 and 1, 5 give one
     * page, and an empty list gives no pages.
     */
    private ArrayList<ArrayList<Schedule>> getMySchedule(ArrayList<Schedule> newList){
        int posti=0;
        ArrayList<ArrayList<Schedule>> arraySchedule=new ArrayList<>();
        ArrayList<Schedule> sch=new ArrayList<>();
        int size = newList.size();
        for (int i = 0; i < size; i++) {
            if (i % 5 == 0 && i>0) {
                if (i != size - 1) {
                    // posti always equals the current number of pages, so add(posti, ...) appends
                    // at the end.
                    arraySchedule.add(posti, sch);
                    posti += 1;
                    sch = new ArrayList<>();
                    sch.add(newList.get(i));
                } else {
                    arraySchedule.add(posti, sch);
                    posti += 1;
                    sch = new ArrayList<>();
                    sch.add(newList.get(i));
                    arraySchedule.add(posti, sch);
                    posti += 1;
                }
            } else {
                if (i != size - 1) {
                    sch.add(newList.get(i));
                } else {
                    sch.add(newList.get(i));
                    arraySchedule.add(posti, sch);
                }
            }
        }
        return  arraySchedule;
    }
    /**
     * When cached recent content exists, the campaign display is refreshed and the list redrawn
     * before the request. On success the lists are read from MyContentManager rather than from
     * data. On error or failure with no cached content, the resume entry is removed from the
     * hot-movie campaign group.
     */
    private void getRecentlyWatched() {
        if (MyContentManager.getInstance().isHasRecentlyWatchedContent()) {
            CampaignLoader.getInstance().refreshCampainGroupDisplay();
            programLandListAdapter.notifyDataSetChanged();
        }
        MyContentManager.getInstance().getMyRecentlyWatched(new WindmillCallback() {

            @Override
            public void onSuccess(Object data) {

                ArrayList<Vod> resumption = MyContentManager.getInstance().getListRecentlyWatched();
                // Program details are requested for MyContentManager's program ids before the
                // empty check, so the request is sent even when the recent list is empty.
                getProgram(MyContentManager.getInstance().getListProgramIds());
                if (resumption == null || resumption.size() == 0) {
                    recentView.setVisibility(View.GONE);
                    return;
                }
                recentView.setVisibility(View.VISIBLE);
                programLandListAdapter.notifyDataSetChanged();
                programLandListAdapter.setSrc(resumption);
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                if(!MyContentManager.getInstance().isHasRecentlyWatchedContent()){
                    // getData for this campaign key must return a group, or the call to
                    // removeResume throws NullPointerException.
                    CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE").removeResume();
                    programLandListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(ApiError error) {
                if(!MyContentManager.getInstance().isHasRecentlyWatchedContent()){
                    CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE").removeResume();
                    programLandListAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Converts each VOD's display runtime with TimeUtil into one Integer per VOD, in the same
     * order, so index i holds the runtime of the i-th VOD given.
     */
    private ArrayList<Integer> getTimePlaying(ArrayList<Vod> listVod) {
        ArrayList<Integer> listDuration = new ArrayList<>();
        for (Vod vod : listVod) {
            listDuration.add(TimeUtil.getVodRunningTime(vod.getProgram().getDisplay_runtime()));
        }
        return listDuration;
    }
    /**
     * Passes the runtimes of the fetched programs to the recent-watch adapter. The durations
     * follow the order of the reply, so they line up with the recent items only when the reply
     * keeps the order of the ids. Errors leave any earlier durations in place.
     */
    private void getProgram(ArrayList<String> listIds) {
        ProgramLoader.getInstance().getPrograms(listIds, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<Vod> listVod = ((ProgramList) data).getData();
                programLandListAdapter.setSrcDuration(getTimePlaying(listVod));
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {

            }
        });
    }

    /**
     * Dispatches by view id. Each delete icon's image is chosen from the mode before the toggle,
     * so it shows cancel while its list is in delete mode and delete otherwise. The four playlist
     * tiles open the playlist screen with indexes 0 to 3, in the order General, Kid, Music, Clip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                backListener.onClickBack();
                break;
            case R.id.icon_recent_delete:
                if (programLandListAdapter.getModedisplay() == 0)
                    imvRecentDelete.setImageResource(R.drawable.btn_search_cancel);
                else
                    imvRecentDelete.setImageResource(R.drawable.btn_search_delete);
                programLandListAdapter.changeModeDisplay();
                break;
            case R.id.icon_channel_delete:
                if (mChannelAdapter.getdeleteMode())
                    imvChannelDelete.setImageResource(R.drawable.btn_search_delete);
                else imvChannelDelete.setImageResource(R.drawable.btn_search_cancel);
                mChannelAdapter.setdeleteMode(!mChannelAdapter.getdeleteMode());
                break;
            case R.id.icon_more_reserve:
                gotoFragment(new ReserveFragment(), ProfileFragment.TAG_RESERVE);
                break;
            case R.id.layout_general:
                gotoPlayListFragment(0);
                break;
            case R.id.layout_kid:
                gotoPlayListFragment(1);
                break;
            case R.id.layout_music:
                gotoPlayListFragment(2);
                break;
            case R.id.layout_clip:
                gotoPlayListFragment(3);
                break;
        }
    }

    View.OnClickListener callback = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            programLandListAdapter.getModedisplay();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager field by reflection, so
            // the fragment holds no child manager after detaching. If the field does not exist
            // under that name or cannot be set, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
