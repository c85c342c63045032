/*
 * Plays one episode of a series inside a draggable panel, with a PlayBackFragment on top and a
 * FragmentSeriesInfo below; the panel can be dragged to a mini player or shown fullscreen. The
 * setters store the episode, the last-seen series and the episode list, and initData reads them in
 * onActivityCreated to pick the episode, so they must be set before then. initPlayer creates the
 * playback fragment and initDragView builds the panel around it. As a second path,
 * getSeriesAndLaseEpisode pages in the whole episode list, then the last-watched episode, and then
 * calls initPlayer. The receiver registered in onResume handles token refresh, reservation alarms,
 * cast connection and next-episode-on-cast events.
 */
package com.belretra.viettelphone.ui.fragment.vod;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.vod.VodSeriesPagerAdapter;
import com.belretra.viettelphone.listener.OnDragTouchListener;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;

import java.util.ArrayList;

import retrofit2.Call;

public class SeriesPlayFragment extends BasePlayerFragment {
    private final String TAG = SeriesPlayFragment.class.getSimpleName();
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.vod.SeriesPlayFragment";

    public static final String IS_NEED_GET_LAST_WATCH = "IS_NEED_GET_LAST_WATCH";

    public static String programId;
    public static Path categoryPath;

    private NavigationActivity globalActivity;
    private Handler mHandlerRotation;
    /**
     * Episode list of the series: getSeriesProgram appends each fetched page to it, and
     * getLastVodEpisode, initChromeData and initData search it.
     */
    private ArrayList<Vod> mSeriesPrograms;

    private View mAppBarLayout;

    public static final String LANDSCAPE_MODE = "LANDSCAPE_MODE";
    /**
     * Read from the LANDSCAPE_MODE argument; when true, initDragView forces landscape orientation
     * and onConfigurationChanged then switches the panel to fullscreen.
     */
    boolean isGoStraightToPlayBackLandscape;

    DraggablePanel draggablePanel;
    View view;
    PlayBackFragment playBackFragment;
    FragmentSeriesInfo fragmentSeriesInfo;
    public Vod mVod;
    Series lastestSeries;
    /**
     * Set by the panel's onMaximized and onMinimized callbacks and read by the delayed runnable in
     * changeRotationToSensor; the isMinimized() method asks the panel instead of reading this
     * field.
     */
    private boolean isMinimized;
    private LocalBroadcastManager mBroadcastManager = null;
    /**
     * Only consulted by initData while casting: 1 keeps mVod as given, 0 swaps in the list entry
     * matching the cast vod, 2 (the default) picks the last-seen episode.
     */
    private int vodType = 2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NavigationActivity, otherwise this cast throws ClassCastException.
        globalActivity = (NavigationActivity) getActivity();
        // The slide menu stays locked while the player is up; onDetach and onMinimized unlock it
        // under their own conditions.
        globalActivity.lockSlideMenu();
        ReservationManager.get().initializeAlarm(getActivity());
        ReservationManager.get().retrieve();

        // Obtained here so that onResume, onPause and onDestroy all use the same manager for the
        // receiver.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The menu stays locked while a vod detail, profile or overlay fragment is still found,
        // and is unlocked only when none of them is present.
        if (globalActivity.checkVodDetailFragment() != null) {
            return;
        }
        if (globalActivity.checkProfileFragment() != null) {
            return;
        }
        if (globalActivity.checkOverlayFragment() != null) {
            return;
        }
        globalActivity.unlockSlideMenu();
    }
    public void setmVod(Vod mVod) {
        this.mVod = mVod;
    }

    /**
     * Same as setmVod(Vod) but also sets vodType, which changes how initData picks the episode
     * while casting.
     */
    public void setmVod(Vod mVod, int vodType) {
        this.mVod = mVod;
        this.vodType = vodType;
    }


    public void setLastestSeries(Series mLastestSeries) {
        this.lastestSeries = mLastestSeries;
    }

    public void setmSeriesPrograms(ArrayList<Vod> mSeriesPrograms) {
        this.mSeriesPrograms = mSeriesPrograms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_drag_player, container, false);
        if (getArguments() != null) {
            isGoStraightToPlayBackLandscape = getArguments().getBoolean(LANDSCAPE_MODE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Schedules sensor-driven rotation 4 seconds from now; changeRotationToSensor skips it
        // while casting or when rotation is disabled.
        changeRotationToSensor(4000);
        // Runs after the rotation request is queued, so the player and panel are built while that
        // delay is still pending.
        initData();
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            globalActivity.removeMarginforCastControlView();
        }
    }

    public void initDragView() {
        // Returning false consumes nothing, so touches on the main content go on to normal
        // handling.
        view.findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        mAppBarLayout = view.findViewById(R.id.appbar_layout);
        draggablePanel = (DraggablePanel) view.findViewById(R.id.draggable_panel);
        // The draggable listener is attached before initializeView, so minimize and maximize
        // callbacks are in place from the start.
        hookDraggableViewListener();
        draggablePanel.setFragmentManager(globalActivity.getSupportFragmentManager());
        // playBackFragment must already exist; initDragView is reached only through initPlayer,
        // which creates it first.
        draggablePanel.setTopFragment(playBackFragment);
        fragmentSeriesInfo = new FragmentSeriesInfo();
        fragmentSeriesInfo.setVod(mVod);
        // Choosing an episode reports a pause for the current one, reloads the player with the new
        // vod and refreshes the info pane to match.
        fragmentSeriesInfo.setItemEpisodeClickListener(new EpisodeSeriesFragment.OnItemEpisodeClickListener() {
            @Override
            public void onItemClick(Vod vod) {
                if (playBackFragment != null) {
                    playBackFragment.sendPauseStatus();
                }
                if (playBackFragment != null) {
                    playBackFragment.reloadVod(vod);
                }
                if (playBackFragment != null) {
                    fragmentSeriesInfo.updateInfo(vod);
                }
            }
        });

        // Channel clicks from the series pager are accepted and ignored.
        fragmentSeriesInfo.setOnItemChannelClickListener(new VodSeriesPagerAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(Vod vod) {

            }
        });

        draggablePanel.setBottomFragment(fragmentSeriesInfo);
        draggablePanel.setClickToMaximizeEnabled(true);
        // initializeView comes after the fragment manager and both fragments are set, because the
        // panel lays out those fragments.
        draggablePanel.initializeView();
        draggablePanel.setTopFragmentResize(true);
        // Adds bottom margin to the minimized position only if the bottom bar is showing when the
        // panel is built.
        if (globalActivity.isShowingBottomBar()) {
            draggablePanel.setMinimizeMarginBottom(true);
        }
        draggablePanel.setOnClickCloseBtn(OnCloseMiniScreenClick);

        // A tap on the panel toggles the playback controls; before minimizing, the controls and ad
        // image are hidden so the mini player shows only video.
        draggablePanel.setOnDragTouchListener(new OnDragTouchListener() {
            @Override
            public void onDragTouch() {
                if(playBackFragment.isShowingControler()) {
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

        // Dragging is turned on only when the controls are hidden, the panel is not fullscreen and
        // no cast is active; while the controls show, dragging is off so taps reach the controls.
        playBackFragment.setOnHideControllerListener(new PlayBackFragment.OnShowHideControllerListener() {
            @Override
            public void onHided() {
                if (!draggablePanel.isFullScreenMode() && !ChromeCastManager.getInstance().isChromeCastState()){
                    draggablePanel.setTouchEnable(true);
                }
            }

            @Override
            public void onShowed() {
                if (!draggablePanel.isFullScreenMode()){
                    draggablePanel.setTouchEnable(false);
                }

            }
        });

        // Forcing landscape triggers onConfigurationChanged, which puts the panel into fullscreen.
        if(isGoStraightToPlayBackLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The mini player's close button removes the overlay fragment through the activity.
     */
    View.OnClickListener OnCloseMiniScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((NavigationActivity) getActivity()).checkAndRemoveOverlayFragment();
        }
    };


    /**
     * Called on CHROME_SERIES_NEXT_PLAY: it syncs the local player and the info pane to whatever
     * vod the cast manager now holds, and does nothing without a player, without an active cast or
     * without a cast vod.
     */
    private void playNextVodChromeCast() {
        if (playBackFragment == null)
            return;

        if (!ChromeCastManager.getInstance().isChromeCastState())
            return;

        Vod vod = ChromeCastManager.getInstance().getCastVod();

        if (vod != null) {
            playBackFragment.reloadVod(vod);
            fragmentSeriesInfo.updateInfo(vod);
        }
    }

    private void hookDraggableViewListener() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                isMinimized = false;
                // Local broadcast that other receivers in the app can use to leave mini-screen
                // layouts; onMinimized sends the opposite action.
                Intent intent = new Intent("isNotMiniscreenmode");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                if (WindmillConfiguration.isEnableRotationDevice) {
                    // Sensor rotation is allowed again one second after maximizing, if device
                    // rotation is enabled in the configuration.
                    changeRotationToSensor(1000);
                }
                playBackFragment.setShowAdsTimeInfo(true);
                playBackFragment.showAdsImage();
                globalActivity.lockSlideMenu();
            }

            @Override
            public void onMinimized() {
                // Set first, so a rotation runnable still pending from changeRotationToSensor
                // finds the player minimized and leaves orientation alone.
                isMinimized = true;

                Intent intent = new Intent("isMiniscreenmode");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                if (WindmillConfiguration.isEnableRotationDevice) {
                    // A minimized player is pinned to portrait; onMaximized later hands
                    // orientation back to the sensor.
                    globalActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                playBackFragment.hideController();
                playBackFragment.setShowAdsTimeInfo(false);
                playBackFragment.hideAdsImage();
                // The tab bar comes back when no screen covers the scene; once it shows, the mini
                // player moves above it.
                globalActivity.showBottomBarWhenUncovered();

                // This check runs after the bottom-bar call above, so the minimized placement
                // follows the bar's state at that moment.
                if (globalActivity.isShowingBottomBar()) {
                    draggablePanel.minimizeWidthBottom(true);
                } else {
                    draggablePanel.minimizeNoBottom(true);
                }

                // The menu is unlocked unless a vod detail or profile fragment is present; unlike
                // onDetach, an overlay fragment does not block it here.
                if (globalActivity.checkVodDetailFragment() != null) {
                    return;
                }
                if (globalActivity.checkProfileFragment() != null) {
                    return;
                }
                globalActivity.unlockSlideMenu();

            }

            // Swiping the mini player off either edge closes the player the same way as the close
            // button.
            @Override
            public void onClosedToLeft() {
                Logger.d("devlog", "devlog close to left");
                ((NavigationActivity) getActivity()).checkAndRemoveOverlayFragment();
            }

            @Override
            public void onClosedToRight() {
                Logger.d("devlog", "devlog close to left");
                ((NavigationActivity) getActivity()).checkAndRemoveOverlayFragment();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Landscape means fullscreen with dragging off; portrait leaves fullscreen and enables
        // dragging only while the controls are hidden, the same rule the controller listener
        // applies.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            draggablePanel.requestFullScreen();
            draggablePanel.setTouchEnable(false);
            globalActivity.setFullScreen(true);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            globalActivity.setFullScreen(false);
            draggablePanel.requestExitFullScreen(true);
            if (!playBackFragment.isShowingControler()) {
                draggablePanel.setTouchEnable(true);
            } else {
                draggablePanel.setTouchEnable(false);
            }
        }

        // Re-arms the 4-second sensor rotation after each orientation change, only when the
        // cast-device flag is on and the panel is not minimized.
        if (WindmillConfiguration.isEnableChromeCastDEVICE && !isMinimized()) {
            Logger.print(TAG, "orientation SCREEN_ORIENTATION_ changeRotationToSensor");
            changeRotationToSensor(4000);
        }
    }

    @Override
    public void changeRotationToSensor(long timeDelay) {
        // While casting, or when isEnableRotation reports rotation disabled, the orientation is
        // left unchanged.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            return;
        }
        if (!isEnableRotation(globalActivity)) {
            return;
        }
        // One handler is created lazily and reused, so repeated calls queue runnables on the same
        // handler.
        if (mHandlerRotation == null) {
            mHandlerRotation = new Handler();
        }

        mHandlerRotation.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The minimized state is checked when the runnable runs, not when it is posted; if
                // the player is minimized 2 seconds into a 4000 ms delay, the orientation is not
                // changed.
                if (!isMinimized) {
                    globalActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }, timeDelay);
    }

    /**
     * Each call builds a new PlayBackFragment and rebuilds the panel around it; initData and
     * fetchSeriesLastWatchedEpisode both end here.
     */
    public void initPlayer(Vod vod) {
        this.mVod = vod;
        playBackFragment = new PlayBackFragment();
        playBackFragment.setVodInfo(vod);
        initDragView();
    }

    public void release() {
        if (playBackFragment != null) {
            playBackFragment.release();
        }
    }

    public void changeChannel(ChannelProduct channelProduct, Schedule schedule) {
        // Channel changes are ignored until a player exists.
        if (playBackFragment == null)
            return;
        playBackFragment.reloadChannel(channelProduct, schedule);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("MainActivityKey.REFRESH_DATA");
        receiverFilter.addAction(ReservationManager.ACTION);
        receiverFilter.addAction("CAST_CONNECT");
        receiverFilter.addAction(ChromeCastManager.CHROME_SERIES_NEXT_PLAY);

        // Registered while resumed and unregistered in onPause, so broadcasts arriving while
        // paused are not handled.
        mBroadcastManager.registerReceiver(mReceiver, receiverFilter);
    }


    public void initData() {
        // The resume flag is captured before mVod may be replaced by a list entry, and is copied
        // onto the chosen episode further down.
        boolean isFromResuming = mVod != null && mVod.isFromResumingFragment();

        // Example: not casting and lastestSeries null with a non-empty list, so the first episode
        // plays. Casting with vodType 2 and no lastestSeries calls getLastVodEpisode with a null
        // episode, which also gives the first list entry, or mVod if the list is empty.
        if(ChromeCastManager.getInstance().isChromeCastState() && vodType == 1) {
            Logger.print("TAG", "initData CAST_SERIES_USE_THIS_VOD");
        } else
        if(ChromeCastManager.getInstance().isChromeCastState() && vodType == 0) {
            Logger.print("TAG", "initData CAST_SERIES_NORMAL_VOD");
            initChromeData();
        } else
        if(ChromeCastManager.getInstance().isChromeCastState() && vodType == 2) {
            Logger.print("TAG", "initData CAST_SERIES_LAST_SEEN_VOD");
            mVod = getLastVodEpisode(mVod, lastestSeries != null ? lastestSeries.getEpisode() : null);
        } else if(lastestSeries != null) {
            Logger.print("TAG", "initData getLastVodEpisode");
            mVod = getLastVodEpisode(mVod, lastestSeries.getEpisode());
        } else {
            Logger.print("TAG", "initData nomal");
            if(mSeriesPrograms != null && !mSeriesPrograms.isEmpty()) {
                mVod = mSeriesPrograms.get(0);
            }
        }

        // With no episode chosen, no player or panel is built.
        if(mVod == null) {
            return;
        }
        mVod.setFromResumingFragment(isFromResuming);
        // Registers the chosen vod by id in DetailUtil; onDestroy clears that data.
        DetailUtil.addVod(mVod.getId(), mVod);

        initPlayer(mVod);

        if(ChromeCastManager.getInstance().isChromeCastState()) {
            // An encrypted episode still gets a local player, but no cast is started for it.
            if(checkEncryption(mVod)) {
                return;
            }
            Vod vodCast = ChromeCastManager.getInstance().getCastVod();

            // Start casting this episode unless the same one is already being cast
            if(vodCast != null && mVod.getId().equalsIgnoreCase(vodCast.getId())
                    && ChromeCastManager.getInstance().getVodProgress() != -1L) {
            } else {
                ChromeCastManager.getInstance().setCastVod(mVod, 0);
                mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            }
        }
    }

    /**
     * Returns true when any location of any product is marked encrypted; products with a null
     * location list are skipped, and break leaves only the inner loop, so a true result is never
     * reset.
     */
    private boolean checkEncryption(Vod vod) {
        ArrayList<Product> products = vod.getProduct();
        boolean isEncryption = false;

        for(Product product : products) {
            ArrayList<Location> locations = product.getLocations();

            if(locations == null) {
                continue;
            }
            for(Location location : locations) {
                if(location.isEncryption()) {
                    isEncryption = true;
                    break;
                }
            }
        }
        return isEncryption;
    }

    /**
     * Acts only when the cast type is a vod cast and a cast vod exists; mVod becomes the first
     * list entry whose id matches case-insensitively, and stays unchanged when none matches.
     */
    private void initChromeData() {
        int type = ChromeCastManager.getInstance().getCastType();
        if(type != ChromeCastManager.TYPE_VOD_CAST) {
            return;
        }
        Vod vod = ChromeCastManager.getInstance().getCastVod();
        if(vod == null) {
            return;
        }
        String id = vod.getId();
        for(int i = 0; i < mSeriesPrograms.size(); i++) {
            if(mSeriesPrograms.get(i).getId().equalsIgnoreCase(id)) {
                mVod = mSeriesPrograms.get(i);
                break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown turns off relate-content mode and clears the vods that initData and
        // fetchSeriesLastWatchedEpisode registered in DetailUtil.
        EntryPathLogImpl.getInstance().setRelateContentMode(false);
        DetailUtil.clearData();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Missing extra defaults to false, so a refresh without it does nothing here.
            boolean accessTokenFail = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);
            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                if (accessTokenFail) {
                    // On access-token failure, NavigationActivity is restarted in a cleared task,
                    // dropping the current screen stack.
                    Intent intentRefresh = new Intent(getActivity(), NavigationActivity.class);
                    intentRefresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentRefresh);
                }
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                // The reservation is read from the parcelable extra keyed by the Reservation class
                // name, then shown in a dialog.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(reservation);
            } else if ("CAST_CONNECT".equals(action)) {
                // A forced-landscape player is backed out of when a cast connects.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().onBackPressed();
                }
                // when playing video list in chrome cast device, we do not minimize video controller
                if(ChromeCastManager.getInstance().isPlayListMode()) {
                    return;
                }

                if (isMinimized()) {
                    // After 200 ms, the panel's max Y is set to its current max Y and the player
                    // is maximized, so the cast controls appear on a full-size player.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            draggablePanel.getDraggableView().setMaxY(draggablePanel.getDraggableView().getCurrentMaxY());
                            maximize();
                        }
                    },200);
                }
                // Local playback pauses and dragging is turned off while the cast device plays.
                if (playBackFragment != null) {
                    playBackFragment.pausePlayback();
                }
                draggablePanel.setTouchEnable(false);
            } else if (ChromeCastManager.CHROME_SERIES_NEXT_PLAY.equals(action)) {
                playNextVodChromeCast();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickBack(View view) {
    }

    @Override
    public void releasePlayback() {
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
    public void reloadData(Vod vod) {
        fragmentSeriesInfo.initData(vod);
    }

    @Override
    public boolean isPlaying() {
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
        if(playBackFragment != null) {
            playBackFragment.pausePlayback();
        }
    }

    @Override
    public boolean isMinimized() {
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

    /**
     * Shows progress, loads every page of the series, then looks up the last-watched episode;
     * progress is hidden on any failure, or when the last-watched lookup returns.
     */
    public void getSeriesAndLaseEpisode(final Vod vod) {
        showProgress();
        getSeriesProgram(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                fetchSeriesLastWatchedEpisode(vod);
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

    /**
     * Pages recurse with the offset set to the current list size until the size reaches the
     * reported total. Example: total 25 with pages of 10 gives offsets 0, 10 and 20, then success.
     * An empty or null page also ends with success, so a short server total cannot cause endless
     * requests.
     */
    public void getSeriesProgram(final Vod vod, int offset, final WindmillCallback windmillCallback) {
        ProgramLoader.getInstance().getSeries(vod, offset, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                windmillCallback.onFailure(call, t);
            }

            @Override
            public void onSuccess(Object o) {
                ProgramList programList = (ProgramList) o;
                ArrayList<Vod> vods = programList.getData();
                if (vods != null && !vods.isEmpty()) {
                    if (mSeriesPrograms == null) {
                        mSeriesPrograms = new ArrayList<>();
                    }
                    mSeriesPrograms.addAll(vods);
                    if (mSeriesPrograms.size() < programList.getTotal()) {
                        int offSet = mSeriesPrograms.size();
                        getSeriesProgram(vod, offSet, windmillCallback);
                    } else {
                        windmillCallback.onSuccess(null);
                    }
                } else {
                    windmillCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                windmillCallback.onError(apiError);
            }
        });
    }

    /**
     * On success, the episode label from the returned Series selects the entry from the list
     * loaded earlier; the player is then built for it, and the vod is registered in DetailUtil.
     */
    public void fetchSeriesLastWatchedEpisode(final Vod vod) {
        ProgramLoader.getInstance().getSeriesLastWatchedEpisode(vod, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                hideProgress();
                Series series = (Series) o;
                mVod = getLastVodEpisode(vod, series.getEpisode());
                DetailUtil.addVod(mVod.getId(), mVod);

                initPlayer(mVod);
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

    /**
     * Returns the given vod when the list is empty, the first entry when the episode is null or
     * empty, otherwise the first entry whose series episode matches case-insensitively. Example:
     * episode "3" with entries labelled 1, 2, 3 gives the third entry; no match gives the given
     * vod back.
     */
    public Vod getLastVodEpisode(Vod vod, String episode) {
        if (mSeriesPrograms == null || mSeriesPrograms.isEmpty()) {
            return vod;
        }
        if (episode == null || episode.length() == 0) {
            return mSeriesPrograms.get(0);
        }
        for (Vod vodInList : mSeriesPrograms) {
            if (vodInList.getProgram() != null && vodInList.getProgram().getSeries() != null) {
                if (vodInList.getProgram().getSeries().getEpisode().equalsIgnoreCase(episode)) {
                    return vodInList;
                }
            }
        }
        return vod;
    }

    @Override
    public void minimizeWidthBottom(boolean isMinimize) {
        draggablePanel.minimizeWidthBottom(isMinimize);
    }

    @Override
    public void minimizeNoBottom(boolean isMinimize) {
        draggablePanel.minimizeNoBottom(isMinimize);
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
        return globalActivity;
    }

    @Override
    public void changeScreenSize(int offsetHeight, int offsetBottom, boolean showIcon) {
        draggablePanel.changeScreenSize(offsetHeight, offsetBottom, showIcon);
    }


}
