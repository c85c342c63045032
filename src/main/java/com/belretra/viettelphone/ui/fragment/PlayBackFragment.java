/*
 * Hosts the video player view and puts a live or VOD controller child fragment beside it, then
 * drives playback from local broadcasts. A channel-changed or info-loaded broadcast carries the
 * stream Uri, which either goes straight to setUri or first passes through checkAds, which may
 * fetch placement decisions and add a pre-roll AdPlayerFragment. Player callbacks go back out as
 * GlobalKey.PlayBackKey broadcasts for the controllers. The same callbacks trigger mid-roll and
 * post-roll ads, buffer-stall counting, error popups with automatic live reload, and a fingerprint
 * overlay built from a 16-digit hex string. Heartbeat, clip-ad, image-ad and fingerprint timers
 * are each held in fields and stopped by their own cancel method, and onDestroy and release
 * unregister the receiver and clear the player callback. initView runs from onActivityCreated and
 * relies on mActivity, which onAttach sets.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.BookmarkDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.CollectLogManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.playback.OnErrorListener;
import com.belretra.viettelottcommons.playback.OnPrepareListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.Settings;
import com.belretra.viettelphone.listener.OnPlayBackController;
import com.belretra.viettelphone.manager.RefreshManager;
import com.belretra.viettelphone.playback.VideoPlayback;
import com.belretra.viettelphone.playback.callback.PlaybackCallback;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.playback.fragment.PlayerControlFragment;
import com.belretra.viettelphone.playback.fragment.TvSyncFragment;
import com.belretra.viettelphone.playback.fragment.VodControllerFragment;
import com.belretra.viettelphone.playback.fragment.component.ControlBarFragment;
import com.belretra.viettelphone.playback.fragment.component.VolumeBarFragment;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;
import com.belretra.viettelphone.playback.model.PrepareData;
import com.belretra.viettelphone.playback.util.NetworkMonitor;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.playback.ScalableType;
import com.belretra.viettelphone.ui.customview.playback.ScaleManager;
import com.belretra.viettelphone.ui.customview.playback.Size;
import com.belretra.viettelphone.widget.UnoSeekBar;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXResizableAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class PlayBackFragment extends Fragment implements OnPlayBackController {

    /**
     * Delay in milliseconds that resetTimer waits before the handler hides the volume bar, so each
     * volume interaction keeps the bar on screen for another 3000 ms.
     */
    private static final int VOLUME_BAR_DISPLAY_DURATION = 3000;

    private final static String TAG = PlayBackFragment.class.getSimpleName();

    /**
     * Argument key for the live channel id: initController and reloadChannel put it into the
     * controller arguments, and initView reads it back from this fragment's own arguments when no
     * setter supplied content.
     */
    public final static String BUNDLE_KEY_CHANNEL_ID = "ChannelId";
    public final static String BUNDLE_KEY_INIT = "INIT";

    /**
     * Local broadcast action that makes the receiver call onChangeNetworkFake, which runs the
     * network-change recheck without any real connectivity change.
     */
    public static final String CHANGE_NETWORK_FAKE = "CHANGE_NETWORK_FAKE";
    public static boolean isHasWifiPackage = false;

    /**
     * Stream address of the current content, taken from the channel-changed or info-loaded
     * broadcast. setUri hands it to VideoPlayback, and showErrorPopup reloads only while it is
     * non-null.
     */
    Uri uri;

    /**
     * Non-null while live content is selected. initController, checkAds and showAd's callers pick
     * the live path on it, and the VOD and catch-up reload methods set it back to null.
     */
    private String mChannelId;
    /**
     * VOD or catch-up description given to the controller arguments and the bookmark dialog; the
     * setters and reload methods wrap incoming data in ProgramVodInfo or CatchupVodInfo.
     */
    private VodInfo mVodInfo;
    /**
     * When true, showBookmarkDialog skips the prompt and passes the saved position straight to
     * checkAds.
     */
    private boolean isPullFromSTB;
    /**
     * Host activity, cast in onAttach; attaching this fragment to any other activity type fails
     * with ClassCastException there.
     */
    private NavigationActivity mActivity;

    /**
     * Spinner and logo cover, shown together while a stream loads. The cast broadcasts also
     * recolor and toggle the logo on their own.
     */
    private View mProgress, mLogoView;

    /**
     * Handler created on the looper of the thread that builds the fragment; every message it gets
     * carries a WeakReference to this fragment, so a queued message does not keep a destroyed
     * fragment reachable.
     */
    private PlayerHandler mPlayerHandler = new PlayerHandler();
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Current child in controller_frame, a LiveControllerFragment or a VodControllerFragment. When
     * the content kind changes it is replaced with a new instance rather than reused.
     */
    PlayerControlFragment mControllerFragment;
    /**
     * Player view found in initView. Most playback methods call it directly, so they must not run
     * before initView.
     */
    VideoPlayback mVideoPlayback;

    private boolean isPrepared;
    /**
     * True while the network-change popup is up. showNetworkChangePopUp uses it to avoid a second
     * popup, and setUri uses it together with a disconnected network to skip loading.
     */
    private boolean isPopShowing = false;
    View spaceImage;
    /**
     * Transaction parked by commitTransaction while the fragment is not resumed. onResume commits
     * it, and newTransaction returns it so later edits join the parked one.
     */
    private FragmentTransaction mTransaction;
    /**
     * Cleared by onPause and set by onResume. The receiver ignores channel-changed and info-loaded
     * broadcasts while it is false, so nothing starts playing in the background.
     */
    private boolean mIsResumed;

    /**
     * Passed to every VodControllerFragment this fragment creates or reloads, through
     * setPlayPlaylist.
     */
    private boolean isPlayingPlaylist;
    /**
     * Scale mode that scaleVideoSize hands to ScaleManager.
     */
    private ScalableType mScalableType;
    /**
     * Start position put into the VOD controller arguments. initView takes it from the activity
     * intent when it is not already positive; setVodInfo(VodInfo) and reloadVod(Vod) reset it to
     * 0.
     */
    private int offset;
    private boolean isDialog = false;

    /**
     * Buffering statistics: onBufferingUpdate adds the length of each closed stall to totalBuffer
     * and counts it in countStalling, and release saves both against the VOD id.
     */
    private long totalBuffer;
    /**
     * Set when buffering reports 0%, and reset to -1 once the stall is counted, so a second 100%
     * report without a new 0% adds nothing.
     */
    private long startBufferTime;
    private long endBufferTime;

    private long countStalling;

    private RelativeLayout btnBackSpotx;

    /**
     * SpotX overlay controls: the back and fullscreen buttons share onSpotXControlListener, and
     * the seek bar and time label only show ad progress.
     */
    private RelativeLayout bottomControlSpotX;
    private ImageView btnFullScreenSpotX;
    private ImageView imageBannerAds;
    private ImageView imageBannerAdsDetail;
    private RelativeLayout layoutAdsImage;
    private RelativeLayout layoutAdsImageDetail;
    RelativeLayout.LayoutParams paramsNotFullscreen;
    private UnoSeekBar unoSeekBarSpotX;
    private FontTextView timeSpotX;
    /**
     * Fingerprint overlay text; its text, colors, visibility and position all come from the
     * 16-digit hex string handled by setFingerView.
     */
    private FontTextView txtFingerPrint;

    /**
     * Static, so the value is shared by all instances and outlives any single fragment.
     */
    private static int currentMode;
    private static int currentModeLanguage;

    private RelativeLayout spotXContain;

    /**
     * Static flag set on the first -2 player error so the activity restart happens only once;
     * onDestroy and release clear it.
     */
    private static boolean isRetry;

    private ChannelProduct channelProduct;
    private ChannelProduct preChannelProduct;

    private OnMinimizeToMiniscreenListener miniscreenListerner;

    /**
     * Callback for a change between minimized and full player.
     */
    public interface OnMinimizeToMiniscreenListener {
        public void onMinimized(boolean minimized);
    }

    /**
     * Timestamps for the prepare-time log: start is set when VOD info arrives and end in
     * onPreparedProcess.
     */
    private long start, end;

    /**
     * Static, taken from the same broadcasts as requestId and handed to every AdPlayerFragment
     * that showAd creates.
     */
    private static String glbAddress;

    public static final String ACTION_PLAY_AD_POST_ROLL = "ACTION_PLAY_AD_POST_ROLL";

    /**
     * Static id from the latest channel-changed or info-loaded broadcast; checkAds sends it with
     * the placement request and showAd passes it to the ad fragment.
     */
    private static String requestId;

    /**
     * Content the ads belong to. checkAds treats a non-null value, or a channel id, as a sign that
     * ads may exist; the channel reload methods null it.
     */
    private VodInfo obj = null;
    /**
     * Placement response from the last successful checkAds. Mid-roll triggers in onProgress, the
     * timer events and the post-roll lookup in onCompletion all read it.
     */
    private Ad ad = null;

    private boolean mHasAdPostRoll = false;
    /**
     * Image placement currently shown or about to be shown. onProgress replaces it with a mid-roll
     * image, the timers with the current image event, and the banner touch handler reads its
     * click-through.
     */
    public PlacementDecision currentImagePlacement;

    private boolean isShowImageAds = false;
    /**
     * Checked by both timer tasks so a tick is skipped while a clip ad is being started.
     */
    private boolean isShowingClipAds;
    /**
     * True while an image banner is meant to be on screen; showAdsImage makes the layout visible
     * only when it is set.
     */
    private boolean isShowingAds;
    /**
     * True while the enlarged image ad is shown. The image timer skips its ticks and the dismiss
     * timer leaves the banner in place while it is set.
     */
    public boolean isZooming;

    /**
     * Long extra from the channel-changed broadcast, -1 when missing. Below 1000 the receiver
     * loads the channel directly, and checkAds treats a live channel with a value of 0 or less as
     * having no ads.
     */
    private long timeDistance;

    /**
     * True while showErrorPopup is reloading after an error. onPreparedProcess sends it as
     * IS_REFRESH in the prepared broadcast and then clears it.
     */
    private boolean isRefreshing;

    private boolean isForTest3G = false;

    /**
     * Limit on consecutive automatic reloads before the error alert appears; see the worked count
     * in showErrorPopup.
     */
    private int maxReload = 10;

    /**
     * LOCATION_LOCAL or LOCATION_REMOTE; isPlaying and getCurrentPosition use the remote getters
     * while it is LOCATION_REMOTE.
     */
    public int playerLocation = 0;

    /**
     * Time the fragment was last paused or stopped. checkChangeNetworkInPurchase resumes directly
     * when the fragment comes back within four minutes of it.
     */
    private long lastLeft;
    /**
     * Set in onPause and onStop and cleared in onResume; both ad timer tasks skip their tick while
     * it is true.
     */
    private boolean isOnBackground;
    public static final int LOCATION_LOCAL = 0;
    public static final int LOCATION_REMOTE = 1;

    /**
     * Whether the placement response reported ads. When it is false and the ad and SpotX switches
     * are on, onPreparedProcess loads SpotX ads instead.
     */
    private boolean isHasCastisAds;
    /**
     * Counts shown image banners from the image timer for the countLimit check.
     */
    public int timerEventCount;

    /**
     * timer runs the heartbeat, clipAdsTimer the clip ad events and imageAdsTimer the image banner
     * events. Each is cancelled and nulled before it is replaced.
     */
    Timer timer, clipAdsTimer, imageAdsTimer;

    private boolean isPauseByUser;
    /**
     * Set when playback completes and cleared on prepare. The ACTION_FINISH branch uses it to send
     * ACTION_MEDIA_FINISHED after a post-roll closes.
     */
    private boolean isComplete;
    /**
     * While true, fingerprint data from the player is ignored. The error and network paths clear
     * it.
     */
    public boolean isLoadingInfo;

    /**
     * Fingerprint scheduling: timerFingerPrint moves and shows the text once per frequency period,
     * and fingerPrint_Handler hides it again after the duration. cancelFingerPrintView stops the
     * timer, the task and the handler.
     */
    Timer timerFingerPrint;
    TimerTask timerTask, timerTaskFingerPrint;
    Handler fingerPrint_Handler = null;
    /**
     * Root view from onCreateView; randomLocation reads its size and onConfigurationChanged
     * listens to its layout.
     */
    View view;

    /**
     * SpotX ad container, the player created by each loadSpotXAds call, and the settings that
     * build its request.
     */
    private FrameLayout _adContainer;
    private SpotXResizableAdPlayer _player;
    private Settings _settings;

     public void setPullFromSTB(boolean isPullFromSTB) {
        this.isPullFromSTB = isPullFromSTB;
    }

    /**
     * Loads uri into the player at startOffset with the given tvSyncState. Callers pass 1 for VOD
     * info and 2 for a channel change. The player is paused first so the old stream stops before
     * the source changes, and the callback is set again each time so prepare, progress and error
     * events reach this fragment.
     */
    private void setUri(int startOffset, int tvSyncState) {
        NetworkUtil.NetworkType currentNetworkType = NetworkUtil.checkNetwork(getActivity());

        // Loading is skipped only when the popup is showing and the network is disconnected; every
        // other combination loads.
        if (isPopShowing && currentNetworkType == NetworkUtil.NetworkType.DISCONNECT) {
            // stop set datasource if popup is showing
        } else {
            if (mControllerFragment != null) {
                mControllerFragment.showProgress();
            }
            mVideoPlayback.pause();
            mVideoPlayback.setDataSource(uri, tvSyncState, startOffset);
            mVideoPlayback.setCallback(mPlaybackCallback);
        }
    }

    /**
     * Chooses between resuming at seekTo and asking the user. STB pulls, missing VodInfo and
     * programs opened from the resuming screen go straight to checkAds at seekTo. Otherwise a
     * BookmarkDialog offers start-over at 0 or continue at seekTo, and its choice goes to
     * checkAds.
     */
    private void showBookmarkDialog(final int seekTo) {
        //check if dialog showing
        DialogFragment dialogTest = (DialogFragment) getChildFragmentManager().findFragmentByTag(BookmarkDialog.CLASS_NAME);
        // Removes a leftover dialog so two bookmark dialogs never stack.
        if (dialogTest != null) {
            dialogTest.dismiss();
        }

        if (isPullFromSTB) {
            checkAds(seekTo, 1);
        } else {
            if (mVodInfo == null) {
                checkAds(seekTo, 1);
            } else {
                if (mVodInfo instanceof ProgramVodInfo && mVodInfo.getVod() != null && mVodInfo.getVod().isFromResumingFragment()) {
                    checkAds(seekTo, 1);
                } else {
                    final BookmarkDialog dialog = new BookmarkDialog();
                    // seekTo is in milliseconds. The dialog gets it as is plus a label: 125000
                    // becomes 125 seconds, shown as 02:05.
                    dialog.setSrc(mVodInfo.getTitle(), seekTo, getDuration(), DateUtils.formatElapsedTime(seekTo / 1000), mVodInfo.getLogoUrl(getActivity()));
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Any button other than btnContinue leaves the offset at 0, so only
                            // Continue resumes from the saved point.
                            int offset = 0;
                            if (v.getId() == R.id.btnStartOver) {
                                offset = 0;
                            } else if (v.getId() == R.id.btnContinue) {
                                offset = seekTo;
                            }
                            checkAds(offset, 1);
                        }
                    });
                    // Not cancelable, so the user must pick a button or trigger the no-action
                    // listener before playback goes on.
                    dialog.setCancelable(false);
                    dialog.setmOnNoActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no choice made, the player overlay is closed if one is present.
                            if (((NavigationActivity) getActivity()).checkOverlayFragment() != null)
                                ((NavigationActivity) getActivity()).removeOverlayFragment();
                        }
                    });
                    // show dialog
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted, so the show runs on a later pass of the main loop instead of
                            // inside the broadcast handling that called this.
                            dialog.show(getChildFragmentManager(), BookmarkDialog.CLASS_NAME);
                        }
                    });
                }
            }
        }


    }

    /**
     * Runs a timer that requests the user's channels 10 ms after start and then every 1000 ms,
     * discarding the result. stopSendHeartBeat runs first, so repeated calls never leave two
     * timers running.
     */
    public void startSendHeartBeat() {
        stopSendHeartBeat();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread.
                UserDataLoader.getInstance().getMyChannels(0, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onError(ApiError error) {

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 10, 1000);
    }


    /**
     * Cancelling stops future runs, and nulling the field lets the next start see that no timer is
     * active.
     */
    public void stopSendHeartBeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isShowImageAds() {
        return isShowImageAds;
    }

    public void setShowImageAds(boolean showImageAds) {
        isShowImageAds = showImageAds;
    }

    public PlayerControlFragment getmControllerFragment() {
        return mControllerFragment;
    }

    public void setMiniscreenListerner(OnMinimizeToMiniscreenListener listerner) {
        this.miniscreenListerner = listerner;
    }

    public boolean isPlayingPlaylist() {
        return isPlayingPlaylist;
    }

    public void setPlayingPlaylist(boolean playingPlaylist) {
        isPlayingPlaylist = playingPlaylist;
    }

    public interface OnShowHideControllerListener {

        void onShowed();

        void onHided();
    }

    /**
     * One receiver handles all local playback actions plus the system headset-plug broadcast.
     * Every branch is skipped once the activity is finishing or the fragment is detached.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                String action = intent.getAction();
                // Channel change: stops the fingerprint and ad timers, resets the media UI through
                // ACTION_MEDIA_RESET, then either loads the new Uri or releases the player when
                // the broadcast carried none.
                if (LiveControllerFragment.ACTION_CHANNEL_CHANGED.equals(action)) {
                    cancelFingerPrintView();
                    if (mIsResumed) {
                        cancelAdsTimer();
                        uri = intent.getParcelableExtra(Uri.class.getName());
                        mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_RESET));
                        Logger.d(TAG, "ACTION_CHANNEL_CHANGED mProgress.setVisibility(View.VISIBLE);");
                        if (uri != null) {
                            showProgress();

                            Logger.e(TAG, "start setDataSource");

                            requestId = intent.getStringExtra(PrepareData.PARAM_REQUEST_ID);
                            glbAddress = intent.getStringExtra(PrepareData.PARAM_GLB_ADDRESS);
                            // -1 when the extra is missing, which takes the direct setUri path
                            // below.
                            timeDistance = intent.getLongExtra(LiveControllerFragment.PARAM_TIME_DISTANCE, -1);

                            // A manual channel change ends any automatic reload in progress, so
                            // the next prepared broadcast reports no refresh.
                            isRefreshing = false;

                            Logger.e(TAG, "setDataSource success");

                            if (WindmillConfiguration.isSendHeartBeat) {
                                startSendHeartBeat();
                            }

                            // Integer division: 999 / 1000 is 0, so a distance under 1000 loads at
                            // once with tvSyncState 2, while 1000 or more goes through checkAds.
                            if ((timeDistance / 1000) <= 0) {
                                setUri(0, 2);
                            } else {
                                checkAds(0, 2);
                            }
                        } else {
                            releasePlayback();
                        }
                    }
                } else if ("VodControllerFragment.ACTION_INFO_LOADED".equals(action)) {
                    // Handled only while resumed; start begins the prepare-time measurement that
                    // onPreparedProcess logs.
                    if (mIsResumed) {
                        start = System.currentTimeMillis();
                        showProgress();
                        cancelAdsTimer();
                        Logger.d(TAG, "mReceiver : mIsResumed");
                        uri = intent.getParcelableExtra(Uri.class.getName());

                        //get Ads ID
                        requestId = intent.getStringExtra(PrepareData.PARAM_REQUEST_ID);
                        glbAddress = intent.getStringExtra(PrepareData.PARAM_GLB_ADDRESS);

                        Log.e("Kestrel", "InfoLoaded RequestId: " + requestId);

                        // Start offset in milliseconds, 0 when missing.
                        int startOffset = intent.getIntExtra("VodControllerFragment.PARAM_START_OFFSET", 0);
                        Logger.d(TAG, "startOffset : " + startOffset);

                        mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_RESET));
                        Logger.d(TAG, "ACTION_INFO_LOADED mProgress.setVisibility(View.VISIBLE);");

                        // Without the ad build the bookmark prompt is skipped and playback starts
                        // at startOffset. With it, a positive offset asks the user first and 0
                        // goes straight to the ad check.
                        if (!WindmillConfiguration.isAdVersion) {
                            setUri(startOffset, 1);
                        } else {
                            if (startOffset > 0) {
                                showBookmarkDialog(startOffset);
                            } else {
                                checkAds(startOffset, 1);
                            }
                        }
                    }
                } else if (VolumeBarFragment.ACTION_CHANGE_START.equals(action)) {
                    // While the user drags the volume bar its auto-hide is cancelled; on release
                    // the 3000 ms countdown starts again.
                    removeTimer(PlayerHandler.HIDE_VOLUME_BAR);
                } else if (VolumeBarFragment.ACTION_CHANGE_STOP.equals(action)) {
                    resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
                } else if (ReservationManager.ACTION.equals(action)) {
                    Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                } else if (android.content.Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // Re-sends the system headset intent on the local bus. The local filter does
                    // not list this action, so the re-sent intent does not come back to this
                    // receiver.
                    mBroadcastManager.sendBroadcast(intent);
                } else if (GlobalKey.PlayBackKey.ACTION_PLAY_AD.equals(action)) {
                    // Checkpoint from the ad flow; showAdVideo seeks there only when the ad build
                    // is off.
                    int seekTo = intent.getIntExtra(PrepareData.PARAM_CHECK_POINT, 0);
                    hideProgress();
                    showAdVideo(seekTo);
                } else if (GlobalKey.PlayBackKey.ACTION_NO_PLAY_AD.equals(action)) {
                    // No ad to play: the ad timers stop, which also hides the image banner, and
                    // the content resumes.
                    hideProgress();
                    cancelAdsTimer();
                    mVideoPlayback.resume();
                } else if ("isMiniscreenmode".equals(action)) {
                    // Tells the controller to lay itself out for miniscreen (true) or normal mode
                    // (false).
                    if (mControllerFragment != null)
                        mControllerFragment.changeParams(true);
                } else if ("isNotMiniscreenmode".equals(action)) {
                    if (mControllerFragment != null)
                        mControllerFragment.changeParams(false);
                } else if (CHANGE_NETWORK_FAKE.equals(action)) {
                    onChangeNetworkFake();
                } else if (VolumeBarFragment.ACTION_VOLUME_CHANGED.equals(action)) {
                    updateRemoteVolume(0);
                } else if ("VOLUME_ACTION".equals(action)) {
                    resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
                } else if ("CAST_CONNECT".equals(action)) {
                    // Casting started: any ad fragment is closed with playback paused, then the
                    // logo view covers the player with an opaque color.
                    if (getAdPlayerFragment() != null) {
                        removeAdsAndPausePlayback();
                    }

                    mLogoView.setBackgroundColor(0xFF0E1623);
                    mLogoView.setVisibility(View.VISIBLE);
                } else if ("CAST_DISCONNECT".equals(action)) {
                    // Alpha 0 plus GONE restores the player view when casting ends.
                    mLogoView.setBackgroundColor(0x00FFFFFF);
                    mLogoView.setVisibility(View.GONE);
                }

                // Ad finished: the ad fragment is removed and the content resumes. Only a PRE-ROLL
                // finish starts the ad timer events, and the ADS_TYPE extra is expected on every
                // ACTION_FINISH.
                if ("ACTION_FINISH".equals(action)) {
                    removeAdsAndResumePlayback();
                    String type = intent.getStringExtra("ADS_TYPE");
                    if (WindmillConfiguration.isAdImageEnable && type.equals("PRE-ROLL")) {
                        checkAndStartTimerEventAds();
                    }

                    // The content had already completed, so the finished broadcast that
                    // onCompletion held back for the post-roll is sent now.
                    if (isComplete) {
                        mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED));
                    }
                }

                if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                    // A token failure restarts NavigationActivity in a fresh task, clearing the
                    // back stack.
                    if (intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false)) {
                        Intent i = new Intent(getActivity(), NavigationActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
            }
        }
    };

    /**
     * Starts the player, reports the duration, then pauses again, so listeners get the duration
     * while the content stays paused.
     */
    private OnPrepareListener mAltiPlayerPrepareCallback = new OnPrepareListener() {
        @Override
        public void onPrepare() {
            mVideoPlayback.start();
            Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED);
            intent.putExtra(GlobalKey.PlayBackKey.PARAM_MEDIA_DURATION, mVideoPlayback.getDuration());
            mBroadcastManager.sendBroadcast(intent);
            mVideoPlayback.pause();
        }
    };

    private OnErrorListener mAltiPlayerErrorCallback = new OnErrorListener() {
        @Override
        public void onError(final int errorType, final int errorCode) {

        }
    };

    private OnCompleteListener mAltiPlayerCompleteCallback = new OnCompleteListener() {
        @Override
        public void onComplete() {

        }
    };

    /**
     * Player events, installed by setUri. Most handlers turn them into GlobalKey.PlayBackKey
     * broadcasts that the controllers listen to.
     */
    private PlaybackCallback mPlaybackCallback = new PlaybackCallback() {
        @Override
        public void onPrepared() {
            onPreparedProcess();
        }

        @Override
        public void onPause() {
            // Guarded like the other handlers, so no broadcast or UI call runs after the fragment
            // detaches.
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                Logger.d(TAG, "onPause");
                mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED));
                if (mControllerFragment != null) {
                    mControllerFragment.hideProgress();
                }
            }
        }

        @Override
        public void onResume() {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                Logger.d(TAG, "onResume");
                mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED));
                if (mControllerFragment != null) {
                    mControllerFragment.hideProgress();
                }
                // Resuming also restarts the volume bar's hide countdown.
                resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
            }
        }

        @Override
        public void onProgress(final int position) {
            Logger.d(TAG, "onProgress : " + position + " video: " + mVideoPlayback.getCurrentPosition());

            Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PROGRESS);
            intent.putExtra(GlobalKey.PlayBackKey.PARAM_MEDIA_PROGRESS, mVideoPlayback.getCurrentPosition());
            mBroadcastManager.sendBroadcast(intent);

            if (WindmillConfiguration.isAdPostEnable && ad != null) {
                if (ad.checkClipTrigger(position)) {
                    // Pausing the player and adding the ad fragment are posted to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();
                            PlacementDecision placement = ad.getMidrollClip(position);
                            if (placement != null) {
                                placement.setMidrollPlayed(true);
                            }

                            // position / 1000 turns the trigger time into seconds: 605000 ms
                            // becomes 605.
                            showAd("MID-ROLL", ad, obj, requestId, glbAddress, position / 1000, placement);
                        }
                    });
                } else {
                    PlacementDecision midroll = ad.getMidrollImage(position);
                    if (midroll != null) {
                        currentImagePlacement = midroll;
                        Log.e("Show midroll-image", "OK");
                        // The banner stays for the mid-roll event's exposure time in seconds;
                        // setDismissImageTime multiplies it by 1000.
                        startShowAdsBanner(currentImagePlacement.getMidRollEvent().getExposureDurationTime());
                    }
                }
            }
        }

        @Override
        public void onBufferingUpdate(final int percent) {
            if (mVideoPlayback == null) {
                return;
            }
            if (!mVideoPlayback.isPrepared()) {
                return;
            }
            Logger.d(TAG, "onBufferingUpdate " + percent);
            // Ended Buffering
            if (percent == 0) {
                startBufferTime = System.currentTimeMillis();
            } else if (percent == 100) {
                long endTime = System.currentTimeMillis();
                // A positive start time means a stall is open; the -1 reset stops a repeated 100%
                // from counting twice.
                if (endTime > startBufferTime && startBufferTime > 0) {
                    totalBuffer += endTime - startBufferTime;
                    countStalling++;
                    startBufferTime = -1;
                }
            }
        }

        @Override
        public void onError(final int errorCode) {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;

            Logger.d(TAG, "onError   ErrorCode  :  " + errorCode);
            pausePlayback();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                        return;

                    hideProgress();
                    if (mControllerFragment != null) {
                        mControllerFragment.hideProgress();
                    }
                    // When an alert is already up, neither a second popup nor the controller is
                    // shown.
                    if (MainApp.isAlertShown()) {
                        return;
                    }

                    String errorCodeName = null;

                    if (errorCode != -2) {

                        int statusCode = errorCode;
                        String message;

                        if (errorCode <= -20480) {//handle error code from player
                            // Example: -20481 has magnitude 20481, which is 0x5001, and masking
                            // with 0xfff leaves 1, which fills the message's format argument.
                            int serverCode = Math.abs(errorCode) & 0x00000fff;
                            errorCodeName = ApiError.getErrorCode(statusCode);
                            message = getString(ApiError.getErrerString(errorCodeName), serverCode);
                        } else {
                            errorCodeName = ApiError.getErrorCode(statusCode);
                            if (errorCodeName == null) {
                                // An unknown code takes the name registered for -99, and the
                                // ApiError carries -99 as its status.
                                statusCode = -99;
                                errorCodeName = ApiError.getErrorCode(statusCode);
                            }

                            message = getString(ApiError.getErrerString(errorCodeName));
                        }
                        ApiError apiError = new ApiError(statusCode, errorCodeName, message);
                        showErrorPopup(apiError, errorCode);
                    }

                    if (errorCode == -2) {
                        // The first -2 error restarts the activity with its own intent. Later ones
                        // show the H1000 alert until onDestroy or release clears the static flag.
                        if (!isRetry) {
                            isRetry = true;
                            startActivity(getActivity().getIntent());
                            return;
                        }

                        errorCodeName = "H1000";
                        ApiError apiError = new ApiError(0, errorCodeName, getString(ApiError.getErrerString("H1000")));
                        showErrorPopup(apiError, errorCode);
                    }

                    // For the codes showErrorPopup reloads automatically, a live controller skips
                    // the re-show below.
                    if (WindmillConfiguration.isAutoReloadLiveChannel && isContainsLiveIssueCode(errorCodeName) && errorCode > -20480 && mControllerFragment != null) {
                        if (mControllerFragment instanceof LiveControllerFragment) {
                            return;
                        }
                    }

                    if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {
                        ((VodControllerFragment) mControllerFragment).showController();
                    } else if (mControllerFragment != null && mControllerFragment instanceof LiveControllerFragment) {
                        ((LiveControllerFragment) mControllerFragment).showController(false);
                    }
                }
            });
        }

        @Override
        public void onCompletion() {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                cancelAdsTimer();

                isComplete = true;
                Logger.d(TAG, "onCompletion mProgress.setVisibility(View.VISIBLE);");

                mBroadcastManager.sendBroadcast(new Intent("VodControllerFragment.ACTION_REMOVE_CHECKPOINT"));
                if (WindmillConfiguration.isAdPostEnable) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlacementDecision placement = getAds(ad, "POST-ROLL");
                            if (placement != null) {
                                showAd("POST-ROLL", ad, obj, requestId, glbAddress, -1, placement);
                            } else {
                                mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED));
                            }
                        }
                    });
                } else {
                    mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED));
                }
            }
        }

        @Override
        public void onVideoRenderingStarted() {
            Logger.d(TAG, "onVideoRenderingStarted");
            Message message = Message.obtain();
            message.obj = new WeakReference<>(PlayBackFragment.this);
            message.what = PlayerHandler.HIDE_PROGRESS;
            mPlayerHandler.sendMessage(message);
        }


        @Override
        public void recvFingerprint(final String data) {
            if (!AppConfig.isEnableFingerPrint) return;
            if (isLoadingInfo) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFingerView(data, txtFingerPrint);
                    Logger.d("marlow", "marlow data:  recvFingerprint Callback PLaybackFragment" + data);

                }
            });
        }
    };

    /**
     * Last accepted fingerprint string. setFingerView ignores repeats while a schedule is running,
     * and rotation uses it to place the text again.
     */
    String preFingerData;

    /**
     * Active means a 16-character string whose first two hex digits are not 00: "01..." is active,
     * "00..." and any other length are not.
     */
    private boolean isFingerPrintActive(String data) {
        if (data == null)
            return false;
        if (data.length() != 16)
            return false;
        String activeHex = data.substring(0, 2);
        long activeL = Long.parseLong(activeHex, 16);
        if (activeL == 0) {
            return false;
        }
        return true;
    }

    /**
     * Null or empty data hides the overlay; any length other than 16 is ignored without changes.
     * An identical string is ignored only while a schedule exists, so the same data after a cancel
     * starts over.
     */
    private void setFingerView(String data, final FontTextView txtFingerPrint) {
        if (data == null || data.length() == 0) {
            cancelFingerPrintView();
            return;
        }
        if (data.length() != 16)
            return;
        if (fingerPrint_Handler != null && data.equalsIgnoreCase(preFingerData))
            return;
        preFingerData = data;
        Logger.print("marlow", "k.marlow reloadChannel setFingerView");

        // Inactive data clears the overlay but stays stored in preFingerData.
        if (!isFingerPrintActive(data)) {
            cancelFingerPrintView();
            return;
        }
        extractFingerString(data, txtFingerPrint);
        resetFingerPrintHandler(data);
    }

    /**
     * Splits the 16 hex digits by position: 2 for active, 4 for duration, 2 for type, 4 for
     * frequency, 2 for background and 2 for text color. Example: 01000500001E0102 gives active 1,
     * duration 5, type 0, frequency 30, background 1 and text 2.
     */
    private void extractFingerString(String data, final FontTextView txtFingerPrint) {
        if (data.length() != 16)
            return;
        String activeHex = data.substring(0, 2);
        long activeL = Long.parseLong(activeHex, 16);
        String durationHex = data.substring(2, 6);
        long durationL = Long.parseLong(durationHex, 16);
        String typeHex = data.substring(6, 8);
        long typeL = Long.parseLong(typeHex, 16);
        String frequencyHex = data.substring(8, 12);
        long frequencyL = Long.parseLong(frequencyHex, 16);
        String bgHex = data.substring(12, 14);
        long bgColorL = Long.parseLong(bgHex, 16);
        String fontHex = data.substring(14, 16);
        long fontColorL = Long.parseLong(fontHex, 16);


        Logger.print("marlow", "marlow extractFingerString data "
                + data
                + " activeL " + activeL + " durationL " + durationL
                + " typeL " + typeL + " frequencyL " + frequencyL
                + " bgColorL " + bgColorL + " fontColorL " + fontColorL

        );
        // transparent, white, black, green, red, blue
        int[] textColor = {0, 0xFFFFFFFF, 0xFF000000, 0xFF00FF00, 0xFFFF0000, 0xFF0000FF};

        // Repeats the active check, so an inactive string changes no view.
        if (activeL == 0)
            return;
        txtFingerPrint.setVisibility(View.VISIBLE);
        Logger.print("marlow", "k.marlow reloadChannel extractFingerString txtFingerPrint VISIBLE");

        // type 0 shows the current user id, otherwise the device id
        txtFingerPrint.setText(typeL == 0 ? HandheldAuthorization.getInstance().getCurrentId() : WindmillConfiguration.deviceId);
        // The color fields are indices into textColor, so only 0 to 5 pick an entry. In the
        // example, text 2 is black and background 1 is white.
        txtFingerPrint.setTextColor(textColor[(int) fontColorL]);
        txtFingerPrint.setBackgroundColor(textColor[(int) bgColorL]);

    }

    /**
     * Places the text at a random top-left margin inside the root view, keeping 192 and 16 times
     * the density clear on the right and bottom. A 1080 px wide view at density 3 gives maxWidth
     * 1080 - 576 = 504, so the left margin falls between 1 and 504.
     */
    private void randomLocation(final FontTextView txtFingerPrint) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int maxWidth = (int) (view.getWidth() - 192 * WindmillConfiguration.density);
        int maxHeight = (int) (view.getHeight() - 16 * WindmillConfiguration.density);
        Logger.print("k.marlow", "k.marlow WindmillConfiguration.density " + WindmillConfiguration.density + " maxWidth "
                        + maxWidth + " maxHeight " + maxHeight
        );
        final int randomWidth = (int) ((Math.random() * maxWidth) + 1);
        final int randomHeight = (int) ((Math.random() * maxHeight) + 1);

        Logger.print("marlow", "marlow randomLocation randomWidth  " +
                randomWidth + "  randomHeight " + randomHeight +
                " size: " + txtFingerPrint.getWidth() + " | " + txtFingerPrint.getHeight());
        params.setMargins(randomWidth, randomHeight, 0, 0);
        final RelativeLayout.LayoutParams finalParams = params;
        // Reached from the fingerprint Timer thread as well as from layout callbacks, so the view
        // change is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (txtFingerPrint != null) {
                    txtFingerPrint.setVisibility(View.VISIBLE);
                    txtFingerPrint.setLayoutParams(finalParams);
                }
            }
        });
    }

    /**
     * Rotation changes the view size, so an active overlay is moved to a new random spot inside
     * the new bounds.
     */
    private void checkFingerPrintWhenChangeRotation(String data, final FontTextView txtFingerPrint) {
        if (data == null)
            return;
        if (!isFingerPrintActive(data))
            return;
        if (txtFingerPrint == null)
            return;
        else {
            randomLocation(txtFingerPrint);
        }
    }

    /**
     * Turns the duration and frequency fields into milliseconds and schedules them. Each frequency
     * period the text moves and shows, then hides after the duration. With the example string it
     * moves at 0, 30 and 60 seconds and so on, hiding 5 seconds after each move.
     */
    private void resetFingerPrintHandler(String data) {
        cancelFingerPrintView();

        String durationHex = data.substring(2, 6);
        final long durationL = Long.parseLong(durationHex, 16) * 1000;
        long frequencyL = Long.parseLong(data.substring(8, 12), 16) * 1000;
        // Created on the calling thread, the UI thread through recvFingerprint, so the hide
        // runnable runs there.
        fingerPrint_Handler = new Handler();
        timerFingerPrint = new Timer();
        timerTaskFingerPrint = new TimerTask() {
            @Override
            public void run() {
                randomLocation(txtFingerPrint);
                fingerPrint_Handler.postDelayed(fingerPrint_Runable, durationL);
            }
        };
        // First run at once; the cancel at the top ensures only one fingerprint timer is active.
        timerFingerPrint.schedule(timerTaskFingerPrint, 0, frequencyL);


    }

    /**
     * A single shared runnable, so cancelFingerPrintView can drop every pending hide with one
     * removeCallbacks.
     */
    Runnable fingerPrint_Runable = new Runnable() {
        @Override
        public void run() {
            removeFingerPrintText(txtFingerPrint);
        }
    };

    private void removeFingerPrintText(final FontTextView txtFingerPrint) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (txtFingerPrint != null) {
                    txtFingerPrint.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Each part is null-checked, so repeated calls do nothing extra; preFingerData is kept.
     */
    private void cancelFingerPrintView() {
        Logger.print("k.marlow", "k.marlow reloadChannel cancelFingerPrintView ");
        if (fingerPrint_Handler != null) {
            fingerPrint_Handler.removeCallbacks(fingerPrint_Runable);
            fingerPrint_Handler = null;
        }
        if (timerFingerPrint != null) {
            timerFingerPrint.cancel();
            timerFingerPrint = null;
        }
        if (timerTaskFingerPrint != null) {
            timerTaskFingerPrint.cancel();
            timerTaskFingerPrint = null;
        }
        if (txtFingerPrint != null) {
            Logger.print("k.marlow", "k.marlow reloadChannel txtFingerPrint.setVisibility(View.GONE ");
            txtFingerPrint.setVisibility(View.GONE);
        }

    }


    /**
     * Starts the player and pauses it again around the prepared broadcast, so the duration is
     * known while the content stays paused. It also clears the refresh and reload state. For
     * LEVEL3 users, or ad builds with SpotX on and no placement ads, it pauses and loads SpotX.
     */
    private void onPreparedProcess() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            end = System.currentTimeMillis();
            Logger.e("kestrel", "Prepare Time : " + (end - start));
            isComplete = false;
            Logger.d(TAG, "onPrepared");
            mVideoPlayback.start();
            Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED);
            intent.putExtra(GlobalKey.PlayBackKey.PARAM_MEDIA_DURATION, mVideoPlayback.getDuration());
            intent.putExtra("IS_REFRESH", isRefreshing);
            mBroadcastManager.sendBroadcast(intent);
            isRefreshing = false;
            mVideoPlayback.pause();
            mControllerFragment.hideProgress();

            // -1 marks a healthy stream: the next qualifying error counts as reload 0 in
            // showErrorPopup.
            reloadCount = -1;

            mActivity.hideProgress();
            if (mControllerFragment instanceof VodControllerFragment) {
                ((VodControllerFragment) mControllerFragment).setLoadingInfo(false);
                CollectLogManager.get().stopWatch();
            }

            // LEVEL3 users get SpotX regardless of the switches; others only when the ad build and
            // SpotX switches are on and the placement response had no ads.
            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3 ||
                    (!isHasCastisAds && WindmillConfiguration.isAdVersion && WindmillConfiguration.isSpotXAdsEnable)) {

                // live controller in mode 6 gets no SpotX ads
                if (mControllerFragment instanceof LiveControllerFragment
                        && ((LiveControllerFragment)mControllerFragment).getMode() == 6) {
                    return;
                }

                pausePlayback();

                loadSpotXAds();
            }
        }
    }

    /**
     * Consecutive automatic reload attempts; -1 after a successful prepare, 0 before any.
     */
    int reloadCount;

    /**
     * Decides between an automatic reload and an alert. H0461 is dropped without a popup. For the
     * live issue codes, with auto-reload on and a code above -20480, it reloads up to maxReload
     * times, then logs and alerts. Other errors get an alert that clears isLoadingInfo when
     * dismissed.
     */
    public void showErrorPopup(ApiError error, int errorCode) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            isLoadingInfo = false;
            return;
        }
        if (error.getError().getCode().equals("H0461")) {
            isLoadingInfo = false;
            return;

        }

        String code = error.getError().getCode();
        if (WindmillConfiguration.isAutoReloadLiveChannel
                && isContainsLiveIssueCode(code)
                && errorCode > -20480
                && mControllerFragment != null) {

            // After a prepare (-1) the first qualifying error makes the count 0 and the eleventh
            // makes it 10, reaching maxReload and showing the alert. Before any prepare the field
            // starts at 0, so the tenth error already does.
            if (reloadCount < 0) {
                reloadCount = 0;
            } else {
                reloadCount++;
            }

            if (reloadCount >= maxReload) {
                if (mControllerFragment != null) {
                    mControllerFragment.stopLoading();
                    mControllerFragment.hideProgress();
                }
                // The error code, error and content info go to the activity's log before the
                // alert.
                String currentContentInfo = mControllerFragment.getCurrentContentInfo();
                mActivity.sendLog("Exception", "From player: Code: " + errorCode + " |\n Error: " + error + " |\n Content info: " + currentContentInfo);

                App.showAlertDialog(getActivity(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                // Reset so counting starts again after the alert.
                reloadCount = -1;
                isRefreshing = false;
            } else {
                // Without a uri nothing is reloaded and no popup is shown.
                if (uri != null) {
                    isRefreshing = true;
                    if (mControllerFragment != null) {
                        mControllerFragment.stopLoading();
                        mControllerFragment.hideProgress();
                    }
                    // Live controllers resume the channel, and any other controller is cast to
                    // VodControllerFragment and reloads its video.
                    if (mControllerFragment instanceof LiveControllerFragment) {
                        if (mControllerFragment != null) {
                            mControllerFragment.stopLoading();
                            mControllerFragment.hideProgress();
                        }
                        if (mControllerFragment instanceof LiveControllerFragment)
                            ((LiveControllerFragment) mControllerFragment).resumePlayback();
                        else
                            ((VodControllerFragment) mControllerFragment).loadVideo();
                    } else
                        ((VodControllerFragment) mControllerFragment).loadVideo();
                }
            }
        } else {
            MainApp.showAlertDialog(getActivity(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isLoadingInfo = false;
                }
            });
        }
    }


    /**
     * Null returns false; these four codes are the ones the automatic live reload handles.
     */
    public boolean isContainsLiveIssueCode(String code) {
        if (code == null)
            return false;
        switch (code) {
            case "H0401":
            case "H0404":
            case "H0410":
            case "H0420":
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows spinner and logo together; does nothing before initView has found the views.
     */
    public void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The logo goes INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mLogoView.setVisibility(View.INVISIBLE);
    }

    OnShowHideControllerListener onHideControllerListener;

    public void setOnHideControllerListener(OnShowHideControllerListener onHideControllerListener) {
        this.onHideControllerListener = onHideControllerListener;
    }

    /**
     * An ad fragment takes precedence: while one is in ad_frame, its controller state is reported
     * instead of the content controller's.
     */
    public boolean isShowingControler() {
        if (mControllerFragment == null && getAdPlayerFragment() == null)
            return false;
        else if (getAdPlayerFragment() != null) {
            return getAdPlayerFragment().isShowingController();
        } else {
            if (mControllerFragment instanceof PlayerControlFragment) {
                return mControllerFragment.isShowingControler();
            } else {
                return false;
            }
        }
    }

    /**
     * Only inflates; wiring happens in initView from onActivityCreated, once mActivity is set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_playback_fragment, container, false);
        spaceImage = view.findViewById(R.id.spaceImage);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Fragment current = mActivity.checkOverlayFragment();
                    if (current != null && current instanceof BasePlayerFragment) {
                        BasePlayerFragment basePlayerFragment = (BasePlayerFragment) current;

                        if (basePlayerFragment.isMinimized()) {
                            basePlayerFragment.maximize();
                            return;
                        }
                    }
                }

                if (isShowingControler()) {
                    hideController();
                } else {
                    showController();
                }
                if(mActivity.hasNavBar(mActivity) && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    mActivity.hideNavBar();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setVodInfo(VodInfo obj) {
        this.obj = obj;
        offset = 0;
        mVodInfo = this.obj;
    }

    /**
     * Order matters: player and cover views first, then receiver and network monitor, then the
     * argument fallback and offset, and only then initController, which may release the player.
     * The SpotX views are wired last.
     */
    private void initView(View view) {
        if (AppConfig.isSecureFlag)
            mActivity.applyFlagSecure(true);
        mVideoPlayback = (VideoPlayback) view.findViewById(R.id.playback);
        mProgress = view.findViewById(android.R.id.progress);
        mLogoView = view.findViewById(R.id.logo_view);

        // With the new iFrame option on, a stored bitmap replaces the logo image when the logo is
        // an ImageView.
        if (AppConfig.isNewIFrame && mLogoView instanceof ImageView
                && MyContentManager.getInstance().getiFrameBitmap() != null) {
            ((ImageView) mLogoView).setImageBitmap(MyContentManager.getInstance().getiFrameBitmap());
        }

        imageBannerAds = (ImageView) view.findViewById(R.id.imageBannerAds);
        imageBannerAdsDetail = (ImageView) view.findViewById(R.id.imageBannerAdsDetail);
        layoutAdsImage = (RelativeLayout) view.findViewById(R.id.layoutAdsImage);
        layoutAdsImageDetail = (RelativeLayout) view.findViewById(R.id.layoutAdsImageDetail);

        // The activity intent supplies the seek position below and is passed to the network
        // monitor.
        Intent intent = getActivity().getIntent();

        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(LiveControllerFragment.ACTION_CHANNEL_CHANGED);
        filter.addAction("VodControllerFragment.ACTION_INFO_LOADED");
        filter.addAction(VolumeBarFragment.ACTION_CHANGE_START);
        filter.addAction(VolumeBarFragment.ACTION_CHANGE_STOP);
        filter.addAction(ReservationManager.ACTION);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_PLAY_AD);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_NO_PLAY_AD);
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction(CHANGE_NETWORK_FAKE);
        filter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);
        filter.addAction("VOLUME_ACTION");
        filter.addAction("CAST_CONNECT");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("ACTION_FINISH");
        // Registered on the local bus here; onDestroy or release unregister it.
        mBroadcastManager.registerReceiver(mReceiver, filter);

        // Headset plug is a system broadcast, so the same receiver is also registered with the
        // activity.
        getActivity().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        initNetworkMonitor(intent);


         txtFingerPrint = (FontTextView) view.findViewById(R.id.txtFingerPrint);


        // Fallback when no setter ran: the fragment's own arguments carry a Vod under
        // vodMiniscreen and the channel id.
        if (mVodInfo == null && mChannelId == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Vod vodInfo = bundle.getParcelable("vodMiniscreen");
                mVodInfo = new ProgramVodInfo(vodInfo);
                mChannelId = bundle.getString(BUNDLE_KEY_CHANNEL_ID);
            }
        }
        // An offset already set by setOffset wins. Otherwise the intent's seek position is used,
        // -1 when missing, and -1 becomes 0 for programs from the resuming screen.
        if (offset <= 0) {
            offset = intent.getIntExtra(TvSyncFragment.PARAM_SEEK_POSITION, -1);
            if (offset < 0 && mVodInfo != null && mVodInfo.getVod() != null && mVodInfo.getVod().isFromResumingFragment()) {
                offset = 0;
            }
        }

        initController();

        unoSeekBarSpotX = (UnoSeekBar) view.findViewById(R.id.unoSeekBarSpotX);
        // Disabled so the ad progress bar cannot be dragged.
        unoSeekBarSpotX.setEnabled(false);
        btnBackSpotx = (RelativeLayout) view.findViewById(R.id.btnBackSpotx);
        bottomControlSpotX = (RelativeLayout) view.findViewById(R.id.bottomControlSpotX);
        btnFullScreenSpotX = (ImageView) view.findViewById(R.id.btnFullScreenSpotX);
        timeSpotX = (FontTextView) view.findViewById(R.id.timeSpotX);
        _adContainer = (FrameLayout) view.findViewById(R.id.adContainerSpotX);
        spotXContain = (RelativeLayout) view.findViewById(R.id.spotXContain);
        _settings = new Settings(getActivity());

        btnBackSpotx.setOnClickListener(onSpotXControlListener);
        btnFullScreenSpotX.setOnClickListener(onSpotXControlListener);
    }

    /**
     * Null is ignored, keeping the previous info.
     */
    public void setVodInfo(Vod vodInfo) {
        if (vodInfo != null) {
            this.mVodInfo = new ProgramVodInfo(vodInfo);
        }
    }

    /**
     * Null is ignored, keeping the previous info.
     */
    public void setCatchupInfo(Schedule schedule) {
        if (schedule != null) {
            this.mVodInfo = new CatchupVodInfo(schedule);
        }
    }

    private void setScaleType(ScalableType scalableType) {
        mScalableType = scalableType;
    }

    /**
     * Returns early for a zero image width or height.
     */
    private void scaleVideoSize(int width, int height, int imageWidth, int imageHeight) {
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        Size viewSize = new Size(width, height);
        Size imageSize = new Size(imageWidth, imageHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, imageSize);
        scaleManager.getScaleMatrix(mScalableType);
    }


    /**
     * Sizes the banners at 16:9 from scrHeight in landscape and scrWidth in portrait. With 1080
     * the small banner gets a quarter, 270 by 151, and the enlarged layout four fifths, 864 by
     * 486; the smaller pair goes to imageBannerAds.
     */
    public void changeImageBannerAdsSize() {
        if (imageBannerAds != null && mActivity != null && !mActivity.isFinishing() && isAdded()) {
            int imageWidth, imageHeight, detailWidth, detailHeight;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageWidth = WindmillConfiguration.scrHeight * 4 / 5;
                imageHeight = imageWidth * 9 / 16;

                detailWidth = WindmillConfiguration.scrHeight / 4;
                detailHeight = detailWidth * 9 / 16;
            } else {
                imageWidth = WindmillConfiguration.scrWidth * 4 / 5;
                imageHeight = imageWidth * 9 / 16;

                detailWidth = WindmillConfiguration.scrWidth / 4;
                detailHeight = detailWidth * 9 / 16;
            }

            Log.e("Ferro", "ImageSize " + detailWidth + " x " + detailHeight);

            ViewGroup.LayoutParams adsImageParams = imageBannerAds.getLayoutParams();
            adsImageParams.width = detailWidth;
            adsImageParams.height = detailHeight;
            imageBannerAds.setLayoutParams(adsImageParams);

            ViewGroup.LayoutParams adsImageDetailParams = layoutAdsImageDetail.getLayoutParams();
            adsImageDetailParams.width = imageWidth;
            adsImageDetailParams.height = imageHeight;
            layoutAdsImageDetail.setLayoutParams(adsImageDetailParams);
        } else {
            // With no banner view or no live host, the ad timers are stopped instead.
            cancelAdsTimer();
        }
    }

    /**
     * Swaps the small banner for the enlarged layout. isZooming is set even when the views are
     * gone.
     */
    public void zoomImageBannerAdsSize() {
        isZooming = true;
        if (imageBannerAds != null && mActivity != null && !mActivity.isFinishing() && isAdded()) {
            imageBannerAds.setVisibility(View.GONE);
            layoutAdsImageDetail.setVisibility(View.VISIBLE);
        } else {
            cancelAdsTimer();
        }
    }

    /**
     * Ends the enlarged ad: hides the banner area, clears the showing flag and resumes the content
     * that the image click had paused.
     */
    public void closeZoom() {
        isZooming = false;
        hideAdsImage();
        isShowingAds = false;
        resumePlayback();
    }

    /**
     * Network type last seen. The monitor reports -1 for no connection, and any other type that
     * differs from this value triggers a content recheck.
     */
    private int previousState = 0;
    private NetworkMonitor monitor = null;

    /**
     * Records the current network type and registers the monitor, creating it only once. onResume
     * calls it again after onPause or onStop unregistered it.
     */
    private void initNetworkMonitor(Intent intent) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded() || intent == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            previousState = info.getType();
        }

        if (monitor == null) {
            monitor = new NetworkMonitor(new NetworkMonitor.OnChangeNetworkStatusListener() {
                @Override
                public void OnChanged(int state) {
                    // No network: playback is paused, released, and the network alert shown.
                    if (state == -1) {
                        pausePlayback();
                        releasePlayback();
                        showNetWorkError();
                    } else if (previousState == state) {
                        return;
                    } else {
                        pausePlayback();
                        // Any other change pauses and asks the controller to recheck the content
                        // for the new network. onCanWatch resumes, and both callbacks stop the
                        // controller's loading state.
                        mControllerFragment.onChange3GNetwork(new GlobalActivity.CheckProgram() {
                            @Override
                            public void onCanWatch() {
                                isLoadingInfo = false;
                                if (mControllerFragment != null)
                                    mControllerFragment.stopLoading();
                                resumePlayback();
                            }

                            @Override
                            public void onLoadComplete(GlobalActivity.CheckResult result) {
                                isLoadingInfo = false;
                                if (mControllerFragment != null)
                                    mControllerFragment.stopLoading();
                            }
                        });

                        // Updated once the recheck is requested, so a repeat of the same new type
                        // is ignored.
                        previousState = state;
                    }
                }
            }, getActivity());
        }

        monitor.registerReceiver();
    }

    /**
     * Same recheck as a real network change, but previousState is left untouched.
     */
    public void onChangeNetworkFake() {
        pausePlayback();
        mControllerFragment.onChange3GNetwork(new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                isLoadingInfo = false;
                if (mControllerFragment != null)
                    mControllerFragment.stopLoading();
                resumePlayback();
            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {
                isLoadingInfo = false;
                if (mControllerFragment != null)
                    mControllerFragment.stopLoading();
            }
        });
    }

    /**
     * Shows a one-button notice at most once at a time; dismissing it closes the player overlay.
     */
    public void showNetworkChangePopUp() {
        if (!isPopShowing) {
            pausePlayback();
            isPopShowing = true;
            final MessageDialog monitorPop = new MessageDialog();
            Bundle bundle = new Bundle();
            bundle.putString(MessageDialog.PARAM_TITLE, getString(R.string.notice));
            bundle.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.networkChangedWifiTo3G));
            bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.close));
            monitorPop.setArguments(bundle);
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
                    mActivity.removeOverlayFragment();
                }
            });
            monitorPop.show(getActivity().getSupportFragmentManager(), MessageDialog.CLASS_NAME);
        }
    }

    private void removeNetworkMonitor() {
        if (monitor != null) {
            monitor.unregisterReceiver();
        }
    }

    /**
     * Live when a channel id is set, else VOD or catch-up when VodInfo is set, else nothing. For
     * live, channel data is loaded first if ChannelManager has none, and load failures show an
     * alert that closes the overlay on dismiss.
     */
    private void initController() {
        Bundle args = new Bundle();
        args.putParcelable(VodInfo.class.getName(), mVodInfo);
        args.putInt("VodControllerFragment.PARAM_START_OFFSET", offset);
        args.putString(BUNDLE_KEY_CHANNEL_ID, mChannelId);

        if (mVodInfo != null) {
            RefreshManager.getInstance().setRefresh(true);
            obj = mVodInfo;
        }


        if (mChannelId != null) { // live
            Logger.d(TAG, "called initController()- channel is not null");
            if (ChannelManager.getInstance().checkData()) {
                showController(LiveControllerFragment.CLASS_NAME, args);
            } else {
                final Bundle finalArgs = args;

                ChannelManager.getInstance().getChannel(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            showController(LiveControllerFragment.CLASS_NAME, finalArgs);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            hideProgress();
                            MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mActivity.removeOverlayFragment();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            hideProgress();
                            MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mActivity.removeOverlayFragment();
                                }
                            });
                        }
                    }
                });
            }
        } else if (mVodInfo != null) { // vod or catchup
            Logger.d(TAG, "called initController()- vodInfo is not null");
            // A prepared player is released before the new VOD controller takes over.
            if (isPrepared()) {
                releasePlayback();
            }
            showController(VodControllerFragment.CLASS_NAME, args);
        }
    }

    @Override
    public void releasePlayback() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mVideoPlayback.release();
        }
    }

    @Override
    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    /**
     * Stores the location, then broadcasts CHANGE_PLAYER_LOCATION so listeners read it again.
     */
    @Override
    public void changePlayerLocation(int location) {
        playerLocation = location;

        mBroadcastManager.sendBroadcast(new Intent(ControlBarFragment.CHANGE_PLAYER_LOCATION));
    }

    @Override
    public boolean isRemotePlayer() {
        return playerLocation == LOCATION_REMOTE;
    }

    /**
     * Commits any transaction parked while paused and registers the network monitor again before
     * the resume check.
     */
    @Override
    public void onResume() {
        Logger.d("BlackScreen", "activity onResume");
        super.onResume();
        isOnBackground = false;
        if (AppConfig.isSecureFlag)
            mActivity.applyFlagSecure(true);
        commitTransaction(mTransaction);
        initNetworkMonitor(getActivity().getIntent());
        if (!mIsResumed) {
            mIsResumed = true;
        } else {
            // This branch runs only when onResume comes while mIsResumed is still true; an
            // enlarged image ad left open is closed there without resuming.
            if (isZooming) {
                isZooming = false;
                hideAdsImage();
                isShowingAds = false;
            }

            checkChangeNetworkInPurchase();
        }
    }


    /**
     * No network shows the alert. Returning within 240000 ms of leaving resumes directly. A longer
     * absence, or none recorded, pauses and rechecks the content with the controller.
     */
    public void checkChangeNetworkInPurchase() {
        int state = getCurrentNetworkMode();
        Logger.d("ferro", "checkChangeNetworkInPurchase " + state);
        if (state == -1) {
            showNetWorkError();
        } else {
            if (lastLeft > 0 && System.currentTimeMillis() - lastLeft < 4 * 60 * 1000) {
                resumePlayback();
            } else {
                pausePlayback();
                mControllerFragment.onChange3GNetwork(new GlobalActivity.CheckProgram() {
                    @Override
                    public void onCanWatch() {
                        resumePlayback();
                    }

                    @Override
                    public void onLoadComplete(GlobalActivity.CheckResult result) {
                    }
                });

                previousState = state;
            }
        }
    }


    /**
     * -1 when there is no active network: getActiveNetworkInfo() returns null then, and the
     * resulting exception is caught.
     */
    private int getCurrentNetworkMode() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        int state = -1;

        try {
            state = cm.getActiveNetworkInfo().getType();
        } catch (Exception e) {
        }

        Logger.d(TAG, " previousState getCurrentNetworkMode " + state);

        return state;
    }

    /**
     * Records the leave time, pauses, stops network monitoring and dismisses every dialog in the
     * activity's manager.
     */
    @Override
    public void onPause() {
        Logger.d("BlackScreen", "activity onPause");
        super.onPause();
        lastLeft = System.currentTimeMillis();
        pausePlayback();
        mIsResumed = false;
        isOnBackground = true;
        removeNetworkMonitor();

        NavigationActivity.dismissAllDialogs(mActivity.getSupportFragmentManager());
    }

    @Override
    public void onStop() {
        super.onStop();
        lastLeft = System.currentTimeMillis();
        isOnBackground = true;
        removeNetworkMonitor();
    }

    /**
     * Tears down the fingerprint schedule, player callback, handler messages, both receiver
     * registrations, the player, monitor, heartbeat and ad timers, and clears the static retry
     * flag. After release mReceiver is null, so the unregister step is skipped.
     */
    @Override
    public void onDestroy() {
        Logger.d("BlackScreen", "activity onDestroy");
        super.onDestroy();
        cancelFingerPrintView();
        if (AppConfig.isSecureFlag)
            mActivity.applyFlagSecure(false);

        mVideoPlayback.setCallback(null);
        mPlayerHandler.removeAllMessages();

        if (mReceiver != null) {
            mBroadcastManager.unregisterReceiver(mReceiver);
            getActivity().unregisterReceiver(mReceiver);

        }

        releasePlayback();
        removeNetworkMonitor();
        stopSendHeartBeat();
        cancelAdsTimer();

        isRetry = false;
    }

    /**
     * For VOD it saves stall count and buffer time at the current position, sends the pause status
     * and removes the controller at once; live content only stops the watch log. Ad timers,
     * callback, receiver, player and monitor are then torn down, and nulling mReceiver makes
     * onDestroy skip a second unregister.
     */
    public void release() {
        if (mControllerFragment instanceof VodControllerFragment) {
            long pos = mVideoPlayback.getCurrentPosition();
            if (mVodInfo != null) {
                CollectLogManager.get().saveWatchStallingCount(mVodInfo.getId(), countStalling, pos);
                CollectLogManager.get().saveWatchStallingTime(mVodInfo.getId(), totalBuffer, pos);
            }
            ((VodControllerFragment) mControllerFragment).sendPauseStatus();
            // This fragment stays in the activity's manager after its player goes, so its
            // controller goes here: left on the local bus, it reloads its content over the next one.
            getChildFragmentManager().beginTransaction().remove(mControllerFragment).commitNowAllowingStateLoss();
        } else {
            CollectLogManager.get().stopWatch();
        }

        cancelAdsTimer();

        //remove all subscribers
        mVideoPlayback.setCallback(null);

        mPlayerHandler.removeAllMessages();

        mBroadcastManager.unregisterReceiver(mReceiver);
        mActivity.unregisterReceiver(mReceiver);

        mReceiver = null;

        releasePlayback();
        removeNetworkMonitor();

        isRetry = false;
    }

    /**
     * On dismiss the player overlay closes and a forced landscape returns to portrait.
     */
    public void showNetWorkError() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;
        MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((NavigationActivity) getActivity()).removeOverlayFragment();
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Replaces whatever is in controller_frame with a new fragment of the given class, marks
     * MINI_SCREEN in its arguments and wires it back to this fragment.
     */
    private void showController(String tag, Bundle args) {
        Logger.d(TAG, "called showController()");
        boolean init = args.getBoolean(BUNDLE_KEY_INIT, false);

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (mControllerFragment != null) {
            ft.remove(mControllerFragment);
        }

        args.putBoolean("MINI_SCREEN", true);

        Fragment f = Fragment.instantiate(getActivity(), tag, args);

        ft.replace(R.id.controller_frame, f, tag).commit();

        // Assigned before the committed transaction has run, so the setters below reach a fragment
        // that is not yet attached.
        mControllerFragment = (PlayerControlFragment) f;

        if (mControllerFragment instanceof VodControllerFragment) {
            ((VodControllerFragment) mControllerFragment).setPlayBackController(this);
            ((VodControllerFragment) mControllerFragment).setPlayPlaylist(isPlayingPlaylist);
            ((VodControllerFragment) mControllerFragment).setOnShowHideControllerListener(onHideControllerListener);
        } else if (mControllerFragment instanceof LiveControllerFragment) {
            ((LiveControllerFragment) mControllerFragment).setPlayBackController(this);
            ((LiveControllerFragment) mControllerFragment).setOnShowHideControllerListener(onHideControllerListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (NavigationActivity) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeImageBannerAdsSize();
        Logger.d("PlayBack", "perrinPlayBack onCOnfiguration");
        if (mControllerFragment != null) {
            mControllerFragment.hideAllSideBar();

        }
        if (AppConfig.isEnableFingerPrint) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.d("PlayBack", "perrinPlayBack onCOnfiguration" + view.getWidth() + view.getHeight());
                    // this removal ensures this logic runs only once
                    checkFingerPrintWhenChangeRotation(preFingerData, txtFingerPrint);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void toggleVolumeBar() {
        String tag = VolumeBarFragment.CLASS_NAME;

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag(tag);

        if (f != null && f.isResumed()) {
            fm.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(f).commit();
        } else {
            if (f == null) {
                f = Fragment.instantiate(getActivity(), tag);
                ft.add(R.id.volume_bar, f, tag).commit();
            } else {
                ft.attach(f).commit();
            }
            resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
        }
    }

    /**
     * args apply only when the bar is first created; a detached bar is attached again with its old
     * arguments.
     */
    public void showVolumeBar(Bundle args) {
        String tag = VolumeBarFragment.CLASS_NAME;
        FragmentManager fm = getChildFragmentManager();
        Fragment f;
        FragmentTransaction ft = fm.beginTransaction();

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;

        f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(getActivity(), tag, args);
            ft.add(R.id.volume_bar, f, tag).commit();
        } else {
            ft.attach(f).commit();
        }
        resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
    }

    public boolean isVolumebarVisible() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return false;

        Fragment df = getChildFragmentManager().findFragmentByTag(VolumeBarFragment.CLASS_NAME);
        return df != null && df.isAdded();
    }

    /**
     * Goes through newTransaction and commitTransaction, so while paused the detach waits and is
     * committed in onResume.
     */
    private void hideVolumeBar() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        Logger.d(TAG, "hideVolumeBar");

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(VolumeBarFragment.CLASS_NAME);
        if (f != null) {
            commitTransaction(newTransaction(fm).setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(f));
        }
    }

    public boolean isPreparable() {
        return mVideoPlayback.isPrepared();
    }

    /**
     * Returns the parked transaction if there is one, so queued edits pile into one commit.
     */
    public FragmentTransaction newTransaction(FragmentManager fm) {
        if (mTransaction != null) {
            return mTransaction;
        } else {
            return fm.beginTransaction();
        }
    }

    /**
     * While not resumed, the transaction is parked until onResume instead of being committed.
     */
    public void commitTransaction(FragmentTransaction transaction) {
        if (transaction == null) return;
        if (!mIsResumed) {
            mTransaction = transaction;
        } else {
            transaction.commit();
            mTransaction = null;
        }
    }

    /**
     * Any pending message with this id is removed before a new one is queued, so only the latest
     * countdown fires.
     */
    private void resetTimer(int messageId) {
        Logger.d(TAG, "resetTimer:" + messageId);
        removeTimer(messageId);

        Message msg = Message.obtain();
        msg.obj = new WeakReference<>(this);
        msg.what = messageId;
        mPlayerHandler.sendMessageDelayed(msg, VOLUME_BAR_DISPLAY_DURATION);
    }

    private void removeTimer(int messageId) {
        mPlayerHandler.removeMessages(messageId);
    }

    @Override
    public void pausePlayback() {
        mVideoPlayback.pause();
    }

    public void pausePlaybackUnderground() {
        mVideoPlayback.pauseUnderGround();
    }

    /**
     * Does nothing while a SpotX ad is showing, so content and ad never play together.
     */
    @Override
    public void resumePlayback() {
        if (!isShowingSpotX())
            mVideoPlayback.resume();
    }

    @Override
    public void restartPlayback() {
        mVideoPlayback.start();
    }

    /**
     * Play from the specified time position
     *
     * @param position Time position in milliseconds
     */
    @Override
    public void seekPlayback(int position) {
        Logger.d("Playback", "called seekPlayback() - position : " + position);
        mVideoPlayback.seekTo(position);
    }

    /**
     * Remote playback answers from the remote getter; local playback needs a player view.
     */
    @Override
    public boolean isPlaying() {
        if (isRemotePlayer()) {
            return isPlayingRemote();
        } else {
            return mVideoPlayback != null && mVideoPlayback.isPlaying();
        }
    }

    /**
     * Any fragment in ad_frame counts as playing ads.
     */
    @Override
    public boolean isPlayingAds() {
        return getAdPlayerFragment() != null;
    }

    @Override
    public int getCurrentPosition() {
        if (isRemotePlayer()) {
            return (int) getRemotePosition();
        } else {
            return mVideoPlayback.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {
        return mVideoPlayback.getDuration();
    }

    @Override
    public boolean isPrepared() {
        return mVideoPlayback.isPrepared();
    }

    @Override
    public void showHideSpaceImage(boolean show) {
        if (spaceImage != null) spaceImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the fingerprint schedule, ad fragment and ad timers, then resolves the id to a
     * ChannelProduct, loading channel data first when ChannelManager has none. Load failures show
     * an alert that goes back on dismiss.
     */
    public void reloadChannel(final String channelId) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        cancelFingerPrintView();
        mChannelId = channelId;
        obj = null;

        removeOnlyAds();

        cancelAdsTimer();

        if (ChannelManager.getInstance().checkData()) {
            ChannelProduct product = ChannelManager.getInstance().getChannel(channelId);
            reloadChannel(product, null);
        } else {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        ChannelProduct product = ChannelManager.getInstance().getChannel(channelId);
                        reloadChannel(product, null);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((NavigationActivity) getActivity()).onBackPressed();
                            }
                        });
                    }
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        hideProgress();
                        MainApp.showAlertDialog(getActivity(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((NavigationActivity) getActivity()).onBackPressed();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Takes the channel id from the product, null when product or channel is missing, pauses, and
     * has the activity check the channel. When it can be watched, a live controller switches in
     * place; otherwise a new LiveControllerFragment replaces the current controller.
     */
    public void reloadChannel(final ChannelProduct product, final Schedule schedule) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        cancelFingerPrintView();
        mChannelId = (product != null && product.getChannel() != null) ? product.getChannel().getId() : null;
        obj = null;

        removeOnlyAds();

        cancelAdsTimer();

        pausePlayback();

        ((GlobalActivity) getActivity()).checkChannelPlayable(product, new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                if (mControllerFragment != null && mControllerFragment instanceof LiveControllerFragment) {
                    ((LiveControllerFragment) mControllerFragment).reloadChannel(product, 0);
                    if (schedule != null) {
                        ((LiveControllerFragment) mControllerFragment).setChannelRatingAndHd(schedule.getRating(), schedule.isHd());
                    }
                } else {
                    NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(getContext());

                    // A negative result means the channel cannot be watched on this network; a
                    // toast is shown and the current controller stays.
                    if (mActivity.checkChannelProduct(true, product, networkType, false, null) < 0) {
                        Toast.makeText(getActivity(), getString(R.string.cannotWatchContent), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

                    if (mControllerFragment != null) {
                        fragmentTransaction.remove(mControllerFragment);
                    }

                    Bundle args = new Bundle();

                    args.putCharSequence(BUNDLE_KEY_CHANNEL_ID, product.getChannel().getId());
                    if (schedule != null) {
                        args.putInt("RATING", schedule.getRating());
                        args.putBoolean("QUALITY", schedule.isHd());
                    }

                    Fragment f = Fragment.instantiate(getContext(), LiveControllerFragment.class.getName(), args);

                    fragmentTransaction.replace(R.id.controller_frame, f, LiveControllerFragment.class.getName())
                            .commit();

                    mControllerFragment = (PlayerControlFragment) f;

                    if (mControllerFragment instanceof LiveControllerFragment) {
                        ((LiveControllerFragment) mControllerFragment).setPlayBackController(PlayBackFragment.this);
                        ((LiveControllerFragment) mControllerFragment).setOnShowHideControllerListener(onHideControllerListener);
                    }
                }
            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {

            }
        });
    }

    /**
     * Null returns after the fingerprint is cleared. Channel data is loaded first if missing, and
     * a failed load does nothing further.
     */
    public void reloadVod(final CatchupVodInfo vodInfo) {
        if (mActivity == null || mActivity.isFinishing() || !isAdded()) return;
        cancelFingerPrintView();
        if (vodInfo == null) return;

        if (ChannelManager.getInstance().checkData()) {
            reloadCatchup(vodInfo);
        } else {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    reloadCatchup(vodInfo);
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

    /**
     * Switches to catch-up: a VOD controller reloads in place; otherwise the current controller is
     * removed and finished before a new VodControllerFragment is added.
     */
    private void reloadCatchup(final CatchupVodInfo vodInfo) {
        removeOnlyAds();
        cancelAdsTimer();
        cancelFingerPrintView();
        obj = vodInfo;
        mChannelId = null;
        mVodInfo = vodInfo;
        ((GlobalActivity) getActivity()).checkSchedule(vodInfo.getSchedule(), new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {
                    ((VodControllerFragment) mControllerFragment).reloadVod(vodInfo);
                } else {
                    releasePlayback();

                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    if (fragmentManager.findFragmentById(R.id.controller_frame) != null) {
                        ft.remove(fragmentManager.findFragmentById(R.id.controller_frame));
                        // commitNow on API 24 and later, or commit plus executePendingTransactions
                        // earlier, both finish the removal before the new controller is added.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ft.commitNow();
                        } else {
                            ft.commit();
                            fragmentManager.executePendingTransactions();
                        }

                    }
                    mControllerFragment = null;

                    FragmentTransaction ftTrans = fragmentManager.beginTransaction();

                    Bundle args = new Bundle();

                    args.putParcelable(VodInfo.class.getName(), vodInfo);

                    Fragment f = Fragment.instantiate(getActivity(), VodControllerFragment.class.getName(), args);

                    ftTrans.replace(R.id.controller_frame, f, VodControllerFragment.class.getName()).commit();

                    mControllerFragment = (PlayerControlFragment) f;

                    if (mControllerFragment instanceof VodControllerFragment) {
                        ((VodControllerFragment) mControllerFragment).setPlayBackController(PlayBackFragment.this);

                        ((VodControllerFragment) mControllerFragment).setPlayPlaylist(isPlayingPlaylist);
                        ((VodControllerFragment) mControllerFragment).setOnShowHideControllerListener(onHideControllerListener);
                    }

                }
            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {

            }
        });
    }

    public void sendPauseStatus() {
        if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {
            ((VodControllerFragment) mControllerFragment).sendPauseStatus();
        }
    }

    /**
     * Vods for which isContainFpackage() is false are first fetched in detail, and this method
     * runs again with the detailed Vod. Otherwise the activity checks the Vod, and the controller
     * reloads in place or is replaced by a new VodControllerFragment.
     */
    public void reloadVod(final Vod vodInfo) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        cancelFingerPrintView();
        obj = new ProgramVodInfo(vodInfo);
        mChannelId = null;
        offset = 0;
        mVodInfo = obj;

        removeOnlyAds();
        if (!vodInfo.isContainFpackage()) {
            MenuManager.getInstance().showVodDetail(vodInfo.getProgram().getId(), vodInfo.getPath(), new MenuManager.OnVodDetailListener() {
                @Override
                public void onSuccess(Vod vod) {
                    reloadVod(vod);
                }

                @Override
                public void onFail(int code) {
                    App.showAlertDialogNetwork(mActivity, mActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideProgress();
                        }
                    });
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    App.showAlertDialog(mActivity, mActivity.getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideProgress();
                        }
                    });
                    hideProgress();
                }

                @Override
                public void needLoading(boolean need) {

                }
            });
        } else {
            ((GlobalActivity) getActivity()).checkVod(vodInfo, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {

                        ((VodControllerFragment) mControllerFragment).reloadVod(vodInfo);

                        ((VodControllerFragment) mControllerFragment).setPlayPlaylist(isPlayingPlaylist);
                    } else {
                        pausePlayback();
                        VodInfo vodInfo2 = new ProgramVodInfo(vodInfo);
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

                        if (mControllerFragment != null) {
                            fragmentTransaction.remove(mControllerFragment);
                        }

                        Bundle args = new Bundle();

                        args.putParcelable(VodInfo.class.getName(), vodInfo2);

                        Fragment f = Fragment.instantiate(getActivity(), VodControllerFragment.class.getName(), args);

                        fragmentTransaction.replace(R.id.controller_frame, f, VodControllerFragment.class.getName())
                                .commit();

                        mControllerFragment = (PlayerControlFragment) f;

                        if (mControllerFragment instanceof VodControllerFragment) {
                            ((VodControllerFragment) mControllerFragment).setPlayBackController(PlayBackFragment.this);
                            ((VodControllerFragment) mControllerFragment).setOnShowHideControllerListener(onHideControllerListener);

                            ((VodControllerFragment) mControllerFragment).setPlayPlaylist(isPlayingPlaylist);
                        }
                    }
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {

                }
            });
        }
    }

    /**
     * Same flow as reloadVod(Vod), carrying offset into an in-place reload or into the new
     * controller's arguments.
     */
    public void reloadVod(final Vod vodInfo, final int offset) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        cancelFingerPrintView();
        removeOnlyAds();

        cancelAdsTimer();

        obj = new ProgramVodInfo(vodInfo);
        mChannelId = null;

        mVodInfo = obj;

        if (!vodInfo.isContainFpackage()) {
            MenuManager.getInstance().showVodDetail(vodInfo.getProgram().getId(), vodInfo.getPath(), new MenuManager.OnVodDetailListener() {
                @Override
                public void onSuccess(Vod vod) {
                    reloadVod(vod, offset);
                }

                @Override
                public void onFail(int code) {
                    App.showAlertDialogNetwork(mActivity, mActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideProgress();
                        }
                    });
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    App.showAlertDialog(mActivity, mActivity.getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideProgress();
                        }
                    });
                    hideProgress();
                }

                @Override
                public void needLoading(boolean need) {

                }
            });
        } else {
            ((GlobalActivity) getActivity()).checkVod(vodInfo, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {

                        ((VodControllerFragment) mControllerFragment).reloadVod(vodInfo, offset);

                        ((VodControllerFragment) mControllerFragment).setPlayPlaylist(isPlayingPlaylist);
                    } else {
                        pausePlayback();
                        VodInfo vodInfo2 = new ProgramVodInfo(vodInfo);
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

                        if (mControllerFragment != null) {
                            fragmentTransaction.remove(mControllerFragment);
                        }

                        Bundle args = new Bundle();

                        args.putParcelable(VodInfo.class.getName(), vodInfo2);
                        // Stored under the TvSyncFragment seek key, not the start-offset key that
                        // initController uses.
                        args.putInt(TvSyncFragment.PARAM_SEEK_POSITION, offset);

                        Fragment f = Fragment.instantiate(getActivity(), VodControllerFragment.class.getName(), args);

                        fragmentTransaction.replace(R.id.controller_frame, f, VodControllerFragment.class.getName())
                                .commit();

                        mControllerFragment = (PlayerControlFragment) f;

                        if (mControllerFragment instanceof VodControllerFragment) {
                            ((VodControllerFragment) mControllerFragment).setPlayBackController(PlayBackFragment.this);
                            ((VodControllerFragment) mControllerFragment).setOnShowHideControllerListener(onHideControllerListener);
                            ((VodControllerFragment) mControllerFragment).setPlayPlaylist(isPlayingPlaylist);
                        }
                    }
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {

                }
            });
        }
    }


    public VodControllerFragment getVodControllerFragment() {
        if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {
            return (VodControllerFragment) mControllerFragment;
        } else {
            return null;
        }
    }


    public static void setCurrentMode(int mode) {
        currentMode = mode;
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    public static int getCurrentModeLanguage() {
        return currentModeLanguage;
    }

    public static void setCurrentModeLanguage(int currentModeLanguage) {
        PlayBackFragment.currentModeLanguage = currentModeLanguage;
    }

    /**
     * Resumes the player and tells listeners to show normal progress.
     */
    public void showNormalVideoView(int seekPoint) {
        mVideoPlayback.resume();
        mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_SHOW_NORMAL_PROGRESS));
    }

    /**
     * Handles request code 9669 only. A close flag in the result removes the player overlay;
     * anything else, including no data, resumes the content.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "called onActivityResult()");
        if (requestCode == 9669) {
            boolean isClosed = false;
            if (data != null) {
                isClosed = data.getBooleanExtra(AdPlayerFragment.EVENT_CLOSE, false);
                mHasAdPostRoll = data.getBooleanExtra(AdPlayerFragment.HAS_AD_POST_ROLL, false);
            }
            if (isClosed) {
                ((NavigationActivity) getActivity()).removeOverlayFragment();
            } else {
                mVideoPlayback.resume();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only without the ad build: seeks to a non-zero point and queues SHOW_NORNAL_VIDEO,
     * whose handler resumes playback.
     */
    private void showAdVideo(final int seekTo) {
        Logger.d(TAG, "called showAdVideo()-seekTo :" + seekTo);
        if (!WindmillConfiguration.isAdVersion) {
            if (seekTo != 0) {
                mVideoPlayback.seekTo(seekTo);
            }

            Message message = Message.obtain();
            message.obj = new WeakReference<>(this);
            message.what = PlayerHandler.SHOW_NORNAL_VIDEO;
            mPlayerHandler.sendMessage(message);
        }
    }

    /**
     * Without the ad build it goes straight to setUri. With it, it seeks to a non-zero start,
     * decides whether ads may exist, requests placement decisions, may show a VOD pre-roll, and
     * then loads the content. A failed or erroring request loads the content without ads.
     */
    public void checkAds(final int startOffset, final int tvSyncState) {
        if (!WindmillConfiguration.isAdVersion) {
            setUri(startOffset, tvSyncState);
        } else {
            if (startOffset != 0) {
                mVideoPlayback.seekTo(startOffset);
            }

            boolean isHasAd;

            // Any live channel or known content may carry ads, except a live channel whose
            // timeDistance is 0 or -1.
            if (mChannelId != null || obj != null) {
                isHasAd = true;
            } else {
                isHasAd = false;
            }

            if (mChannelId != null && timeDistance <= 0) {
                isHasAd = false;
            }

            if (!isHasAd) {
                setUri(startOffset, tvSyncState);
            } else {
                // Content type for the request: Channel when live, VOD for a ProgramVodInfo,
                // CatchUp for anything else.
                String contentType = mChannelId != null ? "Channel"
                        : obj instanceof ProgramVodInfo ? "VOD"
                        : "CatchUp";

                PlaybackLoader.getInstance().getPlacementDecisionRequest(requestId, startOffset != 0, contentType, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
                        // If the content was cleared while the request ran, it loads without ads.
                        if (obj == null && mChannelId == null) {
                            setUri(startOffset, tvSyncState);
                        } else {
                            ad = (Ad) response;
                            ad.initTriggers();

                            // Image and clip timer events start as soon as the placement response
                            // arrives.
                            if (WindmillConfiguration.isAdImageEnable) {
                                checkAndStartTimerEventAds();
                            }

                            isHasCastisAds = ad.hasAds();

                            PlacementDecision placement = getAds(ad, "PRE-ROLL");

                            // Pre-rolls are shown only for VOD and catch-up, and not when timer
                            // events are faked.
                            if (mChannelId == null) {
                                if (placement != null && !WindmillConfiguration.isFakeTimerEvent) {
                                    showAd("PRE-ROLL", ad, obj, requestId, glbAddress, -1, placement);
                                }
                            }

                            // setUri runs after showAd, so the content loads behind the pre-roll
                            // fragment.
                            setUri(startOffset, tvSyncState);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                            setUri(startOffset, tvSyncState);
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                            setUri(startOffset, tvSyncState);
                    }
                });

            }
        }
    }

    /**
     * Builds a new SpotX player on the main thread and loads it; the observer's onLoadedAds then
     * shows the ads or resumes the content.
     */
    private void loadSpotXAds() {
        Log.e(TAG, "loadSpotXAds");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showProgress();

                _player = new SpotXResizableAdPlayer(_adContainer);
                _player.registerObserver(observer);
                _player.load();
            }
        });
    }

    /**
     * Ignored unless SpotX is showing. hideSpotX must run first, because resumePlayback refuses
     * while SpotX is showing.
     */
    public void onFinishPreroll() {
        if (!isShowingSpotX())
            return;
        Logger.d(TAG, "kestrel: onFinishPreroll " + reloadCount);
        hideSpotX();
        resumePlayback();
    }

    /**
     * Unregistering and nulling _player makes isShowingSpotX return false.
     */
    public void hideSpotX() {
        spotXContain.setVisibility(View.GONE);
        _adContainer.setVisibility(View.INVISIBLE);
        _adContainer.removeAllViews();

        if (_player != null) {
            _player.unregisterObserver(observer);
            _player = null;
        }

        btnBackSpotx.setVisibility(View.GONE);
        bottomControlSpotX.setVisibility(View.GONE);
    }

    /**
     * All three must hold, so a hidden container or a cleared player both count as not showing.
     */
    public boolean isShowingSpotX() {
        return _adContainer != null && _adContainer.getVisibility() == View.VISIBLE && _player != null;

    }

    public void showSpotX() {
        spotXContain.setVisibility(View.VISIBLE);
        _adContainer.setVisibility(View.VISIBLE);
        btnBackSpotx.setVisibility(View.VISIBLE);
        bottomControlSpotX.setVisibility(View.VISIBLE);
        hideAllSideBar();
    }

    /**
     * Acts only while resumed and while the controller is added.
     */
    public void hideAllSideBar() {
        if (!isResumed())
            return;
        try {
            if (mControllerFragment != null) {
                if (mControllerFragment.isAdded())
                    mControllerFragment.hideAllSideBar();
            }
        } catch (NullPointerException nullPointException) {
        }
    }

    /**
     * Returns the first decision whose upper-cased opportunity type equals the argument and has at
     * least one placement, so callers pass upper-case types such as PRE-ROLL. Null when there is
     * no ad or the result reports failure.
     */
    public PlacementDecision getAds(Ad ad, String opportunityType) {
        if (ad != null) {
            if (ad.getResult() != null && !ad.getResult().isSuccess())
                return null;
            PlacementDecision[] placementDecisions = ad.getPlacementDecision();
            Placement[] placements = null;
            for (int i = 0; i < placementDecisions.length; i++) {
                PlacementDecision placementDecision = placementDecisions[i];
                String type = placementDecision.getOpportunityType();
                if (type != null) {
                    if (type.toUpperCase().equals(opportunityType))
                        placements = placementDecision.getPlacement();
                    if (placements != null && placements.length > 0) {
                        return placementDecision;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Restarts both ad timers from the ad's current timer events. Each fires every
     * frequencyTermTime seconds, first after one full period; the image timer stops after a once
     * type or countLimit banners.
     */
    public void checkAndStartTimerEventAds() {
        cancelAdsTimer();

        // Needs ad to be set; both callers run after a placement response arrived.
        final PlacementDecision placementClipDecision = ad.getCurrentClipTimerEvent();
        if (placementClipDecision != null) {
            final String type = placementClipDecision.getTimerEvent().getFrequencyType();
            int frequencyTermTime = placementClipDecision.getTimerEvent().getFrequencyTermTime();
            TimerTask clipTask = new TimerTask() {
                @Override
                public void run() {
                    // not play ads if playing or background
                    if (getAdPlayerFragment() != null || isShowingClipAds || isOnBackground) {
                        return;
                    }

                    isShowingClipAds = true;

                    // The first clip tick uses the decision read at setup; later ticks read the
                    // ad's current clip event again.
                    if (!ad.isShowClipAds()) {
                        int frequencyStart = placementClipDecision.getTimerEvent().getFrequencyStart();

                        // skip when time distance minus position (seconds) plus frequency start exceeds 7200
                        if ((timeDistance - mVideoPlayback.getCurrentPosition() / 1000) > (7200 - frequencyStart)) {
                            return;
                        }

                        ad.setShowClipAds(true);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAdsImage();
                                pausePlayback();
                                showAd("MID-ROLL", ad, obj, requestId, glbAddress, 0, placementClipDecision);
                            }
                        });
                    } else {
                        final PlacementDecision nextPlace = ad.getCurrentClipTimerEvent();

                        int frequencyStart = nextPlace.getTimerEvent().getFrequencyStart();

                        // skip when time distance minus position (seconds) plus frequency start exceeds 7200
                        if ((timeDistance - mVideoPlayback.getCurrentPosition() / 1000) > (7200 - frequencyStart)) {
                            return;
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAdsImage();
                                pausePlayback();
                                showAd("MID-ROLL", ad, obj, requestId, glbAddress, 0, nextPlace);
                            }
                        });
                    }

                    // Reached only when an ad was queued; a once type then stops both timers and
                    // hides the banner through cancelAdsTimer.
                    ad.nextClipTimerEvent();
                    if (type.equals("once")) {
                        cancelAdsTimer();
                    }
                }
            };
            clipAdsTimer = new Timer();
            // Seconds to milliseconds: a term of 600 gives a first run after 600000 ms and the
            // same period after that.
            clipAdsTimer.schedule(clipTask, frequencyTermTime * 1000, frequencyTermTime * 1000);
        }

        currentImagePlacement = ad.getCurrentImageTimerEvent();
        if (currentImagePlacement != null) {
            final String type = currentImagePlacement.getTimerEvent().getFrequencyType();
            final int exposureDuration = currentImagePlacement.getTimerEvent().getExposureDurationTime();
            final int frequencyTermTime = currentImagePlacement.getTimerEvent().getFrequencyTermTime();
            final int countLimit = currentImagePlacement.getTimerEvent().getCountLimit();

            TimerTask imageTask = new TimerTask() {
                @Override
                public void run() {
                    // not play ads if playing or background
                    if (getAdPlayerFragment() != null || isShowingClipAds || isOnBackground) {
                        return;
                    }

                    // Ticks during a zoom are skipped and not counted.
                    if (isZooming) return;

                    if (!ad.isShowImageAds()) {
                        startShowAdsBanner(exposureDuration);
                        ad.setShowImageAds(true);
                    } else {
                        currentImagePlacement = ad.getCurrentImageTimerEvent();
                        startShowAdsBanner(exposureDuration);
                    }
                    timerEventCount++;

                    // countLimit 3 stops the timer after the third banner; 0 or less sets no count
                    // limit.
                    if (type.equals("once") || (countLimit > 0 && timerEventCount >= countLimit)) {
                        if (imageAdsTimer != null) {
                            imageAdsTimer.cancel();
                            imageAdsTimer = null;

                        }
                    }
                }
            };

            imageAdsTimer = new Timer();
            imageAdsTimer.schedule(imageTask, frequencyTermTime * 1000, frequencyTermTime * 1000);
            Log.e("Ferro", "Started image ads free " + frequencyTermTime + " expo " + exposureDuration);
        }
    }

    /**
     * Posts the banner display to the UI thread and separately schedules its dismissal after
     * timeShow seconds. The posted run skips everything while an ad fragment is showing; otherwise
     * it loads the image, logs the impression and advances to the next image event.
     */
    public void startShowAdsBanner(int timeShow) {
        if (imageBannerAds != null && currentImagePlacement != null) {
            Log.e("Ferro", "Timeshow: " + timeShow);
            final int finalTime = timeShow;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getAdPlayerFragment() != null) return;

                    isShowingAds = true;
                    isZooming = false;
                    imageBannerAds.setVisibility(View.VISIBLE);
                    layoutAdsImageDetail.setVisibility(View.GONE);

                    showAdsImage();
                    // Acts only on ACTION_UP and returns true for every event, consuming the
                    // touch.
                    imageBannerAds.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP: {
                                    if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                                        isShowingAds = false;
                                        return true;
                                    }
                                    if (getAdPlayerFragment() != null)
                                        return true;
                                    Log.e("Ferro", "OnClickImage "+currentImagePlacement.getClickThroughtUrl());
                                    if (currentImagePlacement == null || currentImagePlacement.getClickThroughtUrl() == null
                                            || currentImagePlacement.getClickThroughtUrl().isEmpty()) {
                                        return true;
                                    }
                                    Log.e("Ferro", "OnClickImage 1");
                                    // url opens the browser, hides the banner and logs the click.
                                    // image enlarges the ad in place and pauses the content,
                                    // logging the click once per zoom.
                                    switch (currentImagePlacement.getClickThroughType()) {

                                        case "url": {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentImagePlacement.getClickThroughtUrl()));
                                            startActivity(browserIntent);
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageBannerAds.setVisibility(View.GONE);
                                                    isShowingAds = false;
                                                }
                                            });
                                            PlaybackLoader.getInstance().sendAdsLogs(currentImagePlacement.getTrackingUrl("click"));
                                            break;
                                        }

                                        case "image": {
                                            if (!isZooming) {
                                                zoomImageBannerAdsSize();
                                                pausePlayback();
                                                PlaybackLoader.getInstance().sendAdsLogs(currentImagePlacement.getTrackingUrl("click"));
                                            }
                                            break;
                                        }

                                    }
                                    break;
                                }
                            }
                            return true;
                        }
                    });

                    view.findViewById(R.id.btnCloseZoomAds).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isZooming) {
                                closeZoom();
                            }
                        }
                    });

                    String url = currentImagePlacement.getImageBannerUrl();
                    String urlLow = "";
                    // The banner image is requested with a 640x360 size query appended.
                    if (url.contains("https://")) {
                        url = url.replace("https://", "http://");
                        urlLow = url + "?width=640&height=360";
                    } else {
                        urlLow = url + "?width=640&height=360";
                    }
                    Log.e("Ferro", "StartShowAdsBanner " + urlLow);

                    Picasso.with(mActivity).load(urlLow).placeholder(R.drawable.drawable_transparent).into(imageBannerAds);
                    if (currentImagePlacement.getClickThroughType().equals("image")) {
                        url = currentImagePlacement.getClickThroughtUrl();
                        if (url.contains("https://")) {
                            urlLow = url.replace("https://", "http://");
                            // The detail image query passes scrHeight as width and scrWidth as
                            // height.
                            urlLow = urlLow + "?width=" + WindmillConfiguration.scrHeight + "&height=" + WindmillConfiguration.scrWidth;
                        } else {
                            urlLow = url + "?width=" + WindmillConfiguration.scrHeight + "&height=" + WindmillConfiguration.scrWidth;
                        }

                        Log.e("Ferro", "StartShowAdsBanner Detail" + urlLow);
                        Picasso.with(mActivity).load(urlLow).placeholder(R.drawable.drawable_transparent).into(imageBannerAdsDetail);
                    }

                    PlaybackLoader.getInstance().sendAdsLogs(currentImagePlacement.getImpression());
                    // Advances the image event, so the next timer tick reads the following
                    // placement.
                    ad.nextImageTimerEvent();

                    changeImageBannerAdsSize();
                }
            });
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDismissImageTime(finalTime);
                }
            });
        }

    }

    /**
     * time is in seconds: 10 hides the banner 10000 ms later unless it is zoomed. Each call queues
     * its own dismissal, and earlier ones stay queued.
     */
    public void setDismissImageTime(final long time) {
        Log.e("Ferro", "SetDismiss " + time);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing() || !isAdded())
                    return;

                Log.e("Ferro", "Dismiss image");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                            isShowingAds = false;
                            return;
                        }

                        if (!isZooming) {
                            hideAdsImage();
                            isShowingAds = false;
                        }
                    }
                });
            }
        }, time * 1000);
    }

    /**
     * Stopping the timers also hides the image banner area.
     */
    public void cancelAdsTimer() {
        if (clipAdsTimer != null) {
            Log.e("Ferro", "Canceled clip ads timer");
            clipAdsTimer.cancel();
            clipAdsTimer = null;
        }
        if (imageAdsTimer != null) {
            Log.e("Ferro", "Canceled image ads timer");
            imageAdsTimer.cancel();
            imageAdsTimer = null;
        }

        hideAdsImage();
    }

    /**
     * Removes any ad fragment synchronously, adds a new AdPlayerFragment set up for this ad, hides
     * the content controller and marks clip ads shown. timeMidRollEvent is -1 for pre- and
     * post-rolls, seconds for progress mid-rolls and 0 for timer mid-rolls.
     */
    public void showAd(String adAction, Ad ad, VodInfo vodInfo, String requestId, String glbAddress, int timeMidRollEvent, PlacementDecision placementDecision) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        isShowingClipAds = true;

        hideAdsImage();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (fragmentManager.findFragmentById(R.id.ad_frame) != null) {
            ft.remove(fragmentManager.findFragmentById(R.id.ad_frame));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ft.commitNow();
            } else {
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
        }

        FragmentTransaction ftTrans = fragmentManager.beginTransaction();

        AdPlayerFragment f = (AdPlayerFragment) Fragment.instantiate(getActivity(), AdPlayerFragment.class.getName());

        f.setAdAction(adAction);
        f.setAd(ad);
        f.setPlacementDecision(placementDecision);
        f.setVodInfo(vodInfo);
        f.setRequestId(requestId);
        f.setGlbAddress(glbAddress);
        f.setOnShowHideControllerListener(onHideControllerListener);

        f.setTimeMidRollEvent(timeMidRollEvent);

        ftTrans.replace(R.id.ad_frame, f, AdPlayerFragment.class.getName()).commit();

        if (mControllerFragment != null && mControllerFragment instanceof PlayerControlFragment) {
            mControllerFragment.hideController();
        }

        ad.setShowClipAds(true);

        isShowingClipAds = false;
    }

    public void setmChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setmVodInfo(VodInfo mVodInfo) {
        this.mVodInfo = mVodInfo;
    }

    /**
     * Also passes the seek point to a VOD controller if one is active.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        if (mControllerFragment != null && mControllerFragment instanceof VodControllerFragment) {
            ((VodControllerFragment) mControllerFragment).setmSeekPoint(offset);
        }
    }

    public boolean isShowController() {
        if (getAdPlayerFragment() != null)
            return getAdPlayerFragment().isShowingController();
        else
            return mControllerFragment.isShowingControler();
    }

    /**
     * Shows the ad fragment's controller when one exists; otherwise the content controller
     * together with spaceImage.
     */
    public void showController() {
        if (getAdPlayerFragment() != null)
            getAdPlayerFragment().showController();
        else {
            if (mControllerFragment != null && mControllerFragment instanceof PlayerControlFragment) {
                mControllerFragment.showController();
                showHideSpaceImage(true);
            }
        }
    }

    public void hideController() {
        if (getAdPlayerFragment() != null)
            getAdPlayerFragment().hideController();
        else {
            if (mControllerFragment != null && mControllerFragment instanceof PlayerControlFragment) {
                mControllerFragment.hideController();
                showHideSpaceImage(false);
            }
        }
    }

    /**
     * Hides only when the layout exists and the fragment is attached to a live activity.
     */
    public void hideAdsImage() {
        if (!(layoutAdsImage == null || getActivity() == null || getActivity().isFinishing() || !isAdded()))
            layoutAdsImage.setVisibility(View.GONE);
    }

    /**
     * Needs isShowingAds set first, which startShowAdsBanner does.
     */
    public void showAdsImage() {
        if (!(layoutAdsImage == null || !isShowingAds || getActivity() == null || getActivity().isFinishing() || !isAdded()))
            layoutAdsImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the time info also hides the ad controller.
     */
    public void setShowAdsTimeInfo(boolean showing) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        AdPlayerFragment f = getAdPlayerFragment();

        if (f != null) {
            f.setShowTimeInfo(showing);
            if (!showing)
                f.hideController();
        }
    }

    /**
     * Whatever is in ad_frame is cast to AdPlayerFragment; in this class only showAd adds
     * fragments there.
     */
    public AdPlayerFragment getAdPlayerFragment() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.ad_frame);

        return f != null ? (AdPlayerFragment) f : null;
    }

    public void removeAdsAndResumePlayback() {
        removeOnlyAds();
        resumePlayback();
    }

    public void removeAdsAndPausePlayback() {
        removeOnlyAds();
        pausePlayback();
    }

    /**
     * Tells the ad fragment it was closed, then removes it synchronously, so getAdPlayerFragment
     * returns null straight after.
     */
    public void removeOnlyAds() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment f = getChildFragmentManager().findFragmentById(R.id.ad_frame);

        if (f != null) {
            ((AdPlayerFragment) f).sendCloseEvent();

            ft.remove(f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ft.commitNow();
            } else {
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public void showSeriesFinishDialog(final Runnable nextEpisodeRunnable, boolean autoPlay, boolean showRecommendation, boolean onFinishedToExit) {

    }

    /**
     * Static nested class, so it holds no hidden reference to the fragment; each message carries a
     * WeakReference, and a collected fragment makes the message a no-op.
     */
    private static class PlayerHandler extends Handler {
        static final int HIDE_VOLUME_BAR = 0;
        static final int HIDE_PROGRESS = 1;
        static final int SHOW_NORNAL_VIDEO = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a WeakReference to a PlayBackFragment; every sender in this class
            // builds one.
            PlayBackFragment fragment = (PlayBackFragment) ((WeakReference) msg.obj).get();
            if (fragment != null) {
                switch (msg.what) {
                    case HIDE_PROGRESS: {
                        fragment.hideProgress();
                        break;
                    }
                    case HIDE_VOLUME_BAR: {
                        fragment.hideVolumeBar();
                        break;
                    }

                    case SHOW_NORNAL_VIDEO: {
                        fragment.showNormalVideoView(msg.arg1);
                        fragment.mVideoPlayback.resume();
                        break;
                    }
                }
            }
        }

        /**
         * Removes only pending HIDE_VOLUME_BAR messages.
         */
        public void removeAllMessages() {
            removeMessages(HIDE_VOLUME_BAR);
        }
    }

    @Override
    public boolean isPlayingRemote() {
        return false;
    }

    @Override
    public void updateRemoteVolume(int volume) {
    }

    @Override
    public long getRemotePosition() {
        return 0;
    }

    @Override
    public void playRemote() {

    }

    @Override
    public void pauseRemote() {

    }

    @Override
    public void seekRemote(int position) {

    }

    public void stopRemote() {

    }

    @Override
    public void onExit(boolean isExit) {

    }

    /**
     * Back goes through the activity's back handling. Fullscreen hides the bottom bar and flips
     * the requested orientation between portrait and landscape.
     */
    public View.OnClickListener onSpotXControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;
            switch (v.getId()) {
                case R.id.btnBackSpotx: {
                    activity.onBackPressed();
                    break;
                }

                case R.id.btnFullScreenSpotX: {
                    if (activity instanceof NavigationActivity)
                        ((NavigationActivity) getActivity()).hideBottomBar();

                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Each callback that touches views posts that work to the main looper.
     */
    SpotXAdPlayer.Observer observer = new SpotXAdPlayer.Observer() {
        @Override
        public SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer spotXAdPlayer) {
            // Request settings are built by Settings each time the player asks.
            return _settings.requestWithSettings();
        }

        @Override
        public void onLoadedAds(SpotXAdPlayer spotXAdPlayer, SpotXAdGroup spotXAdGroup, Exception e) {
            // A missing or empty group resumes the content; otherwise the ad starts before the
            // overlay is shown on the main thread.
            if (spotXAdGroup != null && spotXAdGroup.ads.size() > 0) {
                Log.e("Kestrel", "Has SpotX Ads");
                spotXAdPlayer.start();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showSpotX();
                        // The prepared broadcast may have resumed the content before the ads came.
                        pausePlayback();
                    }
                });
            } else {
                Log.e("Kestrel", "No SpotX Ads");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        resumePlayback();
                    }
                });
            }
        }

        @Override
        public void onGroupStart(SpotXAdGroup spotXAdGroup) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[Group] Start");
                }
            });
        }

        @Override
        public void onStart(final SpotXAd spotXAd) {
            Log.d(TAG, "[Ad] Start");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[Group] Start");
                    // duration is in seconds as a double. The seek bar maximum and the time label
                    // use its integer part: 15.6 becomes 15.
                    unoSeekBarSpotX.setMax((int) spotXAd.duration);
                    timeSpotX.setText(DateUtils.formatElapsedTime((int) spotXAd.duration));
                    unoSeekBarSpotX.setProgress(0);
                }
            });
        }

        @Override
        public void onPlay(SpotXAd spotXAd) {
            Log.d(TAG, "[Group] onPlay");
        }

        @Override
        public void onPause(SpotXAd spotXAd) {
            Log.d(TAG, "[Group] onPause");
            if (isPauseByUser) {

            }
        }

        @Override
        public void onSkip(SpotXAd spotXAd) {
            Log.d(TAG, "[Ad] Skip");
        }

        @Override
        public void onUserClose(SpotXAd spotXAd) {
            Log.d(TAG, "[Ad] UserClose");
        }

        @Override
        public void onError(SpotXAd spotXAd, Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "[Ad] Error!");
                    hideProgress();
                    // An ad error ends the SpotX flow the same way group completion does.
                    onFinishPreroll();
                }
            });
        }

        @Override
        public void onClick(SpotXAd spotXAd) {

        }

        @Override
        public void onTimeUpdate(final SpotXAd spotXAd, final double time) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    unoSeekBarSpotX.setProgress((int) time);
                    timeSpotX.setText(DateUtils.formatElapsedTime((int) spotXAd.duration - (int) time));
                }
            });
        }

        @Override
        public void onComplete(SpotXAd spotXAd) {
            Log.e(TAG, "[Ad] onComplete!");

        }

        @Override
        public void onGroupComplete(SpotXAdGroup spotXAdGroup) {
            Log.e(TAG, "[Ad] onGroupComplete!");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    onFinishPreroll();
                }
            });

        }
    };
}
