/*
 * Hosts a draggable player panel with a PlayBackFragment on top and, below it, either a
 * FragmentSingleInfo for the VOD or an EmptyFragment. onAttach takes the host NavigationActivity
 * and locks its slide menu. onActivityCreated reads the argument flags, may schedule a switch to
 * sensor rotation, and calls initPlayer, which builds the playback fragment from mVod or, failing
 * that, from the catchup schedule, then wires the panel in initDragView. Panel callbacks and
 * configuration changes then keep orientation, full-screen state, panel touch, ad visibility and
 * the slide-menu lock in step. Call setmVod, setSchedule and setOffset before onActivityCreated,
 * because initPlayer reads them there.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnDragTouchListener;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.EmptyFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;

public class SinglePlayerFragment extends BasePlayerFragment {
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.vod.SinglePlayerFragment";
    private final String TAG = SinglePlayerFragment.class.getSimpleName();

    /**
     * Obtained in onAttach. It must exist before onResume registers mReceiver.
     */
    private LocalBroadcastManager mBroadcastManager = null;

    /**
     * Set only by the panel's onMaximized and onMinimized callbacks. The delayed rotation runnable
     * reads this field, while the isMinimized() method asks the panel directly.
     */
    private boolean isMinimized;
    public Vod mVod;

    public Schedule schedule;
    FragmentSingleInfo fragmentSingleInfo;
    PlayBackFragment playBackFragment;
    private View mAppBarLayout;
    private Handler mHandlerRotation;
    /**
     * Read from the arguments in onActivityCreated. When arguments exist, any missing key reads as
     * false, which overrides a value given earlier through setNoVerticalPlayback.
     */
    boolean isNoVerticalPlayback, isPlaylist, isGoStraightToPlayBackLandscape;
    DraggablePanel draggablePanel;
    /**
     * Assigned in onAttach(Context) after super returns. navigationActivity refers to the same
     * host and is assigned during that super call, through onAttach(Activity).
     */
    private NavigationActivity globalActivity;

    public void setNoVerticalPlayback(boolean isNoVerticalPlayback) {
        this.isNoVerticalPlayback = isNoVerticalPlayback;
    }

    /**
     * The support Fragment's onAttach(Context) calls onAttach(Activity), so navigationActivity is
     * already set once super returns. The reservation alarm is initialized and reservations
     * retrieved each time the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        globalActivity = ((NavigationActivity) getActivity());
        globalActivity.lockSlideMenu();
        ReservationManager.get().initializeAlarm(getActivity());
        ReservationManager.get().retrieve();
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    /**
     * The slide menu stays locked while a VOD detail, profile or overlay fragment is still
     * present. It is unlocked only when none of the three is found.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (globalActivity.checkVodDetailFragment() != null)
            return;
        if (globalActivity.checkProfileFragment() != null)
            return;
        if(globalActivity.checkOverlayFragment() != null)
            return;
        globalActivity.unlockSlideMenu();
    }

    public void setmVod(Vod vod) {
        this.mVod = vod;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * The offset reaches the playback fragment only on the VOD path of initPlayer. Catchup
     * playback ignores it.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int offset;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initDragView can find the panel's children and getRootView can return it.
        view = inflater.inflate(R.layout.layout_drag_player, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // When there are no arguments, the flags keep their current values.
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            isGoStraightToPlayBackLandscape = getArguments().getBoolean("LANDSCAPE_MODE");
            isNoVerticalPlayback = getArguments().getBoolean("NO_VERTICAL_PLAYER");
            isPlaylist = getArguments().getBoolean("IS_PLAYLIST");
        }
        if (WindmillConfiguration.isEnableRotationDevice) {
            // Sensor rotation is applied 4000 ms later, and only if the panel is not minimized by
            // then.
            changeRotationToSensor(4000);
        }
        // The VOD detail fragment is removed before the player is built. initPlayer then uses
        // whatever mVod and schedule were set beforehand.
        globalActivity.removeVodDetailFragment();
        initPlayer(mVod, schedule);
    }

    /**
     * Close button on the minimized panel. It removes the overlay fragment through the host
     * activity.
     */
    View.OnClickListener OnCloseMiniScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((NavigationActivity) (getActivity())).checkAndRemoveOverlayFragment();
        }

    };

    /**
     * Needs view inflated and playBackFragment created, which is why initPlayer creates the
     * fragment before calling it. Fragments and options are all given to the panel before
     * initializeView, and orientation handling comes last.
     */
    public void initDragView() {
        // Returning false leaves every touch unconsumed, so the view's own handling still runs.
        view.findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        mAppBarLayout = view.findViewById(R.id.appbar_layout);
        draggablePanel = (DraggablePanel) view.findViewById(R.id.draggable_panel);
        hookDraggableViewListener();
        draggablePanel.setFragmentManager(globalActivity.getSupportFragmentManager());
        draggablePanel.setTopFragment(playBackFragment);
        // With no vertical playback, the area below the video holds an empty fragment, so
        // fragmentSingleInfo stays null and later uses check for that.
        if (isNoVerticalPlayback) {
            EmptyFragment emptyFragment = new EmptyFragment();
            draggablePanel.setBottomFragment(emptyFragment);
        } else {
            fragmentSingleInfo = new FragmentSingleInfo();
            fragmentSingleInfo.setVod(mVod);
            draggablePanel.setBottomFragment(fragmentSingleInfo);
            // Tapping related content first removes any RCU fragment, then minimizes the panel if
            // it is currently maximized.
            fragmentSingleInfo.setOnClickRelatedContentListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationActivity.checkRcuFragment() != null) {
                        navigationActivity.removeRcuFragment();
                    }
                    if (!isMinimized() && draggablePanel != null) {
                        draggablePanel.minimize();
                    }
                }
            });
        }
        playBackFragment.setPlayingPlaylist(isPlaylist);
        draggablePanel.setClickToMaximizeEnabled(true);
        draggablePanel.initializeView();
        draggablePanel.setTopFragmentResize(true);
        // Gives the minimized panel a bottom margin while the bottom bar is showing.
        if (globalActivity.isShowingBottomBar()) {
            draggablePanel.setMinimizeMarginBottom(true);
        }
        draggablePanel.setOnClickCloseBtn(OnCloseMiniScreenClick);
        // A tap on the panel toggles the player controller. Starting a minimize hides the
        // controller and the ad image, and isShowControl reports the controller state to the
        // panel.
        draggablePanel.setOnDragTouchListener(new OnDragTouchListener() {
            @Override
            public void onDragTouch() {
                Logger.d("hanz ", "onDragTouch");
                if (playBackFragment.isShowingControler())
                    playBackFragment.hideController();
                else playBackFragment.showController();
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
        // Panel dragging is allowed only while the controller is hidden, so taps go to the
        // controls when they show. In full-screen mode touch stays disabled either way.
        playBackFragment.setOnHideControllerListener(new PlayBackFragment.OnShowHideControllerListener() {
            @Override
            public void onHided() {
                Log.e("Player", "onHided");
                if (!draggablePanel.isFullScreenMode()) {
                    draggablePanel.setTouchEnable(true);
                }
            }

            @Override
            public void onShowed() {
                Log.e("Player", "onShowed");
                if (!draggablePanel.isFullScreenMode()) {
                    draggablePanel.setTouchEnable(false);
                }
            }
        });
        // When already in landscape, fullscreen is applied at once. Otherwise the switch to
        // landscape waits 200 ms so the panel can finish its layout first.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            draggablePanel.requestFullScreen();
            draggablePanel.setTouchEnable(false);
            globalActivity.setFullScreen(true);
            globalActivity.lockSlideMenu();
        } else {
            draggablePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalActivity.setFullScreen(true);
                    globalActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    globalActivity.lockSlideMenu();
                }
            }, 200);
        }
    }

    private NavigationActivity navigationActivity;

    /**
     * Each callback changes isMinimized first, so delayed rotation runnables see the new state.
     * Closing to the left or to the right both remove the overlay fragment.
     */
    private void hookDraggableViewListener() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                isMinimized = false;
                Intent intent = new Intent("isNotMiniscreenmode");
                Logger.print(TAG, "orientation SCREEN_ORIENTATION_SENSOR");
                // On maximize, sensor rotation returns after 1000 ms, a shorter delay than the
                // 4000 ms used elsewhere.
                if (WindmillConfiguration.isEnableRotationDevice) {
                    changeRotationToSensor(1000);
                }
                // Sent on every maximize, whether or not rotation is enabled.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                playBackFragment.setShowAdsTimeInfo(true);
                playBackFragment.showAdsImage();
                globalActivity.lockSlideMenu();
                // Without vertical playback, a maximized panel goes straight to landscape. After
                // 200 ms its maximum Y is pinned to the current one, then landscape is requested.
                if (isNoVerticalPlayback) {
                    draggablePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            draggablePanel.getDraggableView().setMaxY(draggablePanel.getDraggableView().getCurrentMaxY());
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }, 200);
                }
            }

            @Override
            public void onMinimized() {
                isMinimized = true;
                Intent intent = new Intent("isMiniscreenmode");
                Logger.print(TAG, "orientation SCREEN_ORIENTATION_PORTRAIT");
                // With rotation enabled, orientation is forced to portrait and the mini-screen
                // broadcast is sent. Both steps happen only in that case.
                if (WindmillConfiguration.isEnableRotationDevice) {
                    globalActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }

                playBackFragment.hideController();
                playBackFragment.setShowAdsTimeInfo(false);
                playBackFragment.hideAdsImage();
                // The tab bar comes back when no screen covers the scene; once it shows, the mini
                // player moves above it.
                globalActivity.showBottomBarWhenUncovered();
                if (globalActivity.isShowingBottomBar()) {
                    draggablePanel.minimizeWidthBottom(true);
                } else {
                    draggablePanel.minimizeNoBottom(true);
                }
                // Unlike onDetach, this does not check for an overlay fragment.
                if (globalActivity.checkVodDetailFragment() != null)
                    return;
                if (globalActivity.checkProfileFragment() != null)
                    return;
                Log.e("Duyuno", "UnLock Single minimize");
                globalActivity.unlockSlideMenu();
            }

            @Override
            public void onClosedToLeft() {
                navigationActivity.checkAndRemoveOverlayFragment();
            }

            @Override
            public void onClosedToRight() {
                ((NavigationActivity) (getActivity())).checkAndRemoveOverlayFragment();
            }
        });
    }

    /**
     * Landscape makes the panel full screen with touch disabled. Portrait exits full screen and
     * enables touch only when the controller is hidden, matching the controller listener. Without
     * vertical playback, the panel also minimizes on the next loop, so portrait shows only the
     * mini player. In either orientation, sensor rotation is rescheduled 4000 ms later unless the
     * panel is minimized.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            draggablePanel.requestFullScreen();
            draggablePanel.setTouchEnable(false);
            globalActivity.setFullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            globalActivity.setFullScreen(false);
            draggablePanel.requestExitFullScreen(true);
            if (!playBackFragment.isShowingControler())
                draggablePanel.setTouchEnable(true);
            else draggablePanel.setTouchEnable(false);
            if (isNoVerticalPlayback) {
                draggablePanel.post(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.minimize();
                    }
                });
            }
        }
        if (WindmillConfiguration.isEnableRotationDevice) {
            if (!isMinimized()) {
                Logger.print(TAG, "orientation SCREEN_ORIENTATION_ changeRotationToSensor");
                changeRotationToSensor(4000);
            }
        }
    }

    /**
     * Skipped while a cast session is active or when isEnableRotation rejects the host activity.
     * The handler is created lazily on the calling thread. Because the runnable checks isMinimized
     * when it runs, a change during the delay still counts. For example, with a 4000 ms delay and
     * a minimize at 2000 ms, onMinimized sets the flag and requests portrait, and at 4000 ms the
     * runnable leaves orientation alone.
     */
    @Override
    public void changeRotationToSensor(long delay) {
        /* DISABLE ROTATION IF CAST CONNECT */
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            return;
        }
        if (!isEnableRotation(navigationActivity)) {
            return;
        }
        if (mHandlerRotation == null) {
            mHandlerRotation = new Handler();
        }
        mHandlerRotation.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isMinimized) {
                    globalActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                Logger.print(TAG, "orientation SCREEN_ORIENTATION_SENSOR configChange");
            }
        }, delay);
    }

    /**
     * Drops every pending rotation runnable, so none runs after onDestroy.
     */
    private void removeRotationSensor() {
        if (mHandlerRotation != null) {
            mHandlerRotation.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A non-null vod takes precedence; schedule is used only when vod is null. Each call creates a
     * new PlayBackFragment and rewires the panel around it, then pops the activity's top fragment
     * and locks the slide menu.
     */
    public void initPlayer(Vod vod, Schedule schedule) {
        playBackFragment = new PlayBackFragment();
        if (vod != null) {
            mVod = vod;
            playBackFragment.setVodInfo(vod);
            playBackFragment.setOffset(offset);
        } else {
            playBackFragment.setCatchupInfo(schedule);
        }
        initDragView();
        globalActivity.popFragment();
        globalActivity.lockSlideMenu();
    }

    @Override
    public void reloadData(Vod vod) {

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = ((NavigationActivity) activity);
    }

    public void release() {
        if (playBackFragment != null)
            playBackFragment.release();

    }

    public void onClickBack(View view) {
    }

    /**
     * Does nothing until initPlayer has created the playback fragment.
     */
    public void changeChannel(ChannelProduct product, Schedule schedule) {
        if (playBackFragment == null) {
            return;
        }
        playBackFragment.reloadChannel(product, schedule);
    }

    /**
     * An access-token failure on refresh restarts NavigationActivity in a new, cleared task. A
     * reservation shows its dialog. A playlist change refreshes the info list when one exists. On
     * cast connect, a requested landscape is left through a back press, then the VOD detail opens
     * unless casting runs in playlist mode.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isFail = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);
            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                if (isFail) {
                    Intent splash = new Intent(getActivity(), NavigationActivity.class);
                    splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splash);
                }
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(reservation);
            } else if ("RELOAD_ADD_PLAYLIST".equals(action)) {
                if (fragmentSingleInfo != null) {
                    fragmentSingleInfo.refreshPlayListView();
                }
            } else if ("CAST_CONNECT".equals(action)) {
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().onBackPressed();
                }
                if (!(ChromeCastManager.getInstance().isPlayListMode())) {
                    globalActivity.goToVodDetail(mVod);
                }
            }
        }
    };

    /**
     * The receiver is registered only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter i = new IntentFilter();
        i.addAction("MainActivityKey.REFRESH_DATA");
        i.addAction(ReservationManager.ACTION);
        i.addAction("RELOAD_ADD_PLAYLIST");
        i.addAction("CAST_VOD");
        i.addAction("CAST_CONNECT");
        mBroadcastManager.registerReceiver(mReceiver, i);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Resets related-content mode, clears DetailUtil's data and cancels pending rotation changes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EntryPathLogImpl.getInstance().setRelateContentMode(false);
        DetailUtil.clearData();
        mBroadcastManager.unregisterReceiver(mReceiver);
        removeRotationSensor();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Playback is paused before it is released.
     */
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
    public boolean isPlaying() {
        // Each state query returns false until initPlayer has created the playback fragment.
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
        if (playBackFragment != null)
            playBackFragment.pausePlayback();
    }

    @Override
    public boolean isMinimized() {
        // Asks the panel itself, so it can differ from the isMinimized field while a drag is in
        // progress.
        return draggablePanel != null && draggablePanel.isMinimized();
    }

    @Override
    public void minimize() {
        if (draggablePanel != null)
            draggablePanel.minimize();
    }

    @Override
    public void maximize() {
        if (draggablePanel != null)
            draggablePanel.maximize();
    }

    @Override
    public void minimizeWidthBottom(boolean animation) {
        if (draggablePanel != null)
            draggablePanel.minimizeWidthBottom(animation);
    }

    @Override
    public void minimizeNoBottom(boolean animation) {
        if (draggablePanel != null)
            draggablePanel.minimizeNoBottom(animation);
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
    public void changeScreenSize(int width, int height, boolean animate) {
        draggablePanel.changeScreenSize(width, height, animate);
    }
}
