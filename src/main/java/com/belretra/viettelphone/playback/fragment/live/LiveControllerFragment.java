/*
 * Runs the on-screen controls for live channel playback. It resolves which channel to play and
 * checks the user level and purchase rules. It then asks the playback loader for a stream address
 * and broadcasts the resulting HLS URI to the player through LocalBroadcastManager. mTimeDistance,
 * the milliseconds behind live, is shared by checkChannel, requestVideoStart, the schedule lookups
 * and the cast hand-off. isLoadingInfo is a single-flight guard that each load path sets and each
 * callback clears. The title and control bars are child fragments hidden by a delayed handler
 * message, and a receiver registered in onResume and unregistered in onPause reacts to player,
 * miniscreen and cast broadcasts.
 */
package com.belretra.viettelphone.playback.fragment.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.CollectLogManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnPlayBackController;
import com.belretra.viettelphone.manager.RecordingManager;
import com.belretra.viettelphone.playback.callback.ChannelBarListener;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.playback.callback.GestureListener;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.playback.dialog.LiveTVExitDialog;
import com.belretra.viettelphone.playback.dialog.TstvExitDialog;
import com.belretra.viettelphone.playback.fragment.PlayerControlFragment;
import com.belretra.viettelphone.playback.fragment.TvSyncFragment;
import com.belretra.viettelphone.playback.fragment.component.ChannelBarFragment;
import com.belretra.viettelphone.playback.fragment.component.ControlBarFragment;
import com.belretra.viettelphone.playback.fragment.component.TitleBarFragment;
import com.belretra.viettelphone.playback.model.PrepareData;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.BackKeyHandler;
import com.github.pedrovgs.DraggablePanel;
import com.github.pedrovgs.DraggableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Implements the gesture, control-bar, title-bar, channel-bar and back-key callbacks for live TV.
 * The host must call setPlayBackController before the fragment resumes, because the receiver,
 * onPause in mode 6 and the flick handlers dereference playBackController without checking it.
 */
public class LiveControllerFragment extends PlayerControlFragment
        implements GestureListener, ControlBarCallback, TitleBarCallback, ChannelBarListener, BackKeyHandler, ChannelBarFragment.OnItemImageTouchListener, ListWatchingDialog.OnClickPlaylistItem {
    public static final String CLASS_NAME = LiveControllerFragment.class.getName();
    private static final String TAG = LiveControllerFragment.class.getSimpleName();
    /**
     * Delay in milliseconds before the HIDE_CONTROLLER message posted by resetTimer fires, so the
     * bars disappear three seconds after the last interaction that reset the timer.
     */
    private static final int CONTROLLER_DISPLAY_DURATION = 3000;
    View view;
    private NavigationActivity navigationActivity;
    private ControlBarFragment mControlBarFragment;
    private boolean mIsControllerMode;
    /**
     * Set in onCreateView to the screen density times 5. The touch helper divides pixel distances
     * by it and scales its slop and scroll thresholds with it, so a density of 2 gives 10 px per
     * unit.
     */
    private float mDensity;
    private boolean mIsDragging;
    /**
     * Server time at which this class's pausePlayback last ran, or 0. getTimeDistance adds the
     * time elapsed since then while the player is not playing, and onResume clears it.
     */
    private long mPausedTime;
    boolean isPopShowing;
    private ChannelBarFragment mChannelBarFragment = new ChannelBarFragment();
    /**
     * Position of currentChannel inside mChannelProducts, set by onChannelLoaded. It stays -1
     * until a channel has been matched, which makes getChannel return null.
     */
    private int mChannelIndex = -1;
    /**
     * Index into mSchedules of the programme at the playing position. -1 means none, so
     * getCurrentSchedule returns null and getMode returns 7.
     */
    private int mScheduleIndex = -1;
    /**
     * While true, checkChannel, reloadChannel, moveToPrevChannel, moveToNextChannel and
     * resumePlayback return early. Every path that sets it must clear it on success, failure or
     * detachment, or channel changes stay blocked.
     */
    private boolean isLoadingInfo;
    /**
     * Wall-clock time recorded in onPause. onResume uses the gap since then to push a time-shifted
     * position further back by the time the screen was away.
     */
    private long lastLeft;
    /**
     * How far behind live the stream is, in milliseconds. checkChannel caps it at 7,200,000, which
     * is two hours, and it reaches the server and the TIMESHIFT query parameter in whole seconds.
     */
    public long mTimeDistance;
    private ArrayList<Schedule> mSchedules;
    private LocalBroadcastManager mBroadcastManager;
    private OnPlayBackController playBackController;
    private boolean mIsPromotionChannel, mIsUnsubscribeChannel;
    private PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener;
    /**
     * The full channel list. The flick and move methods step through it with mChannelIndex and
     * wrap around at both ends.
     */
    private ArrayList<ChannelProduct> mChannelProducts;
    private ProgressDialogFragment mProgressDialogFragment = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
     * hide message runs on that thread.
     */
    private PlayerHandler mPlayerHandler = new PlayerHandler();
    private int rating = -1;
    private boolean isHD = false;
    /**
     * Action and extra names are prefixed with this class's full name, so they cannot clash with
     * plain action strings such as "CAST_CONNECT".
     */
    public static final String ACTION_CHANNEL_CHANGED = CLASS_NAME + ".ACTION_CHANNEL_CHANGED";
    public static final String ACTION_INFO_LOADED = CLASS_NAME + ".ACTION_INFO_LOADED";
    public static final String PARAM_TIME_DISTANCE = CLASS_NAME + ".PARAM_TIME_DISTANCE";
    /**
     * Handles local broadcasts while the fragment is resumed. On a prepared broadcast it shows the
     * controller and pauses the player. Playback resumes afterwards only when no channel cast is
     * active; with a channel cast it stays paused locally. Both the prepared and the cast branch
     * clear isLoadingInfo.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loading flag is cleared even when the fragment is gone, so a broadcast that
            // arrives after detachment cannot leave later channel changes blocked.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                isLoadingInfo = false;
                return;
            }
            Logger.d(TAG, "called onReceive()");
            String action = intent.getAction();
            if (GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED.equals(action)) {
                boolean isRefresh = intent.getBooleanExtra("IS_REFRESH", false);
                showController(isRefresh);
                if (playBackController.isPlaying())
                    playBackController.pausePlayback();
                // The cast check runs when a cast session is active or when device casting is
                // disabled in configuration. Only a channel-type cast keeps local playback paused.
                if (ChromeCastManager.getInstance().isChromeCastState() || !WindmillConfiguration.isEnableChromeCastDEVICE) {
                    if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
                        Logger.print("hanz", "setItemEpisodeClickListener");
                        pausePlayback();
                        isLoadingInfo = false;
                        return;
                    }
                }
                isLoadingInfo = false;
                playBackController.resumePlayback();
                // The watch log starts only after playback resumes, keyed by the channel's service
                // id.
                CollectLogManager.get().startWatch("channel", currentChannel.getService_id());
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED.equals(action)) {
                navigationActivity.removeOverlayFragment();
            } else if ("isMiniscreenmode".equals(action)) {
                changeParams(true);
                hideController();
            } else if ("isNotMiniscreenmode".equals(action)) {
                changeParams(false);
            } else if ("CAST_CONNECT".equals(action)) {
                if (ChromeCastManager.getInstance().isChromeCastState()) {
                    if (navigationActivity.checkOverlayFragment() != null) {

                        showController();

                        Schedule myChanelSchedule = getCurrentSchedule();
                        if (checkChromeCastChannelEncryption(myChanelSchedule)) {
                            navigationActivity.showEncryptionPopUp();
                        } else {
                            ChromeCastManager.getInstance().setCastChannel(getCurrentSchedule(), mTimeDistance);
                            mBroadcastManager.sendBroadcast(new Intent("CAST_CHANNEL"));
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns true only when encryption is not disabled in AppConfig, casting is enabled, the
     * schedule is non-null and the channel found by the schedule's channel id reports
     * isEncryption. Any of those checks failing yields false, and the caller then hands the
     * schedule to the cast manager.
     */
    private boolean checkChromeCastChannelEncryption(Schedule myChanelSchedule) {
        if (AppConfig.isDisableEncryption)
            return false;
        if (myChanelSchedule == null) {
            return false;
        }
        String myChanelScheduleId = myChanelSchedule.getChannel().getId();
        if (!WindmillConfiguration.isEnableChromeCast) {
            return false;
        }
        ChannelProduct ch = ChannelManager.getInstance().getChannel(myChanelScheduleId);
        if (ch == null) {
            return false;
        }
        if (ch.isEncryption())
            return true;
        else return false;
    }

    public void setOnShowHideControllerListener(PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener) {
        this.onShowHideControllerListener = onShowHideControllerListener;
    }

    public void setPlayBackController(OnPlayBackController playBackController) {
        this.playBackController = playBackController;
    }

    /**
     * Reloads a channel by id, first fetching the channel list when ChannelManager has no data.
     * The reload is skipped unless the player is prepared or a promotion or unsubscribed screen is
     * showing, and while another load is running. A failed list fetch shows an alert whose
     * dismissal closes the player overlay.
     */
    public void reloadChannel(final String channelId) {
        if (ChannelManager.getInstance().checkData()) {
            if (!playBackController.isPrepared() && !mIsPromotionChannel && !mIsUnsubscribeChannel) {
                return;
            }
            if (isLoadingInfo) {
                return;
            }
            // This local shadows the field currentChannel; the field itself is replaced later, in
            // onChannelLoaded.
            ChannelProduct currentChannel = ChannelManager.getInstance().getChannel(channelId);
            // A distance of 0 means a reload by id always returns to live.
            reloadChannel(currentChannel, 0);
        } else ChannelManager.getInstance().getChannel(new WindmillCallback() {
            @Override
            public void onSuccess(Object responseRes) {
                if (!playBackController.isPrepared() && !mIsPromotionChannel && !mIsUnsubscribeChannel) {
                    return;
                }
                if (isLoadingInfo) {
                    return;
                }
                ChannelProduct currentChannel = ChannelManager.getInstance().getChannel(channelId);
                reloadChannel(currentChannel, 0);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApp.showAlertDialogNetwork(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        navigationActivity.removeOverlayFragment();
                    }
                });
            }

            @Override
            public void onError(ApiError apiError) {
                MainApp.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), apiError, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        navigationActivity.removeOverlayFragment();
                    }
                });

            }
        });
    }

    /**
     * Runs checkChannel at the given distance, loading the channel list first when ChannelManager
     * has none. If that list fetch fails, it clears the loading flag and pauses playback instead
     * of showing an alert.
     */
    public void reloadChannel(final ChannelProduct channel, final int distance) {
        if (ChannelManager.getInstance().checkData()) {
            checkChannel(channel, distance);
        } else ChannelManager.getInstance().getChannel(new WindmillCallback() {
            @Override
            public void onSuccess(Object responseRes) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    setLoadingInfo(false);
                    return;
                }
                checkChannel(channel, distance);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setLoadingInfo(false);
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                pausePlayback();
            }

            @Override
            public void onError(ApiError apiError) {
                setLoadingInfo(false);
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                pausePlayback();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a NavigationActivity; any other activity throws
        // ClassCastException here.
        navigationActivity = (NavigationActivity) activity;
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first channel load goes through initData once the channel list exists. While the
        // list is being fetched a progress bar shows, and on failure the alert's dismissal presses
        // back to leave the player.
        if (ChannelManager.getInstance().checkData()) {
            initData();
        } else {
            showProgress();
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object responseRes) {
                    hideProgress();
                    initData();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    MainApp.showAlertDialogNetwork(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            navigationActivity.onBackPressed();
                        }
                    });
                }

                @Override
                public void onError(ApiError apiError) {
                    hideProgress();
                    MainApp.showAlertDialog(navigationActivity, getActivity().getSupportFragmentManager(), apiError, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            navigationActivity.onBackPressed();
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads "ChannelId" from the arguments and starts checkChannel at distance 0, then stores
     * "RATING" and "QUALITY". Without arguments nothing is loaded. A missing "RATING" key yields 0
     * from Bundle.getInt, which replaces the initial -1.
     */
    public void initData() {
        mChannelProducts = ChannelManager.getInstance().getChannelList();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String channelId = bundle.getString("ChannelId");
            currentChannel = ChannelManager.getInstance().getChannel(channelId);
            checkChannel(currentChannel, 0);

            rating = bundle.getInt("RATING");
            isHD = bundle.getBoolean("QUALITY");
        }
    }

    public void setLoadingInfo(boolean isLoadingInfo) {
        this.isLoadingInfo = isLoadingInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_controller, container, false);
        // Multiplying by 5 makes one touch unit five density-independent pixels.
        mDensity = getResources().getDisplayMetrics().density * 5;
        return view;
    }

    /**
     * Resets the hide timer, registers the receiver and then restores playback. mBroadcastManager
     * is assigned in onAttach, so broadcasts sent before the first resume go out too; this class's
     * own receiver hears them only once registered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetTimer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED);
        filter.addAction(ChannelBarFragment.ACTION_CHANNEL_SELECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED);
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_CONNECT");
        mBroadcastManager.registerReceiver(mReceiver, filter);

        // Mode 6 is what getMode returns when mTimeDistance is at least one second. lastLeft is
        // only positive after an onPause, so the first resume skips this branch.
        if (getMode() == 6) {
            if (lastLeft > 0) {
                long timeGap = System.currentTimeMillis() - lastLeft;
                // getCurrentPosition returns 0 here, so the distance only grows by the time away.
                // Example: 60,000 ms behind and away for 30,000 ms gives 90,000 ms before
                // checkChannel applies its cap.
                mTimeDistance = mTimeDistance - getCurrentPosition() + timeGap;
                checkChannel(currentChannel, mTimeDistance);
                mPausedTime = 0;
            }
        } else if (mPausedTime > 0) {
            mPausedTime = 0;
            mTimeDistance = 0;
            this.resumePlayback();
        }
    }

    public void setChannelRatingAndHd(int rating, boolean isHd) {
        this.rating = rating;
        this.isHD = isHd;
    }

    @Override
    public void onPause() {
        super.onPause();
        // lastLeft is recorded before unregistering so onResume can measure the absence.
        lastLeft = System.currentTimeMillis();
        mBroadcastManager.unregisterReceiver(mReceiver);
        if (isPrepared()) {
            // In mode 6 the player is paused directly, bypassing this class's pausePlayback, so
            // mPausedTime is not stamped. In live mode pausePlayback stamps it, and onResume later
            // uses that stamp to decide to resume.
            if (getMode() == 6) {
                playBackController.pausePlayback();
            } else {
                this.pausePlayback();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the pending hide message when the fragment detaches. The message only holds a
        // WeakReference, so it would otherwise resolve to null or to a detached fragment.
        mPlayerHandler.removeAllMessages();
    }

    @Override
    public boolean onTap() {
        Logger.d(TAG, "onTap");
        if (mIsControllerMode) {
            hideController();
        } else {
            showController(true);
        }
        return true;
    }

    /**
     * Returns true only when the channel may be played without the activity's product check: level
     * 2 with a free channel, or level 3 when isAlacaterVersion is false. A level 1 user gets the
     * login dialog and false, and a null channel gives false.
     */
    public boolean checkingUserAuth(ChannelProduct currentChannel) {
        Logger.d(TAG, "called checkingUserAuth()");
        if (currentChannel == null) {
            return false;
        }
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
            return false;
        }

        if ((AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) && (currentChannel.isFree(true))) {
            return true;
        }
        if (!WindmillConfiguration.isAlacaterVersion && (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3)) {
            return true;
        }
        return false;
    }

    /**
     * Returns to live on the current channel by calling onChannelLoaded directly. This skips
     * checkChannel's purchase checks and its loading guard.
     */
    public void reloadCurrentChannel(boolean isRefresh) {
        if (currentChannel != null) {
            mTimeDistance = 0;
            onChannelLoaded(currentChannel, isRefresh);
        }
    }

    /**
     * Moves to the next channel in mChannelProducts, wrapping from the last entry to the first. If
     * checkingUserAuth refuses, the channel goes through checkChannel, which may start purchase or
     * login flows; otherwise it loads directly at live. Example: with 5 channels at index 4 the
     * next is index 0, and with index -1 it is index 0 as well.
     */
    @Override
    public boolean onFlickUp() {
        if (!playBackController.isPrepared() && !mIsPromotionChannel && !mIsUnsubscribeChannel) {
            isLoadingInfo = false;
            return false;
        }

        ChannelProduct currentChannel = null;
        if (mChannelIndex < mChannelProducts.size() - 1) {
            currentChannel = mChannelProducts.get(mChannelIndex + 1);
            if (!checkingUserAuth(currentChannel)) {
                checkChannel(currentChannel, 0);
            } else {
                isLoadingInfo = true;
                // Math.min(0, 7200000) is 0, so a flick always lands on live.
                mTimeDistance = Math.min(0, 7200000);
                onChannelLoaded(currentChannel, false);
            }
        } else if (mChannelIndex == mChannelProducts.size() - 1) {
            currentChannel = mChannelProducts.get(0);
            if (!checkingUserAuth(currentChannel)) {
                checkChannel(currentChannel, 0);
            } else {
                isLoadingInfo = true;
                mTimeDistance = Math.min(0, 7200000);
                onChannelLoaded(currentChannel, false);
            }
        }
        // Always returns false, so the touch helper carries on to its scroll and tap checks after
        // a flick.
        return false;
    }

    /**
     * Mirror of onFlickUp that moves to the previous channel, wrapping from index 0 to the last
     * entry. With mChannelIndex at -1 neither branch matches and nothing loads.
     */
    @Override
    public boolean onFlickDown() {
        if (!playBackController.isPrepared() && !mIsPromotionChannel && !mIsUnsubscribeChannel) {
            isLoadingInfo = false;
            return false;
        }
        ChannelProduct currentChannel = null;
        if (mChannelIndex >= 1) {
            currentChannel = mChannelProducts.get(mChannelIndex - 1);
            if (!checkingUserAuth(currentChannel)) {
                checkChannel(currentChannel, 0);
            } else {
                isLoadingInfo = true;
                mTimeDistance = Math.min(0, 7200000);
                onChannelLoaded(currentChannel, false);
            }
        } else if (mChannelIndex == 0) {
            currentChannel = mChannelProducts.get(mChannelProducts.size() - 1);
            if (!checkingUserAuth(currentChannel)) {
                checkChannel(currentChannel, 0);
            } else {
                isLoadingInfo = true;
                mTimeDistance = Math.min(0, 7200000);
                onChannelLoaded(currentChannel, false);
            }
        }
        return false;
    }

    /**
     * Starts a horizontal seek only when the player is prepared and the channel allows time shift.
     * A channel without time shift gets an alert instead. The bars are swapped so only the control
     * bar shows, auto-hide is cancelled for the drag, and the control bar is told to start
     * tracking the scroll.
     */
    @Override
    public boolean onStartDragSeek() {
        if (!isPrepared()) {
            return false;
        }

        ChannelProduct channel = getChannel();
        if (channel != null && !channel.isTimeShift()) {
            showTimeShiftAlertDialog();
            return false;
        }

        mIsDragging = true;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragment(transaction, TitleBarFragment.CLASS_NAME);
        showFragment(transaction, ControlBarFragment.CLASS_NAME, null);
        hideFragment(transaction, ChannelBarFragment.CLASS_NAME);
        transaction.commit();
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        // Clearing the controller mode makes the next tap show the controller rather than hide it.
        mIsControllerMode = false;
        Intent intent = new Intent(ControlBarFragment.ACTION_START_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Forwards the scroll distance to the control bar by broadcast. The distance is in density
     * units measured from the first touch, and turning it into a position is left to the receiver.
     * The same prepared and time-shift conditions as onStartDragSeek apply, without the alert.
     */
    @Override
    public boolean onDragSeek(float distance) {
        Logger.d(TAG, "onDragSeek:" + distance);
        if (!isPrepared()) {
            return false;
        }

        ChannelProduct channel = getChannel();
        if (channel != null && !channel.isTimeShift()) {
            return false;
        }

        mIsDragging = true;
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        mIsControllerMode = false;
        Intent intent = new Intent(ControlBarFragment.ACTION_HORIZONTAL_SCROLL);
        intent.putExtra("VodControllerFragment.PARAM_SCROLL_DISTANCE", distance);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Ends the drag, restarts the three-second hide timer and tells the control bar the horizontal
     * scroll stopped.
     */
    @Override
    public boolean onStopDragSeek() {
        if (!isPrepared()) {
            return false;
        }

        ChannelProduct channel = getChannel();
        if (channel != null && !channel.isTimeShift()) {
            return false;
        }

        mIsDragging = false;
        resetTimer();
        Intent intent = new Intent(ControlBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Entry point for playing a channel at a time distance. It caps the distance at 7,200,000 ms,
     * so 9,000,000 becomes 7,200,000 and negative values pass unchanged, then sets the loading
     * flag. Level 3 users on a non-alacarte build play directly. Everyone else first gets a
     * verdict from the activity's checkChannelProduct.
     */
    public void checkChannel(final ChannelProduct channel, long time) {
        // A call made while another load runs is dropped entirely, distance included.
        if (isLoadingInfo)
            return;

        mTimeDistance = Math.min(time, 7200000L);
        final BaseActivity baseActivity = (BaseActivity) getActivity();

        isLoadingInfo = true;

        if (WindmillConfiguration.isAlacaterVersion
                || AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3) {
            int ret = baseActivity.checkChannelProduct(true, channel,
                    NetworkUtil.checkNetwork(baseActivity), true, null);
            // A negative verdict cancels the load and returns to portrait, and 2 plays at once.
            // Otherwise a null channel gets the cannot-watch alert, a free channel plays, and any
            // other channel waits for getChannelProductInfo.
            if (ret < 0) {
                isLoadingInfo = false;
                baseActivity.changeToPortraitScreen();
            } else if (ret == 2) {
                onChannelLoaded(channel, false);
            } else if (channel == null) {
                baseActivity.changeToPortraitScreen();
                App.showAlertDialog(baseActivity, getChildFragmentManager(), "",
                        getString(R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                isLoadingInfo = false;
            } else if (channel.isFree(true)) {
                // Free channels set the global ad flag: off when the package is purchased, on
                // otherwise. quitTimeShift clears it again.
                if (MyContentManager.getInstance().isPurchasedViettelTVPackage()) {
                    WindmillConfiguration.isAdVersion = false;
                } else {
                    WindmillConfiguration.isAdVersion = true;
                }
                onChannelLoaded(channel, false);
            } else {
                baseActivity.getChannelProductInfo(true, channel, new GlobalActivity.CheckProgram() {
                    @Override
                    public void onCanWatch() {
                        onChannelLoaded(channel, false);
                    }

                    @Override
                    public void onLoadComplete(GlobalActivity.CheckResult cr) {
                        // Any completion clears the loading flag, and a failed check also forces
                        // portrait. Playback itself starts only from onCanWatch.
                        isLoadingInfo = false;
                        if (!cr.isSuccess()) {
                            baseActivity.changeToPortraitScreen();
                        }
                    }
                });
            }
        } else {
            onChannelLoaded(channel, false);
        }
    }

    /**
     * Removes the child fragment with this tag. The transaction is committed even when no fragment
     * matched.
     */
    public void removeFragment(String fragmentClassName) {
        FragmentManager fm = getChildFragmentManager();
        Fragment frag = fm.findFragmentByTag(fragmentClassName);
        FragmentTransaction transaction = fm.beginTransaction();
        if (frag != null) {
            transaction.remove(frag);
        }
        transaction.commit();
    }

    /**
     * Requests schedules from midnight four days ago up to midnight six days ahead, with a limit
     * of 10000 entries. On success calculateScheduleIndex picks the programme. On failure
     * ACTION_INFO_LOADED is still broadcast so listeners stop waiting. The loading flag is not
     * cleared here; in this class it is cleared by the media-prepared broadcast or by stopLoading.
     */
    private void loadSchedule(final ChannelProduct channelProduct) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, -4);
        long from = cal.getTimeInMillis();
        // The window starts at -4 days, so adding 10 days ends it six days after today's midnight.
        // Example: on the 10th it runs from the 6th at 00:00 to the 16th at 00:00.
        cal.add(Calendar.DAY_OF_YEAR, 10);
        long to = cal.getTimeInMillis();
        isLoadingInfo = true;
        showProgress();
        ChannelLoader.getInstance().getScheduleList(channelProduct.getChannel().getId(), from, to, 10000,
                new WindmillCallback<ScheduleListRes>() {
                    @Override
                    public void onSuccess(ScheduleListRes responseRes) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            isLoadingInfo = false;
                            return;
                        }
                        ArrayList<Schedule> schedules = responseRes.getData();
                        calculateScheduleIndex(schedules, channelProduct);
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        hideProgress();
                        mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        hideProgress();
                        mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
                    }
                });
    }

    /**
     * Finds the programme airing at server time minus mTimeDistance. Later matches overwrite
     * earlier ones, and index 0 is used when nothing matches. That programme's rating and HD flag
     * replace the values from the arguments. A null list clears mSchedules and still broadcasts
     * ACTION_INFO_LOADED. An empty list leaves mScheduleIndex as it was.
     */
    public void calculateScheduleIndex(ArrayList<Schedule> schedules, ChannelProduct channelProduct) {
        if (schedules == null) {
            mSchedules = null;
            mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
            return;
        }
        int foundIndex = -1;
        int scheduleIndex = 0;
        // Example: 1,800,000 ms behind at 20:30 server time looks for the programme that covers
        // 20:00.
        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis() - mTimeDistance;
        for (Schedule schedule : schedules) {
            // Start is inclusive and end exclusive, so at a boundary the programme that just
            // started is chosen.
            if (schedule.getStart() <= currentTime && currentTime < schedule.getEnd()) {
                foundIndex = scheduleIndex;
            }
            scheduleIndex++;
        }
        if (foundIndex == -1) {
            foundIndex = 0;
        }
        mSchedules = schedules;

        if (!mSchedules.isEmpty() && foundIndex < mSchedules.size()) {
            Schedule schedule = mSchedules.get(foundIndex);
            setChannelRatingAndHd(schedule.getRating(), schedule.isHd());
        }
        onScheduleLoaded(foundIndex);
    }

    /**
     * Pauses a playing stream, makes channel the current one and finds its index by id. If the id
     * is not in the list, mChannelIndex keeps its previous value. The channel then goes to
     * showChannelView. A null channel or missing list
     * shows the cannot-watch alert, and dismissing it closes the overlay.
     */
    public void onChannelLoaded(ChannelProduct channel, boolean isRefresh) {
        Logger.d(TAG, "onChannelLoaded ");
        if (isPlaying()) {
            this.pausePlayback();
        }
        this.currentChannel = channel;
        if (mChannelProducts != null && this.currentChannel != null) {
            for (int i = 0; i < mChannelProducts.size(); i++) {
                if (this.currentChannel.getId().equals(mChannelProducts.get(i).getId())) {
                    mChannelIndex = i;
                    Logger.d(TAG, "mChannelIndex : " + mChannelIndex);
                    break;
                }
            }
            showChannelView(channel, isRefresh);
        } else {
            isLoadingInfo = false;
            MainApp.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), "", getString(R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    navigationActivity.removeOverlayFragment();
                }
            });
        }
    }

    /**
     * Replaces any existing login fragment with a fresh one tagged with its class name.
     * pairingOnly travels in "PARAM_PAIRING_ONLY", and the finish callback removes the fragment
     * through the same child manager.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        Logger.d(TAG, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly);
        final FragmentManager fm = getChildFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(fragment).commit();
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        fragment.setArguments(args);

        Fragment frag = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (frag != null) {
            transaction.remove(frag);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    /**
     * Branches on user level. At level 2 the "fpackage" product must be absent, purchased or free
     * before requestVideoStart runs; otherwise a toast shows and loading stops. At level 3 a type
     * 148 channel that needs purchase becomes the unsubscribed screen, type 145 becomes the
     * promotion screen, and anything else starts the video. A level 1 user matches neither branch,
     * so no stream is requested.
     */
    private void showChannelView(ChannelProduct currentChannel, boolean isRefresh) {

        Logger.d(TAG, String.format("currentChannel.getType():%02x ", currentChannel.getType()));

        // Both screen flags are reset first, so only the branch below that applies leaves one set.
        // isChannelChangable then reflects the channel now on screen.
        mIsPromotionChannel = false;
        mIsUnsubscribeChannel = false;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            Product p = currentChannel.getProduct("fpackage");
            if (p == null) {
                if (!isRefresh)
                    replaceInfoFragment(transaction, null, null);
                requestVideoStart(currentChannel, isRefresh);
            } else {
                NetworkUtil.checkNetwork(getActivity());

                if (p.isPurchased() || p.isFree()) {
                    replaceInfoFragment(transaction, null, null);
                    requestVideoStart(currentChannel, isRefresh);
                } else {
                    Toast.makeText(getActivity(), "VIP package Not Purchased", Toast.LENGTH_LONG).show();
                    isLoadingInfo = false;
                }
            }
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
            if (currentChannel.getType() == 148 && currentChannel.shouldPurchase()) {
                mIsUnsubscribeChannel = true;
                replaceInfoFragment(transaction, UnsubscribedFragment.CLASS_NAME, currentChannel);
                if (!isRefresh)
                    showController(false);
                mBroadcastManager.sendBroadcast(new Intent(ACTION_CHANNEL_CHANGED));
                // The unsubscribed screen has no programme, so the index is reset before
                // ACTION_INFO_LOADED and getCurrentSchedule returns null.
                mScheduleIndex = -1;
                mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
                isLoadingInfo = false;
            } else if (currentChannel.getType() == 145) {
                mIsPromotionChannel = true;
                replaceInfoFragment(transaction, SinglePromotionFragment.CLASS_NAME, currentChannel);
                // A promotion screen hides the control bar, so no seek controls are shown for it.
                hideFragment(transaction, ControlBarFragment.CLASS_NAME);
                if (!isRefresh)
                    showController(false);
                mBroadcastManager.sendBroadcast(new Intent(ACTION_CHANNEL_CHANGED));
                isLoadingInfo = false;
            } else {
                replaceInfoFragment(transaction, null, null);
                requestVideoStart(currentChannel, isRefresh);
            }
        }
        // FragmentTransaction.commit throws once the host has saved its state. Then the
        // transaction is simply not committed; a controller not yet resumed still commits it.
        if (!getChildFragmentManager().isStateSaved()) {
            transaction.commit();
        }
    }

    /**
     * Asks the loader to prepare the live stream at mTimeDistance, then builds the playback URI.
     * It broadcasts ACTION_CHANNEL_CHANGED carrying the URI, the channel, the distance in seconds,
     * the server address and the request id. A normal change then loads the schedule, while a
     * refresh only broadcasts ACTION_INFO_LOADED. On success the loading flag stays set until the
     * media-prepared broadcast clears it.
     */
    public void requestVideoStart(final ChannelProduct channel, final boolean isRefresh) {
        Logger.d(TAG, "requestVideoStart ");
        isLoadingInfo = true;
        NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(getContext());
        showProgress();
        PlaybackLoader.getInstance().prepareLive(networkType, channel, mTimeDistance, new WindmillCallback<PrepareChannelRes>() {
            @Override
            public void onSuccess(PrepareChannelRes responseRes) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    isLoadingInfo = false;
                    return;
                }

                Log.e("Duyuno", "Live RequestId: " + responseRes.getRequestId());


                // Without a server address an alert is shown and nothing is broadcast. get(0)
                // below needs the address list to hold at least one entry.
                if ( responseRes.getGlbAddress() == null)
                {
                    isLoadingInfo = false;
                    ApiError apiError=new ApiError("","Không có dữ liệu từ server!");
                    MainApp.showAlertDialog(getActivity(), getChildFragmentManager(),apiError);

                    return;
                }

                // The path is the channel's service id plus ".m3u8", and TIMESHIFT is whole
                // seconds behind live. Long division truncates, so 90,500 ms gives 90.
                Uri videoUri = new Uri.Builder()
                        .scheme("http")
                        .encodedAuthority(responseRes.getGlbAddress().get(0))
                        .appendPath(String.format("%s.m3u8", channel.getService_id()))
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", responseRes.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(mTimeDistance / 1000))
                        .build();
                Intent intent = new Intent(ACTION_CHANNEL_CHANGED);
                intent.putExtra(Uri.class.getName(), videoUri);
                // getChannel reads mChannelIndex, which onChannelLoaded pointed at this channel
                // before the request was made.
                intent.putExtra(ChannelProduct.class.getName(), getChannel());
                intent.putExtra(PARAM_TIME_DISTANCE, mTimeDistance / 1000);
                intent.putExtra(PrepareData.PARAM_GLB_ADDRESS, responseRes.getGlbAddress().get(0));
                intent.putExtra(PrepareData.PARAM_REQUEST_ID, responseRes.getRequestId());
                mBroadcastManager.sendBroadcast(intent);
                hideProgress();
                if (!isRefresh) {
                    loadSchedule(channel);
                } else {
                    mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures clear the flag and hide the progress bar without showing an alert.
                isLoadingInfo = false;
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                hideProgress();
            }

            @Override
            public void onError(ApiError apiError) {
                isLoadingInfo = false;
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                hideProgress();
            }
        });
    }

    /**
     * Stores the index only for a non-empty list. While casting, it pushes the new programme to
     * the cast manager when its id differs from the one being cast, ignoring case.
     * ACTION_INFO_LOADED is broadcast in both branches so listeners refresh.
     */
    private void onScheduleLoaded(int scheduleIndex) {
        Logger.d(TAG, "111111111111111111111called onScheduleLoader ()");
        if (mSchedules != null && !mSchedules.isEmpty()) {
            mScheduleIndex = scheduleIndex;
            if (ChromeCastManager.getInstance().isChromeCastState()) {
                Schedule mCheckChromeCastChannel = getCurrentSchedule();
                if (mCheckChromeCastChannel != null && (ChromeCastManager.getInstance().getCastChannel() == null || !mCheckChromeCastChannel.getId().equalsIgnoreCase(ChromeCastManager.getInstance().getCastChannel().getId()))) {
                    ChromeCastManager.getInstance().setCastChannel(mCheckChromeCastChannel);
                    mBroadcastManager.sendBroadcast(new Intent("CAST_CHANNEL"));
                }
            }

            mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
        } else {
            Logger.d(TAG, "2222222222222222222222222called onScheduleLoader ()");
            mBroadcastManager.sendBroadcast(new Intent(ACTION_INFO_LOADED));
        }
    }

    /**
     * Reloads the list from ChannelManager when it is null or empty, then returns the entry at
     * mChannelIndex. It returns null when the index is out of range, as it is before any channel
     * has loaded.
     */
    @Override
    public ChannelProduct getChannel() {
        if (mChannelProducts == null || mChannelProducts.size() == 0) {
            mChannelProducts = ChannelManager.getInstance().getChannelList();
        }
        ChannelProduct channel = null;
        if (mChannelIndex >= 0 && mChannelIndex < mChannelProducts.size()) {
            channel = mChannelProducts.get(mChannelIndex);
        }
        return channel;
    }

    @Override
    public void onChannelBarShow(Schedule schedule) {
        showChannelBar();
    }

    /**
     * Bounds-checked lookup that returns null for a null list or an index outside it. This is why
     * the previous and next schedules at the ends of the list come back null.
     */
    private Schedule getSchedule(int index) {
        if (mSchedules != null && index >= 0 && index < mSchedules.size()) {
            return mSchedules.get(index);
        } else {
            Logger.d(TAG, "getSchedule null - mSchedules:" + mSchedules + " ,index:" + index);
            return null;
        }
    }

    /**
     * Always creates a new fragment and replaces the frame's content, using the frame and
     * animations from the static maps. className must be a key of LAYOUT_ID_MAP, because unboxing
     * a missing entry throws NullPointerException.
     */
    private void showFragment(FragmentTransaction transaction, String className, Bundle args) {
        FragmentManager fm = getChildFragmentManager();

        int layoutId = LAYOUT_ID_MAP.get(className);
        Pair<Integer, Integer> animIds = LAYOUT_ANIMATION_MAP.get(className);
        if (animIds != null) {
            transaction.setCustomAnimations(animIds.first, animIds.second);
        }
        Fragment fragment = Fragment.instantiate(navigationActivity, className, args);
        transaction.replace(layoutId, fragment);
    }

    /**
     * Detaches the tagged fragment when it is attached, leaving it in the manager so it can be
     * attached again. Absent or already detached fragments are ignored.
     */
    private void hideFragment(FragmentTransaction transaction, String className) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(className);
        if (fragment != null && !fragment.isDetached()) {
            Pair<Integer, Integer> animIds = LAYOUT_ANIMATION_MAP.get(className);
            if (animIds != null) {
                transaction.setCustomAnimations(animIds.first, animIds.second);
            }
            transaction.detach(fragment);
        }
    }

    /**
     * Maps fragment class names to the frame each occupies and to its enter and exit animations.
     * Only the title bar and control bar have entries.
     */
    private static final HashMap<String, Integer> LAYOUT_ID_MAP = new HashMap<>();
    private static final HashMap<String, Pair<Integer, Integer>> LAYOUT_ANIMATION_MAP = new HashMap<>();

    static {
        LAYOUT_ID_MAP.put(TitleBarFragment.CLASS_NAME, R.id.title_bar_frame);
        LAYOUT_ID_MAP.put(ControlBarFragment.CLASS_NAME, R.id.control_bar_frame);
        LAYOUT_ANIMATION_MAP.put(TitleBarFragment.CLASS_NAME,
                new Pair<>(R.anim.slide_in_top_old, R.anim.slide_out_top_old));
        LAYOUT_ANIMATION_MAP.put(ControlBarFragment.CLASS_NAME,
                new Pair<>(R.anim.fadein, R.anim.fadeout));
    }

    private ChannelProduct currentChannel;

    /**
     * Shows the single channel bar instance at most once at a time. While it is open the hide
     * timer is cancelled, and onChannelBarClose restarts it.
     */
    private void showChannelBar() {
        if (mChannelBarFragment.isAdded()) {
            return;
        }
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        mChannelBarFragment.setCurrentChannel(getChannel());
        mChannelBarFragment.setImageTouchListener(this);
        mChannelBarFragment.show(getChildFragmentManager(), ChannelBarFragment.CLASS_NAME);
    }

    /**
     * Dismisses only while resumed, and a NullPointerException from dismiss is swallowed.
     */
    private void hideChannelBar() {
        if (!isResumed()) {
            return;
        }
        try {
            mChannelBarFragment.dismiss();
        } catch (NullPointerException e) {
            // ignore
        }
    }

    @Override
    public void onChannelBarClose() {
        resetTimer();
    }

    /**
     * Channel changes are allowed when the player is prepared, or when a promotion or unsubscribed
     * screen stands in for the stream.
     */
    @Override
    public boolean isChannelChangable() {
        return playBackController.isPrepared() || mIsPromotionChannel || mIsUnsubscribeChannel;
    }

    /**
     * Optionally closes the channel bar, then returns without change in portrait when the player
     * overlay is minimised. Otherwise it makes both frames visible and creates the control and
     * title bars only for frames that are empty. It commits unless the activity is finishing,
     * shows the system UI and restarts the three-second hide timer.
     */
    public void showController(boolean isHideSideBar) {
        if (isHideSideBar) {
            hideChannelBar();
        }
        if (navigationActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Fragment fragment = navigationActivity.checkOverlayFragment();
            if (fragment != null && fragment instanceof BasePlayerFragment && ((BasePlayerFragment) fragment).isMinimized())
                return;
        }
        // view must already be inflated; a call before onCreateView would dereference a null view.
        view.findViewById(R.id.control_bar_frame).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_bar_frame).setVisibility(View.VISIBLE);
        playBackController.showHideSpaceImage(true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        FragmentManager fm = getChildFragmentManager();
        int controlLayoutId = LAYOUT_ID_MAP.get(ControlBarFragment.CLASS_NAME);

        int titleLayoutId = LAYOUT_ID_MAP.get(TitleBarFragment.CLASS_NAME);
        // Checking the frame's current content means bars that already exist are reused with their
        // state, and only missing ones are created.
        if (fm.findFragmentById(controlLayoutId) == null) {
            Pair<Integer, Integer> animIds = LAYOUT_ANIMATION_MAP.get(ControlBarFragment.CLASS_NAME);
            if (animIds != null) {
                transaction.setCustomAnimations(animIds.first, animIds.second);
            }
            mControlBarFragment = (ControlBarFragment) Fragment.instantiate(navigationActivity,
                    ControlBarFragment.CLASS_NAME,
                    null);
            transaction.replace(controlLayoutId, mControlBarFragment);
        }
        if (fm.findFragmentById(titleLayoutId) == null) {
            Pair<Integer, Integer> animIds = LAYOUT_ANIMATION_MAP.get(TitleBarFragment.CLASS_NAME);
            if (animIds != null) {
                transaction.setCustomAnimations(animIds.first, animIds.second);
            }
            Fragment fragment = Fragment.instantiate(navigationActivity,
                    TitleBarFragment.CLASS_NAME, null);
            transaction.replace(titleLayoutId, fragment);
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            transaction.commit();
        }
        navigationActivity.showSystemUi();
        mIsControllerMode = true;
        Logger.print("TAG", "resetTimer resetTimer ");
        resetTimer();
        if (onShowHideControllerListener != null)
            onShowHideControllerListener.onShowed();
    }

    @Override
    public void showController() {
        showController(true);
    }

    /**
     * Hides only the frames. The bar fragments stay in their frames, so a later showController
     * finds them and does not recreate them.
     */
    @Override
    public void hideController() {
        view.findViewById(R.id.control_bar_frame).setVisibility(View.GONE);
        view.findViewById(R.id.title_bar_frame).setVisibility(View.GONE);
        mIsControllerMode = false;
        playBackController.showHideSpaceImage(false);
        if (onShowHideControllerListener != null)
            onShowHideControllerListener.onHided();
    }

    @Override
    public void hideAllSideBar() {
        if (mChannelBarFragment != null && mChannelBarFragment.isAdded()) {
            mChannelBarFragment.dismiss();
        }
    }

    @Override
    public boolean isShowingControler() {
        return mIsControllerMode;
    }

    @Override
    public boolean isLoadingInfo() {
        return isLoading();
    }

    @Override
    public void onSeekStart() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
    }

    /**
     * ms is the target distance behind live. A negative value is ignored, and any other value
     * reloads the channel only when it differs from mTimeDistance by more than 1000 ms.
     */
    @Override
    public void onSeekStop(int ms) {
        Logger.d(TAG, "onSeekStop:" + ms + " " + mTimeDistance);
        resetTimer();
        if (ms >= 0) {
            long time = ms;
            // Example: at 60,000 ms behind (time paused included), a stop at 60,800 does nothing,
            // while a stop at 65,000 calls checkChannel with 65,000.
            if (Math.abs(time - getTimeDistance()) > 1000) {
                checkChannel(getChannel(), time);
            }
        }
    }

    @Override
    public void togglePlay() {
        if (playBackController.isPlaying()) {
            this.pausePlayback();
        } else {
            this.resumePlayback();
        }
    }

    /**
     * Resumes only after the activity confirms the current channel is playable. The loading flag
     * blocks overlapping checks and is cleared by either callback.
     */
    public void resumePlayback() {
        if (isLoading()) {
            return;
        }
        isLoadingInfo = true;
        ((GlobalActivity) getActivity()).checkChannelPlayable(getChannel(), new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                isLoadingInfo = false;
                playBackController.resumePlayback();
            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult cr) {
                isLoadingInfo = false;
            }
        });

    }

    /**
     * Stamps mPausedTime with server time, so getTimeDistance grows while paused and onResume
     * knows playback was paused.
     */
    public void pausePlayback() {
        playBackController.pausePlayback();
        mPausedTime = TimeManager.getInstance().getServerCurrentTimeMillis();
    }

    /**
     * Jumps to the start of the previous programme by using now minus its start as the distance.
     * Example: a programme that began 45 minutes ago gives 2,700,000 ms, and checkChannel caps
     * anything above two hours.
     */
    @Override
    public void moveToPrevSchedule() {
        Schedule schedule = getSchedule(mScheduleIndex - 1);
        if (schedule != null) {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
            checkChannel(channelProduct, TimeManager.getInstance().getServerCurrentTimeMillis()
                    - schedule.getStart());
        }
    }

    /**
     * Uses the same formula for the next programme. A programme that starts in the future gives a
     * negative difference, which is raised to 0 so playback returns to live.
     */
    @Override
    public void moveToNextSchedule() {
        Schedule schedule = getSchedule(mScheduleIndex + 1);
        if (schedule != null) {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
            checkChannel(channelProduct, Math.max(0L, TimeManager.getInstance().getServerCurrentTimeMillis()
                    - schedule.getStart()));
        }
    }

    /**
     * For alacarte builds or users below level 3, the target channel is pre-checked with
     * checkChannelProduct and the move stops on a negative result. onFlickDown then chooses the
     * same neighbour again and performs the change.
     */
    @Override
    public void moveToPrevChannel() {
        if (isLoadingInfo) {
            return;
        }
        Log.e("duyuno", "moveToPrevChannel");
        ChannelProduct channel = null;
        if (mChannelIndex >= 1) {
            channel = mChannelProducts.get(mChannelIndex - 1);
        } else if (mChannelIndex == 0) {
            channel = mChannelProducts.get(mChannelProducts.size() - 1);
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (WindmillConfiguration.isAlacaterVersion || AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3) {
            int ret = baseActivity.checkChannelProduct(true, channel,
                    NetworkUtil.checkNetwork(baseActivity), true, null);
            if (ret < 0) {
                isLoadingInfo = false;
                return;
            } else {
                onFlickDown();
            }
        } else {
            onFlickDown();
        }
    }

    /**
     * Unlike onFlickUp, any index that is not below size minus 1 wraps to 0 here, including an
     * index past the end.
     */
    @Override
    public void moveToNextChannel() {
        if (isLoadingInfo) {
            return;
        }
        Log.e("duyuno", "moveToNextChannel");
        ChannelProduct channel = null;
        if (mChannelIndex < mChannelProducts.size() - 1) {
            channel = mChannelProducts.get(mChannelIndex + 1);
        } else {
            channel = mChannelProducts.get(0);
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (WindmillConfiguration.isAlacaterVersion || AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3) {
            int ret = baseActivity.checkChannelProduct(true, channel,
                    NetworkUtil.checkNetwork(baseActivity), true, null);
            if (ret < 0) {
                isLoadingInfo = false;
                return;
            } else {
                onFlickUp();
            }
        } else {
            onFlickUp();
        }
    }

    /**
     * Toggles the volume bar and restarts the hide timer, so the controls stay up while the volume
     * is adjusted.
     */
    @Override
    public void showVolume() {
        playBackController.toggleVolumeBar();
        resetTimer();
    }

    /**
     * A level 1 user gets the login dialog. For other users the current schedule and channel are
     * dereferenced directly, so both must be loaded.
     */
    @Override
    public void showInfo() {
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            showProgress();
            Schedule schedule = getCurrentSchedule();
            String pid = schedule.getPid();
            int chId = getChannel().getNumber();
            String serviceId = getChannel().getService_id();
            Logger.d(TAG, "selected PID : " + pid);
            Logger.d(TAG, "selected channelNum : " + chId);
            Logger.d(TAG, "selected serviceId : " + serviceId);

            RecordingManager.getInstance().isRecorded(pid);

            schedule.getTitle(WindmillConfiguration.LANGUAGE);
        }

    }

    @Override
    public void onExit() {
        Logger.d(TAG, "called onExit()");
        if (playBackController != null) {
            playBackController.onExit(isPlaying());
        }
    }

    /**
     * A level 1 user gets the login dialog and a level 2 user the pairing-only dialog. Others get
     * a fresh TvSyncFragment that replaces any existing one and carries the current channel under
     * the Channel class name.
     */
    @Override
    public void onTvConnectButton() {
        AuthManager.UserLevel level = AuthManager.currentLevel();
        if (level == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else if (level == AuthManager.UserLevel.LEVEL2) {
            showLoginPairingDialog(true);
        } else {
            FragmentManager fm = getChildFragmentManager();
            Fragment frag = fm.findFragmentByTag(TvSyncFragment.CLASS_NAME);
            FragmentTransaction transaction = fm.beginTransaction();
            if (frag != null) {
                transaction.remove(frag);
            }
            Bundle args = new Bundle();
            args.putParcelable(Channel.class.getName(), getChannel());
            frag = Fragment.instantiate(getActivity(), TvSyncFragment.CLASS_NAME, args);
            transaction.add(frag, TvSyncFragment.CLASS_NAME);
            transaction.commit();
        }
    }

    /**
     * The static handler holds the fragment only through the WeakReference in each message, so a
     * pending message does not keep the fragment alive. HIDE_CONTROLLER always hides the bars
     * while casting, but locally only while playing, so a paused stream keeps its controls on
     * screen.
     */
    private static class PlayerHandler extends Handler {
        static final int HIDE_CONTROLLER = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message must carry a WeakReference to the fragment in obj; resetTimer is the
            // sender in this class.
            LiveControllerFragment fragment = ((WeakReference<LiveControllerFragment>) msg.obj).get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_CONTROLLER:
                    if (ChromeCastManager.getInstance().isChromeCastState()) {
                        fragment.hideController();
                    } else {
                        if (fragment.isPlaying()) {
                            fragment.hideController();
                        }
                    }

            }
        }

        public void removeAllMessages() {
            removeMessages(HIDE_CONTROLLER);
        }
    }

    /**
     * 21,600 seconds times 1000 is six hours in milliseconds.
     */
    public static final int HOURS6 = 21600 * 1000;

    /**
     * Linear search by schedule id, ignoring case, that returns null when nothing matches.
     * mSchedules must already be loaded.
     */
    @Override
    public Schedule getCatchUpSchedule(String connectLive) {
        for (Schedule schedule : mSchedules) {
            if (schedule.getId().equalsIgnoreCase(connectLive)) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Builds a text summary of the channel number, the programme title in the configured language
     * (or empty) and the channel id. It returns null when no channel is selected.
     */
    @Override
    public String getCurrentContentInfo() {
        if (getChannel() == null) {
            return null;
        }
        Schedule schedule = getCurrentSchedule();
        return "Channel number: " + getChannel().getChannelNumber() + ", Schedule: "
                + (schedule != null ? schedule.getTitle(WindmillConfiguration.LANGUAGE) : "")
                + ", ChId: " + (getChannel().getChannel() != null ? getChannel().getChannel().getId() : "");
    }

    /**
     * Clears the loading flag and hides the progress bar. It is the other place besides the
     * media-prepared broadcast that clears the flag after a successful prepare.
     */
    @Override
    public void stopLoading() {
        isLoadingInfo = false;
        hideProgress();
    }

    /**
     * Makes the progress bar visible and centres it in the player area. In portrait the area is
     * the draggable view's mini or full size. In landscape it is the configured screen size with
     * width and height swapped, plus twice the navigation bar height when there is one. Example: a
     * 1080 by 1920 screen with no bar gives 1920 by 1080, so a 100 px bar spans 910 to 1010 across
     * and 490 to 590 down.
     */
    @Override
    public void showProgress() {
        if (view == null) {
            return;
        }
        View progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        int screenWidth = 0;
        int screenHeight = 0;
        if (navigationActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Fragment fragment = navigationActivity.checkOverlayFragment();
            if (fragment != null) {
                DraggablePanel draggablePanel = ((BasePlayerFragment) fragment).getDragpannel();
                if (draggablePanel != null) {
                    DraggableView draggableView = draggablePanel.getDraggableView();
                    if (draggableView != null) {
                        screenWidth = draggableView.isMinimized() ? draggableView.getMiniScreenWidth()
                                : draggableView.getOriginalScreenWidth();
                        screenHeight = draggableView.isMinimized() ? draggableView.getMiniScreenHeight()
                                : draggableView.getOriginalScreenHeight();
                    }
                }
            }
        } else if (WindmillConfiguration.isHasNavBar) {
            screenWidth = WindmillConfiguration.scrHeight + WindmillConfiguration.navigationHeight * 2;
            screenHeight = WindmillConfiguration.scrWidth;
        } else {
            screenWidth = WindmillConfiguration.scrHeight;
            screenHeight = WindmillConfiguration.scrWidth;
        }
        // When the player size cannot be found it stays 0 and the bar keeps its current layout.
        if (screenWidth > 0 && screenHeight > 0) {
            int width = progressBar.getWidth();
            int height = progressBar.getHeight();
            // An unlaid bar reports zero size, so it is measured unconstrained to get its natural
            // size.
            if (width <= 0 || height <= 0) {
                progressBar.measure(0, 0);
                width = progressBar.getMeasuredWidth();
                height = progressBar.getMeasuredHeight();
            }
            // center the progress bar within the player area
            progressBar.layout((screenWidth - width) / 2, (screenHeight - height) / 2,
                    (screenWidth + width) / 2, (screenHeight + height) / 2);
        }
    }

    @Override
    public void hideProgress() {
        if (view != null) {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Returns 7 without a current schedule. Otherwise it returns 5 when mTimeDistance is under one
     * second in either direction and 6 when it is larger; integer division turns 999 ms into 0.
     */
    @Override
    public int getMode() {
        if (getCurrentSchedule() == null) {
            return 7;
        }
        return (mTimeDistance / 1000) == 0 ? 5 : 6;
    }

    /**
     * Always 0 here, which is why onResume's formula reduces to adding the time away.
     */
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * Sends the same prepare request and builds the same URI as requestVideoStart, but hands the
     * string to the callback instead of broadcasting. It changes neither the loading flag nor the
     * schedule.
     */
    @Override
    public void getUri(final WindmillCallback windmillCallback) {
        final NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(getContext());
        final ChannelProduct channel = (ChannelProduct) getCurrentObject();

        PlaybackLoader.getInstance().prepareLive(networkType, channel, mTimeDistance, new WindmillCallback<PrepareChannelRes>() {
            @Override
            public void onSuccess(PrepareChannelRes responseRes) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                Uri videoUri = new Uri.Builder()
                        .scheme("http")
                        .encodedAuthority(responseRes.getGlbAddress().get(0))
                        .appendPath(String.format("%s.m3u8", channel.getService_id()))
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", responseRes.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(mTimeDistance / 1000))
                        .build();

                windmillCallback.onSuccess(videoUri.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                windmillCallback.onFailure(call, t);
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                hideProgress();
            }

            @Override
            public void onError(ApiError apiError) {
                windmillCallback.onError(apiError);
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                hideProgress();

            }
        });
    }

    @Override
    public VodInfo getVodInfo() {
        return null;
    }


    @Override
    public boolean isRemotePlayer() {
        return playBackController != null && playBackController.isRemotePlayer();
    }

    @Override
    public void showControllerNoHide() {

    }

    @Override
    public void onClickItem(Vod vod) {

    }

    @Override
    public void onEpisodeBarShow() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isLoading() {
        return isLoadingInfo;
    }

    /**
     * Pauses and releases the player, clears the ad flag and reloads the current channel at live.
     * Because isRefresh is false, the schedule is fetched again.
     */
    @Override
    public void quitTimeShift() {
        this.pausePlayback();
        playBackController.releasePlayback();
        WindmillConfiguration.isAdVersion = false;
        reloadCurrentChannel(false);
    }

    /**
     * Replaces any pending hide message with one due in 3000 ms, so repeated calls keep postponing
     * the hide.
     */
    @Override
    public void resetTimer() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        Message m = Message.obtain();
        // The message carries a WeakReference because PlayerHandler is static and reads the
        // fragment only through it.
        m.obj = new WeakReference<>(this);
        m.what = PlayerHandler.HIDE_CONTROLLER;
        mPlayerHandler.sendMessageDelayed(m, CONTROLLER_DISPLAY_DURATION);
    }

    private void removeTimer(int what) {
        mPlayerHandler.removeMessages(what);
    }

    @Override
    public boolean isPrepared() {
        return playBackController != null && playBackController.isPrepared();
    }

    @Override
    public boolean isPlaying() {
        return playBackController != null && playBackController.isPlaying();
    }

    @Override
    public boolean isPlayingAds() {
        return playBackController != null && playBackController.isPlayingAds();
    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public Schedule getCurrentSchedule() {
        return getSchedule(mScheduleIndex);
    }

    @Override
    public Schedule getNextSchedule() {
        return getSchedule(mScheduleIndex + 1);
    }

    @Override
    public Schedule getPrevSchedule() {
        return getSchedule(mScheduleIndex - 1);
    }

    @Override
    public void changeParams(boolean isMini) {
    }

    /**
     * Returns mTimeDistance plus, while paused with a recorded pause time, the time since the
     * pause. Example: 60,000 ms behind and paused for 20,000 ms gives 80,000.
     */
    @Override
    public long getTimeDistance() {
        long paused = mPausedTime > 0 && playBackController != null && !playBackController.isPlaying() ? TimeManager
                .getInstance().getServerCurrentTimeMillis() - mPausedTime : 0;
        return mTimeDistance + paused;
    }

    /**
     * At or past the last programme it fetches a new schedule window. Otherwise it counts the
     * programmes that ended at or before the playing position and uses the count as the index.
     * Example: ends at 20:00, 21:00 and 22:00 with the position at 21:15 give index 2. mSchedules
     * must be non-null.
     */
    @Override
    public void refreshSchedule() {
        if (mScheduleIndex >= mSchedules.size() - 1) {
            // No prepare follows a schedule refresh, so the loading flag is kept as it was.
            boolean wasLoadingInfo = isLoadingInfo;
            loadSchedule(getChannel());
            isLoadingInfo = wasLoadingInfo;
        } else {
            long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis() - mTimeDistance;
            int index = 0;
            for (Schedule s : mSchedules) {
                if (s.getEnd() <= currentTime) {
                    index++;
                } else {
                    break;
                }
            }
            onScheduleLoaded(index);
        }
    }

    @Override
    public void showEndTSTV() {
        showFinishDialog();
    }

    @Override
    public Object getCurrentObject() {
        return currentChannel;
    }

    /**
     * Shows the network-change notice at most once at a time and pauses playback. Dismissing it
     * closes the player overlay and switches a landscape request back to portrait.
     */
    public void showNetworkChangePopUp() {
        if (!isPopShowing) {
            pausePlayback();
            isPopShowing = true;
            final MessageDialog monitorPop = new MessageDialog();
            Bundle args = new Bundle();
            args.putString(MessageDialog.PARAM_TITLE, getString(R.string.notice));
            args.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.networkChangedWifiTo3G));
            args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.close));
            monitorPop.setArguments(args);
            monitorPop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monitorPop.dismiss();
                }
            });
            monitorPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isPopShowing = false;
                    ((NavigationActivity) getActivity()).removeOverlayFragment();
                    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    }
                }
            });
            monitorPop.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
        }
    }

    /**
     * Exit closes the player overlay; continue leaves everything as it is.
     */
    private void showFinishLiveDialog() {
        final LiveTVExitDialog dialog = new LiveTVExitDialog();
        dialog.setCallback(new LiveTVExitDialog.Callback() {
            @Override
            public void onExit() {
                navigationActivity.removeOverlayFragment();
            }

            @Override
            public void onContinue() {

            }
        });
        dialog.show(getChildFragmentManager(), LiveTVExitDialog.CLASS_NAME);
    }

    /**
     * Shows the time-shift exit dialog for the current programme. mScheduleIndex must be a valid
     * index into mSchedules. Exit calls onSeekStop(0), which reloads at live when more than one
     * second behind.
     */
    public void showFinishDialog() {
        final TstvExitDialog dialog = new TstvExitDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(TstvExitDialog.SCHEDULE_INFO, mSchedules.get(mScheduleIndex));

        dialog.setArguments(bundle);
        dialog.setCallback(new TstvExitDialog.Callback() {
            @Override
            public void onExit() {
                onSeekStop(0);
                dialog.dismiss();
            }

            @Override
            public void onContinue() {

            }
        });
        dialog.show(getChildFragmentManager(), TstvExitDialog.CLASS_NAME);
    }

    private void sendNoAdPlay() {
        Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_NO_PLAY_AD);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void sendAdPlay() {
        Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_PLAY_AD);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void updateChromeCastView() {
        final Object obj = getCurrentObject();
        final ChannelProduct object = (ChannelProduct) obj;
        Schedule item = getCurrentSchedule();
    }

    /**
     * Turns raw touches into a tap, a horizontal seek or a vertical flick. Movement totals
     * accumulate from ACTION_DOWN, and a seek starts once horizontal travel exceeds 10 density
     * units and also exceeds vertical travel. On ACTION_UP a flick is tried first, then ending a
     * scroll, then a tap when total travel stays under twice the slop.
     */
    private class TouchEventImpl {

        static final int TOUCH_SLOP = 16;

        float lastX, lastY;
        float firstX, firstY;
        float totalX, totalY;
        long lastTime;
        boolean isFlicking;
        boolean isHorizontalScrolling;
        float slopPx;

        TouchEventImpl() {
            // With a density of 2, mDensity is 10 and the slop is 160 px, so a tap allows up to
            // 320 px of combined movement.
            slopPx = TOUCH_SLOP * mDensity;
        }

        boolean onTouchEvent(MotionEvent event) {
            Logger.d(TAG, "called onTouchEvent()-event : " + event.getAction());
            boolean result = false;
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // use DOWN event to reset states
                    isFlicking = false;
                    isHorizontalScrolling = false;
                    totalX = totalY = 0;
                    lastTime = TimeManager.getInstance().getServerCurrentTimeMillis();
                    lastX = firstX = event.getX();
                    lastY = firstY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float hx = lastX - event.getX();
                    float hy = lastY - event.getY();
                    totalX += Math.abs(hx);
                    totalY += Math.abs(hy);

                    // dist is in density units, and dura is milliseconds since ACTION_DOWN,
                    // because lastTime is only set on DOWN.
                    double dist = Math.hypot(hx, hy) / mDensity;
                    double dura = (TimeManager.getInstance().getServerCurrentTimeMillis() - lastTime);
                    if (!isHorizontalScrolling) {
                        // start horizontal seek if distance is significant
                        isHorizontalScrolling = totalX > 10 * mDensity && totalX > totalY;
                        if (isHorizontalScrolling) {
                            result = onStartHorizontalScroll(event);
                            lastX = event.getX();
                            lastY = event.getY();
                            break;
                        }
                    }
                    if (isHorizontalScrolling) {
                        result = onHorizontalScroll(event);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    // flick
                    if (!result && Math.abs(hy) > Math.abs(hx) && dist / dura * 5 > 0.25) {
                        isFlicking = true;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (isFlicking) {
                        result = onFlick(event);
                        if (result) {
                            break;
                        }
                    }
                    if (isHorizontalScrolling) {
                        result = onStopHorizontalScroll(event);
                        break;
                    }
                    if (slopPx * 2 > Math.hypot(totalX, totalY)) {
                        result = onSingleTapUp(event);
                    }
                    break;
            }
            return result;
        }

        private boolean onSingleTapUp(MotionEvent event) {
            Logger.d(TAG, "onSingleTapUp");
            return onTap();
        }

        private boolean onStartHorizontalScroll(MotionEvent event) {
            Logger.d(TAG, "onStartHorizontalScroll");
            return onStartDragSeek();
        }

        private boolean onHorizontalScroll(MotionEvent event) {
            Logger.d(TAG, "onHorizontalScroll");
            // Distance is measured from the first touch, not the previous event, in density units.
            return onDragSeek((event.getX() - firstX) / mDensity);
        }

        private boolean onStopHorizontalScroll(MotionEvent event) {
            Logger.d(TAG, "onStopHorizontalScroll");
            return onStopDragSeek();
        }

        private boolean onFlick(MotionEvent event) {
            if (!isChannelChangable()) {
                return false;
            }
            // An upward swipe, ending at a smaller y, goes to the next channel and a downward one
            // to the previous. Equal y does nothing.
            if (firstY > event.getY()) {
                Logger.d(TAG, "onFlickUp");
                return onFlickUp();
            }
            if (firstY < event.getY()) {
                Logger.d(TAG, "onFlickDown");
                return onFlickDown();
            }
            return false;
        }
    }

    TouchEventImpl mTouchEventImpl;

    @Override
    public int getRating() {
        return rating;
    }

    @Override
    public boolean getHD() {
        return isHD;
    }

    @Override
    public void onItemTouch() {
        hideChannelBar();
    }

    /**
     * Always consumes the back key and asks through the live exit dialog whether to leave.
     */
    @Override
    public boolean onBackKey() {
        Logger.d(TAG, "getTimeDistance() : " + getTimeDistance());
        showFinishLiveDialog();
        return true;
    }


    /**
     * Shown when a drag seek starts on a channel without time shift; its single OK button
     * dismisses it.
     */
    private void showTimeShiftAlertDialog() {
        // show TimeShift alert dialog
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, getString(R.string.notice));
        args.putString(MessageDialog.PARAM_MESSAGE,
                getString(R.string.playback_timeshift_alert));
        args.putString(MessageDialog.PARAM_BUTTON_1, getActivity().getString(R.string.ok));
        dialog.setArguments(args);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    private void checkNpvrPurchase(Schedule schedule) {
    }

    @Override
    public void changeViewSize() {
    }

    private void replaceInfoFragment(FragmentTransaction transaction,
                                     String className, ChannelProduct channel) {
        if (className == null) {
            Fragment info = getChildFragmentManager().findFragmentById(R.id.info_frame);
            if (info != null) {
                transaction.remove(info);
            }
            return;
        }
        // The promotion screen reads the channel itself, the unsubscribed screen its products.
        Bundle args = new Bundle();
        if (SinglePromotionFragment.CLASS_NAME.equals(className)) {
            args.putParcelable(Channel.class.getName(), channel.getChannel());
        } else {
            args.putParcelable(Channel.class.getName(), channel);
        }
        transaction.replace(R.id.info_frame, Fragment.instantiate(navigationActivity, className, args), className);
    }

}
