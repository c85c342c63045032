/*
 * Plays TV channels and catch-up programmes in a draggable panel, with the player fragment on top
 * and a channel info fragment with the channel list and schedule below. After attach,
 * onActivityCreated calls initData, which loads the channel list if it is not cached and then
 * calls getPlayableChannel to set up a new player, which in turn calls initDragView to build the
 * panel and wire its listeners. The catch-up and start-channel setters are read only inside
 * getPlayableChannel, so they must be called before onActivityCreated runs. Channel and schedule
 * taps go through the activity's playability checks before the player reloads. Local broadcasts
 * received while resumed drive data refreshes, reservation dialogs and cast connect or disconnect,
 * while minimize and maximize of the panel switch orientation, the bottom bar, the slide menu and
 * the selected tab.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnDragTouchListener;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;

import retrofit2.Call;

/**
 * This fragment control tab channel.
 * Handler play channel
 */

public class ChannelFragment extends BasePlayerFragment {
    /**
     * Tag passed to Logger.print in this class.
     */
    private final String TAG = ChannelFragment.class.getSimpleName();
    /**
     * Intent extra key; the receiver reads it as a boolean that defaults to false.
     */
    public static final String IS_CHANNEL_ACTIVITY = "ChannelActivity.CHANNEL_ACTIVITY";
    public static final String IS_CHANNEL_ACTIVITY_AUTHOR = "ChannelActivity.IS_CHANNEL_ACTIVITY_AUTHOR";
    public static final int CHANNEL_LIST_FRAGMENT = 0;
    public static final int CHANNEL_SCHEDULE_FRAGMENT = 1;
    public static final int CHANNEL_CATEGORY_FRAGMENT = 2;
    /**
     * Passed to setTabSelect when the panel is maximized, so the navigation marks this fragment's
     * tab as selected.
     */
    public static final String CLASS_NAME = ChannelFragment.class.getName();
    /**
     * Set in onAttach and used by onResume, onPause and onDestroy to register and unregister the
     * receiver; reloadCatchup reassigns it from getActivity.
     */
    private LocalBroadcastManager mBroadcastManager = null;
    public boolean isCatchUp;
    private NavigationActivity navigationActivity;
    /**
     * Created lazily by changeRotationToSensor; onDestroy clears all of its pending runnables.
     */
    private Handler mHandlerRotation;
    /**
     * Set by the panel's minimize and maximize callbacks and read by the delayed rotation
     * runnable; isMinimized() asks the panel directly instead of reading this flag.
     */
    private boolean isMinimized;
    /**
     * Chooses the branch in getPlayableChannel: when true, mSchedule, mTimeOffsetCatchup and
     * isPullFromSTB set up a catch-up player; when false, a live channel is played.
     */
    private boolean isCatchUpPlay;
    /**
     * Forwarded unchanged to PlayBackFragment.setOffset on the catch-up path only.
     */
    private int mTimeOffsetCatchup;
    /**
     * Channel to start on; if still null on the live, non-cast path of getPlayableChannel, the
     * first channel the activity rates as playable is chosen. changeChannel and changeChannelInfo
     * overwrite it later.
     */
    public String currentChannelId;

    //View and Component
    View view;
    /**
     * Created in initDragView, so it is null until the channel list has loaded; the receiver and
     * updateChannelList check for this.
     */
    ChannelInfoFragment channelInfoFragment;
    /**
     * Found in initDragView and null before that, which is why isMinimized, minimize and maximize
     * test it.
     */
    DraggablePanel draggablePanel;
    private View mAppBarLayout;
    /**
     * Replaced by a new instance each time getPlayableChannel runs.
     */
    PlayBackFragment playBackFragment;
    /**
     * Last selection stored by changeChannel or changeChannelInfo; reloadData and the
     * refresh-channel broadcast replay it, and a null product makes changeChannel return at once.
     */
    public ChannelProduct currentChannelProduct;
    public Schedule currentSchedule;
    private boolean isPullFromSTB;

    /**
     * Read only when getPlayableChannel builds the player, so a later call does not change the
     * channel already playing.
     */
    public void setCurrentChannelId(String currentChannelId) {
        this.currentChannelId = currentChannelId;
    }

    /**
     * Reaches the player only on the catch-up path of getPlayableChannel.
     */
    public void setPullFromSTB(boolean PullFromSTB) {
        isPullFromSTB = PullFromSTB;
    }

    public void setmTimeOffsetCatchup(int TimeOffsetCatchup) {
        mTimeOffsetCatchup = TimeOffsetCatchup;
    }

    public void setCatchUp(boolean catchUp) {
        isCatchUp = catchUp;
    }

    //Program
    private Schedule mSchedule;

    @Override
    public void onDetach() {
        // Shows the bottom bar, but unlocks the slide menu only when no vod detail, profile or
        // overlay fragment is present, so the menu stays locked while any of those is shown.
        super.onDetach();
        navigationActivity.showBottomBar();
        if (navigationActivity.checkVodDetailFragment() != null) return;
        if (navigationActivity.checkProfileFragment() != null) return;
        if (navigationActivity.checkOverlayFragment() != null) return;
        navigationActivity.unlockSlideMenu();
    }

    public void onClickBack(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        view = inflater.inflate(R.layout.layout_drag_player, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NavigationActivity; any other context makes this cast throw
        // ClassCastException.
        this.navigationActivity = (NavigationActivity) context;

        Log.e("devone", "Lock Channel onAttach");
        navigationActivity.lockSlideMenu();
        // Sets up the reservation alarm and fetches reservations; the reservation broadcast
        // handled in mReceiver shows a dialog for each alarm that fires.
        ReservationManager.get().initializeAlarm(navigationActivity);
        ReservationManager.get().retrieve();
        mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
        // Closes any dialogs the activity still has open.
        navigationActivity.closeOpenedDialogs(navigationActivity);
    }

    public void setCatchUpPlay(boolean catchUpPlay) {
        isCatchUpPlay = catchUpPlay;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Plans a switch to sensor orientation after 4000 ms; the runnable skips the switch if the
        // panel is minimized by then.
        changeRotationToSensor(4000);
        initData();
        // When casting is already active, the activity removes the margin it keeps for the cast
        // control view.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            navigationActivity.removeMarginforCastControlView();
        }
    }

    public void initData() {
        // If the channel manager already holds data, the player is built right away; otherwise the
        // list is fetched behind a progress indicator.
        if (ChannelManager.getInstance().checkData()) {
            getPlayableChannel();
        } else {
            showProgress();
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    getPlayableChannel();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    // On failure or API error an alert is shown and the overlay fragment is
                    // removed, so no player is built without a channel list.
                    App.showAlertDialogNetwork(navigationActivity, navigationActivity.getSupportFragmentManager(), null);
                    navigationActivity.removeOverlayFragment();
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    App.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), error, null);
                    navigationActivity.removeOverlayFragment();
                }
            });
        }
    }

    public void initDragView() {
        // Returning false leaves every touch on the main content unconsumed, so the touch goes on
        // to the normal handling.
        view.findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mAppBarLayout = view.findViewById(R.id.appbar_layout);
        draggablePanel = (DraggablePanel) view.findViewById(R.id.draggable_panel);
        hookDraggableViewListener();
        // The fragment manager, both fragments and the options are set before initializeView
        // below, which builds the panel from them.
        draggablePanel.setFragmentManager(navigationActivity.getSupportFragmentManager());
        draggablePanel.setTopFragment(playBackFragment);
        channelInfoFragment = new ChannelInfoFragment();
        draggablePanel.setBottomFragment(channelInfoFragment);
        channelInfoFragment.setOnChannelSelected(new ChannelListFragment.OnChannelSelected() {
            @Override
            public void onSelect(ChannelProduct channel, Schedule schedule) {
                // A selection is dropped while the player or its controller is missing or still
                // loading info, so a second tap during a load does nothing.
                if (playBackFragment != null && playBackFragment.getmControllerFragment() != null) {
                    if (playBackFragment.isLoadingInfo) return;
                    if (playBackFragment.getmControllerFragment().isLoadingInfo()) return;

                    // While casting, a channel that checkChromeCastEncryption flags opens the
                    // encryption popup instead of switching.
                    if (ChromeCastManager.getInstance().isChromeCastState() && channel != null && navigationActivity.checkChromeCastEncryption(channel.getChannel().getId())) {
                        navigationActivity.showEncryptionPopUp();
                        return;
                    }
                    changeChannel(channel, schedule);
                }
            }
        });
        channelInfoFragment.setOnClickScheduleItem(new ScheduleFragment.OnClickScheduleItem() {
            @Override
            public void onClickSchedule(final Schedule schedule, final boolean isCatchup) {
                // The same encryption check as for channels, keyed by the schedule's channel id,
                // so the schedule must carry a channel.
                if (ChromeCastManager.getInstance().isChromeCastState() && navigationActivity.checkChromeCastEncryption(schedule.getChannel().getId())) {
                    navigationActivity.showEncryptionPopUp();
                    return;
                }
                // Only onCanWatch acts; onLoadComplete is left empty, so a failed check just
                // leaves the current playback running.
                navigationActivity.checkSchedule(schedule, new GlobalActivity.CheckProgram() {
                    @Override
                    public void onLoadComplete(GlobalActivity.CheckResult result) {

                    }

                    @Override
                    public void onCanWatch() {
                        ChannelManager.getInstance().setCurrentChannelId(schedule.getChannel().getId());
                        // For catch-up, pull-from-STB is cleared and the offset reset to 0 so the
                        // programme starts from its beginning, and the info panel updates without
                        // fetching the schedule again; a live item reloads the player by channel
                        // id.
                        if (isCatchup) {
                            playBackFragment.setPullFromSTB(false);
                            playBackFragment.setOffset(0);
                            reloadCatchup(schedule);
                            channelInfoFragment.updateCurrentChannelNoReGetSchedule();
                        } else {
                            channelInfoFragment.updateCurrentChannel();
                            playBackFragment.reloadChannel(schedule.getChannel().getId());
                        }
                    }
                });
            }
        });
        draggablePanel.setClickToMaximizeEnabled(true);
        draggablePanel.initializeView();

        draggablePanel.setTopFragmentResize(true);
        // With the bottom bar visible, the minimized player gets a bottom margin so it stays above
        // the bar.
        if (navigationActivity.isShowingBottomBar())
            draggablePanel.setMinimizeMarginBottom(true);
        draggablePanel.setOnClickCloseBtn(OnCloseMiniScreenClick);
        // A tap on the panel toggles the player controls; before minimizing, the controls and ad
        // image are hidden; the panel asks isShowControl for the current controls state.
        draggablePanel.setOnDragTouchListener(new OnDragTouchListener() {
            @Override
            public void onDragTouch() {
                Logger.d("devtwo ", "onDragTouch");

                if (playBackFragment.isShowingControler()) {
                    playBackFragment.hideController();
                } else {
                    playBackFragment.showController();
                }
            }

            @Override
            public void startMinizie() {
                playBackFragment.hideController();
                playBackFragment.hideAdsImage();
            }

            @Override
            public boolean isShowControl() {

                return playBackFragment.isShowingControler();
            }
        });
        // Keeps the panel's touch state in step with the controls, see
        // onShowHideControllerListener.
        playBackFragment.setOnHideControllerListener(onShowHideControllerListener);
        // While casting, dragging is turned off so the panel cannot be minimized or closed.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            draggablePanel.setTouchEnable(false);
        } else {
            draggablePanel.setTouchEnable(true);
        }
    }

    public void reloadCatchup(Schedule schedule) {
        // While casting, the schedule is handed to the cast manager with a position of 0 and a
        // CAST_CATCHUP broadcast is sent; otherwise the local player loads the programme as a
        // catch-up VOD.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            ChromeCastManager.getInstance().setCatchUpSchedule(schedule, 0L);
            mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            mBroadcastManager.sendBroadcast(new Intent("CAST_CATCHUP"));

        } else {
            playBackFragment.reloadVod(new CatchupVodInfo(schedule));
        }
    }

    public void updateChannelList() {
        // Null check needed because the info fragment exists only after the channel list has
        // loaded.
        if (channelInfoFragment != null) {
            channelInfoFragment.updateChannelList();
        }
    }

    public void reloadData() {
        // Clears the cached list and fetches it again; on success the info list is reloaded and
        // the last selection replayed, and on any failure the activity runs its back action.
        ChannelManager.getInstance().clearData();
        ChannelManager.getInstance().getChannel(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                channelInfoFragment.reloadData();
                changeChannel(currentChannelProduct, currentSchedule);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                navigationActivity.onBackPressed();
            }

            @Override
            public void onError(ApiError error) {
                navigationActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape enters full screen with dragging off; portrait leaves full screen and turns
        // dragging back on only if the controls are hidden, the same rule onShowed and onHided
        // use.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //FULLSCREEN
            draggablePanel.requestFullScreen();
            draggablePanel.setTouchEnable(false);
            navigationActivity.setFullScreen(true);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            navigationActivity.setFullScreen(false);
            draggablePanel.requestExitFullScreen(true);
            if (!playBackFragment.isShowingControler()) {
                draggablePanel.setTouchEnable(true);
            }
            //Exit FULLSCREEN
        }
        // After each rotation the delayed switch to sensor orientation is planned again for 4000
        // ms, unless the panel is minimized.
        if (WindmillConfiguration.isEnableRotationDevice && !isMinimized()) {
            Logger.print(TAG, "orientation SCREEN_ORIENTATION_ changeRotationToSensor");
            changeRotationToSensor(4000);
        }
    }

    /**
     * Every call queues a new delayed task on the same handler and none is cancelled before
     * destroy, so repeated
     * calls (attach, each rotation, each maximize) can stack several pending switches to sensor
     * orientation; the delay only postpones when the activity stops being locked to its current
     * orientation.
     */
    @Override
    public void changeRotationToSensor(long delay) {
        // No switch is planned while casting or when isEnableRotation refuses rotation for the
        // activity.
        if (ChromeCastManager.getInstance().isChromeCastState()) return;
        if (!isEnableRotation(navigationActivity)) return;
        if (mHandlerRotation == null) mHandlerRotation = new Handler();
        mHandlerRotation.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so minimizing during the
                // delay keeps the portrait lock that onMinimized sets.
                if (!isMinimized)
                    navigationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, delay);
    }

    /**
     * Connects the panel's maximize, minimize and close callbacks to the player, orientation,
     * bottom bar, slide menu and tab selection.
     */
    private void hookDraggableViewListener() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // Maximizing clears the flag, plans sensor rotation after 1000 ms when rotation is
                // enabled, sends isNotMiniscreenmode, brings back the ad info, hides the close
                // button and bottom bar, locks the menu and selects this tab.
                isMinimized = false;
                Intent resume = new Intent("isNotMiniscreenmode");
                if (WindmillConfiguration.isEnableRotationDevice) {
                    changeRotationToSensor(1000);
                }
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(resume);
                playBackFragment.setShowAdsTimeInfo(true);
                playBackFragment.showAdsImage();
                draggablePanel.hideCloseButton();
                navigationActivity.hideBottomBar();
                navigationActivity.lockSlideMenu();
                navigationActivity.setTabSelect(CLASS_NAME);
            }

            @Override
            public void onMinimized() {
                // Minimizing forces portrait and sends isMiniscreenmode only when rotation is
                // enabled; pending sensor switches then see the flag as set and do nothing.
                navigationActivity.setTabSelectCurrentMenu();
                Intent intent = new Intent("isMiniscreenmode");
                isMinimized = true;
                if (WindmillConfiguration.isEnableRotationDevice) {
                    navigationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
                if (playBackFragment.isShowingControler()) {
                    playBackFragment.hideController();
                }
                playBackFragment.setShowAdsTimeInfo(false);
                playBackFragment.hideAdsImage();
                draggablePanel.showCloseButton();
                draggablePanel.setTouchEnable(true);
                // The minimized size depends on whether the bottom bar is showing.
                if (navigationActivity.isShowingBottomBar()) {
                    draggablePanel.minimizeWidthBottom(true);
                } else {
                    draggablePanel.minimizeNoBottom(true);
                }
                // With a vod detail or profile fragment present, the slide menu is left locked.
                if (navigationActivity.checkVodDetailFragment() != null) return;
                if (navigationActivity.checkProfileFragment() != null) return;
                Log.e("devone", "UnLock Channel Minimize");
                navigationActivity.unlockSlideMenu();
            }

            // Swiping the mini player off either side does the same thing: hides the close button,
            // removes the overlay fragment and selects the current menu tab.
            @Override
            public void onClosedToLeft() {
                draggablePanel.hideCloseButton();
                Logger.d("devtwo", "devtwo close to left");
                ((NavigationActivity) getActivity()).checkAndRemoveOverlayFragment();
                navigationActivity.setTabSelectCurrentMenu();
            }

            @Override
            public void onClosedToRight() {
                draggablePanel.hideCloseButton();
                Logger.d("devtwo", "devtwo close to left");
                ((NavigationActivity) getActivity()).checkAndRemoveOverlayFragment();
                navigationActivity.setTabSelectCurrentMenu();
            }
        });
    }

    /**
     * Dragging is allowed only while the controls are hidden, outside full screen and while not
     * casting; showing the controls turns dragging off, which makes taps reach them.
     */
    public PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener = new PlayBackFragment.OnShowHideControllerListener() {
        @Override
        public void onHided() {
            if (!draggablePanel.isFullScreenMode() && !ChromeCastManager.getInstance().isChromeCastState())
                draggablePanel.setTouchEnable(true);
        }

        @Override
        public void onShowed() {
            if (!draggablePanel.isFullScreenMode())
                draggablePanel.setTouchEnable(false);
        }
    };

    /**
     * Stored for getPlayableChannel, which reads it only when isCatchUpPlay is true.
     */
    public void setScheduleCatchUp(Schedule schedule) {
        mSchedule = schedule;
    }

    public void getPlayableChannel() {
        playBackFragment = new PlayBackFragment();
        // Catch-up play takes priority; otherwise, during a channel cast, the cast channel's id
        // replaces currentChannelId when one is set, and else the live path runs.
        if (isCatchUpPlay) {
            playBackFragment.setCatchupInfo(mSchedule);
            playBackFragment.setOffset(mTimeOffsetCatchup);
            playBackFragment.setPullFromSTB(isPullFromSTB);
        } else {
            if (ChromeCastManager.getInstance().isChromeCastState() && ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
                if (ChromeCastManager.getInstance().getCastChannel() != null) {
                    currentChannelId = ChromeCastManager.getInstance().getCastChannel().getChannel().getId();
                }
                playBackFragment.setmChannelId(currentChannelId);
            } else {
                // The network type is read once and used for every playability check in the loop.
                NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(navigationActivity);
                // If no channel gives result 2, currentChannelId stays null and null is passed to
                // both setters below.
                if (currentChannelId == null) {
                    // pick the first channel the check reports as playable (result 2)
                    for (ChannelProduct channelProduct : ChannelManager.getInstance().getChannelList()) {
                        if (navigationActivity.checkChannelProduct(true, channelProduct, networkType, false, null) == 2) {
                            currentChannelId = channelProduct.getChannel().getId();
                            break;
                        }
                    }
                }
                ChannelManager.getInstance().setCurrentChannelId(currentChannelId);
                playBackFragment.setmChannelId(currentChannelId);
            }
        }
        // Runs last because initDragView puts this playBackFragment into the panel's top slot.
        initDragView();
    }

    public void release() {
        if (playBackFragment != null) {
            // Releases the player without pausing first; releasePlayback pauses and then releases.
            playBackFragment.release();
        }
    }

    public void changeChannel(final ChannelProduct channel, final Schedule schedule) {
        // A null product returns without changes; otherwise the selection is stored before the
        // playability check, so refreshes replay it even when the check does not allow watching.
        if (channel == null) return;
        currentChannelId = channel.getChannel().getId();
        currentChannelProduct = channel;
        currentSchedule = schedule;
        navigationActivity.checkChannelPlayable(channel, new GlobalActivity.CheckProgram() {
            @Override
            public void onLoadComplete(GlobalActivity.CheckResult checkResult) {

            }

            @Override
            public void onCanWatch() {
                // Only after the check allows watching does the player reload and the manager and
                // info panel move to the new channel.
                playBackFragment.reloadChannel(channel, schedule);
                ChannelManager.getInstance().setCurrentChannelId(channel.getChannel().getId());
                channelInfoFragment.updateCurrentChannel();
            }
        });
    }

    public void changeChannelInfo(Schedule schedule) {
        // Updates the shown channel and manager from a schedule without reloading the player; a
        // channel id unknown to the manager returns early, and while casting the local player is
        // paused.
        final ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        if (channelProduct == null) return;
        currentChannelId = channelProduct.getChannel().getId();
        currentChannelProduct = channelProduct;
        currentSchedule = schedule;
        channelInfoFragment.updateCurrentChannelNoReGetSchedule();
        ChannelManager.getInstance().setCurrentChannelId(channelProduct.getChannel().getId());
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            playBackFragment.pausePlayback();
        }
    }

    @Override
    public void reloadData(Vod vod) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // broadcast
        IntentFilter filter = new IntentFilter();
        // The receiver is registered here and unregistered in onPause, so broadcasts sent while
        // the fragment is paused are not received.
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction("MainActivityKey.REFRESH_CHANNEL");
        filter.addAction(ReservationManager.ACTION);
        filter.addAction("CAST_CONNECT");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("UPDATE_CHANNEL_WATCH_NOW");
        filter.addAction("CHANGE_LIKE");
        filter.addAction("CAST_CHANGE_METADATA");
        filter.addAction("NavigationActivity.REFRESH_ACCOUNT");
        filter.addAction("CHROME_RELOAD_CHANNEL");

        mBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending rotation switches so none runs after destroy, then sets portrait for the
        // screens that follow.
        if (mHandlerRotation != null) mHandlerRotation.removeCallbacksAndMessages(null);
        // back to portrait when going out.
        navigationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends each local broadcast to its handler: data and account refreshes reload everything, a
     * channel refresh reloads the list and replays the selection, reservations open a dialog,
     * watch-now and like changes update the current channel, and cast events change the touch and
     * playback state.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isNewActivity = intent.getBooleanExtra(IS_CHANNEL_ACTIVITY, false);
            boolean isAuthor = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);
            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                reloadData();
            } else if ("MainActivityKey.REFRESH_CHANNEL".equals(action)) {
                if (channelInfoFragment != null) {
                    channelInfoFragment.reloadData();
                    changeChannel(currentChannelProduct, currentSchedule);
                }
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                // The reservation is read as a parcelable stored under the Reservation class name.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(reservation);
            } else if ("UPDATE_CHANNEL_WATCH_NOW".equals(action)) {
                if (channelInfoFragment != null) channelInfoFragment.updateCurrentChannel();
            } else if ("CAST_CONNECT".equals(action)) {
                doCastConnect();
            } else if ("CAST_DISCONNECT".equals(action)) {
                doCastDisconnect();
            } else if ("CHANGE_LIKE".equals(action)) {
                if (channelInfoFragment != null) channelInfoFragment.updateCurrentChannel();
            } else if ("NavigationActivity.REFRESH_ACCOUNT".equals(action)) {
                reloadData();
            } else if ("CHROME_RELOAD_CHANNEL".equals(action)) {
                channelInfoFragment.reloadData();
            }
        }
    };

    @Override
    public void releasePlayback() {
        // Pauses before releasing, unlike release, which only releases.
        if (playBackFragment != null) {
            playBackFragment.pausePlayback();
            playBackFragment.release();
        }
    }

    @Override
    public PlayBackFragment getPlaybackFragment() {
        return playBackFragment;
    }

    @Override
    public void minimizeWidthBottom(boolean isAnimation) {
        draggablePanel.minimizeWidthBottom(isAnimation);
    }

    @Override
    public void minimizeNoBottom(boolean isAnimation) {
        draggablePanel.minimizeNoBottom(isAnimation);
    }

    @Override
    public View getRootView() {
        return view;
    }

    @Override
    public DraggablePanel getDragpannel() {
        return draggablePanel;
    }

    @Override
    public NavigationActivity getRootActivity() {
        return navigationActivity;
    }

    @Override
    public void changeScreenSize(int x, int y, boolean animation) {
        draggablePanel.changeScreenSize(x,y,animation);
    }

    @Override
    public boolean isPlaying() {
        // The state queries report false while no player exists.
        return playBackFragment != null && playBackFragment.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return playBackFragment != null && playBackFragment.isPrepared();
    }

    @Override
    public boolean isShowingSpotX() {
        return playBackFragment != null && playBackFragment.isShowingSpotX();
    }

    @Override
    public void pausePlayback() {
        if (playBackFragment != null) {
            playBackFragment.pausePlayback();
        }
    }

    @Override
    public boolean isMinimized() {
        // Reads the panel's own state, so it is false until the panel is built.
        return draggablePanel != null && draggablePanel.isMinimized();
    }

    @Override
    public void minimize() {
        if (draggablePanel != null) {
            draggablePanel.minimize();
        }
    }

    @Override
    public void maximize() {
        if (draggablePanel != null) {
            draggablePanel.maximize();
        }
    }

    private void doCastConnect() {
        // If the activity is locked to landscape, the back action runs first.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            getActivity().onBackPressed();
        // A minimized panel is maximized after 200 ms, with its max Y reset to the current value
        // first, so the player shows in full while casting.
        if (isMinimized()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    draggablePanel.getDraggableView().setMaxY(draggablePanel.getDraggableView().getCurrentMaxY());
                    maximize();
                }
            }, 200);
        }
        // Local playback is paused and any ad removed, because the cast device plays instead;
        // dragging is turned off as in initDragView.
        if (playBackFragment != null) {
            playBackFragment.pausePlayback();
        }
        if (playBackFragment != null && playBackFragment.getAdPlayerFragment() != null) {
            playBackFragment.removeOnlyAds();
        }
        if (draggablePanel != null) draggablePanel.setTouchEnable(false);
    }

    private void doCastDisconnect() {
        // Dragging is turned back on once casting ends.
        if (draggablePanel != null) draggablePanel.setTouchEnable(true);
    }

    /**
     * The mini player's close button removes the overlay fragment, as swiping it away does.
     */
    View.OnClickListener OnCloseMiniScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((NavigationActivity) getActivity()).checkAndRemoveOverlayFragment();
        }
    };
}
