/*
 * Plays a sequence of video ad placements inside a fragment hosted by NavigationActivity, and
 * reports progress and completion through local broadcasts. Callers set an Ad or a
 * PlacementDecision, plus the request id, server address and ad action. onResume calls initData
 * and processAds, which choose the placement list, attach the child AdControllerFragment and call
 * requestAdPlay. requestAdPlay builds an HLS URL for placements[index], and preparePlayer creates
 * a fresh AdPlayer drawn onto a new TextureView. onStateChanged advances index when a placement
 * ends or goes idle and requests the next one; finish broadcasts ACTION_FINISH once index passes
 * the end. A one-second timer loop broadcasts progress and drives the skip countdown, and a
 * NetworkMonitor pauses and closes the ads when the connection drops.
 */
package com.belretra.viettelphone.playback.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.helper.AudioFocusHelper;
import com.belretra.viettelphone.helper.MusicFocusable;
import com.belretra.viettelphone.playback.AdActivity;
import com.belretra.viettelphone.playback.ad.AdControllerFragment;
import com.belretra.viettelphone.playback.ad.AdPlayer;
import com.belretra.viettelphone.playback.ad.HlsRendererBuilder;
import com.belretra.viettelphone.playback.fragment.component.VolumeBarFragment;
import com.belretra.viettelphone.playback.util.NetworkMonitor;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.util.Util;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

/**
 * The fragment is its own listener for surface, audio-capability, player, metadata and click
 * callbacks, so all of them act on the same shared fields (player, index, placements,
 * playerPosition).
 */
public class AdPlayerFragment extends Fragment implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener,
        AdPlayer.Listener, AdPlayer.Id3MetadataListener, View.OnClickListener {
    /**
     * Broadcast by finish() with the EVENT_CLOSE, HAS_AD_POST_ROLL and "ADS_TYPE" extras when the
     * placements run out, on a close, or on an "ALL" skip.
     */
    public static final String ACTION_FINISH = "ACTION_FINISH";
    /**
     * Broadcast each time the player reaches the ready state, which can happen more than once per
     * ad, for example after buffering.
     */
    public static final String ACTION_AD_PREPARED = "ACTION_AD_PREPARED";
    /**
     * Broadcast only by processAds, when the ad carries a result that reports failure; in that
     * case ACTION_FINISH is not sent.
     */
    public static final String ACTION_NO_AD = "ACTION_NO_AD";
    private final static String TAG = "AdPlayerFragment";
    /**
     * The action string has AdActivity's class string appended, so receivers must build the same
     * string. The timer loop broadcasts it once a second.
     */
    public static final String ACTION_AD_PROGRESS =
            "ACTION_AD_PROGRESS" + AdActivity.class.toString();
    /**
     * Delay in milliseconds before a message posted through resetTimer reaches PlayerHandler.
     */
    private static final int VOLUME_BAR_DISPLAY_DURATION = 3000; // 3 seconds
    public static final String ACTION_STOP_AD_PROGRESS =
            "ACTION_STOP_AD_PROGRESS" + AdActivity.class.toString();
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Key of a boolean extra in the ACTION_FINISH bundle. It holds the value isCloseEvent had
     * before finish() forced it to true.
     */
    public static final String EVENT_CLOSE = "EVENT_CLOSE." + AdPlayerFragment.class.toString();
    public static final String HAS_AD_POST_ROLL =
            "HAS_AD_POST_ROLL." + AdPlayerFragment.class.toString();
    /**
     * Set by setEventClose and by finish(). While it is true, sendCloseEvent sends no close
     * tracking.
     */
    boolean isCloseEvent = false;
    private AspectRatioFrameLayout videoFrame;
    private TextureView textureView;
    private View mProgress;
    private AdPlayer player;
    private boolean playerNeedsPrepare;
    /**
     * Playback position in ms, saved by releasePlayer and by the surface-destroyed callbacks. The
     * next preparePlayer seeks to it and then resets it to 0.
     */
    private long playerPosition;
    private Handler mTimeHandler = null;
    /**
     * Position in placements of the ad now playing. It moves forward on end, idle or skip, and
     * finish resets it to 0 so a later processAds starts from the first placement.
     */
    private int index = 0;
    private Placement[] placements = null;
    private String requestId = null;
    private String glbAddress = null;
    private Ad ad = null;
    private String id = null;
    private boolean enablePlayControl = false;
    private String adAction;
    private float mDensity;
    private AdControllerFragment mControllerFragment;
    /**
     * Held transaction that newTransaction hands back while it is non-null. commitTransaction
     * commits it and clears it.
     */
    private FragmentTransaction mTransaction;
    private PlayerHandler mPlayerHandler;
    /**
     * Makes sure the impression URL is sent once per placement, on its first ready state. It is
     * cleared every time index moves on and in finish.
     */
    private boolean isSendLog = false;
    private VodInfo vodInfo;
    private boolean mHasAdPostRoll = false;
    private NavigationActivity navigationActivity;
    /**
     * When set through setPlacementDecision before processAds runs, it is used as given. Otherwise
     * it is derived from the ad.
     */
    PlacementDecision placementDecision;
    private AudioFocusHelper helper = null;

    private PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener;
    private String skipPolicy;
    /**
     * Set by updateSkip once the playback time reaches skipOffset. onClick ignores the skip button
     * until it is true.
     */
    public boolean isSkipable;
    private Button mAdPlayerSkipBtn;
    private LinearLayout mAdPlayerSkipLLyt;
    private TextView mAdPlayerSkipTv;
    /**
     * Skip delay in seconds, read from the current placement when the player enters the preparing
     * state.
     */
    private int skipOffset;
    /**
     * Passed to Ad.getPlacements to pick the placement decision for this point in the content.
     */
    private int timeMidRollEvent;

    public void setTimeMidRollEvent(int timeMidRollEvent) {
        this.timeMidRollEvent = timeMidRollEvent;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setGlbAddress(String glbAddress) {
        this.glbAddress = glbAddress;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdAction(String adAction) {
        this.adAction = adAction;
    }

    public void setVodInfo(VodInfo vodInfo) {
        this.vodInfo = vodInfo;
    }

    public void setOnShowHideControllerListener(PlayBackFragment.OnShowHideControllerListener onShowHideControllerListener) {
        this.onShowHideControllerListener = onShowHideControllerListener;
    }

    public PlayBackFragment.OnShowHideControllerListener getOnShowHideControllerListener() {
        return onShowHideControllerListener;
    }

    /**
     * Registered with an empty IntentFilter in onActivityCreated and unregistered in
     * onDestroyView. It only logs the action of each intent it receives.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "action:" + action);
        }
    };

    public interface GestureListener {
        boolean onTap();

        boolean onDragSeek(float delta);

        boolean onStartDragSeek();

        boolean onStopDragSeek();

        boolean onFlickUp();

        boolean onFlickDown();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other activity makes this cast throw
        // ClassCastException.
        navigationActivity = (NavigationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in the field view, because onActivityCreated looks up its
        // children later.
        view = inflater.inflate(R.layout.exoplayer_ad_activity, container, false);
        // A new PlayerHandler is made for each view. onDestroyView removes its pending messages
        // and nulls it.
        mPlayerHandler = new PlayerHandler();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdPlayerSkipLLyt = (LinearLayout) view.findViewById(R.id.adplayer_skip_llyt);
        mAdPlayerSkipTv = (TextView) view.findViewById(R.id.adplayer_skip_tv);
        mAdPlayerSkipBtn = (Button) view.findViewById(R.id.adplayer_skip_btn);
        mAdPlayerSkipBtn.setOnClickListener(this);
        // Hides both skip views so they stay hidden until updateSkip shows them for an ad that has
        // a skip offset.
        hideSkip();
        // Every broadcast in this fragment goes through this manager. processAds and finish need
        // it, and they first run from onResume, which comes after onActivityCreated.
        mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
        IntentFilter filter = new IntentFilter();
        mBroadcastManager.registerReceiver(mReceiver, filter);
        // Passing FLAG_SECURE as both the flag and the mask marks the host window secure, so
        // Android blocks screenshots and non-secure displays of the ad.
        navigationActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Five times the display density; for example, a density of 3.0 gives 15.0.
        mDensity = getResources().getDisplayMetrics().density * 5;
        videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame_ads);
        mProgress = view.findViewById(R.id.progressBar);
        mLogoView = view.findViewById(R.id.logo_view);
        mLogoView.setVisibility(View.GONE);
    }

    public void initPlayer() {
    }

    public void initData() {
        // Runs on every onResume, so processAds rebuilds the controller and audio helper and asks
        // for placements[index] each time the fragment resumes.
        processAds();
    }

    public void setPlacementDecision(PlacementDecision placementDecision) {
        this.placementDecision = placementDecision;
    }

    public void processAds() {
        if (ad != null) {
            // A missing result counts as success. Only a present result that is not successful
            // ends here.
            if (ad.getResult() != null && !ad.getResult().isSuccess()) {
                mBroadcastManager.sendBroadcast(new Intent(ACTION_NO_AD));
                return;
            }
            if (placementDecision == null) {
                // The "VIDEO" type, the ad action and the mid-roll time select the decision. A
                // decision that was already injected or derived is kept across resumes.
                placementDecision = ad.getPlacements(adAction, "VIDEO", timeMidRollEvent);
            }

            // When no decision can be found, finish() broadcasts ACTION_FINISH without playing
            // anything.
            if (placementDecision == null) {
                finish();
                return;
            }
            id = placementDecision.getId();
            skipPolicy = placementDecision.getSkipPolicy();
            // requestAdPlay reads this array from the current index. Its length decides when the
            // sequence ends.
            placements = placementDecision.getPlacement();
            enablePlayControl = placementDecision.getEnablePlayControl();
            // A new helper is made on each processAds. Its focus callbacks only log, and finish
            // abandons the focus.
            helper = new AudioFocusHelper(navigationActivity, new MusicFocusable() {
                @Override
                public void onGainedAudioFocus() {
                    Logger.d(TAG, "called onGainedAudioFocus");
                }

                @Override
                public void onLostAudioFocus(boolean canDuck) {
                    Logger.d(TAG, "called onLostAudioFocus");
                }
            });

            // The controller is attached or re-shown before the first ad is requested, so it is in
            // place when progress broadcasts begin.
            showController();
            requestAdPlay();
        } else {
            finish();
        }
    }

    private View mLogoView;
    View view;

    /**
     * Passing false hides both skip views at once. Passing true only records the flag; the views
     * come back on the next updateSkip tick, which reads the flag each second.
     */
    public void setShowTimeInfo(boolean showTimeInfo) {
        isShowTimeInfo = showTimeInfo;
        if (!isShowTimeInfo) {
            getAdPlayerSkipLLyt().setVisibility(View.GONE);
            getAdPlayerSkipBtn().setVisibility(View.GONE);
        }
    }

    boolean isShowTimeInfo;

    public boolean isShowingController() {
        // True only when the child controller exists and reports controller mode.
        return mControllerFragment != null && mControllerFragment.isControllerMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released first, saving its position. Then the progress loop stops, pending
        // volume-bar hides are dropped and the handler is cleared.
        releasePlayer();
        endTimer();
        mPlayerHandler.removeAllMessages();
        mPlayerHandler = null;
        if (mBroadcastManager != null)
            mBroadcastManager.unregisterReceiver(mReceiver);
        removeNetworkMonitor();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        Logger.d(TAG, "called onPause()");
        super.onPause();
        // On API 23 and lower the player is released here. On newer APIs onStop releases it
        // instead, so exactly one of the two does it, and a paused but still visible fragment
        // keeps playing.
        if (Util.SDK_INT <= 23) {
            onHidden();
        }
        // The network monitor is unregistered on every pause; onResume registers it again.
        removeNetworkMonitor();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            onHidden();
        }
    }

    private void onHidden() {
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // releasePlayer stored playerPosition, so the recreated player for placements[index] seeks
        // back to where it stopped.
        initData();
        initNetworkMonitor();
    }

    public void setEventClose() {
        this.isCloseEvent = true;
    }

    /**
     * The extras are packed before isCloseEvent is forced to true, so EVENT_CLOSE tells whether
     * setEventClose was called earlier. After that, audio focus is given up, the per-sequence
     * counters are reset and ACTION_FINISH is broadcast.
     */
    public void finish() {
        Logger.d(TAG, "called finish()- isCloseEvent : " + isCloseEvent);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EVENT_CLOSE, isCloseEvent);
        bundle.putBoolean(HAS_AD_POST_ROLL, mHasAdPostRoll);
        bundle.putString("ADS_TYPE", adAction);
        // Once this is set, any later sendCloseEvent sends nothing until the flag is reset
        // elsewhere.
        isCloseEvent = true;
        if (helper != null)
            helper.abandonFocus();

        isSendLog = false;
        index = 0;
        Intent intent = new Intent(ACTION_FINISH);
        intent.putExtras(bundle);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * With two placements, placement 0 plays, then an end or idle moves index to 1 and it plays,
     * then the next end makes index 2, which equals the length, and finish() is called.
     */
    public void requestAdPlay() {
        if (index < placements.length) {
            // The placement's content path is combined with the server address and the URL-encoded
            // request id.
            String url = makeUri(placements[index].getAdContentUrl(), requestId);
            Log.e("Adtrace", "AdsPlayer requestId: " + url.toString());
            Logger.d(TAG, "Ad Video URL:  index : " + index + " " + placements[index].getAdContentUrl() + " - " + url);
            showAdVideo(url, new EndAdVideoCallback() {
                @Override
                public void endVideo() {
                    index++;
                    requestAdPlay();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * The player is prepared to play at once. Actual playback starts when the new TextureView's
     * surface becomes available and the listener sets playWhenReady.
     */
    public void showAdVideo(String url, EndAdVideoCallback listener) {
        Logger.d(TAG, "called showAdVideo() uri: " + url);

        preparePlayer(true, url);
        showProgress();
    }

    private interface EndAdVideoCallback {
        void endVideo();
    }

    private String makeUri(String url, String id) {
        url = "http://" + glbAddress + "/" + url + "?" +
                "VOD_RequestID" + "=" + URLEncoder.encode(id) + "&AdaptiveType=HLS";
        Log.e("AdsUrl", url);
        return url;
    }


    public void showController() {
        Logger.d(TAG, "called showController()");
        // Nothing happens while the host is null or finishing, because a fragment transaction on a
        // finishing activity cannot be committed.
        if (navigationActivity != null && !navigationActivity.isFinishing()) {
            setShowTimeInfo(true);
            navigationActivity.showSystemUi();
            // On the first call the child controller is created with vodInfo in its arguments and
            // replaces the content of R.id.controller_frame_ads. Later calls only re-show it.
            if (mControllerFragment == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putParcelable(VodInfo.class.getName(), vodInfo);
                mControllerFragment = (AdControllerFragment) Fragment.instantiate(
                        navigationActivity, AdControllerFragment.CLASS_NAME, bundle);
                bundle.putBoolean("PLAY_CONTROL_TYPE", enablePlayControl);
                // Gives the controller a reference to this fragment before the transaction
                // commits.
                mControllerFragment.setAdPlayerFragment(this);
                transaction.replace(R.id.controller_frame_ads, mControllerFragment, AdControllerFragment.CLASS_NAME)
                        .commit();
            } else {
                mControllerFragment.showController();
            }
        }
    }

    public void hideController() {
        if (mControllerFragment != null)
            mControllerFragment.hideController();
    }

    public Placement getCurrentPlacement() {
        // Returns null before processAds has set placements, and after index has passed the last
        // placement.
        if (placements == null || index >= placements.length)
            return null;

        return placements[index];
    }

    public boolean isPlaying() {
        if (player == null)
            return false;

        return player.getPlayerControl().isPlaying();
    }

    public int getCurrentPosition() {
        // The player's long position in ms is cast to int. The value is 0 when there is no player.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    public void toggleVolumeBar() {
        String tag = VolumeBarFragment.CLASS_NAME;
        if (navigationActivity == null || navigationActivity.isFinishing()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment frag = manager.findFragmentByTag(tag);
        // There are three cases. A resumed bar is detached with a fade-out, a missing bar is added
        // to R.id.volume_bar, and a bar that exists but is not resumed is attached again.
        if (frag != null && frag.isResumed()) {
            manager.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.fadeout)
                    .detach(frag).commit();
        } else if (frag == null) {
            ft.add(R.id.volume_bar, Fragment.instantiate(navigationActivity, tag), tag).commit();
        } else {
            ft.attach(frag).commit();
        }
    }

    public void toggleResumePause() {
        Logger.d(TAG, "called toggleResumePause()");
        if (player == null)
            return;

        // This is a toggle. Callers such as the network monitor get a pause or a resume depending
        // on the current playWhenReady. A pause also records the position in pausePosition.
        if (player.getPlayWhenReady()) {
            pausePosition = (int) player.getCurrentPosition();
            player.setPlayWhenReady(false);
            mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED));
        } else {
            player.setPlayWhenReady(true);
            mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED));
        }
    }

    int pausePosition = 0;

    public void showVolumeBar(Bundle bundle) {

        String tag = VolumeBarFragment.CLASS_NAME;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // This check runs after the child fragment manager has already been obtained.
        if (navigationActivity == null || navigationActivity.isFinishing()) {
            return;
        }
        Fragment frag = manager.findFragmentByTag(tag);
        // The bundle reaches the bar only when it is first added; an existing bar is attached
        // again with its earlier arguments.
        if (frag == null) {
            ft.add(R.id.volume_bar, Fragment.instantiate(navigationActivity, tag, bundle), tag).commit();
        } else {
            ft.attach(frag).commit();
        }
    }

    public void hideVolumeBar() {
        if (navigationActivity == null || navigationActivity.isFinishing()) {
            return;
        }
        Logger.d(TAG, "hideVolumeBar");
        FragmentManager manager = getChildFragmentManager();
        Fragment frag = manager.findFragmentByTag(VolumeBarFragment.CLASS_NAME);
        // The detach uses the same fade-out as toggleVolumeBar. PlayerHandler calls this method
        // for HIDE_VOLUME_BAR messages.
        if (frag != null) {
            commitTransaction(newTransaction(manager)
                    .setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(frag));
        }
    }

    public FragmentTransaction newTransaction(FragmentManager manager) {
        // Reuses a held transaction when there is one, so several changes can go into a single
        // commitTransaction.
        if (mTransaction != null) return mTransaction;
        return manager.beginTransaction();
    }

    public void commitTransaction(FragmentTransaction tr) {
        if (tr == null) return;
        tr.commit();
        mTransaction = null;
    }

    /**
     * Every message must carry a WeakReference to this fragment in obj, as resetTimer posts them.
     * A message for a fragment that has been collected is dropped, and HIDE_PROGRESS does nothing.
     */
    private class PlayerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WeakReference<AdPlayerFragment> ref = (WeakReference<AdPlayerFragment>) msg.obj;
            AdPlayerFragment player = ref.get();
            if (player == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_VOLUME_BAR:
                    player.hideVolumeBar();
                    break;
                case HIDE_PROGRESS:
                    break;
            }

        }


        static final int HIDE_VOLUME_BAR = 0;
        static final int HIDE_PROGRESS = 1;

        public void removeAllMessages() {
            // Only HIDE_VOLUME_BAR messages are cleared.
            removeMessages(HIDE_VOLUME_BAR);
        }
    }


    private void resetTimer(int id) {
        Logger.d(TAG, "resetTimer:" + id);
        // Any pending message with the same id is replaced, so repeated calls push the action
        // back. For example, calls at 0 ms and 2000 ms hide the bar at 5000 ms.
        removeTimer(id);
        Message msg = Message.obtain();
        msg.obj = new WeakReference<AdPlayerFragment>(this);
        msg.what = id;
        mPlayerHandler.sendMessageDelayed(msg, VOLUME_BAR_DISPLAY_DURATION);

    }

    private void removeTimer(int id) {
        if (mPlayerHandler != null) {
            mPlayerHandler.removeMessages(id);
        }
    }

    /**
     * Each message sends a progress broadcast, updates the skip state and schedules itself again
     * after 1000 ms. endTimer removes message 1 to stop this loop. A new Handler is made on each
     * call after the previous one is stopped, so only one loop runs at a time.
     */
    public void startTimer() {
        endTimer();
        // update current progress
        mTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent = new Intent(ACTION_AD_PROGRESS);
                mBroadcastManager.sendBroadcast(intent);
                if (player != null)
                    updateSkip((int) player.getCurrentPosition());
                sendEmptyMessageDelayed(1, 1000);
            }

        };
        mTimeHandler.sendEmptyMessage(1);
    }

    public void endTimer() {
        Logger.d(TAG, "called endTimer()");
        if (mTimeHandler != null) {
            // The Handler itself is kept; only the pending loop message is removed. startTimer
            // replaces the Handler.
            mTimeHandler.removeMessages(1);
        }
    }

    public void sendCloseEvent() {
        // Close tracking goes out only while no close or finish has happened yet and index points
        // at a real placement.
        if (!isCloseEvent && placements != null && index < placements.length && placements[index] != null)
            sendLog(false, placements[index].getTrackingUrl("close"));
    }

    private void sendLog(boolean startSend, String u) {
        // The startSend flag does not change anything. A null or empty tracking URL is skipped.
        if (u == null || u.isEmpty()) {
            return;
        }
        PlaybackLoader.getInstance().sendAdsLogs(u);
    }

    public void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {

        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "called surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(TAG, "called surfaceDestroyed()");
        // Saves the position and detaches the surface with a blocking call, so the player stops
        // using the surface before it goes away. The progress loop stops too.
        if (player != null) {
            playerPosition = player.getPlayerControl().getCurrentPosition();
            player.blockingClearSurface();
        }
        endTimer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "called surfaceChanged()");
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

        if (player == null) {
            return;
        }
        // The player is rebuilt with its playWhenReady and background state kept. releasePlayer
        // saves the position, so the new player seeks back to it.
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady, null);
        player.setBackgrounded(backgrounded);
    }

    private AdPlayer.RendererBuilder getRendererBuilder(String uri) {
        // Builds the ExoPlayer user-agent string from the app context and "ExoPlayerDemo", and
        // hands it to the HLS renderer builder with the stream URI.
        String userAgent = Util.getUserAgent(navigationActivity, "ExoPlayerDemo");
        Log.e(TAG, "userAgent: " + userAgent);
        return new HlsRendererBuilder(navigationActivity, userAgent, uri);
    }

    /**
     * The order matters: release any old player, build a new one, seek to the saved position and
     * then clear it, prepare, and finally swap in a new TextureView whose listener attaches the
     * surface and starts playback.
     */
    private void preparePlayer(boolean playWhenReady, String uri) {
        if (player != null) {
            player.release();
            player = null;
        }

        // init new player
        player = new AdPlayer(getRendererBuilder(uri));
        player.addListener(this);
        player.seekTo(playerPosition);
        playerPosition = 0;
        playerNeedsPrepare = true;

        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        // Each prepare replaces the TextureView and detaches the old listener, so surface
        // callbacks only reach the view created for the current player.
        videoFrame.removeAllViews();
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        textureView = new TextureView(navigationActivity);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(layoutParam);
        videoFrame.addView(textureView);
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        Logger.d(TAG, "@@@@@@@@@@@@@@@ : " + player.getCurrentPosition());
    }

    private void releasePlayer() {
        if (player != null) {
            // Saves the position before releasing, so the next preparePlayer resumes from it.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    // AdPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            // Idle is handled like the end of an ad: the timer stops, index moves to the
            // next placement and the next one is requested. When index passes the last placement,
            // requestAdPlay calls finish().
            case AdPlayer.STATE_IDLE:
                text += "idle";
                endTimer();
                index++;
                isSendLog = false;
                requestAdPlay();
                break;
            case AdPlayer.STATE_PREPARING:
                text += "preparing";
                // The offset is read when preparing starts, so the skip countdown always uses the
                // placement now playing.
                skipOffset = placements[index].getSkipOffset();
                break;
            case AdPlayer.STATE_BUFFERING:
                text += "buffering";
                showProgress();
                break;
            case AdPlayer.STATE_READY:
                text += "ready";
                // Ready can come again after buffering. startTimer stops any running loop first,
                // so there is only one loop, and isSendLog keeps the impression to one per
                // placement.
                hideProgress();
                Intent intent = new Intent(ACTION_AD_PREPARED);
                mBroadcastManager.sendBroadcast(intent);
                startTimer();
                if (!isSendLog && placements != null && index >= 0 && index < placements.length && placements[index] != null) {
                    sendLog(true, placements[index].getImpression());
                    isSendLog = true;
                }
                break;
            // Ended moves to the next placement the same way as idle and also hides the
            // skip views so the countdown of the previous ad does not carry over.
            case AdPlayer.STATE_ENDED:
                text += "ended";
                endTimer();
                index++;
                isSendLog = false;
                hideSkip();
                requestAdPlay();
                break;
            default:
                text += "unknown";
                break;
        }
        Logger.e("adtrace", " " + text);
    }

    @Override
    public void onError(Exception e) {
        if (e != null)
            Log.e("adtrace", e.getMessage() + "");
        // An error only logs and marks the player as needing preparation. It neither moves index
        // forward nor finishes.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // For example, 1280x720 with a pixel ratio of 1.0 gives about 1.778. A height of 0 falls
        // back to 1 so there is no division by zero.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        Logger.d("widthHeightRatio", aspectRatio + "");
        videoFrame.setAspectRatio(aspectRatio);
    }


    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // This is where playback actually starts: the player gets the new surface and
            // playWhenReady turns true.
            if (player != null) {
                player.setSurface(new Surface(surface));
                player.setPlayWhenReady(true);
                Log.e("adtrace", "ok");
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                // Mirrors surfaceDestroyed. The position is saved, the surface is detached with a
                // blocking call and the progress loop stops.
                playerPosition = player.getPlayerControl().getCurrentPosition();
                player.blockingClearSurface();
            }
            endTimer();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public String getSkipPolicy() {
        return skipPolicy;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public Button getAdPlayerSkipBtn() {
        return mAdPlayerSkipBtn;
    }

    public TextView getAdPlayerSkipTv() {
        return mAdPlayerSkipTv;
    }

    public LinearLayout getAdPlayerSkipLLyt() {
        return mAdPlayerSkipLLyt;
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Metadata) {

    }

    public void increaseIndex() {
        // Moves to the next placement without requesting it; onClick calls requestAdPlay right
        // after.
        index++;
    }

    private void updateSkip(int currentPostion) {
        int skipOffseta = getSkipOffset();
        int currentposition = currentPostion / 1000;
        // For example, with skipOffset 5 and a position of 2300 ms the seconds value is 2, so the
        // label shows "3". From 5000 ms on, the label hides, the button shows and isSkipable
        // becomes true. An offset of 0 or less changes nothing.
        if (skipOffseta > 0) {
            if (isShowTimeInfo) {
                getAdPlayerSkipLLyt().setVisibility(View.VISIBLE);
            } else
                getAdPlayerSkipLLyt().setVisibility(View.GONE);

            if (skipOffseta > currentposition) {
                getAdPlayerSkipTv().setText(String.valueOf(skipOffseta - currentposition));
                getAdPlayerSkipTv().setTextSize(13f);
                isSkipable = false;
            } else {
                getAdPlayerSkipLLyt().setVisibility(View.GONE);
                isSkipable = true;
                if (isShowTimeInfo)
                    getAdPlayerSkipBtn().setVisibility(View.VISIBLE);
                else getAdPlayerSkipBtn().setVisibility(View.GONE);
            }
        }
    }

    private NetworkMonitor monitor = null;

    private void hideSkip() {
        // Hides both the countdown label and the skip button. onActivityCreated, the ended state
        // and onClick use it.
        getAdPlayerSkipLLyt().setVisibility(View.GONE);
        getAdPlayerSkipBtn().setVisibility(View.GONE);
    }

    private void initNetworkMonitor() {
        // The monitor is created only once, but it is registered on every resume to match the
        // unregister in onPause.
        if (monitor == null) {
            monitor = new NetworkMonitor(new NetworkMonitor.OnChangeNetworkStatusListener() {
                @Override
                public void OnChanged(int status) {
                    // -1: no connection
                    if (status == -1) {
                        toggleResumePause();
                        // Closing the dialog marks the close and finishes, so receivers of
                        // ACTION_FINISH see EVENT_CLOSE as true.
                        MainApp.showAlertDialogNetwork(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setEventClose();
                                finish();
                            }
                        });
                    }
                }
            }, navigationActivity);
        }
        monitor.registerReceiver();
    }

    private void removeNetworkMonitor() {
        if (monitor != null) {
            monitor.unregisterReceiver();
        }
    }

    public void release() {
        // Releases the current player directly. Unlike releasePlayer, it does not save the
        // position or clear the field.
        player.release();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adplayer_skip_btn) {
            // Clicks count only after updateSkip has reached the skip offset.
            if (!isSkipable)
                return;
            hideSkip();
            endTimer();

            // The "ALL" policy ends the whole sequence through finish(). Any other policy sends
            // skip tracking for the current placement and moves on to the next one.
            if (getSkipPolicy().equals("ALL")) {
                finish();
            } else {
                if (index < placements.length)
                    sendLog(true, placements[index].getTrackingUrl("skip"));
                increaseIndex();
                isSendLog = false;
                requestAdPlay();
            }
        }
    }
}
