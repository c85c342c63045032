/*
 * Hosts the app's fragment containers (overlay player, VOD detail, search, wallet, profile, popup
 * and cast control frames) and drives a Google Cast session for the screens that extend it. Tuning
 * calls either hand content to ChromeCastManager and fire a local broadcast while a cast session
 * is connected, or put a player fragment into overlayFrame. For casting, getUri or getUriLive asks
 * PlaybackLoader to prepare the stream and builds an HLS URL. sendSignalCast or sendSignaLivelCast
 * then wraps it in MediaInfo, and loadRemoteMedia loads it and attaches listeners that rebroadcast
 * receiver state and progress. Cast listeners are built in onCreate, registered in onResume and
 * removed in onPause. The shared state is mCastSession, remoteMediaClient, isStatusChange and the
 * static programId/categoryPath fields of the detail fragment classes.
 */
package com.belretra.viettelphone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.GetSeriesInfoListener;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.CommonMessageDialog;
import com.belretra.viettelottcommons.dialog.FindPasswordFragmentPhase2;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.fragment.vwallet.FragmentChargePhoneComplete;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.CollectLogManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.resource.response.ChromeCastRes;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.VideoProvider;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.manager.SceneManager;
import com.belretra.viettelphone.manager.SearchRouteLogImpl;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.ChromeControlFragment;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.SearchFragment;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.search.SearchSuggestFragment;
import com.belretra.viettelphone.ui.fragment.vod.SeriesPlayFragment;
import com.belretra.viettelphone.ui.fragment.vod.SinglePlayerFragment;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeA;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeB;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailBaseFragment;
import com.belretra.viettelphone.ui.fragment.wallet.VWalletFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;

/**
 * Several hooks are no-ops in this class (tuneLive(String), tuneCatchUpActivity,
 * buildServerButton, buildNetworkButton, showCastControlBar, gotoChannelActivity), so the base
 * tuning methods do only their logging and fragment cleanup unless a subclass overrides them.
 */
public class BaseActivity extends GlobalActivity {

    public static final String CHANNEL_TAG = "channeltag";
    public static final String VOD_DETAIL_TAG = "voddetailtag";
    public static final String VOd_MINISCREEN = "vodMiniscreen";
    public static final String IS_MINISCREEN = "isMiniscreenmode";
    /**
     * Action of the local broadcast sent after the overlay player is removed, together with
     * SceneManager.setIsMiniscreen(false), so listeners learn the mini player is gone.
     */
    public static final String IS_NOT_MINISCREEN = "isNotMiniscreenmode";
    public static final String DETAIL_MODE = "DETAIL_MODE";

    protected static boolean isFromFacebook;
    protected static String facebookPgmId;

    /**
     * Request code checked in onActivityResult; only a result for this code updates searchString.
     */
    public static final int SEARCH_CODE = 100;
    public static final String SEARCH_RESULT = "/search/result";

    /**
     * Assigned in onResume, so it is still null during onCreate and until the first resume.
     */
    protected MainApp mainApp;

    protected final String BUDDLE_SEARCH = "search";
    protected final String BUNDLE_KEYWORD = "keyword";

    /**
     * Starts empty and is replaced by the "result" extra of a SEARCH_CODE activity result, which
     * may set it to null if the extra is absent.
     */
    protected String searchString = "";

    float startX;
    float startY;

    /**
     * Local (in-process) broadcaster for every cast event this class emits; the session and media
     * listeners below depend on it being set in onCreate.
     */
    private LocalBroadcastManager mBroadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for every thread in the process, so a crash anywhere goes
        // through MyExceptionHandler, which may relaunch SplashActivity.
        if (WindmillConfiguration.isEnableCatchingException) {
            Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        }
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The listeners are built whenever casting is enabled, but CastContext is fetched only
        // when Play services report SUCCESS. If mCastContext stays null, onResume and onPause skip
        // registration and no session events arrive.
        if (WindmillConfiguration.isEnableChromeCast) {
            Logger.print("TAG", "isEnableChromeCast BaseActivity onCreate  ");
            setupCastListener();
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mCastContext = CastContext.getSharedInstance(this);
                // Picks up a session that is already running, for example one started from another
                // screen, so remote controls work before any new session event fires.
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            }
        }
    }



    private CastContext mCastContext;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastSession mCastSession;
    private IntroductoryOverlay mIntroductoryOverlay;
    private CastStateListener mCastStateListener;


    /**
     * Media client the status, progress and cast listeners are attached to; it is replaced only in
     * loadRemoteMedia, whereas the pause/seek/stop methods fetch a fresh client from mCastSession
     * each time.
     */
    RemoteMediaClient remoteMediaClient;
    /**
     * Maps session lifecycle events onto two outcomes. Started and resumed count as connected;
     * ended, start failed, resume failed and suspended count as disconnected; starting, ending and
     * resuming only log.
     */
    private void setupCastListener() {
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
            }
        };
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionEnded");
                onApplicationDisconnected();
            }
            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionResumed");
                onApplicationConnected(session);
            }
            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionResumeFailed");
                onApplicationDisconnected();
            }
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionStarted");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionStartFailed");
                onApplicationDisconnected();
            }
            @Override
            public void onSessionStarting(CastSession session) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionEnding");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Logger.print("TAG SESSION", "TAG SESSION onSessionSuspended");
                onApplicationDisconnected();
            }

            // Stores the session so the remote control methods act on it, marks casting active and
            // broadcasts CAST_CONNECT for screens that switch to cast mode.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                ChromeCastManager.getInstance().setChromeCastState(true);
                mBroadcastManager.sendBroadcast(new Intent("CAST_CONNECT"));

            }

            // Resets ChromeCastManager to not casting with NONE_TYPE before broadcasting
            // CAST_DISCONNECT, so receivers already see the cleared state. It then drops the
            // selected media route.
            private void onApplicationDisconnected() {
                ChromeCastManager.getInstance().setChromeCastState(false);
                ChromeCastManager.getInstance().setCastType(ChromeCastManager.NONE_TYPE);
                mBroadcastManager.sendBroadcast(new Intent("CAST_DISCONNECT"));

                Logger.print("TAG SESSION", "TAG SESSION onApplicationDisconnected function");
                disConnected();
            }
        };
    }
    /**
     * Walks the MediaRouter routes and, for a selected one, unselects with reason DISCONNECTED and
     * resets the stored cast device marker; identical to disconnectChromeCast.
     */
    private void disConnected() {
        MediaRouter mediarouter = MediaRouter.getInstance(this);
        List<MediaRouter.RouteInfo> routes = mediarouter.getRoutes();
        for (MediaRouter.RouteInfo route : routes) {
            if (route.isSelected()) {
                mediarouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                ChromeCastManager.getInstance().setCastedDevice("CHROME_NONE_CAST_DEVICE");
            }
        }
    }

    /**
     * Runs on every resume. It makes this activity the application's current one, forces the
     * Vietnamese language setting and registers the cast listeners that onPause removes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mainApp = (MainApp) getApplication();
        mainApp.setCurrentActivity(this);
        WindmillConfiguration.LANGUAGE = WindmillConfiguration.LANGUAGE_VIE;
        // Only when the default language is not already "vi" does it set a new default and push a
        // fresh Configuration carrying just that locale into the resources, so later string
        // lookups use Vietnamese.
        if (!Locale.getDefault().getLanguage().equals("vi")) {
            Locale locale = new Locale("vi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        buildServerButton();
        buildNetworkButton();
        // Registration is paired with the removal in onPause, so cast callbacks reach only the
        // foreground activity and each listener is added once per resume.
        if (mCastContext != null) {
            Logger.print("TAG", "isEnableChromeCast BaseActivity onResume");
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            mCastContext.addCastStateListener(mCastStateListener);
        }
    }

    private Button btnServerType;
    public void buildServerButton() {
    }

    Button networkMode;
    public void buildNetworkButton() {
    }

    /**
     * Asks to switch backend: type 0 is shown as "Live", any other value as "Testbed". Confirming
     * logs out, clears channel, content and recommend caches, stores the type in both
     * HandheldAuthorization and AppConfig, and reapplies the Windmill configuration. Any other
     * button only dismisses.
     */
    public void showChangeServerDialog(final int type) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        String server = (type == 0) ? "Live" : "Testbed";
        bundle.putString(MessageDialog.PARAM_MESSAGE, "Chuyển sang server " + server + " ?");
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        bundle.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        dialog.setArguments(bundle);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    HandheldAuthorization.getInstance().logOut();
                    ChannelManager.getInstance().clearData();
                    MyContentManager.getInstance().clearData();
                    RecommendManager.getInstance().clearData();
                    HandheldAuthorization.getInstance().setServerType(type);
                    AppConfig.setServerType(type);
                    AppConfig.configWindmill();

                    // The splash start is handed to the system before the process is killed, so
                    // the app comes back up in a fresh process using the new server settings;
                    // dismiss below is not reached on this path.
                    Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
                    startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCastContext != null) {
            Logger.print("TAG", "isEnableChromeCast BaseActivity onPause  ");
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            mCastContext.removeCastStateListener(mCastStateListener);
        }
    }

    /**
     * Progress is hidden while the activity is still intact, before the superclass tears it down.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCH_CODE) {
            // A search screen that returns no intent leaves searchString unchanged.
            if (data != null) {
                searchString = data.getStringExtra("result");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Cancels any search still in flight so only this request reports to cb. It marks the route
     * log as user-initiated and sends the keyword with the updated log string to SearchLoader.
     */
    public void doActionSearch(String keywordSearch, WindmillCallback cb) {
        SearchLoader.getInstance().cancel();
        SearchRouteLogImpl.getInstance().updateLog("user");
        String searchLogAfterUpdateLog = SearchRouteLogImpl.getInstance().returnSearchLog();
        SearchLoader.getInstance().getSearchResultForCheck(keywordSearch, searchLogAfterUpdateLog, cb);
    }

    /**
     * Starts the watch log and removes any overlay player first. While casting, the VOD is handed
     * to ChromeCastManager at offset 0 and CAST_VOD is broadcast for the cast controller.
     * Otherwise a SinglePlayerFragment replaces overlayFrame. vod.getProgram() must be non-null
     * because its id is written to the detail fragments' static fields.
     */
    @Override
    public void tuneVod(Vod vod) {
        CollectLogManager.get().startWatch("VOD", vod.getId());
        removeOverlayFragment();
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            ChromeCastManager.getInstance().setCastVod(vod, 0);
            mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SinglePlayerFragment fragment = new SinglePlayerFragment();
            fragment.setmVod(vod);
            Bundle bundle = new Bundle();
            setProgramAndCategoryForDetail(vod.getProgram().getId(), vod.getPath());

            fragment.setArguments(bundle);
            transaction.replace(R.id.overlayFrame, fragment).commit();
        }

    }

    /**
     * Landscape variant whose flags reach the player through its arguments. When a cast session is
     * active it returns after logging and removing the overlay, without starting any playback.
     */
    @Override
    public void tuneVod(Vod vod, boolean isNoverticalPlayback, boolean isPlaylist){
        CollectLogManager.get().startWatch("VOD", vod.getId());
        removeOverlayFragment();
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            return;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SinglePlayerFragment fragment = new SinglePlayerFragment();
            fragment.setmVod(vod);
            fragment.setNoVerticalPlayback(isNoverticalPlayback);
            Bundle bundle = new Bundle();
            bundle.putBoolean("LANDSCAPE_MODE", true);
            bundle.putBoolean("NO_VERTICAL_PLAYER", isNoverticalPlayback);
            bundle.putBoolean("IS_PLAYLIST", isPlaylist);
            setProgramAndCategoryForDetail(vod.getProgram().getId(), vod.getPath());

            fragment.setArguments(bundle);
            transaction.replace(R.id.overlayFrame, fragment).commit();
        }
    }

    /**
     * Removes the overlay only if one exists, so unlike an unconditional removeOverlayFragment
     * call the screen orientation is left alone when nothing is showing. While casting, the offset
     * goes to ChromeCastManager. Locally, series open through goToSeriesPlayFragment with type 1
     * and without the offset, and single VODs open at the offset.
     */
    @Override
    public void tuneVod(Vod vod, int offset) {
        CollectLogManager.get().startWatch("VOD", vod.getId());
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (checkOverlayFragment() != null) {
            removeOverlayFragment();
        }
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            ChromeCastManager.getInstance().setCastVod(vod, offset);
            mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
        } else {
            if (vod.isSeries()) {
                goToSeriesPlayFragment(vod, 1);
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                SinglePlayerFragment fragment = new SinglePlayerFragment();
                fragment.setmVod(vod);
                fragment.setOffset(offset);
                Bundle bundle = new Bundle();
                setProgramAndCategoryForDetail(vod.getProgram().getId(), vod.getPath());

                fragment.setArguments(bundle);
                transaction.replace(R.id.overlayFrame, fragment).commit();
            }
        }
    }

    /**
     * No-op hook reached at the end of tuneCatchUp(Schedule); a subclass supplies the actual
     * catch-up playback.
     */
    public void tuneCatchUpActivity(Schedule schedule) {

    }

    public void tuneCatchUpActivity(Schedule schedule, int offset) {

    }

    /**
     * The watch-log id is the start time formatted as yyyyMMddHHmmss in Vietnam time, then the
     * channel service id and the pid, joined by "_". Unlike the offset overload, neither the
     * schedule nor the channel lookup is null-checked here, so both must be present.
     */
    @Override
    public void tuneCatchUp(Schedule schedule) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone zone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
        // TimeZone.getTimeZone returns GMT (raw offset 0) for an ID it does not know, so a fixed
        // GMT+07 is used instead to keep the timestamp in local time.
        if (zone.getRawOffset() == 0) {
            zone = TimeZone.getTimeZone("GMT+07");
        }
        sdf.setTimeZone(zone);
        ChannelProduct product = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        CollectLogManager.get().startWatch("VOD", (sdf.format(new Date(schedule.getStart())) + "_" + product.getService_id() + "_" + schedule.getPid()));
        getSupportFragmentManager();
        if (checkOverlayFragment() != null) {
            removeOverlayFragment();
        }

        tuneCatchUpActivity(schedule);
    }

    /**
     * A null schedule is ignored. An unknown channel skips the watch log but still removes the
     * overlay and reaches tuneCatchUpActivity with the offset.
     */
    public void tuneCatchUp(Schedule schedule, int offset) {
        if (schedule == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone zone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
        if (zone.getRawOffset() == 0) {
            zone = TimeZone.getTimeZone("GMT+07");
        }
        sdf.setTimeZone(zone);
        ChannelProduct product = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        if (product != null) {
            CollectLogManager.get().startWatch("VOD", (sdf.format(new Date(schedule.getStart())) + "_" + product.getService_id() + "_" + schedule.getPid()));
        }
        getSupportFragmentManager();
        if (checkOverlayFragment() != null) {
            removeOverlayFragment();
        }

        tuneCatchUpActivity(schedule, offset);
    }

    /**
     * A schedule without a channel is ignored. While casting, the schedule becomes the cast
     * channel before the channel id is passed to tuneLive(String), which does nothing in this
     * class.
     */
    @Override
    public void tuneLive(Schedule schedule) {
        if (schedule == null || schedule.getChannel() == null) {
            return;
        }
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            ChromeCastManager.getInstance().setCastChannel(schedule);
        }
        tuneLive(schedule.getChannel().getId());
    }

    @Override
    public void tuneLive(String channelId){}

    public void goToVodDetail(Vod vod) {
        addDetailFragment(vod, null);
    }

    /* find control */
    @Override
    public void checkAndRemoveOverlayFragment() {
        // Portrait is forced before the null check, so even with no overlay present a landscape
        // screen is turned back to portrait.
        changeToPortraitScreen();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
        if (fragment == null) {
            return;
        }

        // For a player, ads are stripped and playback released before removal so no stream keeps
        // running; this is skipped when the player has no playback fragment.
        if (fragment instanceof BasePlayerFragment) {
            BasePlayerFragment playerFragment = (BasePlayerFragment) fragment;
            PlayBackFragment playbackFragment = playerFragment.getPlaybackFragment();
            if (playbackFragment != null) {
                playbackFragment.removeOnlyAds();
                playerFragment.releasePlayback();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        // commitNow on Android N and later, otherwise commit plus executePendingTransactions:
        // either way the fragment is gone when this returns, so an immediate
        // checkOverlayFragment() returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transaction.commitNow();
        } else {
            transaction.commit();
            fm.executePendingTransactions();
        }

        Window window = getWindow();
        // Clearing FLAG_SECURE allows screenshots of the window again once the player is gone.
        // Unlike removeOverlayFragment, this path does not unlock the slide menu.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = new Intent(IS_NOT_MINISCREEN);
        SceneManager.getInstance().setIsMiniscreen(false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Removes whatever sits in vodDetailFrame synchronously, releasing playback first if it is a
     * player; an empty frame is a no-op.
     */
    public void checkAndRemoveVodDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame);

        if (fragment == null) {
            return;
        }

        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).releasePlayback();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transaction.commitNow();
        } else {
            transaction.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * A playing overlay player is kept and minimized if it is not already minimized. A paused
     * player or any non-player overlay is removed. Search is then opened in every case.
     */
    public void startSearch(String searchTerm, View.OnClickListener listener) {
        Fragment fragment = checkOverlayFragment();
        if (fragment != null) {
            if (fragment instanceof BasePlayerFragment) {
                BasePlayerFragment basePlayerFragment = (BasePlayerFragment) fragment;
                if (basePlayerFragment.isPlaying()) {
                    if (!basePlayerFragment.isMinimized()) {
                        basePlayerFragment.minimize();
                    }
                } else {
                    removeOverlayFragment();
                }
            } else {
                removeOverlayFragment();
            }
        }
        setupSearchFragment(searchTerm, listener);
    }

    @Override
    public void setupSearchFragment(String searchTerm, View.OnClickListener listener) {
        pushFragment(new Pair<String, Object>(SearchFragment.class.getName(), searchTerm));
        goToSearchFragment(searchTerm, listener);
    }

    public void setupVodDetailFragment(String className, Vod vod) {
        // Only the VodDetailActivityTypeA class name takes the single-detail path, and every other
        // name opens series playback. The overlay cast assumes overlayFrame holds a
        // BasePlayerFragment; anything else throws ClassCastException.
        if (className.equals(VodDetailActivityTypeA.class.getName())) {
            Fragment fragment = checkOverlayFragment();
            if (fragment != null) {
                BasePlayerFragment basePlayerFragment = (BasePlayerFragment) fragment;
                basePlayerFragment.minimize();
            }

            pushFragment(new Pair<String, Object>(VodDetailActivityTypeA.class.getName(), vod));

            goToSingleDetailFragment(vod);
        } else {
            goToSeriesPlayFragment(vod);
        }
    }

    @Override
    public void goToDetailFragment(Vod vod) {
        // Series VODs are ignored here; nothing is shown for them.
        if (!vod.isSeries()) {
            goToSingleDetailFragment(vod);
        }
    }

    /**
     * With the type-B flag on, a VOD whose program image is horizontal gets VodDetailActivityTypeB
     * and any other gets TypeA; with the flag off it is always TypeA. The static programId and
     * categoryPath of the chosen class are set before the commit so the fragment can read them
     * when it starts.
     */
    public void goToSingleDetailFragment(Vod vod) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (WindmillConfiguration.isVodDetailTypeB) {
            if (isVodPoster(vod)) {
                VodDetailActivityTypeB fragment = new VodDetailActivityTypeB();
                fragment.setmVod(vod);

                VodDetailActivityTypeB.programId = vod.getProgram().getId();
                VodDetailActivityTypeB.categoryPath = vod.getPath();

                transaction.replace(R.id.vodDetailFrame, fragment).commit();
            } else {
                VodDetailActivityTypeA fragment = new VodDetailActivityTypeA();
                fragment.setmVod(vod);

                VodDetailActivityTypeA.programId = vod.getProgram().getId();
                VodDetailActivityTypeA.categoryPath = vod.getPath();

                transaction.replace(R.id.vodDetailFrame, fragment).commit();
            }
        } else {
            VodDetailActivityTypeA fragment = new VodDetailActivityTypeA();
            fragment.setmVod(vod);

            VodDetailActivityTypeA.programId = vod.getProgram().getId();
            VodDetailActivityTypeA.categoryPath = vod.getPath();

            transaction.replace(R.id.vodDetailFrame, fragment).commit();
        }
    }

    /**
     * Returns true only when the program image string contains "horizontal", for example an image
     * path ending "_horizontal.jpg"; a null VOD, program or image gives false.
     */
    public boolean isVodPoster(Vod vod) {
        if (vod == null) {
            return false;
        }
        Program program = vod.getProgram();
        return (program == null || program.getImage() == null) ? false : program.getImage().contains("horizontal");
    }


    @Override
    public void goToSearchFragment(String searchTerm, View.OnClickListener keyListener) {
        SearchFragment fragment = new SearchFragment();
        fragment.setKeyword(searchTerm);

        if (keyListener != null) {
            fragment.setOnClickListener(keyListener);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.vodDetailFrame, fragment).commit();
    }


    @Override
    public void goToSearchFragment(String searchTerm) {
        goToSearchFragment(searchTerm, null);
    }

    /**
     * Fills autoCompleteFrame; removeSearchSuggestFragment is its counterpart.
     */
    public void goToSearchSuggestFragment() {
        SearchSuggestFragment fragment = new SearchSuggestFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.autoCompleteFrame, fragment).commit();
    }

    /*************  vwallet function **********/
    public void goToVWalletFragment(Wallet wallet, WalletTopupMethod walletTopupMethod) {
        VWalletFragment fragment = new VWalletFragment();
        fragment.setSrc(wallet, walletTopupMethod);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.vwalletFrame, fragment).commit();
    }

    /**
     * Removal is synchronous and skipped when the frame is empty, but the keyboard is hidden in
     * both cases.
     */
    public void removeVWalletFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.vwalletFrame) != null) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            transaction.remove(getSupportFragmentManager().findFragmentById(R.id.vwalletFrame));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commit();
                fm.executePendingTransactions();
            }
        }
        hideAllKeyboard();
    }


    /**
     * The frame must hold a fragment; removeAllSearchFragment checks this before calling.
     */
    public void removeSearchSuggestFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrame));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transaction.commitNow();
        } else {
            transaction.commit();
            fm.executePendingTransactions();
        }
    }

    public void removeAllSearchFragment() {
        if (checkSearchSuggestFragment() != null) {
            removeSearchSuggestFragment();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment, int id, int type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (type == 0) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if (type == 1) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        transaction.addToBackStack(null);
        transaction.replace(R.id.contentWallet, fragment, null);
        transaction.commit();
    }

    @Override
    public void replaceVWalletComplete(ChargedResult chargedResult) {
        FragmentChargePhoneComplete fragment = FragmentChargePhoneComplete.newInstance();
        fragment.setChargeAmountObj(chargedResult);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.vwalletFrame, fragment, null);
        transaction.commit();
    }

    @Override
    public void removeFragment(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(id);
        if (fragment != null) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            transaction.remove(fragment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commit();
                fm.executePendingTransactions();
            }
        }
    }

    @Override
    public void closeVWallet() {
        removeFragment(R.id.vwalletFrame);
        hideAllKeyboard();
    }

    @Override
    public void goToSeriesPlayFragment(final Vod mVod) {
        removeOverlayFragment();
        getLastestSeries(mVod, new GetSeriesInfoListener() {
            @Override
            public void onComplete(Series series, ArrayList<Vod> listVod) {
                if (listVod == null) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                SeriesPlayFragment fragment = new SeriesPlayFragment();
                fragment.setmVod(mVod);
                fragment.setLastestSeries(series);
                fragment.setmSeriesPrograms(listVod);

                SeriesPlayFragment.programId = mVod.getProgram().getId();
                SeriesPlayFragment.categoryPath = mVod.getPath();

                transaction.replace(R.id.overlayFrame, fragment).commit();
            }
        });
    }

    /**
     * Same flow with the VOD passed as type 0 to setmVod.
     */
    public void goToSeriesPlayFragmentDoNotCast(final Vod mVod) {
        removeOverlayFragment();
        getLastestSeries(mVod, new GetSeriesInfoListener() {
            @Override
            public void onComplete(Series series, ArrayList<Vod> listVod) {
                if (listVod == null) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                SeriesPlayFragment fragment = new SeriesPlayFragment();
                fragment.setmVod(mVod, 0);
                fragment.setLastestSeries(series);
                fragment.setmSeriesPrograms(listVod);

                SeriesPlayFragment.programId = mVod.getProgram().getId();
                SeriesPlayFragment.categoryPath = mVod.getPath();

                transaction.replace(R.id.overlayFrame, fragment).commit();
            }
        });
    }

    /**
     * Same flow with a caller-chosen type; tuneVod(Vod, int) passes 1.
     */
    public void goToSeriesPlayFragment(final Vod mVod, final int typeVod) {
        removeOverlayFragment();
        getLastestSeries(mVod, new GetSeriesInfoListener() {
            @Override
            public void onComplete(Series series, ArrayList<Vod> listVod) {
                if (listVod == null) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                SeriesPlayFragment fragment = new SeriesPlayFragment();
                fragment.setmVod(mVod, typeVod);
                fragment.setLastestSeries(series);
                fragment.setmSeriesPrograms(listVod);

                SeriesPlayFragment.programId = mVod.getProgram().getId();
                SeriesPlayFragment.categoryPath = mVod.getPath();

                transaction.replace(R.id.overlayFrame, fragment).commit();
            }
        });
    }

    @Override
    public void setupVodDetailFragment(Vod vod) {
        if (vod.isSeries()) {
            setupVodDetailFragment(SeriesPlayFragment.class.getName(), vod);
        } else {
            setupVodDetailFragment(VodDetailActivityTypeA.class.getName(), vod);
        }
    }

    @Override
    public void removeVodDetailFragment() {
        // The slide menu is unlocked at once, while removal waits 500 ms on a Handler tied to the
        // calling thread's looper. The frame is looked up again when the delay ends, so whatever
        // occupies it then is removed, including a fragment added during the wait.
        unlockSlideMenu();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentById(R.id.vodDetailFrame) != null) {
                    transaction.remove(fm.findFragmentById(R.id.vodDetailFrame));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        transaction.commitNow();
                    } else {
                        transaction.commit();
                        fm.executePendingTransactions();
                    }
                }
            }
        }, 500);
    }

    /**
     * The frame must hold a fragment. The commit is flushed with executePendingTransactions on
     * every Android version.
     */
    public void removeSearchResultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.searchResultFragment)).commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Requesting portrait locks the orientation there until something requests another one;
     * nothing changes when already portrait.
     */
    public void changeToPortraitScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Same removal sequence as checkAndRemoveOverlayFragment. In addition, the slide menu is
     * unlocked only when no detail fragment is open, so a detail screen left underneath keeps the
     * menu locked.
     */
    @Override
    public void removeOverlayFragment() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.overlayFrame);

        if (fragment == null) {
            return;
        }

        if (fragment instanceof BasePlayerFragment) {
            BasePlayerFragment playerFragment = (BasePlayerFragment) fragment;
            PlayBackFragment playbackFragment = playerFragment.getPlaybackFragment();
            if (playbackFragment != null) {
                playbackFragment.removeOnlyAds();
                playerFragment.releasePlayback();
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transaction.commitNow();
        } else {
            transaction.commit();
            fm.executePendingTransactions();
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        if (checkVodDetailFragment() == null) {
            unlockSlideMenu();
        }
        Intent intent = new Intent(IS_NOT_MINISCREEN);
        SceneManager.getInstance().setIsMiniscreen(false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The ProfileBaseFragment tag is cleared even when no profile fragment was present.
     */
    @Override
    public void removeProfileFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.profileFragment) != null) {
            transaction.remove(getSupportFragmentManager().findFragmentById(R.id.profileFragment));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commit();
                fm.executePendingTransactions();
            }
        }
        ProfileBaseFragment.clearTag();
    }

    /**
     * Null-safe synchronous removal from annoucementFragment, which is a different container id
     * from announcementFrame used by checkAnnounceFragment.
     */
    public void removeAnnouceFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.annoucementFragment) != null) {
            transaction.remove(getSupportFragmentManager().findFragmentById(R.id.annoucementFragment));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commit();
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Null-safe synchronous removal of the popupFrame content.
     */
    public void removePopupFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.popupFrame) != null) {
            transaction.remove(getSupportFragmentManager().findFragmentById(R.id.popupFrame));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commit();
                fm.executePendingTransactions();
            }
        }
    }

    @Override
    public Fragment checkOverlayFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
    }

    public Fragment checkPopupFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.popupFrame);
    }

    public Fragment checkChromeFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.chromeFrame);
    }

    public Fragment checkAnnounceFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.announcementFrame);
    }

    public Fragment checkSearchSuggestFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrame);
    }

    /**
     * The cast throws ClassCastException if searchResultFragment holds anything other than a
     * SearchFragment; an empty frame gives null.
     */
    public SearchFragment checkSearchFragment() {
        return (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchResultFragment);
    }

    public ProfileFragment checkProfileFragment() {
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.profileFragment);
        if (fm != null) {
            ProfileFragment fragment = (ProfileFragment) fm;
            return fragment;
        }
        return null;
    }

    /**
     * Reads annoucementFragment but casts to ProfileFragment, so the frame must hold a
     * ProfileFragment or be empty.
     */
    public ProfileFragment checkAnnoucementFragment() {
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.annoucementFragment);
        if (fm != null) {
            ProfileFragment fragment = (ProfileFragment) fm;
            return fragment;
        }
        return null;
    }
    /**
     * VWallet function
     */
    @Override
    public void setVWalletChargeTitle(String title) {
        // The title is applied only when the wallet frame holds a VWalletFragment; the instanceof
        // test also covers an empty frame.
        Fragment fragment = checkVWalletFragment();
        if (fragment != null && fragment instanceof VWalletFragment) {
            ((VWalletFragment) fragment).setTitle(title);
        }
    }

    public Fragment checkVWalletFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.vwalletFrame);
    }

    public Fragment checkVodDetailFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame);
    }

    public Fragment checkRcuFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.rcuFragment);
    }

    /**
     * True only when the content fragment's arguments carry LeafMenu_TRENDING as true; a missing
     * fragment, missing arguments or missing key all give false.
     */
    public boolean isRecommendFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
        if (f == null) {
            return false;
        }
        Bundle bundle = f.getArguments();
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("LeafMenu_TRENDING");
    }

    /**
     * The frame must hold a fragment for the removal to succeed.
     */
    public void removeRcuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentById(R.id.rcuFragment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transaction.commitNow();
        } else {
            transaction.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * These are static fields, so every detail fragment instance sees the last program and
     * category written, whichever class it is; each tuning call overwrites them.
     */
    private void setProgramAndCategoryForDetail(String pgmId, Path path) {
        VodDetailBaseFragment.programId = pgmId;
        VodDetailBaseFragment.categoryPath = path;

        VodDetailActivityTypeA.programId = pgmId;
        VodDetailActivityTypeA.categoryPath = path;

        VodDetailActivityTypeB.programId = pgmId;
        VodDetailActivityTypeB.categoryPath = path;
    }

    @Override
    public void showLoginPairingDialog(boolean pairingOnly) {
        final FragmentManager fm = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(fragment).commit();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        fragment.setArguments(bundle);
        Fragment oldDialog = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (oldDialog != null) {
            transaction.remove(oldDialog);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    @Override
    public void checkAutoLogin(Context activity) {
        // The login dialog is shown on any network type other than MOBILE.
        if (NetworkUtil.checkNetwork(this) != NetworkUtil.NetworkType.MOBILE) {
            showLoginPairingDialog(false);
        }
    }

    @Override
    public void showLimitNoticeDialog(boolean pairingOnly, boolean directLogin) {
        final FragmentManager fm = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(fragment).commit();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        bundle.putBoolean("PARAM_DIRECT_LOGIN", directLogin);
        fragment.setArguments(bundle);
        Fragment oldDialog = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (oldDialog != null) {
            transaction.remove(oldDialog);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    @Override
    public void showLimitNoticeDialog() {
        final CommonMessageDialog dialog = new CommonMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(CommonMessageDialog.PARAM_TITLE, getString(R.string.logout));
        bundle.putString(CommonMessageDialog.PARAM_SUBTITLE, getString(R.string.noticeDeviceLogout));
        bundle.putString(CommonMessageDialog.PARAM_BUTTON_1, getString(R.string.loginInduceYes));
        bundle.putString(CommonMessageDialog.PARAM_BUTTON_2, getString(R.string.myaccount_change_password));
        bundle.putString(CommonMessageDialog.PARAM_BUTTON_3, getString(R.string.loginInduceNo));
        dialog.setArguments(bundle);
        dialog.setCancelable(false);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn1) {
                    if (HandheldAuthorization.getInstance().isLogIn()) {
                        HandheldAuthorization.getInstance().getCurrentUser().getId();
                        FrontEndLoader.getInstance().requestLogout(new WindmillCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                hideProgress();
                                clearData();
                                checkAndRemoveOverlayFragment();
                                showLimitNoticeDialog(false, true);

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideProgress();
                                clearData();
                                showLimitNoticeDialog(false, true);
                            }

                            @Override
                            public void onError(ApiError e) {
                                hideProgress();
                                clearData();
                                showLimitNoticeDialog(false, true);
                            }
                        });
                    } else {
                        showLimitNoticeDialog(false, true);
                    }

                } else if (v.getId() == R.id.btn2) {
                    showFindPasswordDialog(getSupportFragmentManager());
                } else {
                    reload();
                }
                dialog.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), CommonMessageDialog.CLASS_NAME);
    }

    /**
     * Logs out on the server. On success it clears data, drops the overlay and broadcasts
     * REFRESH_DATA again after the one clearData already sent. On failure or error it opens the
     * direct login dialog instead.
     */
    private void reload() {
        FrontEndLoader.getInstance().requestLogout(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                clearData();

                checkAndRemoveOverlayFragment();
                Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                clearData();
                showLimitNoticeDialog(false, true);
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                clearData();
                showLimitNoticeDialog(false, true);
            }
        });
    }

    /**
     * Local logout plus cache clearing for content, channels and programs, followed by
     * REFRESH_DATA so screens reload their lists.
     */
    private void clearData() {
        HandheldAuthorization.getInstance().logOut();

        MyContentManager.getInstance().clearData();
        ChannelManager.getInstance().clearData();
        ProgramLoader.getInstance().clearData();

        Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showFindPasswordDialog(FragmentManager fm) {
        FindPasswordFragmentPhase2 dialog = new FindPasswordFragmentPhase2();
        dialog.show(fm, FindPasswordFragmentPhase2.CLASS_NAME);
    }

    /**
     * Choosing tune-now shows progress and drops the cast control fragment while casting. It then
     * fetches current schedules and starts live playback of the first schedule whose channel id
     * matches the reservation's, compared case-insensitively. With no match only the progress is
     * hidden. Progress is hidden on every outcome.
     */
    public void showReservedDialog(final Reservation reservation) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.PARAM_TITLE, reservation.getTitle(WindmillConfiguration.LANGUAGE));
        bundle.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.channle_popup_desc1) + "\n"+getString(R.string.channle_popup_desc2));
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.channle_popup_button_tune_now));
        bundle.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.channle_popup_button_tune_later));
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    showProgress();
                    if (ChromeCastManager.getInstance().isChromeCastState()) {
                        checkAndRemoveChromeFragment();
                    }
                    ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ScheduleListRes scheduleListRes = (ScheduleListRes) obj;
                            ArrayList<Schedule> scheduleList = scheduleListRes.getData();
                            int s = scheduleList.size();
                            for (int i = 0; i < s; i++) {
                                if (scheduleList.get(i).getChannel().getId().equalsIgnoreCase(reservation.getChannelId())) {
                                    goToPlaybackFromLive(scheduleList.get(i));
                                    hideProgress();
                                    break;
                                }
                            }
                            hideProgress();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError e) {
                            hideProgress();
                        }
                    });
                }
                dialog.dismiss();
            }
        });


        dialog.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /* cast control */
    public void updateCastVodControl(final VodInfo mVodInfo, final long position, final long duration) {
        showCastControlBar(mVodInfo.getVod());
        getUri(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                sendSignalCast(mVodInfo, obj, position, duration);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError e) {

            }
        }, mVodInfo);
    }

    /**
     * Same as updateCastVodControl without the control bar: the URL goes from getUri to
     * sendSignalCast.
     */
    public void getURIProcessVod(final VodInfo mVodInfo, final long position, final long maxDuration) {
        getUri(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                sendSignalCast(mVodInfo, obj, position, maxDuration);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError e) {

            }
        }, mVodInfo);
    }

    public void updateCastLiveControl(Schedule currentSchedule) {
        goToChromeLiveControl(currentSchedule);
    }
    /**
     * mTimeDistance is how far behind live, in ms, the cast should play, and the server time is
     * captured once before the request. If the cast channel schedule is not airing now, the start
     * time is progress seconds times 1000. Otherwise it is the offset into the programme: a
     * programme that began 1,800,000 ms ago with a 300,000 ms distance gives 1,500,000. Any
     * positive distance marks the cast as timeshift, and the distance is stored in seconds.
     */
    public void getURIProcessLive(final Schedule currentSchedule, final int mTimeDistance, final long progress) {
        final ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(currentSchedule.getChannel().getId());
        final long start = currentSchedule.getStart();
        final long current = TimeManager.getInstance().getServerCurrentTimeMillis();
        final long duration = currentSchedule.getEnd() - start;
        getUriLive(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (!isCurrentScheduleLive()) {
                    Logger.print("kmoss", "progress current channel getUriLive aa" + progress);
                    ChromeCastManager.getInstance().setLiveStartTime(progress * 1000);
                } else {
                    ChromeCastManager.getInstance().setLiveStartTime(current - mTimeDistance - start);
                    Logger.print("kmoss", "progress current channel getUriLive bb" + (current - mTimeDistance - start));
                }
                boolean isTimeShift = mTimeDistance > 0 ? true : false;
                sendSignaLivelCast(channelProduct, obj, current, duration, currentSchedule, isTimeShift);
                ChromeCastManager.getInstance().setTimeDistance(mTimeDistance / 1000);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                App.showAlertDialogNetwork(getApplicationContext(), getSupportFragmentManager(), null);
            }

            @Override
            public void onError(ApiError e) {
                App.showAlertDialog(getApplicationContext(), getSupportFragmentManager(), e, null);
            }
        }, channelProduct, mTimeDistance);
    }
    /**
     * Bounds are strict: exactly at the start or end instant counts as not live, and no cast
     * channel also gives false.
     */
    public boolean isCurrentScheduleLive () {
        Schedule currentSchedule = ChromeCastManager.getInstance().getCastChannel();
        if (currentSchedule == null) {
            return false;
        }
        long current = TimeManager.getInstance().getServerCurrentTimeMillis();
        if (currentSchedule.getStart() < current && current < currentSchedule.getEnd()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Slides the cast control up from the bottom into chromeFrame in VOD mode, passing isSingle as
     * IS_BINGLE_SHOW.
     */
    public void goToChromeControl(Vod vod, long position, boolean isSingle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChromeControlFragment fragment = new ChromeControlFragment();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", ChromeCastManager.TYPE_VOD_CAST);
        bundle.putBoolean("IS_BINGLE_SHOW", isSingle);
        fragment.setArguments(bundle);
        transaction.replace(R.id.chromeFrame, fragment).commit();
    }

    /**
     * The schedule is stored as the cast channel before the commit so the control fragment, opened
     * in channel mode, can read it.
     */
    public void goToChromeLiveControl(Schedule currentSchedule) {
        ChannelManager.getInstance().getChannel(currentSchedule.getChannel().getId());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ChromeControlFragment fragment = new ChromeControlFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", ChromeCastManager.TYPE_CHANNEL_CAST);
        ChromeCastManager.getInstance().setCastChannel(currentSchedule);
        fragment.setArguments(bundle);
        transaction.replace(R.id.chromeFrame, fragment).commit();
    }

    /**
     * Stores the schedule as the catch-up cast at offset 0 and opens the control in catch-up mode.
     */
    public void goToChromeCatchUpControl(Schedule currentSchedule) {
        ChannelManager.getInstance().getChannel(currentSchedule.getChannel().getId());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ChromeControlFragment fragment = new ChromeControlFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", ChromeCastManager.TYPE_CATCHUP_CAST);
        ChromeCastManager.getInstance().setCatchUpSchedule(currentSchedule, 0);
        fragment.setArguments(bundle);
        transaction.replace(R.id.chromeFrame, fragment).commit();
    }

    /**
     * Releases playback if the control is a player, then removes it with a bottom slide and
     * flushes the transaction so the frame is empty on return.
     */
    public void checkAndRemoveChromeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.chromeFrame);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).releasePlayback();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.remove(fragment).commit();
        fm.executePendingTransactions();
        Logger.print("kmoss", "progress current channel checkAndRemoveChromeFragment");
    }

    /**
     * Does nothing without a session or client. Once the pause request completes, whatever its
     * status, the server time is stored as the pause time that updateTimeShift measures from.
     */
    public void pauseRemote() {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        PendingResult<RemoteMediaClient.MediaChannelResult> res = remoteMediaClient.pause();
        res.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                long pause = TimeManager.getInstance().getServerCurrentTimeMillis();
                ChromeCastManager.getInstance().setPauseTime(pause);
            }
        });
    }

    /**
     * Returns the metadata of the media loaded on the receiver, or null if the session, client or
     * media info is missing.
     */
    public MediaMetadata getMediaData() {
        if (mCastSession == null) {
            return null;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return null;
        }
        if (remoteMediaClient.getMediaInfo() == null) {
            return null;
        }
        return remoteMediaClient.getMediaInfo().getMetadata();
    }

    /**
     * Pause accounting is updated before resuming, so the time spent paused is counted even if
     * play fails.
     */
    public void playRemote() {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        updateTimeShift();
        remoteMediaClient.play();
    }

    /**
     * Adds the time since the last pause to a running total and marks timeshift once the whole
     * seconds exceed 30. For example pauses of 12,000 ms and 20,000 ms total 32,000 ms, which is
     * 32 s and sets the flag, while 30,999 ms gives 30 and does not. The flag is never cleared
     * here.
     */
    private void updateTimeShift() {
        long lastTimeCalled = ChromeCastManager.getInstance().getPauseTime();
        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
        long distance = currentTime - lastTimeCalled;
        long tottalPauseTime = ChromeCastManager.getInstance().getTotalPauseTime() + distance;
        ChromeCastManager.getInstance().setTotalPauseTime(tottalPauseTime);
        if (((ChromeCastManager.getInstance().getTotalPauseTime() / 1000)) > 30) {
            ChromeCastManager.getInstance().setTimeShift(true);
        }
        Logger.print("TAG", " distance distance " + distance);
    }

    /**
     * False when there is no session or client; otherwise the receiver's playing state as the
     * client reports it.
     */
    public boolean isPlayingRemote() {
        if (mCastSession == null) {
            return false;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }
        return remoteMediaClient.isPlaying();
    }

    /**
     * The position is in milliseconds. callback.onSuccess runs only for a successful seek, while a
     * failed seek is only logged and the callback is not told. Progress is hidden after either
     * outcome, but an early return for a missing session or client leaves both untouched.
     */
    public void seekRemote(int currentPosition, final WindmillCallback callback) {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        PendingResult<RemoteMediaClient.MediaChannelResult> res = remoteMediaClient.seek(currentPosition);
        res.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                if (mediaChannelResult.getStatus().isSuccess()) {
                    Logger.print("TAG ", " setResultCallback isSuccess ");
                    callback.onSuccess(null);
                } else {
                    Logger.print("TAG ", " setResultCallback isFail ");
                }
                hideProgress();
            }
        });
    }

    /**
     * The Cast volume is on a 0.0 to 1.0 scale. It is set only while the session reports
     * connected, and an IOException is printed and otherwise ignored.
     */
    public void setChromeVolume(double currentVolume) {
        if (mCastSession == null) {
            return;
        }
        try {
            if (mCastSession.isConnected()) {
                mCastSession.setVolume(currentVolume);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops receiver playback; a missing session or client makes this a no-op.
     */
    public void stopRemote() {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.stop();
    }

    public void getUri(final WindmillCallback callback, final VodInfo mVodInfo) {
        // 0: VOD, 1: catch-up
        int type = 0;
        // A ProgramVodInfo sends its program and product ids, and a CatchupVodInfo sends its own
        // id and the channel service id. Any other VodInfo leaves type 0 and data null.
        String[] data = null;
        if (mVodInfo instanceof ProgramVodInfo) {
            type = 0;
            data = new String[] {((ProgramVodInfo) mVodInfo).getProgram().getId(), ((ProgramVodInfo) mVodInfo).getProduct().getId()};
        } else if (mVodInfo instanceof CatchupVodInfo) {
            type = 1;
            ChannelProduct product = ChannelManager.getInstance().getChannel(((CatchupVodInfo) mVodInfo).getmSchedule().getChannel().getId());
            data = new String[] {((CatchupVodInfo) mVodInfo).getId(), product.getService_id()};
        }
        NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(this);
        showProgress();
        PlaybackLoader.getInstance().prepare(networkType, false, type, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("loadVideo - onSuccess", "OK");
                Uri uri;
                hideProgress();
                // The test-bandwidth configuration reads a ChromeCastRes and uses a fixed file
                // name instead of the VOD's locator.
                if (WindmillConfiguration.isTestBandWidth) {
                    ChromeCastRes chromeCastRes = (ChromeCastRes) obj;
                    uri = new Uri.Builder().scheme("http")
                            .encodedAuthority(chromeCastRes.getGlbAddress().get(0))
                            .appendPath("83353_4.m3u8")
                            .appendQueryParameter("AdaptiveType", "HLS")
                            .appendQueryParameter("VOD_RequestID", chromeCastRes.getRequestId())
                            .appendQueryParameter("caller", WindmillConfiguration.deviceId).build();
                } else {
                    PrepareVodRes chromeCastRes = (PrepareVodRes) obj;
                    boolean isEncryption = isVodEncryption(mVodInfo.getVod());
                    // Encrypted VODs use the cast-specific locator, and all others use the normal
                    // one.
                    String locator = isEncryption ? mVodInfo.getLocatorChromeCast() : mVodInfo.getLocator();

                    int checkPoint = chromeCastRes.getCheckpoint().getTime_offset();
                    // A non-zero checkpoint triggers SHOW_CHECK_POINT except in playlist mode,
                    // while the value is stored in every case so the cast controller can resume
                    // from it.
                    if (checkPoint != 0 && !ChromeCastManager.getInstance().isPlayListMode()) {
                        mBroadcastManager.sendBroadcast(new Intent("SHOW_CHECK_POINT"));
                    }
                    ChromeCastManager.getInstance().setCheckPoint(checkPoint);
                    uri = new Uri.Builder().scheme("http")
                            .encodedAuthority(chromeCastRes.getGsdm().getGlb_addresses().get(0))
                            .appendPath(locator)
                            .appendQueryParameter("AdaptiveType", "HLS")
                            .appendQueryParameter("VOD_RequestID", chromeCastRes.getGsdm().getVod_request_id())
                            .appendQueryParameter("caller", WindmillConfiguration.deviceId).build();
                    Logger.print("kmoss", "mediaInfo mCheckPoint " + checkPoint);
                }
                Logger.print("kmoss", "mediaInfo uri.toString() " + uri.toString());
                callback.onSuccess(uri.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                MainApp.showAlertDialogNetwork(BaseActivity.this, getSupportFragmentManager(), null);
            }

            @Override
            public void onError(ApiError e) {
                MainApp.showAlertDialog(BaseActivity.this, getSupportFragmentManager(), e, null);
                hideProgress();
            }
        }, true, data);
    }

    /**
     * True only when AppConfig.isDisableEncryption is not set, a cast session is active and at least
     * one product location is encrypted; a null VOD gives false.
     */
    private boolean isVodEncryption(Vod vod) {
        if (vod == null) {
            return false;
        }
        return (!AppConfig.isDisableEncryption && ChromeCastManager.getInstance().isChromeCastState() && checkEncryption(vod)) ? true : false;
    }

    /**
     * Scans every location of every product, skipping null location lists, and stops at the first
     * encrypted one. The product list itself must be non-null.
     */
    private boolean checkEncryption(Vod vod) {
        ArrayList<Product> products = vod.getProduct();
        for (Product product: products) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }
            for (Location location: locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * While casting, a distance under 1000 ms counts as live and 1000 ms or more as timeshift. The
     * encrypted prepare path is taken only when checkEncryption(String) says so, which itself
     * requires an active cast session.
     */
    private void getUriLive(final WindmillCallback callback, ChannelProduct channelProduct, final long mTimeDistance) {
        final NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(BaseActivity.this);
        Logger.print("kmoss", " kmoss getUriLive  mTimeDistance " + mTimeDistance);
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            if (mTimeDistance < 1000) {
                ChromeCastManager.getInstance().setTimeShift(false);
            } else {
                ChromeCastManager.getInstance().setTimeShift(true);
            }
        }
        if (checkEncryption(channelProduct.getChannel().getId())) {
            doPrepareLiveEncryption(networkType, channelProduct, mTimeDistance, callback);
        } else {
            doPrepareLive(networkType, channelProduct, mTimeDistance, callback);
        }
    }

    /**
     * Builds the live URL from the first address and "<service id>.m3u8". TIMESHIFT is whole
     * seconds by integer division, so 5,500 ms becomes "5". Failures and errors hide progress
     * and are passed on to the caller's callback.
     */
    private void doPrepareLive(NetworkUtil.NetworkType networkType, final ChannelProduct channel, final long mTimeDistance, final WindmillCallback callback) {
        PlaybackLoader.getInstance().prepareLive(networkType, channel, mTimeDistance, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                PrepareChannelRes prepareChannelRes = (PrepareChannelRes) obj;
                Uri uri = new Uri.Builder().scheme("http")
                        .encodedAuthority(prepareChannelRes.getGlbAddress().get(0))
                        .appendPath(String.format("%s.m3u8", channel.getService_id()))
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", prepareChannelRes.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(mTimeDistance / 1000)).build();
                Logger.print("TAG", "PrepareLive  uri " + uri.toString());
                callback.onSuccess(uri.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                callback.onError(e);
            }
        });
    }

    private void doPrepareLiveEncryption(NetworkUtil.NetworkType networkType, final ChannelProduct channel, final long mTimeDistance, final WindmillCallback callback) {
        PlaybackLoader.getInstance().prepareLiveEncryption(networkType, channel, mTimeDistance, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                // encrypted streams use the service id shifted by 1000
                String channelNumber = (Integer.parseInt(channel.getService_id()) + 1000) + "";
                PrepareChannelRes prepareChannelRes = (PrepareChannelRes) obj;
                Uri uri = new Uri.Builder().scheme("http")
                        .encodedAuthority(prepareChannelRes.getGlbAddress().get(0))
                        .appendPath(String.format("%s.m3u8", channelNumber))
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", prepareChannelRes.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(mTimeDistance / 1000)).build();
                Logger.print("TAG", "PrepareLive  Encryption uri " + uri.toString());
                callback.onSuccess(uri.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                callback.onError(e);
            }
        });
    }

    /**
     * obj is the URL string from getUri, and duration and position are truncated to int. A program
     * VOD is labelled with its title, its synopsis as both descriptions and its banner image, with
     * no start or end (-1). A catch-up uses the channel number as title, the schedule title as
     * descriptions, the channel logo, and the schedule start and end. Any other VodInfo sends
     * nothing.
     */
    private void sendSignalCast(VodInfo mInfo, Object obj, long position, long duration) {
        MediaInfo mSelectedMedia = null;
        if (mInfo instanceof ProgramVodInfo) {
            Vod vod = mInfo.getVod();
            String title = vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
            String description = vod.getProgram().getSynopsis(WindmillConfiguration.LANGUAGE);
            String uri = PictureAPI.getInstance().getBanner(vod.getProgram().getId());
            mSelectedMedia = VideoProvider.buildMediaInfo(true, vod, vod.getProgram().getId(), "CAST_VOD", title, description, description, (int) duration, (String) obj, "application/x-mpegurl", uri, uri, null, -1, -1);
            loadRemoteMedia(mSelectedMedia, (int) position, true);
        } else if (mInfo instanceof CatchupVodInfo) {
            Schedule schedule = mInfo.getSchedule();
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
            ChannelProduct channel = ChannelManager.getInstance().getChannel(channelProduct.getChannel().getId());
            String channelNumber = channel.getChannelNumber();
            String title = schedule.getTitle(WindmillConfiguration.LANGUAGE);
            String uri = DetailUtil.getPosterUrl(channelProduct.getChannel().getId(), "logo");
            mSelectedMedia = VideoProvider.buildMediaInfo(true, null, schedule.getChannel().getId(), "CAST_CATCHUP", channelNumber, title, title, (int) duration, (String) obj, "application/x-mpegurl", uri, uri, null, schedule.getStart(), schedule.getEnd());
            loadRemoteMedia(mSelectedMedia, (int) position, true);
        }
    }

    /**
     * Labels the stream CAST_TIMESHIFT or CAST_CHANNEL by the flag and uses the channel number,
     * schedule title and channel logo. Start and end are passed as -1, and the position is
     * truncated to int.
     */
    private void sendSignaLivelCast(ChannelProduct channelProduct, Object obj, long position, long duration, Schedule schedule, boolean isTimeshift) {
        String uri = DetailUtil.getPosterUrl(channelProduct.getChannel().getId(), "logo");
        ChannelProduct channel = ChannelManager.getInstance().getChannel(channelProduct.getChannel().getId());
        String channelNumber = channel.getChannelNumber();
        String title = schedule.getTitle(WindmillConfiguration.LANGUAGE);
        String typeChromeCast = isTimeshift ? "CAST_TIMESHIFT" : "CAST_CHANNEL";
        MediaInfo mSelectedMedia = VideoProvider.buildMediaInfo(false, null, channelProduct.getChannel().getId(), typeChromeCast, channelNumber, title, title, (int) duration, (String) obj, "application/x-mpegurl", uri, uri, null, -1, -1);
        loadRemoteMedia(mSelectedMedia, (int) position, true);
    }

    /**
     * Turns receiver player states into local broadcasts. IDLE reports the media finished and sets
     * isStatusChange. PLAYING sends CAST_CHANGE_METADATA when no cast type is set, or when a
     * status change happened and the media was not loaded by loadRemoteMedia. It then clears both
     * flags and reports resumed. PAUSED reports paused, and the other states only log.
     */
    private RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            if (remoteMediaClient == null || remoteMediaClient.getMediaStatus() == null) {
                return;
            } else {
                Log.e("onStatusUpdated", "OK " + remoteMediaClient.getMediaStatus().getPlayerState());
                switch (remoteMediaClient.getMediaStatus().getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_UNKNOWN:
                        Logger.print("MediaStatus", " MediaStatus IDLE_REASON_NONE");
                        break;
                    case MediaStatus.PLAYER_STATE_IDLE:
                        // Delivered at once, so the receivers see the status as it was before
                        // this idle; isStatusChange below is for the PLAYING that follows.
                        mBroadcastManager.sendBroadcastSync(new Intent("ACTION_MEDIA_CHROME_FINISH"));
                        Logger.print("MediaStatus", " MediaStatus ACTION_MEDIA_CHROME_FINISH");
                        isStatusChange = true;
                        break;
                    case MediaStatus.PLAYER_STATE_PLAYING:
                        if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.NONE_TYPE) {
                            mBroadcastManager.sendBroadcast(new Intent("CAST_CHANGE_METADATA"));
                        }
                        // After loadRemoteMedia the casting-content flag is true, so the first
                        // PLAYING skips this broadcast and clears the flag. Media that reaches
                        // PLAYING after an idle or status change without such a load triggers a
                        // metadata refresh.
                        if (isStatusChange && !ChromeCastManager.getInstance().isCastingContent()) {
                            mBroadcastManager.sendBroadcast(new Intent("CAST_CHANGE_METADATA"));
                        }
                        isStatusChange = false;
                        ChromeCastManager.getInstance().setCastingContent(false);
                        mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED));
                        break;
                    case MediaStatus.PLAYER_STATE_PAUSED:
                        mBroadcastManager.sendBroadcast(new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED));
                        break;
                    case MediaStatus.PLAYER_STATE_BUFFERING:
                        Logger.print("MediaStatus", " MediaStatus IDLE_REASON_ERROR");
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }
    };
    /**
     * Listeners are detached from the previous client before the session's client is fetched
     * again, so they are never registered twice. Progress is polled every 1000 ms, and the media
     * starts at position ms. The casting-content flag is set so the next PLAYING state is
     * recognised as this load.
     */
    private void loadRemoteMedia(MediaInfo mSelectedMedia, int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(progressListener);
            remoteMediaClient.removeListener(listener);
            mCastSession.removeCastListener(castListener);
        }
        remoteMediaClient = null;
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        mCastSession.addCastListener(castListener);
        remoteMediaClient.addListener(listener);
        remoteMediaClient.addProgressListener(progressListener, 1000);
        remoteMediaClient.load(mSelectedMedia, autoPlay, position);
        ChromeCastManager.getInstance().setCastingContent(true);
    }
    /**
     * Attaches the same three listeners as the loading overload without loading anything, so a
     * screen can follow media already playing on the receiver.
     */
    public void loadRemoteMedia() {
        if (mCastSession == null) {
            return;
        }
        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(progressListener);
            remoteMediaClient.removeListener(listener);
            mCastSession.removeCastListener(castListener);
        }
        remoteMediaClient = null;
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        Logger.print("loadRemoteMedia", "loadRemoteMedia loadRemoteMedia");
        mCastSession.addCastListener(castListener);
        remoteMediaClient.addListener(listener);
        remoteMediaClient.addProgressListener(progressListener, 1000);
    }

    /**
     * Acts only when a client was attached; a non-null remoteMediaClient always came from
     * mCastSession, so the session is set too.
     */
    public void removeAllCastListener() {
        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(progressListener);
            remoteMediaClient.removeListener(listener);
            mCastSession.removeCastListener(castListener);
        }
    }

    /**
     * Only onApplicationStatusChanged affects state, by setting isStatusChange; the other
     * callbacks just log and defer to the base listener.
     */
    private Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            isStatusChange = true;
            Logger.print("onStatusUpdated1", "  addCastListener onApplicationStatusChanged");
            super.onApplicationStatusChanged();
        }

        @Override
        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
            Logger.print("onStatusUpdated1", "  addCastListener onApplicationMetadataChanged");
            super.onApplicationMetadataChanged(applicationMetadata);
        }

        @Override
        public void onActiveInputStateChanged(int state) {
            Logger.print("onStatusUpdated1", "  addCastListener onActiveInputStateChanged");
            super.onActiveInputStateChanged(state);
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.print("onStatusUpdated1", "  addCastListener onApplicationDisconnected");
            super.onApplicationDisconnected(statusCode);
        }

        @Override
        public void onStandbyStateChanged(int state) {
            Logger.print("onStatusUpdated1", "  addCastListener onStandbyStateChanged");
            super.onStandbyStateChanged(state);
        }

        @Override
        public void onVolumeChanged() {
            Logger.print("onStatusUpdated1", "  addCastListener onVolumeChanged");
            super.onVolumeChanged();
        }
    };

    /**
     * Set by an IDLE player state or a receiver application status change, and cleared the next
     * time the player reaches PLAYING.
     */
    private boolean isStatusChange;
    public boolean isStatusChange() {
        return isStatusChange;
    }

    /**
     * About once a second, broadcasts the approximate remote position in ms as CURRENT_POSITION
     * and stores it in whole seconds. The long is cast to int before the division, so 125,400 ms
     * is stored as 125.
     */
    private RemoteMediaClient.ProgressListener progressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long l, long l1) {
            Intent intent = new Intent("ACTION_PROGRESS_REMOTE");
            intent.putExtra("CURRENT_POSITION", getRemotePosition());
            mBroadcastManager.sendBroadcast(intent);
            ChromeCastManager.getInstance().setCurrentProgress((int) getRemotePosition() / 1000);
        }
    };
    /**
     * Returns 0 without a session or client. Otherwise it gives the client's approximate position,
     * which is extrapolated between status updates.
     */
    public long getRemotePosition() {
        if (mCastSession == null) {
            return 0;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return 0;
        }
        long position = remoteMediaClient.getApproximateStreamPosition();
        return position;
    }
    private void showCastControlBar(final Vod vod) {
    }

    /**
     * Reserves 59 dp at the bottom by multiplying by the screen density, so density 3.0 gives 177
     * px. The left, top and right margins are reset to 0, and the view must sit in a FrameLayout
     * or the cast throws.
     */
    public void marginViewWhenDisplayCastControl(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, (int) (59 * WindmillConfiguration.density));
        view.setLayoutParams(params);
    }

    /**
     * Clears all four margins, undoing marginViewWhenDisplayCastControl; the view must sit in a
     * FrameLayout.
     */
    public void reMoveMarginViewGoneCastControl(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Unselects a selected media route with reason DISCONNECTED and resets the stored cast device
     * marker, ending the cast from the sender side.
     */
    public void disconnectChromeCast() {
        MediaRouter mediarouter = MediaRouter.getInstance(this);
        List<MediaRouter.RouteInfo> routes = mediarouter.getRoutes();
        for (MediaRouter.RouteInfo route : routes) {
            if (route.isSelected()) {
                mediarouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                ChromeCastManager.getInstance().setCastedDevice("CHROME_NONE_CAST_DEVICE");
            }
        }
    }

    @Override
    public boolean checkChromeCastEncryption(String channelId) {
        if (AppConfig.isDisableEncryption) {
            return false;
        }
        if (!ChromeCastManager.getInstance().isChromeCastState()) {
            return false;
        }
        ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(channelId);
        if (channelProduct == null) {
            return false;
        }
        if (channelProduct.isEncryption()) {
            return true;
        }
        return false;
    }

    @Override
    public void onChangeNetworkFake() {

    }

    /**
     * Same test as checkChromeCastEncryption without the isDisableEncryption check, so it depends
     * only on the cast state and the channel's flag.
     */
    public boolean checkEncryption(String channelId) {
        if (!ChromeCastManager.getInstance().isChromeCastState()) {
            return false;
        }
        ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(channelId);
        if (channelProduct == null) {
            return false;
        }
        if (channelProduct.isEncryption()) {
            return true;
        }
        return false;
    }

    public void gotoChannelActivity(int type) {

    }

    /**
     * Returns the highest volume index of the music stream, which varies by device.
     */
    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int MaxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return MaxV;
    }

    /**
     * Requests at most 10,000 schedules from local midnight yesterday to local midnight tomorrow.
     * Called at any time on day D, that is D-1 00:00:00.000 up to D+1 00:00:00.000, normally 48
     * hours. The cast channel is then matched against the current time and progress is hidden.
     */
    public void loadSchedule(String channelId, final WindmillCallback callback) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        c.add(Calendar.DAY_OF_YEAR, -1);
        long start = c.getTimeInMillis();

        c.add(Calendar.DAY_OF_YEAR, 2);
        long end = c.getTimeInMillis();

        ChannelLoader.getInstance().getScheduleList(channelId, start, end, 10000, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                ScheduleListRes res = (ScheduleListRes) obj;
                ArrayList<Schedule> scheduleList = res.getData();
                calculateScheduleIndex(scheduleList, callback);
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
            }
        });
    }

    /**
     * Does nothing for a null list or when no cast channel is set. Each schedule whose start and
     * end, shifted later by the stored time distance (seconds), enclose the server time becomes the cast
     * channel and fires the callback. The bounds are inclusive, so at an exact boundary two
     * adjacent schedules both match, the callback runs twice and the later one wins.
     */
    public void calculateScheduleIndex(ArrayList<Schedule> schedules, WindmillCallback callback) {
        if (schedules == null) {
            return;
        }
        int length = schedules.size();
        if (ChromeCastManager.getInstance().getCastChannel() == null) {
            return;
        }
        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
        for (int i = 0; i < length; i++) {
            Schedule schedule = schedules.get(i);
            if (schedule.getStart() + ChromeCastManager.getInstance().getTimeDistance() * 1000L <= currentTime && schedule.getEnd() + ChromeCastManager.getInstance().getTimeDistance() * 1000L >= currentTime) {
                ChromeCastManager.getInstance().setCastChannel(schedule);
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Inner class, so it can reach the activity's preferences, sendLog and finish. On a crash it
     * logs and sends the stack trace, then records the crash time with a synchronous commit so it
     * survives the kill below. On the first recorded crash the stored time is 0, so the offset is
     * large and a restart follows. Two crashes 15,000 ms apart make the second only finish instead
     * of relaunching. The process is killed either way.
     */
    public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Context myContext;
        private final Class<?> myActivityClass;
        public MyExceptionHandler(Context context, Class<?> c) {
            myContext = context;
            myActivityClass = c;
        }
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            StringWriter stackTrace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stackTrace));
            Log.e("CrashLog", stackTrace.toString());
            sendLog("Exception", stackTrace.toString());
            SharedPreferences preference = getSharedPreferences("ViettelTV", MODE_PRIVATE);
            long lasttimeCrash = preference.getLong("LAST_TIME_CRASH", 0);
            long timeOffset = System.currentTimeMillis() - lasttimeCrash;
            Log.e("jdoe", "CrashLog jdoe currentTimeMillis " + System.currentTimeMillis());
            Log.e("jdoe", "CrashLog jdoe lasttimeCrash " + lasttimeCrash);
            Log.e("jdoe", "CrashLog jdoe timeOffset " + timeOffset);
            preference.edit().putLong("LAST_TIME_CRASH", System.currentTimeMillis()).commit();
            // restart only if the previous crash was more than 20 seconds ago
            if (timeOffset > 20000) {
                Log.e("Base caught ", "Restart");
                Intent intend = new Intent(myContext, myActivityClass);
                String s = stackTrace.toString();
                intend.putExtra("uncaughtException",
                        "Exception is: " + stackTrace.toString());
                intend.putExtra("stacktrace", s);
                myContext.startActivity(intend);
            } else {
                Log.e("Base caught ", "Bay");
                finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}
