/*
 * Drives the playback controls for an on-demand program (ProgramVodInfo) or a catch-up schedule
 * (CatchupVodInfo). loadVideo asks PlaybackLoader to prepare the content, builds an HLS stream Uri
 * and broadcasts it with a start offset through LocalBroadcastManager. The player broadcasts back
 * prepared, progress, finished, headset and cast events to mReceiver, which pauses or resumes
 * through the OnPlayBackController, saves or clears checkpoints, and chains to the next episode or
 * playlist item. The title and control bars are child fragments shown on demand and hidden by a
 * delayed PlayerHandler message. setPlayBackController must be called before the view is created,
 * because the receiver and the lifecycle callbacks dereference that controller without a null
 * check.
 */
package com.belretra.viettelphone.playback.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.BookmarkDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnPlayBackController;
import com.belretra.viettelphone.playback.callback.ChannelBarListener;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.playback.callback.GestureListener;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.playback.dialog.SeriesExitFragment;
import com.belretra.viettelphone.playback.fragment.component.CatchUpBarFragment;
import com.belretra.viettelphone.playback.fragment.component.ChannelBarFragment;
import com.belretra.viettelphone.playback.fragment.component.ControlBarFragment;
import com.belretra.viettelphone.playback.fragment.component.EpisodeBarFragment;
import com.belretra.viettelphone.playback.fragment.component.TitleBarFragment;
import com.belretra.viettelphone.playback.model.PrepareData;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.ui.fragment.vod.SeriesPlayFragment;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeA;
import com.belretra.viettelphone.util.BackKeyHandler;
import com.github.pedrovgs.DraggablePanel;
import com.github.pedrovgs.DraggableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;

public class VodControllerFragment extends PlayerControlFragment implements GestureListener, ControlBarCallback,
        TitleBarCallback, BackKeyHandler, ChannelBarListener, CatchUpBarFragment.OnItemImageTouchListener,
        EpisodeBarFragment.OnItemImageTouchListener, ListWatchingDialog.OnClickPlaylistItem, EpisodeSeriesFragment.OnItemEpisodeClickListener, CatchUpBarFragment.OnCatchUpItemClick {

    private static final String TAG = VodControllerFragment.class.getSimpleName();
    public static final String CLASS_NAME = VodControllerFragment.class.getName();

    /**
     * Broadcast sent by loadVideo once prepare succeeds. It carries the stream Uri, the GLB
     * address, the request id and, when one applies, a start offset under PARAM_START_OFFSET.
     */
    public static final String ACTION_INFO_LOADED = "VodControllerFragment.ACTION_INFO_LOADED";

    /**
     * Action the receiver checks to refresh the queued next item. The Vod in the extra replaces
     * mNextVodInfo only when its id equals the queued next id.
     */
    public static final String REFRESH_DATA = "VodControllerFragment.REFRESH_DATA";

    /**
     * Extra key for the float horizontal drag distance that onDragSeek attaches to
     * ACTION_HORIZONTAL_SCROLL.
     */
    public static final String PARAM_SCROLL_DISTANCE = "VodControllerFragment.PARAM_SCROLL_DISTANCE";

    /**
     * Extra key for a start offset in milliseconds. It is read from the arguments with a default
     * of -1, meaning no offset, and written into ACTION_INFO_LOADED.
     */
    public static final String PARAM_START_OFFSET = "VodControllerFragment.PARAM_START_OFFSET";

    /**
     * Action that makes the receiver clear the saved checkpoint for mVodInfo on a background
     * thread.
     */
    public static final String ACTION_REMOVE_CHECKPOINT = "VodControllerFragment.ACTION_REMOVE_CHECKPOINT";

    /**
     * Argument key for the boolean that onActivityCreated reads into isModeNoPoster.
     */
    public static final String NOPOSTER_TYPE = "MINI_SCREEN";

    /**
     * Delay in milliseconds that resetTimer gives sendMessageDelayed before HIDE_CONTROLLER fires.
     */
    private static final int CONTROLLER_DISPLAY_DURATION = 3000;

    private static final int BOOKMARK_WAIT_TIME = 5 * 60 * 1000;
    private static final int PAUSE_RECORD_RANGE = 10 * 1000;

    /**
     * Maps a bar fragment's class name to its container view id. Only the title and control bars
     * are registered, and showFragment and showController unbox the lookup, so they must only be
     * given one of those names.
     */
    private static final HashMap<String, Integer> LAYOUT_ID_MAP = new HashMap();

    /**
     * Enter and exit animation pair per bar class name. A name with no entry gets no custom
     * animation.
     */
    private static final HashMap<String, Pair<Integer, Integer>> LAYOUT_ANIMATION_MAP = new HashMap();

    static {
        LAYOUT_ID_MAP.put(TitleBarFragment.CLASS_NAME, R.id.title_bar_frame);
        LAYOUT_ID_MAP.put(ControlBarFragment.CLASS_NAME, R.id.control_bar_frame);
        LAYOUT_ANIMATION_MAP.put(TitleBarFragment.CLASS_NAME,
                new Pair<>(R.anim.slide_in_top_old, R.anim.slide_out_top_old));
        LAYOUT_ANIMATION_MAP.put(ControlBarFragment.CLASS_NAME, new Pair<>(R.anim.fadein, R.anim.fadeout));
    }

    /**
     * Posts delayed hide messages. Each message carries a WeakReference to this fragment in
     * msg.obj.
     */
    private PlayerHandler mPlayerHandler = new PlayerHandler();
    /**
     * Both side bars are created once per controller and reused. isAdded checks before show() keep
     * a second show of the same instance from being attempted.
     */
    private CatchUpBarFragment catchUpBarFragment = new CatchUpBarFragment();
    private EpisodeBarFragment episodeBarFragment = new EpisodeBarFragment();

    private AnimationHandler mAnimationHandler = null;
    /**
     * dismissBookmark acts only while this is non-null, and the bookmark dialog's buttons reset it
     * to null.
     */
    private MessageDialog mBookmarkDialog;
    private boolean mCanLeaveBookmark;

    private OnPlayBackController playBackController;

    /**
     * Resume offset taken from the prepare response. It is used as the start offset only when no
     * explicit mSeekPoint is set and the value is greater than zero.
     */
    private int mCheckPoint;

    /**
     * Static, so it is shared by every instance. It holds the offset chosen in the bookmark
     * dialog: 0 for start over, or seekTo for continue.
     */
    static int usedSeekTo;
    /**
     * When true, isNextVisible looks for the next item in the watching list, and getMode returns
     * the playlist value.
     */
    private boolean isPlayPlaylist;
    private boolean isModeNoPoster;
    private ArrayList<Schedule> listSchedule;
    /**
     * Explicit start offset. -1 means none, and a value of 0 or more takes priority over
     * mCheckPoint in loadVideo.
     */
    private int mSeekPoint;
    private Runnable mPendingFinishDialogRunnable;
    /**
     * Keeps showNetworkChangePopUp from stacking a second popup while one is open.
     */
    boolean isPopShowing;
    private LocalBroadcastManager mBroadcastManager;
    private IntentFilter mReceiverFilter;

    /**
     * True while the bars are meant to be visible. onTap toggles on this flag.
     */
    private boolean mIsControllerMode;
    private VodInfo mVodInfo;
    /**
     * Next item to play. It is filled asynchronously by loadNextEpisode, recomputed by
     * isNextVisible, and replaced by a matching REFRESH_DATA broadcast.
     */
    private VodInfo mNextVodInfo;
    /**
     * Set when the player reports the end. While it is true, resume and onSeekStop reload the
     * content instead of seeking, because the finished player cannot continue in place.
     */
    private boolean mIsVideoFinished;
    /**
     * Server time captured when the view is created. It is passed with every checkpoint save and
     * removal.
     */
    private long mStartTime;
    /**
     * Last positive duration seen by getDuration. It stays 0 until the player reports a duration.
     */
    private int mDuration;
    /**
     * Set when the series exit dialog exits or when showSeriesFinishDialog is called with
     * updateBookmark; read through isInvalidated.
     */
    private boolean mIsInvalidated;
    /**
     * Re-entry guard for loadVideo. Failure, error, a response arriving after detach, stopLoading
     * and setLoadingInfo(false) clear it; a successful prepare leaves it set, so later loadVideo
     * calls return at once until one of those clears it.
     */
    private boolean isLoadingInfo;
    /**
     * Handles the local broadcasts registered in onViewCreated. Every intent is ignored once the
     * fragment is detached or its activity is finishing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            String action = intent.getAction();
            Logger.d(TAG, "action: " + action);
            // When the media is prepared, the controls are shown and playback is held paused, then
            // started only on the local path. resume() then runs the entitlement checks before
            // startCheckPointAndPlay.
            if (GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED.equals(action)) {
                showController();
                Logger.d(TAG, "mSeekPoint:" + mSeekPoint + " mCheckPoint:" + mCheckPoint);
                if (playBackController.isPlaying()) {
                    playBackController.pausePlayback();
                }
                playBackController.setPrepared(true);
                // Playback is local when casting is enabled but not connected, or when the current
                // cast type is neither VOD nor catch-up. Otherwise the cast device plays, so the
                // local player stays paused. On the local path an ad that is playing also keeps
                // the content paused.
                if ((!ChromeCastManager.getInstance().isChromeCastState() && WindmillConfiguration.isEnableChromeCastDEVICE) || (ChromeCastManager.getInstance().getCastType() != ChromeCastManager.TYPE_VOD_CAST && ChromeCastManager.getInstance().getCastType() != ChromeCastManager.TYPE_CATCHUP_CAST)) {
                    if (!playBackController.isPlayingAds())
                        resume();
                    else
                        pausePlayback();
                } else {
                    Logger.print("devlog", "setItemEpisodeClickListener");
                    pausePlayback();
                }
            } else if (REFRESH_DATA.equals(action)) {
                Vod vod = intent.getParcelableExtra(Vod.class.getName());
                if (vod != null) {
                    String id = vod.getId();
                    String nextId = mNextVodInfo != null && mNextVodInfo.getVod() != null ? mNextVodInfo.getVod().getId() : null;
                    // If nothing is queued, nextId is null and equals returns false, so a refresh
                    // never creates a next item. It only updates the one already queued.
                    if (id.equals(nextId)) {
                        mNextVodInfo = new ProgramVodInfo(vod);
                    }
                }
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED.equals(action)) {
                Logger.d(TAG, "ACTION_MEDIA_FINISHED");
                Logger.d("NextEpisode","ACTION_MEDIA_FINISHED");
                mIsVideoFinished = true;
                // isNextVisible also recomputes mNextVodInfo for playlists and catch-up. With no
                // next item in landscape, the back press leaves full screen.
                if (isNextVisible()) {

                    if (mNextVodInfo == null) {
                        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            getActivity().onBackPressed();
                        }
                        return;
                    }

                    // Passed as isSeriesExit. It is false for a catch-up next item or a playlist,
                    // which makes showSeriesFinishDialog save the position and load the next item
                    // straight away. It is true for a program series, which shows the
                    // SeriesExitFragment instead.
                    boolean isEnable4xx = !(mNextVodInfo instanceof CatchupVodInfo) && !isPlayPlaylist;

                    showSeriesFinishDialog(new Runnable() {
                        @Override
                        public void run() {
                            ((NavigationActivity)getActivity()).removeOverlayFragment();
                        }
                    }, mIsVideoFinished, false, isEnable4xx);

                } else {
                    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        getActivity().onBackPressed();
                    }
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // ACTION_HEADSET_PLUG reports state 0 when the headset is unplugged, and -1 is the
                // default for a missing extra. Playback pauses only if the player is prepared.
                int state = intent.getIntExtra("state", -1);
                if (state == 0 && isPrepared()) {
                    pause();
                }
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PROGRESS.equals(action)) {
                // Progress ticks keep mPausedTime current, so onResume and seekToLastTime know the
                // last position even without an explicit pause.
                mPausedTime = getCurrentPosition();
            } else if (ACTION_REMOVE_CHECKPOINT.equals(action)) {
                Logger.d(TAG, "FINISH VOD - mStartTime :  " + mStartTime + ",mDuration : " + mDuration);
                // The checkpoint is removed off the main thread, then RESUME_RELOADING is
                // broadcast so listeners reload their resume data.
                new Thread() {
                    public void run() {
                        mVodInfo.removeCheckPoint(mStartTime, mDuration);
                        Intent intent = new Intent("RESUME_RELOADING");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }.start();
            } else if ("isMiniscreenmode".equals(action)) {
                // Entering mini-screen hides the bars; changeParams has no effect in this class.
                changeParams(true);
                hideController();
            } else if ("isNotMiniscreenmode".equals(action)) {
                changeParams(false);
            } else if ("CAST_CONNECT".equals(action)) {
                // Acts only when a cast session is connected and an overlay player exists. The
                // current position is handed to ChromeCastManager and CAST_VOD or CAST_CATCHUP is
                // broadcast. For a playlist or a non-series program the overlay is removed, while
                // a series keeps it.
                if (ChromeCastManager.getInstance().isChromeCastState()) {
                    Fragment fragment = navigationActivity.checkOverlayFragment();
                    if (fragment == null) {
                        return;
                    }
                    showController();
                    if (mVodInfo instanceof ProgramVodInfo) {
                        ChromeCastManager.getInstance().
                                setCastVod(mVodInfo.getVod(), playBackController.getCurrentPosition(), isPlayPlaylist);

                        Intent intent1 = new Intent("CAST_VOD");
                        mBroadcastManager.sendBroadcast(intent1);
                        if (isPlayPlaylist || !mVodInfo.getVod().isSeries()) {
                            navigationActivity.checkAndRemoveOverlayFragment();
                        }

                    } else if (mVodInfo instanceof CatchupVodInfo) {
                        ChromeCastManager.getInstance().setCatchUpSchedule(mVodInfo.getSchedule(), playBackController.getCurrentPosition());
                        Intent intent1 = new Intent("CAST_CATCHUP");
                        mBroadcastManager.sendBroadcast(intent1);
                    }
                }
            }

        }
    };

    /**
     * Last known position in milliseconds. It is updated by pause, progress broadcasts,
     * sendPauseStatus and updateLastTime, and any value above 0 makes onResume resume playback.
     */
    private int mPausedTime;

    private NavigationActivity navigationActivity;
    View view;


    /**
     * Stays -1 until onViewCreated reads the RATING argument.
     */
    private int rating = -1;
    private boolean isHD = false;
    private boolean isFirstTime = true;

    public int getmPausedTime() {
        return mPausedTime;
    }

    private PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener;

    public void setOnShowHideControllerListener(PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener) {
        this.onShowHideControllerListener = onShowHideControllerListener;
    }

    /**
     * Must be called before the view is created. The receiver, resume, pause and the lifecycle
     * callbacks all dereference this controller directly.
     */
    public void setPlayBackController(OnPlayBackController playBackController) {
        this.playBackController = playBackController;
    }


    /**
     * The value is read by the next loadVideo or reload: -1 for none, or an offset in
     * milliseconds.
     */
    public void setmSeekPoint(int mSeekPoint) {
        this.mSeekPoint = mSeekPoint;
    }

    /**
     * Static so that queued messages hold the fragment only through a WeakReference. handleMessage
     * casts msg.obj unconditionally, so every message sent to it must carry that reference.
     */
    private static class PlayerHandler extends Handler {
        static final int HIDE_CONTROLLER = 0;
        static final int HIDE_BOOKMARK_DIALOG = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VodControllerFragment controller = (VodControllerFragment) ((WeakReference) msg.obj).get();
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                // While casting, the bars hide unconditionally. For local playback they hide only
                // while playing, so a paused video keeps its controls on screen.
                case HIDE_CONTROLLER:
                    if (ChromeCastManager.getInstance().isChromeCastState()) {
                        controller.hideController();
                        return;
                    }
                    if (controller.isPlaying())
                        controller.hideController();
                    break;
                case HIDE_BOOKMARK_DIALOG:
                    controller.dismissBookmark();
                    break;
            }
        }

        /**
         * Called from onDetach so that no hide or dismiss fires against a detached fragment.
         */
        public void removeAllMessages() {
            removeMessages(HIDE_CONTROLLER);
            removeMessages(HIDE_BOOKMARK_DIALOG);
        }

    }

    public boolean isPlayPlaylist() {
        return isPlayPlaylist;
    }

    public void setPlayPlaylist(boolean playPlaylist) {
        isPlayPlaylist = playPlaylist;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Final step once entitlement checks pass: it re-arms the hide timer and resumes the player.
     */
    public void startCheckPointAndPlay() {
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
        playBackController.resumePlayback();
    }

    /**
     * Returns whether a next item exists, and sets mNextVodInfo as a side effect. In a playlist
     * the current id is looked up among watching-list entries that have a single product, and the
     * following entry becomes next: with list [A,B,C], current B gives C and true, while current C
     * gives false. For catch-up the next schedule in GlobalInfo's list is taken. Otherwise the
     * result depends on the next episode queued by loadNextEpisode having an available single
     * product.
     */
    public boolean isNextVisible() {
        if (isPlayPlaylist) {
            mNextVodInfo = null;
            ArrayList<Vod> listVod = MyContentManager.getInstance().getListWatching();
            if (listVod != null) {
                int listSize = listVod.size();
                for (int i = 0; i < listSize; i++) {
                    Vod vod =  listVod.get(i);
                    if (vod.getAvailableSingleProduct() != null && vod.getId().equals(mVodInfo.getVod().getId())) {
                        if (i < listSize - 1) {
                            mNextVodInfo = new ProgramVodInfo(listVod.get(i + 1));
                            return true;
                        }
                    }
                }
            }
        } else if (mVodInfo instanceof CatchupVodInfo) {
            Schedule schedule = mVodInfo.getSchedule();
            ArrayList<Schedule> listSchedule;
            listSchedule = GlobalInfo.getListSchedule();
            // With no cached schedule list there is no catch-up successor, so mNextVodInfo keeps
            // its earlier value and the method returns false.
            if (listSchedule == null || listSchedule.isEmpty()) {
                return false;
            }
            int listSize = listSchedule.size();
            for (int i = 0; i < listSize; i++) {
                if (listSchedule.get(i).getId().equals(schedule.getId())) {
                    if (i < listSize - 1) {
                        mNextVodInfo = new CatchupVodInfo(listSchedule.get(i + 1));
                        return true;
                    }
                }
            }
        }
        if (mNextVodInfo == null)
            return false;
        // A catch-up next item that reaches this point always gives false; only a program next
        // item with a purchasable single product gives true.
        if (mNextVodInfo instanceof ProgramVodInfo) {
            return mNextVodInfo.getVod().getAvailableSingleProduct() != null;
        } else {
            return false;
        }
    }

    /**
     * Saves the current position as a checkpoint. It is skipped for LEVEL1 users and for positions
     * under 1000 ms; for example, at 800 ms nothing is sent. The save runs on a background thread
     * and then broadcasts "MainActivityKey.REFRESH_DATA".
     */
    public void sendPauseStatus() {
        Logger.d(TAG, "called sendPauseStatus()");
        mPausedTime = getCurrentPosition();
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1
                || mPausedTime < 1000) return;

        new Thread() {
            public void run() {
                Logger.d(TAG, "mPausedTime:" + mPausedTime + " mDuration:" + mDuration);
                mVodInfo.leaveCheckPoint(mStartTime, mPausedTime, mDuration);

                Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                mBroadcastManager.sendBroadcast(intent);

            }
        }.start();

    }

    /**
     * Saves a checkpoint for any VodInfo with a caller-supplied position and duration. There is no
     * minimum position here, unlike the no-argument version, and it broadcasts RESUME_RELOADING
     * afterwards.
     */
    public void sendPauseStatus(final VodInfo vodInfo, final int pauseTime, final int duration) {
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1)
            return;
        new Thread() {
            public void run() {
                vodInfo.leaveCheckPoint(mStartTime, pauseTime, duration);
                Intent intent = new Intent("RESUME_RELOADING");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }.start();
    }

    public VodInfo getCurrentVodInfo() {
        if (mVodInfo != null) {
            return mVodInfo;
        }
        return null;
    }

    /**
     * Catch-up content skips the prompt and starts the ad flow from 0. For programs the user picks
     * start over (0) or continue (seekTo), and the choice is broadcast as the checkpoint through
     * sendAdPlay.
     */
    private void showBookmarkDialog(final int seekTo) {
        Logger.d(TAG, "called showBookmarkDialog()");

        if (mVodInfo instanceof CatchupVodInfo) {
            usedSeekTo = 0;
            mCanLeaveBookmark = true;
            mBookmarkDialog = null;
            sendAdPlay(usedSeekTo);
        } else {

            usedSeekTo = 0;

            // Any dialog still showing under the same tag is dismissed first, so two bookmark
            // dialogs never stack.
            Fragment prev = getChildFragmentManager().findFragmentByTag(BookmarkDialog.CLASS_NAME);
            if (prev != null) ((DialogFragment) prev).dismiss();

            final BookmarkDialog dialog = new BookmarkDialog();
            dialog.setSrc(mVodInfo.getTitle(), seekTo, getDuration(),
                    DateUtils.formatElapsedTime(seekTo / 1000), mVodInfo.getLogoUrl(getActivity()));
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Start over keeps the position at 0
                    if (v.getId() == R.id.btnStartOver) {
                    } else if (v.getId() == R.id.btnContinue) {
                        usedSeekTo = seekTo;
                    }
                    mCanLeaveBookmark = true;
                    mBookmarkDialog = null;

                    sendAdPlay(usedSeekTo);
                }
            });

            // Not cancelable, so the user must press a button. The no-action listener closes the
            // overlay player instead.
            dialog.setCancelable(false);
            dialog.setmOnNoActionListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (((NavigationActivity) getActivity()).checkOverlayFragment() != null) {
                        ((NavigationActivity) getActivity()).removeOverlayFragment();
                    }
                }
            });

            // The show call is posted to run after the current message, not run inline.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dialog.show(getChildFragmentManager(), BookmarkDialog.CLASS_NAME);
                }
            });
        }
    }

    private void dismissBookmark() {
        if (mBookmarkDialog != null) {
            finish();
        }
    }

    /**
     * The host activity must be a NavigationActivity; any other host fails this cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
    }

    /**
     * Registers the receiver, reads the VodInfo and start offset from the arguments and starts
     * loading. It then records the server start time and installs a fresh SeriesExitFragment in
     * R.id.bingle, where the four-argument showSeriesFinishDialog later looks for it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED);
        filter.addAction(REFRESH_DATA);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ACTION_REMOVE_CHECKPOINT);
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_CONNECT");
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PROGRESS);
        mBroadcastManager.registerReceiver(mReceiver, filter);
        mReceiverFilter = filter;

        Bundle args = getArguments();
        if (args != null) {
            mVodInfo = args.getParcelable(VodInfo.class.getName());
            // -1 marks that no explicit start offset was given, so loadVideo falls back to the
            // server checkpoint.
            mSeekPoint = args.getInt(PARAM_START_OFFSET, -1);
            loadVideo();
        }
        rating = args.getInt("RATING");
        isHD = args.getBoolean("QUALITY");

        mStartTime = TimeManager.getInstance().getServerCurrentTimeMillis();

        showSeriesFinishDialog();
    }

    /**
     * Prepares the same stream as loadVideo but returns the Uri string to the callback. Nothing is
     * broadcast and the checkpoint is not read. For catch-up the second auth value is the channel
     * id, where loadVideo uses the channel's service id.
     */
    @Override
    public void getUri(final WindmillCallback callback) {
        final String[] auths;
        final boolean isApi;
        final int contentType;

        // Program auths are the program id and the product id. Related and search VODs prepare
        // with isApi false. contentType is 0 for programs and 1 for catch-up.
        if (mVodInfo instanceof ProgramVodInfo) {
            auths = new String[]{((ProgramVodInfo) mVodInfo).getProgram().getId(), ((ProgramVodInfo) mVodInfo).getProduct().getId()};
            if(mVodInfo.getVod().isRelatedVod || mVodInfo.getVod().isSearchVod()){
                isApi = false;
                contentType = 0;
            }else{
                isApi = true;
                contentType = 0;
            }
        } else if (mVodInfo instanceof CatchupVodInfo) {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(((CatchupVodInfo) mVodInfo).getmSchedule().getChannel().getId());

            auths = new String[]{((CatchupVodInfo) mVodInfo).getId(), ((CatchupVodInfo) mVodInfo).getmSchedule().getChannel().getId()};
            isApi = true;
            contentType = 1;
        } else {
            auths = null;
            isApi = true;
            contentType = 0;
        }
        NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(getContext());
        showProgress();
        PlaybackLoader.getInstance().prepare(networkType, isApi, contentType, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.d("loadVideo - onSuccess", "OK");
                hideProgress();

                PrepareVodRes prepareVodRes = (PrepareVodRes) response;
                String locator = mVodInfo.getLocator();
                // The URL is http at the first GLB address, with the locator as the path and
                // AdaptiveType=HLS, the VOD request id and the device id as query parameters.
                // appendPath encodes the locator as a single segment.
                Uri uri = new Uri.Builder().scheme("http").encodedAuthority(prepareVodRes.getGsdm().getGlb_addresses().get(0))
                        .appendPath(locator)
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", prepareVodRes.getGsdm().getVod_request_id())
                        .appendQueryParameter("caller", WindmillConfiguration.deviceId)
                        .build();
                callback.onSuccess(uri.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                MainApp.showAlertDialog(getActivity(),getChildFragmentManager(), error,null);
                hideProgress();
            }
        }, auths);
    }

    /**
     * Guarded by isLoadingInfo so that only one prepare runs at a time. It builds the auth values,
     * shows progress and calls PlaybackLoader.prepare. On success it broadcasts ACTION_INFO_LOADED
     * with the stream Uri and start offset, then looks up the next episode.
     */
    public void loadVideo() {
        Log.d("loadVideo", "OK");

        if (isLoadingInfo) {
            Log.d("isLoadingInfo", "OK");

            return;
        }
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        isLoadingInfo = true;
        final String[] auths;
        final boolean isApi;
        final int contentType;

        if (mVodInfo instanceof ProgramVodInfo) {
            // Encrypted programs cannot be cast, so the popup is shown and playback is held paused
            // instead of preparing.
            if (ChromeCastManager.getInstance().isChromeCastState() && checkEncryption(mVodInfo.getVod())) {
                navigationActivity.showEncryptionPopUpBasic(getChildFragmentManager());
                pausePlayback();
                hideProgress();
                isLoadingInfo = false;
                return;
            }
            auths = new String[]{((ProgramVodInfo) mVodInfo).getProgram().getId(), ((ProgramVodInfo) mVodInfo).getProduct().getId()};
            if (mVodInfo.getVod().isRelatedVod || mVodInfo.getVod().isSearchVod()) {
                isApi = false;
                contentType = 0;
            } else {
                isApi = true;
                contentType = 0;
            }
        } else if (mVodInfo instanceof CatchupVodInfo) {

            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(((CatchupVodInfo) mVodInfo).getmSchedule().getChannel().getId());
            // Without a known channel there is no service id for the auth values, so loading stops
            // here.
            if (channelProduct == null) {
                isLoadingInfo = false;
                hideProgress();
                return;
            }
            auths = new String[]{((CatchupVodInfo) mVodInfo).getId(), channelProduct.getService_id()};
            isApi = true;
            contentType = 1;
        } else {
            auths = null;
            isApi = true;
            contentType = 0;
        }
        NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(getContext());


        showProgress();

        PlaybackLoader.getInstance().prepare(networkType, isApi, contentType, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                // A response that arrives after the fragment has gone only clears the guard. It
                // does not touch views or broadcast.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    isLoadingInfo = false;
                    return;
                }
                Log.d("loadVideo - onSuccess", "OK");
                hideProgress();

                PrepareVodRes prepareVodRes = (PrepareVodRes) response;
                Log.e("devtrace", "Vod RequestId: " + prepareVodRes.getGsdm().getVod_request_id());
                String locator = mVodInfo.getLocator();
                mCheckPoint = prepareVodRes.getCheckpoint().getTime_offset();
                Uri uri = new Uri.Builder().scheme("http").encodedAuthority(prepareVodRes.getGsdm().getGlb_addresses().get(0))
                        .appendPath(locator)
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", prepareVodRes.getGsdm().getVod_request_id())
                        .appendQueryParameter("caller", WindmillConfiguration.deviceId)
                        .build();
                Log.e("devtrace", "Vod Url: " + uri.toString());

                Intent intent = new Intent(ACTION_INFO_LOADED);
                intent.putExtra(Uri.class.getName(), uri);
                intent.putExtra(PrepareData.PARAM_GLB_ADDRESS, prepareVodRes.getGsdm().getGlb_addresses().get(0));
                intent.putExtra(PrepareData.PARAM_REQUEST_ID, prepareVodRes.getGsdm().getVod_request_id());
                // Choosing the start offset: an explicit mSeekPoint of 0 or more wins, otherwise a
                // positive checkpoint is used, otherwise no extra is added. For example,
                // mSeekPoint -1 with checkpoint 120000 starts at 120000, while mSeekPoint 0 starts
                // at 0 even with a checkpoint.
                if (mSeekPoint >= 0) {
                    intent.putExtra(PARAM_START_OFFSET, mSeekPoint);
                } else if (mCheckPoint > 0) {
                    intent.putExtra(PARAM_START_OFFSET, mCheckPoint);
                }
                // The stream is broadcast, and the next episode fetched, only while a network is
                // connected.
                if (NetworkUtil.checkNetwork(getContext()) != NetworkUtil.NetworkType.DISCONNECT) {

                    mBroadcastManager.sendBroadcast(intent);
                    loadNextEpisode();
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                isLoadingInfo = false;
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                hideProgress();
                MainApp.showAlertDialogNetwork(baseActivity, getChildFragmentManager(), null);
                // After a network failure the alert is shown and the screen returns to portrait.
                baseActivity.changeToPortraitScreen();
            }

            @Override
            public void onError(ApiError error) {
                isLoadingInfo = false;
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // Dismissing the API error dialog also backs out of the player.
                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        navigationActivity.onBackPressed();
                    }
                });
                hideProgress();
                baseActivity.changeToPortraitScreen();
            }
        }, auths);
    }

    public void setLoadingInfo(boolean isLoadingInfo) {
        this.isLoadingInfo = isLoadingInfo;
    }


    /**
     * Only programs have a next episode. The asynchronous result overwrites mNextVodInfo, and a
     * failure or error clears it.
     */
    private void loadNextEpisode() {
        if (mVodInfo instanceof ProgramVodInfo) {
            PlaybackLoader.getInstance().findNextEpisode(((ProgramVodInfo) mVodInfo).getProgram().getId(), new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    mNextVodInfo = new ProgramVodInfo((Vod) response);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    mNextVodInfo = null;
                }

                @Override
                public void onError(ApiError error) {
                    mNextVodInfo = null;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because the show and hide methods and the progress methods
        // look up frames in it.
        view = inflater.inflate(R.layout.fragment_controller, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null here because it is dereferenced directly. A title bar left
        // attached is detached in a transaction that is not committed.
        isModeNoPoster = args.getBoolean(NOPOSTER_TYPE);
        hideFragment(getChildFragmentManager().beginTransaction(), TitleBarFragment.CLASS_NAME);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-arms the hide timer and matches the bars to the overlay player's state, hidden when it is
     * minimized. Playback resumes when a previous position was recorded.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "called onResume()" + "-mPendingFinishDialogRunnable: " + mPendingFinishDialogRunnable);

        super.onResume();
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
        if (mReceiverFilter != null) {
            mBroadcastManager.unregisterReceiver(mReceiver);
            mBroadcastManager.registerReceiver(mReceiver, mReceiverFilter);
        }

        Fragment overlayFragment = navigationActivity.checkOverlayFragment();

        if (overlayFragment != null && overlayFragment instanceof BasePlayerFragment) {
            if (((BasePlayerFragment) overlayFragment).isMinimized()) {
                hideController();
            } else {
                showController();
            }
        }
        if (mPausedTime > 0) {
            playBackController.resumePlayback();
        }

    }

    /**
     * pause() records the position before the receiver is unregistered.
     */
    @Override
    public void onPause() {
        super.onPause();
        pause();

        mBroadcastManager.unregisterReceiver(mReceiver);

    }

    @Override
    public void onStop() {
        super.onStop();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Cancels pending hide and dismiss messages, unregisters the receiver and saves the last
     * position as a checkpoint.
     */
    @Override
    public void onDetach() {
        Logger.d(TAG, "called onDetach()");

        super.onDetach();

        mPlayerHandler.removeAllMessages();
        mBroadcastManager.unregisterReceiver(mReceiver);
        sendPauseStatus();
    }


    /**
     * Toggles the bars and always consumes the tap.
     */
    @Override
    public boolean onTap() {
        Logger.d(TAG, "onTap " + mIsControllerMode);
        if (mIsControllerMode) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    /**
     * Only while prepared and resumed: the title and channel bars leave and a new control bar
     * replaces the current one. The hide timer is cancelled so the bar stays up during the drag,
     * and ACTION_START_HORIZONTAL_SCROLL tells the control bar a drag has begun.
     */
    @Override
    public boolean onStartDragSeek() {
        if (isPrepared() && isResumed()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            hideFragment(ft, TitleBarFragment.CLASS_NAME);
            showFragment(ft, ControlBarFragment.CLASS_NAME, null);
            hideFragment(ft, ChannelBarFragment.CLASS_NAME);

            ft.commit();

            removeTimer(PlayerHandler.HIDE_CONTROLLER);
            mIsControllerMode = false;

            Intent intent = new Intent(ControlBarFragment.ACTION_START_HORIZONTAL_SCROLL);
            mBroadcastManager.sendBroadcast(intent);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards each drag step's distance to the control bar and keeps the hide timer cancelled
     * while dragging.
     */
    @Override
    public boolean onDragSeek(float distanceX) {
        if (!isPrepared() || !isResumed()) {
            return false;
        }
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        mIsControllerMode = false;

        Intent intent = new Intent(ControlBarFragment.ACTION_HORIZONTAL_SCROLL);
        intent.putExtra(PARAM_SCROLL_DISTANCE, distanceX);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Re-arms the hide timer and tells the control bar the drag ended.
     */
    @Override
    public boolean onStopDragSeek() {
        if (!isPrepared()) {
            return false;
        }
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
        Intent intent = new Intent(ControlBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Puts a new instance into the mapped container, with its animation when one is mapped. The
     * caller must commit the transaction.
     */
    private void showFragment(FragmentTransaction ft, String TAG, Bundle args) {
        FragmentManager fm = getChildFragmentManager();
        int layoutId = LAYOUT_ID_MAP.get(TAG);
        Pair<Integer, Integer> anim = LAYOUT_ANIMATION_MAP.get(TAG);
        if (anim != null) {
            ft.setCustomAnimations(anim.first, anim.second);
        }
        ft.replace(layoutId, Fragment.instantiate(navigationActivity, TAG, args));
    }

    /**
     * Detaches the fragment found under the tag with its mapped animation. It does nothing when
     * there is no such fragment or it is already detached, and the caller must commit.
     */
    private void hideFragment(FragmentTransaction ft, String TAG) {
        Fragment f = getChildFragmentManager().findFragmentByTag(TAG);
        if (f == null) {
            return;
        }
        if (!f.isDetached()) {
            Pair<Integer, Integer> anim = LAYOUT_ANIMATION_MAP.get(TAG);
            if (anim != null) {
                ft.setCustomAnimations(anim.first, anim.second);
            }
            ft.detach(f);
        }
    }

    /**
     * Returns early when detached, when not resumed, or in portrait while the overlay player is
     * minimized. Otherwise the frames are made visible, and a bar is created only when its
     * container is empty so existing instances are kept. The hide timer restarts and the listener
     * is told.
     */
    @Override
    public void showController() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        if(catchUpBarFragment.isVisible())
            hideCatchUpBar();

        if (!isResumed()) return;

        if (navigationActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Fragment fragment = navigationActivity.checkOverlayFragment();
            if (fragment != null && fragment instanceof BasePlayerFragment) {
                if (((BasePlayerFragment) fragment).isMinimized()) {
                    return;
                }
            }
        }
        navigationActivity.showSystemUi();
        view.findViewById(R.id.control_bar_frame).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_bar_frame).setVisibility(View.VISIBLE);
        playBackController.showHideSpaceImage(true);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FragmentManager fm = getChildFragmentManager();

        int controlId = LAYOUT_ID_MAP.get(ControlBarFragment.CLASS_NAME);
        int titleId = LAYOUT_ID_MAP.get(TitleBarFragment.CLASS_NAME);

        if (fm.findFragmentById(controlId) == null) {
            // setCustomAnimations applies to the operations added after it, so each replace below
            // gets its own animation pair.
            Pair<Integer, Integer> anim = LAYOUT_ANIMATION_MAP.get(ControlBarFragment.CLASS_NAME);
            if (anim != null) {
                ft.setCustomAnimations(anim.first, anim.second);
            }
            ft.replace(controlId, Fragment.instantiate(navigationActivity, ControlBarFragment.CLASS_NAME, null));
        }
        if (fm.findFragmentById(titleId) == null) {
            Pair<Integer, Integer> anim = LAYOUT_ANIMATION_MAP.get(TitleBarFragment.CLASS_NAME);
            if (anim != null) {
                ft.setCustomAnimations(anim.first, anim.second);
            }
            ft.replace(titleId, Fragment.instantiate(navigationActivity, TitleBarFragment.CLASS_NAME, null));
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            ft.commit();
        }
        mIsControllerMode = true;
        resetTimer();
        if (onShowHideControllerListener != null)
            onShowHideControllerListener.onShowed();
    }

    /**
     * Same as showController except that the hide timer is not restarted, so the bars stay until
     * something hides them. It also leaves the system UI and the space image unchanged.
     */
    @Override
    public void showControllerNoHide() {
        if(catchUpBarFragment.isVisible())
            hideCatchUpBar();

        if (!isResumed()) return;
        view.findViewById(R.id.control_bar_frame).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_bar_frame).setVisibility(View.VISIBLE);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FragmentManager fm = getChildFragmentManager();

        int controlId = LAYOUT_ID_MAP.get(ControlBarFragment.CLASS_NAME);
        int titleId = LAYOUT_ID_MAP.get(TitleBarFragment.CLASS_NAME);

        if (fm.findFragmentById(controlId) == null) {
            Pair<Integer, Integer> anim = LAYOUT_ANIMATION_MAP.get(ControlBarFragment.CLASS_NAME);
            if (anim != null) {
                ft.setCustomAnimations(anim.first, anim.second);
            }
            ft.replace(controlId, Fragment.instantiate(navigationActivity, ControlBarFragment.CLASS_NAME, null));
        }
        if (fm.findFragmentById(titleId) == null) {
            Pair<Integer, Integer> anim = LAYOUT_ANIMATION_MAP.get(TitleBarFragment.CLASS_NAME);
            if (anim != null) {
                ft.setCustomAnimations(anim.first, anim.second);
            }
            ft.replace(titleId, Fragment.instantiate(navigationActivity, TitleBarFragment.CLASS_NAME, null));
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            ft.commit();
        }

        mIsControllerMode = true;
        if (onShowHideControllerListener != null)
            onShowHideControllerListener.onShowed();
    }

    /**
     * Closes whichever side bar is open, only while resumed. A NullPointerException thrown during
     * dismissal is ignored.
     */
    private void hideCatchUpBar() {

        if (!isResumed()) return;
        try {
            if (catchUpBarFragment != null && catchUpBarFragment.isAdded()) {
                catchUpBarFragment.dismiss();

            }
            if (episodeBarFragment != null && episodeBarFragment.isAdded()) {
                episodeBarFragment.dismiss();
            }

        } catch (NullPointerException nullPointer) {

        }

    }

    /**
     * Only hides the frames; the bar fragments stay attached, so showController finds them and
     * does not recreate them.
     */
    @Override
    public void hideController() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        view.findViewById(R.id.control_bar_frame).setVisibility(View.GONE);
        view.findViewById(R.id.title_bar_frame).setVisibility(View.GONE);
        mIsControllerMode = false;
        playBackController.showHideSpaceImage(false);

        if (onShowHideControllerListener != null)
            onShowHideControllerListener.onHided();
    }

    @Override
    public void changeParams(boolean isMiniScreen) {

    }

    /**
     * Closes both side bars without the isResumed check that hideCatchUpBar has.
     */
    @Override
    public void hideAllSideBar() {
        if (episodeBarFragment != null && episodeBarFragment.isAdded()) {
            episodeBarFragment.dismiss();
        }
        if (catchUpBarFragment != null && catchUpBarFragment.isAdded()) {
            catchUpBarFragment.dismiss();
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
    public Object getCurrentObject() {
        // Returns the Vod for a program and the Schedule for anything else.
        return (mVodInfo instanceof ProgramVodInfo) ? mVodInfo.getVod() : mVodInfo.getSchedule();
    }


    /**
     * Removing before sending leaves at most one pending message of that kind. For example, taps
     * at t and t+2000 hide the bars at t+5000.
     */
    private void resetTimer(int what) {
        Logger.d(TAG, "call : resetTimer " + what);
        removeTimer(what);
        Message msg = Message.obtain();
        msg.obj = new WeakReference<VodControllerFragment>(this);
        msg.what = what;

        mPlayerHandler.sendMessageDelayed(msg, CONTROLLER_DISPLAY_DURATION);
    }

    /**
     * Same as resetTimer(int) with HIDE_CONTROLLER fixed.
     */
    @Override
    public void resetTimer() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        Message msg = Message.obtain();
        msg.obj = new WeakReference<VodControllerFragment>(this);
        msg.what = PlayerHandler.HIDE_CONTROLLER;

        mPlayerHandler.sendMessageDelayed(msg, CONTROLLER_DISPLAY_DURATION);
    }

    @Override
    public int getMode() {
        // Playlist programs return 2, other programs 4, and every other VodInfo 3.
        if (mVodInfo instanceof ProgramVodInfo) {
            return isPlayPlaylist ? 2 : 4;
        } else {
            return 3;
        }
    }

    /**
     * Cancels the hide timer while the episode bar is open. Unlike onEpisodeBarShow it sets no
     * episode click listener.
     */
    public void showEpisodes() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        if (episodeBarFragment.isAdded()) {
            return;
        }
        episodeBarFragment.setVod(getVodInfo().getVod());
        episodeBarFragment.setImageTouchListener(this);
        episodeBarFragment.show(getChildFragmentManager(), EpisodeBarFragment.CLASS_NAME);
    }

    /**
     * -1 means no seek. A remote player seeks remotely. Locally a finished video is reloaded from
     * the new point, because the stopped player cannot seek, and otherwise the player seeks in
     * place.
     */
    @Override
    public void onSeekStop(int seekPoint) {
        if (isRemotePlayer()) {
            if (seekPoint > -1) {
                playBackController.seekRemote(seekPoint);
            }
        } else {
            resetTimer(PlayerHandler.HIDE_CONTROLLER);
            Logger.d(TAG, "onSeekStop:" + seekPoint);
            if (mIsVideoFinished) {
                mIsVideoFinished = false;
                mSeekPoint = seekPoint;
                if (mVodInfo instanceof ProgramVodInfo) {
                    reloadVod(mVodInfo.getVod());
                } else {
                    reloadCurrentVod(seekPoint);
                }
            } else {
                if (seekPoint > -1) {
                    playBackController.seekPlayback(seekPoint);
                }
            }
        }
    }

    @Override
    public boolean isRemotePlayer() {
        return playBackController != null && playBackController.isRemotePlayer();
    }

    @Override
    public boolean isLoading() {
        return isLoadingInfo;
    }

    /**
     * Pauses and shows a single notice. Dismissing it closes the overlay player and forces
     * portrait if the screen was locked to landscape.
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
                public void onDismiss(DialogInterface dialog) {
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

    public void pausePlayback() {
        playBackController.pausePlayback();
    }

    @Override
    public void onSeekStart() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
    }

    /**
     * Remote playback toggles on the remote state. Local playback goes through pause(), which
     * records the position, or resume(), which runs entitlement checks.
     */
    @Override
    public void togglePlay() {
        if (playBackController.isRemotePlayer()) {
            if (playBackController.isPlayingRemote()) {
                playBackController.pauseRemote();
            } else {
                playBackController.playRemote();
            }
        } else {
            if (playBackController.isPlaying()) {
                pause();
            } else {
                resume();
            }
        }
    }

    @Override
    public void pausePlay() {
        if (playBackController.isPlaying()) {
            pause();
        }
    }

    @Override
    public void resumePlay() {
        if (!playBackController.isPlaying()) {
            resume();
        }
    }

    @Override
    public void showVolume() {
        playBackController.toggleVolumeBar();
    }

    /**
     * Pauses, opens the detail screen for programs only, then hides the bars.
     */
    @Override
    public void showInfo() {
        Logger.d(TAG, "called showInfo()");

        playBackController.pausePlayback();

        if (mVodInfo instanceof ProgramVodInfo) {
            showInfo((ProgramVodInfo) mVodInfo);
        }
        hideController();
    }

    @Override
    public int getRating() {
        return rating;
    }

    @Override
    public boolean getHD() {
        return isHD;
    }

    /**
     * Opens the VOD's detail screen.
     */
    public void showInfo(ProgramVodInfo vodInfo) {
        Logger.d(TAG, "called showInfo()");

        navigationActivity.goToVodDetail(vodInfo.getVod());
    }

    /**
     * When not yet prepared, RESUME_NOT_CHANGE is broadcast first. Both branches then pass the
     * current playing state to the controller.
     */
    @Override
    public void onExit() {
        Logger.d(TAG, "called onExit()");

        if (!isPrepared()) {
            Logger.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            Intent intent = new Intent("RESUME_NOT_CHANGE");
            mBroadcastManager.sendBroadcast(intent);

            playBackController.onExit(isPlaying());
        } else {
            Logger.d(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            playBackController.onExit(isPlaying());
        }
    }

    /**
     * LEVEL1 users get the full login and pairing dialog and LEVEL2 users pairing only. Other
     * levels open TvSyncFragment with the current VodInfo and position, replacing any earlier
     * instance.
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
            Fragment prev = fm.findFragmentByTag(TvSyncFragment.CLASS_NAME);
            FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle args = new Bundle();
            args.putParcelable(VodInfo.class.getName(), mVodInfo);
            args.putInt(TvSyncFragment.PARAM_SEEK_POSITION, getCurrentPosition());
            ft.add(Fragment.instantiate(getActivity(), TvSyncFragment.CLASS_NAME, args), TvSyncFragment.CLASS_NAME);
            ft.commit();
        }
    }

    /**
     * The transaction is committed even when no fragment has that tag, in which case it is empty.
     */
    public void removeFragment(String nameClass) {
        FragmentManager fm = getChildFragmentManager();
        Fragment prev = fm.findFragmentByTag(nameClass);
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
    }

    /**
     * The pairing fragment removes itself through its finish callback, and an earlier instance
     * under the same tag is removed before this one is added.
     */
    private void showLoginPairingDialog(final boolean pairingOnly) {
        Logger.d(TAG, "called showLoginPairingDialog()" + "- pairingOnly : " + pairingOnly);

        final FragmentManager fm = getChildFragmentManager();

        final LoginPairingFragment pairingFragment = new LoginPairingFragment();
        pairingFragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(pairingFragment).commit();
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        pairingFragment.setArguments(args);

        Fragment prev = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);

        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(pairingFragment, LoginPairingFragment.CLASS_NAME);
        ft.commit();


    }

    /**
     * Replaces R.id.bingle in the activity's fragment manager, not the child manager, with a fresh
     * exit fragment that the four-argument overload later configures.
     */
    public void showSeriesFinishDialog() {
        SeriesExitFragment seriesExitFragment = new SeriesExitFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.bingle, seriesExitFragment).commit();
    }
    /**
     * With updateBookmark, the controller is marked invalid and onExit runs. When isSeriesExit is
     * false, the position is saved and mNextVodInfo, which must be non-null, is loaded at once.
     * Otherwise the SeriesExitFragment in R.id.bingle is configured and shown. isVideoFinished is
     * only logged.
     */
    public void showSeriesFinishDialog(Runnable onExit, boolean isVideoFinished, boolean updateBookmark, boolean isSeriesExit) {
        Logger.d(TAG, "called showFinishDialog()" + "-isVideoFinished : " + isVideoFinished + " ,isTvSyncVideo : " + updateBookmark);

        if (updateBookmark) {
            mPendingFinishDialogRunnable = null;
            mIsInvalidated = true;
            onExit.run();
            return;
        }else if(!isSeriesExit){
            sendPauseStatus();

            reloadVodinfo(mNextVodInfo);
            MyContentManager.getInstance().setCurrentPlayVod(mNextVodInfo.getVod());
            Fragment fragment = ((NavigationActivity)getActivity()).checkOverlayFragment();
            if(fragment!=null && fragment instanceof SeriesPlayFragment){
                ((SeriesPlayFragment)fragment).reloadData(mNextVodInfo.getVod());
            }
            return;
        }

        mPendingFinishDialogRunnable = null;

        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.bingle);
        if (f == null) {
            return;
        }

        SeriesExitFragment dialog = (SeriesExitFragment) f;
        dialog.setmVodInfo(mVodInfo);
        // isNextVisible is re-run here and can itself replace mNextVodInfo before it is handed to
        // the dialog.
        if (isNextVisible()) {
            dialog.setmNextVodInfo(mNextVodInfo);
        }
        dialog.setPlaylist(isPlayPlaylist);

        dialog.setCallback(new SeriesExitFragment.Callback() {
            @Override
            public void onExit() {
                mIsInvalidated = true;
            }

            @Override
            public void onContinue() {
                resume();
            }

            // Same sequence as the automatic advance, but with the item the user picked: save
            // position, reload, update the current play item and refresh any SeriesPlayFragment
            // overlay.
            @Override
            public void onNextClicked(VodInfo vodInfo, boolean isVod) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                sendPauseStatus();

                reloadVodinfo(vodInfo);
                MyContentManager.getInstance().setCurrentPlayVod(vodInfo.getVod());
                Fragment fragment = ((NavigationActivity)getActivity()).checkOverlayFragment();

                if(fragment!=null && fragment instanceof SeriesPlayFragment){
                    ((SeriesPlayFragment)fragment).reloadData(vodInfo.getVod());
                }
            }

            @Override
            public void onAddFavourite() {

            }
        });
        dialog.setVisible();
    }

    /**
     * Removes the exit fragment and finishes the removal before returning on both branches, by
     * commitNow or by commit plus executePendingTransactions.
     */
    public void removeBingle(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if(fragmentManager.findFragmentById(R.id.bingle) == null){
            return;
        }

        android.support.v4.app.FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.remove(fragmentManager.findFragmentById(R.id.bingle));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            trans.commitNow();
        } else {
            trans.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    public void showFinishDialog(Runnable onExit, boolean isVideoFinished) {

    }

    /**
     * Before preparation it broadcasts RESUME_NOT_CHANGE and returns false, leaving the back press
     * to the caller. Once prepared it pauses and consumes the key.
     */
    @Override
    public boolean onBackKey() {
        if (!isPrepared()) {
            Intent intent = new Intent("RESUME_NOT_CHANGE");
            mBroadcastManager.sendBroadcast(intent);
            return false;
        }

        pause();
        return true;

    }

    /**
     * The channel, schedule and time-shift callbacks below have no effect in this controller;
     * their lookups return null, 0 or false.
     */
    @Override
    public void moveToNextChannel() {

    }

    @Override
    public void moveToPrevChannel() {

    }

    @Override
    public void showEndTSTV() {

    }

    @Override
    public void moveToNextSchedule() {

    }

    @Override
    public void moveToPrevSchedule() {

    }

    @Override
    public void refreshSchedule() {

    }

    @Override
    public void quitTimeShift() {

    }

    @Override
    public boolean onFlickDown() {
        return false;
    }

    @Override
    public boolean onFlickUp() {
        return false;
    }

    @Override
    public Schedule getCatchUpSchedule(String scheduleId) {
        return null;
    }

    @Override
    public ChannelProduct getChannel() {
        return null;
    }

    @Override
    public Schedule getCurrentSchedule() {
        return null;
    }

    @Override
    public Schedule getPrevSchedule() {
        return null;
    }

    @Override
    public Schedule getNextSchedule() {
        return null;
    }

    @Override
    public void changeViewSize() {

    }

    @Override
    public long getTimeDistance() {
        return 0;
    }


    @Override
    public boolean isChannelChangable() {
        return false;
    }

    /**
     * The seek point is stored before loadVideo so that the broadcast start offset uses it. The
     * finished flag is reset and a fresh exit fragment is installed.
     */
    public void reloadVod(Vod vod, int mSeekPoint) {
        pause();
        this.mSeekPoint = mSeekPoint;
        mVodInfo = new ProgramVodInfo(vod);
        isFirstTime = true;
        loadVideo();
        mIsVideoFinished = false;
        showSeriesFinishDialog();
    }

    /**
     * Reloads the same content from a new offset. loadVideo still returns early while
     * isLoadingInfo is set.
     */
    public void reloadCurrentVod(int mSeekPoint) {
        this.mSeekPoint = mSeekPoint;
        pause();
        loadVideo();
        mIsVideoFinished = false;
    }

    /**
     * Swaps in the program and tells the playback controller. While casting, an unencrypted
     * program is sent to the cast device, resuming from the local position only when the cast
     * progress is not -1 and from 0 otherwise. Locally, mSeekPoint is left as is, so callers such
     * as resume and onSeekStop set it first.
     */
    public void reloadVod(Vod vod) {
        pause();
        mVodInfo = new ProgramVodInfo(vod);

        playBackController.setVodInfo(mVodInfo);

        if (ChromeCastManager.getInstance().isChromeCastState()) {
            if (!checkEncryption(vod)) {
                int time = 0;
                if(ChromeCastManager.getInstance().getVodProgress() != -1){
                    time = playBackController.getCurrentPosition();
                }
                ChromeCastManager.getInstance().setCastVod(mVodInfo.getVod(), time);
                Logger.print("TAG", " ChromeCastManager.getInstance().isChromeCastState() "
                        + mVodInfo.getVod().getProgram().getTitle(WindmillConfiguration.LANGUAGE));
                Intent intent = new Intent("CAST_VOD");
                mBroadcastManager.sendBroadcast(intent);
            } else {
                navigationActivity.showEncryptionPopUpBasic(getChildFragmentManager());
                hideProgress();
            }
        } else {
            isFirstTime = true;
            loadVideo();
            mIsVideoFinished = false;
            showSeriesFinishDialog();

        }


    }

    /**
     * Anything that is not a ProgramVodInfo is treated as a CatchupVodInfo.
     */
    public void reloadVodinfo(VodInfo vodInfo) {
        if (vodInfo instanceof ProgramVodInfo)
            reloadVod(vodInfo.getVod());
        else
            reloadVod((CatchupVodInfo) vodInfo);
    }

    /**
     * Ignored while a load is running, and when the schedule id equals the current catch-up id.
     * For example, tapping the schedule already playing does nothing.
     */
    public void reloadVod(CatchupVodInfo vod) {
        if (isLoadingInfo) {
            Log.e("isLoadingInfo","ok");
            return;
        }
        if (this.mVodInfo != null && this.mVodInfo instanceof CatchupVodInfo) {
            if (((CatchupVodInfo) this.mVodInfo).getId().equals(vod.getId()))
                return;
        }
        pause();
        isFirstTime = true;

        mVodInfo = vod;
        loadVideo();
        mIsVideoFinished = false;
    }

    public boolean isInvalidated() {
        return mIsInvalidated;
    }


    /**
     * A touch inside a side bar closes both side bars.
     */
    @Override
    public void onItemTouch() {
        hideCatchUpBar();
    }


    /**
     * Closing the channel bar restarts the countdown to hide the controls.
     */
    @Override
    public void onChannelBarClose() {
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
    }

    private void hideChannelBar() {
        if (!isResumed()) return;

        try {

            catchUpBarFragment.dismiss();
        } catch (NullPointerException nullPointer) {

        }
    }

    /**
     * Playlist, episode and catch-up item picks all switch playback through the matching
     * reloadVod.
     */
    @Override
    public void onClickItem(Vod vod) {
        reloadVod(vod);
    }

    @Override
    public void onItemClick(Vod video) {
        reloadVod(video);
    }

    @Override
    public void onItemClick(Schedule schedule) {
        reloadVod(new CatchupVodInfo(schedule));
    }

    /**
     * Shows the progress bar centred in the player area, using the mini or full size of the
     * overlay's DraggableView. For a 1080x608 area and a 96x96 bar, the bounds are 492, 256, 588
     * and 352. The overlay fragment is cast to BasePlayerFragment, so it must be one.
     */
    @Override
    public void showProgress() {
        if (view != null) {
            View progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            int parentWidth = 0;
            int parentHeight = 0;
            Fragment overlayFragment = navigationActivity.checkOverlayFragment();
            if (overlayFragment != null) {
                DraggablePanel parent = ((BasePlayerFragment) overlayFragment).getDragpannel();
                if (parent != null) {
                    DraggableView draggableView = parent.getDraggableView();
                    if (draggableView != null) {
                        parentWidth = draggableView.isMinimized() ? draggableView.getMiniScreenWidth() : draggableView.getOriginalScreenWidth();
                        parentHeight = draggableView.isMinimized() ? draggableView.getMiniScreenHeight() : draggableView.getOriginalScreenHeight();
                    }
                }
            }

            // Center the progress bar inside the player area
            if (parentWidth > 0 && parentHeight > 0) {
                int iconWidth = progressBar.getWidth();
                int iconHeight = progressBar.getHeight();
                if (iconWidth <= 0 || iconHeight <= 0) {
                    // Before the first layout the width is 0, so measure(0, 0) gives the bar its
                    // unconstrained size.
                    progressBar.measure(0, 0);
                    iconWidth = progressBar.getMeasuredWidth();
                    iconHeight = progressBar.getMeasuredHeight();
                }

                progressBar.layout((parentWidth - iconWidth) / 2,
                        (parentHeight - iconHeight) / 2,
                        (parentWidth + iconWidth) / 2,
                        (parentHeight + iconHeight) / 2);
            }
        }
    }

    @Override
    public void hideProgress() {
        if (view != null) {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Builds text such as "Title: X, Id: 12" for programs, or "Title: X, Id: s1, ChId: c1" for
     * catch-up. The channel part is empty when the schedule has no channel.
     */
    @Override
    public String getCurrentContentInfo() {
        if (mVodInfo == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("Title: ").append(mVodInfo.getTitle()).append(", Id: ");
        if (mVodInfo instanceof ProgramVodInfo) {
            sb.append(mVodInfo.getVod().getId());
        } else {
            if (mVodInfo.getSchedule() != null) {
                sb.append(mVodInfo.getSchedule().getId()).append(", ChId: ")
                        .append(mVodInfo.getSchedule().getChannel() != null ? mVodInfo.getSchedule().getChannel().getId() : "");
            }
        }
        return sb.toString();
    }

    /**
     * Clears the loading guard so the next loadVideo can run.
     */
    @Override
    public void stopLoading() {
        isLoadingInfo = false;
        hideProgress();
    }

    /**
     * Uses the cached schedule list when it holds this channel. Otherwise it fetches the day
     * window below, stores it in GlobalInfo, where isNextVisible reads catch-up successors, and
     * then shows the bar. The hide timer is cancelled while the bar is open.
     */
    private void showCatchUpBar(final Schedule schedule) {
        if (listSchedule != null && GlobalInfo.checkScheduleInChannel(listSchedule, schedule.getChannel().getId())) {
            catchUpBarFragment.setImageTouchListener(this);
            removeTimer(PlayerHandler.HIDE_CONTROLLER);

            if (catchUpBarFragment.isAdded()) {
                return;
            }

            catchUpBarFragment.setChannelID(schedule.getChannel().getId());
            catchUpBarFragment.setImageTouchListener(this);
            catchUpBarFragment.setOnCatchUpItemClick(this);
            catchUpBarFragment.setListSchedule(listSchedule);
            catchUpBarFragment.setCurrentSchedule(schedule);
            catchUpBarFragment.show(getChildFragmentManager(), CatchUpBarFragment.CLASS_NAME);
        } else {
            showProgress();
            long start;
            long end;

            // From 7 days ago until 3 days ahead, starting at midnight
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, -7);
            start = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_YEAR, 10);
            end = c.getTimeInMillis();
            catchUpBarFragment.setImageTouchListener(this);

            ChannelLoader.getInstance().getScheduleList(schedule.getChannel().getId(), start, end, 10000,
                    new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            hideProgress();
                            listSchedule = ((ScheduleListRes) response).getData();
                            removeTimer(PlayerHandler.HIDE_CONTROLLER);
                            GlobalInfo.setListSchedule(listSchedule);
                            if (catchUpBarFragment.isAdded()) {
                                return;
                            }
                            catchUpBarFragment.setChannelID(schedule.getChannel().getId());
                            catchUpBarFragment.setListSchedule(listSchedule);
                            catchUpBarFragment.setImageTouchListener(VodControllerFragment.this);
                            catchUpBarFragment.setOnCatchUpItemClick(VodControllerFragment.this);
                            catchUpBarFragment.setCurrentSchedule(schedule);
                            catchUpBarFragment.show(getChildFragmentManager(), CatchUpBarFragment.CLASS_NAME);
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
        }
    }

    @Override
    public void onChannelBarShow(Schedule schedule) {
        showCatchUpBar(schedule);
    }

    /**
     * Unlike showEpisodes, this also registers this fragment for episode clicks.
     */
    @Override
    public void onEpisodeBarShow() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        if (episodeBarFragment.isAdded()) {
            return;
        }
        episodeBarFragment.setVod(getVodInfo().getVod());
        episodeBarFragment.setImageTouchListener(this);
        episodeBarFragment.setItemEpisodeClickListener(this);
        episodeBarFragment.show(getChildFragmentManager(), EpisodeBarFragment.CLASS_NAME);
    }

    private void finish() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "called onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the ad flow, passing the chosen offset as the checkpoint extra.
     */
    private void sendAdPlay(int seekTo) {
        Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_PLAY_AD);
        intent.putExtra(PrepareData.PARAM_CHECK_POINT, seekTo);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Message SHOW puts new title and control bars in place, removes the channel bar, commits and
     * restarts the hide timer. Message HIDE detaches both bars and commits only while resumed, so
     * no commit happens after the state is saved.
     */
    private class AnimationHandler extends Handler {
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Logger.d(TAG, "Animation Handler CALL : " + msg.what);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            switch (msg.what) {
                case SHOW:
                    showFragment(ft, ControlBarFragment.CLASS_NAME, null);
                    showFragment(ft, TitleBarFragment.CLASS_NAME, null);
                    hideFragment(ft, ChannelBarFragment.CLASS_NAME);
                    ft.commit();

                    resetTimer(PlayerHandler.HIDE_CONTROLLER);
                    mIsControllerMode = true;
                    break;
                case HIDE:
                    hideFragment(ft, TitleBarFragment.CLASS_NAME);
                    hideFragment(ft, ControlBarFragment.CLASS_NAME);
                    if (isResumed()) {
                        ft.commit();
                    }
                    mIsControllerMode = false;
                    break;
            }
        }
    }

    /**
     * Drops any pending animation messages before unregistering the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimationHandler != null) {
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * The AppConfig switch turns the check off. Otherwise one encrypted location in any product
     * makes the whole Vod encrypted, for example two products whose second has one encrypted
     * location give true. Products with null locations are skipped.
     */
    private boolean checkEncryption(Vod vod) {
        if(AppConfig.isDisableEncryption){
            return false;
        }
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if(locations==null){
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

    @Override
    public boolean isPrepared() {
        // False when no playback controller has been set yet.
        return playBackController != null && playBackController.isPrepared();
    }

    @Override
    public boolean isPlaying() {
        return playBackController.isPlaying();
    }

    @Override
    public boolean isPlayingAds() {
        return playBackController.isPlayingAds();
    }

    @Override
    public VodInfo getVodInfo() {
        return mVodInfo;
    }

    @Override
    public int getCurrentPosition() {
        return playBackController == null ? 0 :playBackController.getCurrentPosition();
    }

    /**
     * Keeps the last positive duration in mDuration, so checkpoints still get it if the player
     * later reports 0. Reports of 5400000 then 0 leave mDuration at 5400000.
     */
    @Override
    public int getDuration() {
        if (playBackController == null) return 0;
        int duration = playBackController.getDuration();
        if (duration > 0) {
            mDuration = duration;
        }
        return duration;
    }
    /**
     * Resumes if stopped, then goes through onSeekStop, which reloads instead of seeking when the
     * video had finished.
     */
    public void seekToLastTime(){

        if(!isPlaying()){
            playBackController.resumePlayback();
        }
        onSeekStop(mPausedTime);
    }

    public void updateLastTime(int time){
        mPausedTime = time;
    }

    /**
     * The drag is stopped first, and the position is read before pausing, so mPausedTime holds
     * where playback stopped.
     */
    private void pause() {
        Intent intent = new Intent(ControlBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
        mPausedTime = getCurrentPosition();
        playBackController.pausePlayback();
    }

    /**
     * A finished video reloads from 0, and an unprepared player loads first. Purchased content for
     * LEVEL3 users passes the product check; with isPreventMobileNetPairing set, a result of 4 on
     * a mobile connection shows an alert and stays paused. Unpurchased content asks GlobalActivity
     * and plays once it reports onCanWatch.
     */
    private void resume() {
        if (mIsVideoFinished) {
            mIsVideoFinished = false;
            mSeekPoint = 0;
            if (mVodInfo instanceof ProgramVodInfo) {
                reloadVod(mVodInfo.getVod());
            } else {
                reloadCurrentVod(0);
            }
            return;
        }
        if (!playBackController.isPrepared()) {
            loadVideo();
            return;
        }

        if (mVodInfo.isPurchased()) {
            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(navigationActivity);
                int check = 0;
                if (mVodInfo instanceof ProgramVodInfo) {
                    check = navigationActivity.checkAvailable(mVodInfo.getVod(), true);
                } else {
                    check = navigationActivity.checkChannelProduct(false,
                            ChannelManager.getInstance().getChannel(mVodInfo.getSchedule().getChannel().getId()),
                            networkType, true, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                    // A negative result from the first channel check stops here before the second
                    // check runs.
                    if (check < 0) {
                        return;
                    }
                    check = navigationActivity.checkChannelProduct(false,
                            ChannelManager.getInstance().getChannel(mVodInfo.getSchedule().getChannel().getId()));
                }
                if (WindmillConfiguration.isPreventMobileNetPairing && check == 4) {
                    if (networkType == NetworkUtil.NetworkType.MOBILE) {
                        App.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(),
                                "", String.format(getString(R.string.cannotWatchVTVCab),
                                        PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
                        return;
                    }
                }
            }
            startCheckPointAndPlay();
        } else if (mVodInfo instanceof ProgramVodInfo) {
            ((GlobalActivity) getActivity()).checkVod(mVodInfo.getVod(), new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    mVodInfo.setPurchase(true);
                    startCheckPointAndPlay();
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {

                }
            });
        } else {
            ((GlobalActivity) getActivity()).checkSchedule(mVodInfo.getSchedule(), new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    mVodInfo.setPurchase(true);
                    startCheckPointAndPlay();
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {

                }
            });
        }
    }

    /**
     * Cancels pending messages of that kind without posting a new one.
     */
    private void removeTimer(int what) {
        mPlayerHandler.removeMessages(what);
    }

}
