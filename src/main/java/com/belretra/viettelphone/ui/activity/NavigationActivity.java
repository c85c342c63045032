package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.adapter.search.SearchRecentAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.listener.ShowHideListener;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.manager.SceneManager;
import com.belretra.viettelphone.playback.SystemUiMode;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.ControllerDialogFactory;
import com.belretra.viettelphone.ui.fragment.HomeFragment;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, OnFragmentInteractionListener,
        ExpandableAdapter.OnMenuSelectedListener, AdapterView.OnItemClickListener {

    public static final int NO_OVERLAY = 6;

    // mode
    public int mode;
    public static final int ROOT = 0;
    public static final int LEFF = 1;

    private static final int MSG_SEARCH = 0;

    public static final int BACK = 0;
    public static final int FORWARD = 1;

    public static final int MINIMIZE = 3;
    public static final int MINIMIZE_CHANNEL = 4;
    public static final int MINIMIZE_VOD = 5;

    public int fragmentState;
    public static final int CHANNEL_STATE = 1;
    public static final int VOD_STATE = 2;

    /**
     * 1792 is 0x700, the combined value of View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
     * LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN.
     */
    public static final int SYSTEM_LAYOUT_MODE = 1792;

    public static boolean isNotUseLock;

    //Added for chrome cast
    private MediaRouter mMediaRouter;
    private MediaRouteSelector m_mediaRouteSelector;
    private MediaRouteButton m_mediaRouteButton;

    private TabLayout bottomBar;

    private FontTextView txtCastName;
    private View viewCastControl;
    private ImageView imvPrev;
    private ImageView imvPlay;
    private View viewPrev;
    private View viewPlay;
    private Menu currentMenu;
    private ArrayList<Menu> displayMenus;

    private FrameLayout appbar_layout;

    private GoogleApiClient client;
    private ControllerDialogFactory controllerDialogFactory;
    ImageView iconLogo;
    boolean isShowingBottomBar;
    private RelativeLayout layoutMenu;
    private View layoutSuggest;
    private SystemUiMode mSystemUiMode;
    private SearchRecentAdapter recentAdapter;
    private RecyclerView suggestRecycleView;

    private static final int BACKGROUND_SELECTED = R.drawable.sel;
    private static final int BACKGROUND_UNSELECTED = R.drawable.sel_f;

    private final String TAG = NavigationActivity.class.getSimpleName();
    private DrawerLayout menuDrawer = null;
    private LinearLayout menuListFrame = null;
    private RelativeLayout mainView = null;
    private CoordinatorLayout mainFrame = null;
    private FrameLayout contentsFrame = null;

    private ExpandableAdapter expandableAdapter = null;

    private LocalBroadcastManager mBroadcastManager = null;

    private boolean isInit;

    private boolean isReloadNextChromeCastChannel;
    private boolean isCheckEndSeries;

    private boolean isLoading;

    /**
     * Delivers queued search text to the suggestion loader; any exception thrown while loading is
     * swallowed so the handler keeps running.
     */
    protected final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == MSG_SEARCH) {
                try {
                    // The message object must be a String; anything else throws a
                    // ClassCastException, which the catch below absorbs.
                    setSuggestDataLoad((String) msg.obj);
                } catch (Exception e) {

                }
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.print(TAG,
                    "called BroadcastReceiver :: onReceive()" + "-action : "
                            + action);
            // Account refresh also rebuilds the scene, unlike REFRESH_ACCOUNT and LOGOUT_DATA
            // which only reload account info and recommendation mode.
            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                initAccountInfo();
                initScene();

                resetRecommendData();
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Navigation Activity BroadcastReceiver");
                Reservation reservation = (Reservation) intent
                        .getParcelableExtra(Reservation.class.getName());
                showReservedDialog(reservation);

            } else if ("NavigationActivity.REFRESH_ACCOUNT".equals(action)) {

                initAccountInfo();

                resetRecommendData();
            } else if ("MainActivityKey.LOGOUT_DATA".equals(action)) {
                initAccountInfo();

                resetRecommendData();
            } else if ("isMiniscreenmode".equals(action)) {
                SceneManager.getInstance().setIsMiniscreen(true);
            } else if ("isNotMiniscreenmode".equals(action)) {
                SceneManager.getInstance().setIsMiniscreen(false);
            } else if ("CAST_VOD".equals(action)) {
                showCastControlViewforVod(false);
            } else if ("CAST_VOD_SERIES".equals(action)) {
                showCastControlViewforVod(false);
            } else if ("CAST_CHANNEL".equals(action)) {
                showCastControlViewforChannel(false);
            } else if ("CAST_CATCHUP".equals(action)) {
                showCastControlViewforCatchUp(false);
            } else if ("CAST_DISCONNECT".equals(action)) {
                Logger.print("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT");
                ChromeCastManager.getInstance().setCastType(ChromeCastManager.NONE_TYPE);
                hideCastControlView();
                checkAndRemoveChromeFragment();
                changeCastButtonColor(false);
                // When a player overlay is shown, orientation returns to sensor-driven after
                // casting ends; CAST_CONNECT below locks it to portrait.
                Fragment fragment = checkOverlayFragment();
                if (fragment != null) { // overlay screen
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else if ("CAST_CONNECT".equals(action)) {
                Logger.print("TAG", " CAST_CONNECT navigationActivity ");
                changeCastButtonColor(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ("SHOW_BOTTOM_BAR".equals(action)) {
                setMarginforCastControlView();
            } else if ("HIDE_BOTTOM_BAR".equals(action)) {
                removeMarginforCastControlView();
            } else if (LoginPairingFragment.TV_INPUT_DIALOG.equals(action)) {
                showPairingInputDialog();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED.equals(action) || GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED.equals(action)) {
                if (ChromeCastManager.getInstance().isChromeCastState()) {
                    updatePlayButton();
                }

            } else if (ChromeCastManager.RELOAD_CONTROL.equals(action)) {
                Logger.print("TAG", " txtCastName RELOAD_CONTROL ");
                showCastControlViewforChannel(true);
            } else if ("CHROME_CAST_VOLUME_CHANGE".equals(action)) {
                // Maps the device music-stream volume to a 0.0 to 1.0 fraction for the cast
                // receiver; the cast to double keeps the division from truncating to 0. Example: 7
                // of 15 gives about 0.47.
                setChromeVolume((double) getVolume() / getMaxVolume());
            } else if ("ACTION_MEDIA_CHROME_FINISH".equals(action)
                    && !ChromeCastManager.getInstance().isCastingContent() && ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_VOD_CAST) {

                //endMedia
                if (ChromeCastManager.getInstance().isPlayListMode()) {
                    checkEndPlayList();
                } else {
                    // When the status changed, the finish event is treated as a status update and
                    // the end-of-series check is skipped.
                    if (isStatusChange()) { // update status
                        return;
                    }
                    // isCheckEndSeries keeps repeated finish events from starting more than one
                    // end-of-media request; every callback path of checkEndSeries clears it again.
                    if (!isCheckEndSeries) {
                        // Skipped while the Chrome control screen is shown.
                        if (checkChromeFragment() == null) // for Chrome Control Screen
                        {
                            isCheckEndSeries = true;
                            checkEndSeries();//check more series
                        }
                    }
                }

            } else if (AppConfig.isAutoCatchUpChromecast && "ACTION_MEDIA_CHROME_FINISH".equals(action)
                    && !ChromeCastManager.getInstance().isCastingContent() && ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CATCHUP_CAST) {
                autoNextCatchUp();
            } else if ("CAST_CHANGE_METADATA".equals(action)) {
                reloadChromeCastLastSeenFromMedia();
            } else if ("SHOW_CHECK_POINT".equals(action)) {
                accessShowBookMarDialog();
            } else if ("ACTION_PROGRESS_REMOTE".equals(action)) {
                // Progress updates only matter for live channel casting, where the next program
                // must be loaded once the current one ends.
                if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
                    // The extra is in milliseconds and defaults to 0 when absent; it is reduced to
                    // whole seconds before the schedule check.
                    long position = intent.getLongExtra("CURRENT_POSITION", 0);
                    position = position / 1000;
                    checkNextScheduleChromeCast(position);
                }
            }
        }
    };

    private TextView menuName = null;

    private WindmillCallback promotionCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object object) {
            // Promotions are refreshed only when the home menu is current and the content frame
            // actually holds a HomeFragment.
            if (currentMenu != null && currentMenu.isHomeMenu()) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
                if (fragment instanceof HomeFragment) {
                    Logger.print("TAG", "initScene refreshResume");
                    ((HomeFragment) fragment).refreshPromotion();
                }
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }

        @Override
        public void onError(ApiError error) {

        }
    };

    private ShowHideListener showHideBottomListener = new ShowHideListener() {
        @Override
        public void onShowComplete() {
            // The flag is set before the broadcast so receivers reading it see the new state; the
            // same broadcast also reaches this activity's own receiver, which adjusts the cast
            // control margin.
            isShowingBottomBar = true;
            Fragment fragment = checkOverlayFragment();
            mBroadcastManager.sendBroadcast(new Intent("SHOW_BOTTOM_BAR"));
            // A non-null overlay fragment is assumed to be a BasePlayerFragment; any other type
            // would throw here.
            if (fragment != null) {
                ((BasePlayerFragment) fragment).minimizeWidthBottom(true);
            }
        }

        @Override
        public void onHideComplete() {
            isShowingBottomBar = false;
            Fragment fragment = checkOverlayFragment();
            mBroadcastManager.sendBroadcast(new Intent("HIDE_BOTTOM_BAR"));
            if (fragment != null) {
                ((BasePlayerFragment) fragment).minimizeNoBottom(true);
            }
        }
    };

    // Re-applies the rotation setting when the observed setting changes
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            reconfigRotation();
        }
    };

    private LinearLayout ll_search_recent = null;
    private RelativeLayout rl_search_recent_title_area = null;
    private TextView tv_search_recent_title = null;
    private ImageButton bt_search_recent_delete = null;
    private ListView lv_search_auto_complete = null;
    private EditText et_search = null;
    private ImageView iv_actionbar_remove = null;
    private boolean isSearchMode = false;

    public final TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (hasSearchResults()) {
                ll_search_recent.setVisibility(View.VISIBLE);
                // The recent-search title area is revealed again if it was hidden.
                if (rl_search_recent_title_area.getVisibility() == View.GONE) {
                    rl_search_recent_title_area.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end of the text after every edit.
            et_search.setSelection(et_search.getText().length());
            NavigationActivity.this.onTextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    private void resetRecommendData() {
        // Sets recommendation channel mode back to 0 after any account change.
        RecommendManager.getInstance().setModeRecommendChannel(0);
    }

    private void checkNextScheduleChromeCast(long position) {

        // Guards against overlapping schedule reloads while a previous one is still pending.
        if (isReloadNextChromeCastChannel) {
            return;
        }

        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
        Schedule schedule = ChromeCastManager.getInstance().getCastChannel();

        if (schedule == null) {
            return;
        }

        // Only acts once the cast schedule's end, shifted back by the manager's time distance, is
        // earlier than server time; a program still airing is left alone.
        if ((schedule.getEnd() - ChromeCastManager.getInstance().getTimeDistance()) < currentTime) {
            // Set before the schedule request so later progress broadcasts return at the top of
            // this method and do not start a second load. It is cleared only in onSuccess, so
            // after a failed or errored load no further reload is attempted.
            isReloadNextChromeCastChannel = true;
            // Position arrives in seconds (the receiver divides the millisecond extra by 1000), so
            // it is scaled back to milliseconds here. Example: currentTime 10,000,000, position
            // 120 s, schedule end 9,800,000 gives 10,000,000 - 120,000 - 9,800,000 = 80,000.
            long liveStartTime = currentTime - position * 1000 - ChromeCastManager.getInstance().getCastChannel().getEnd();
            ChromeCastManager.getInstance().setLiveStartTime(liveStartTime);
            checkAndRemoveChromeFragment();
            loadSchedule(schedule.getChannel().getId(), new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    isReloadNextChromeCastChannel = false;
                    showCastControlViewforChannel(true);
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


    private void checkEndSeries() {

        // Non-series VOD returns here without setting isCheckEndSeries back to false, so later
        // finish events for this cast no longer reach checkEndSeries.
        if (!ChromeCastManager.getInstance().getCastVod().isSeries()) {
            return;
        }

        ChromeCastManager.getInstance().checkEndMedia(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {

                Vod vod = ChromeCastManager.getInstance().getCastVod();
                // On success the control screen is opened for whatever VOD the manager now holds,
                // at position 0.
                goToChromeControl(vod, 0, true);

                isCheckEndSeries = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideCastControlView();
                isCheckEndSeries = false;
            }

            @Override
            public void onError(ApiError error) {
                hideCastControlView();
                isCheckEndSeries = false;
            }
        });
    }

    private int getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
    }

    public void setMarginforCastControlView() {

        // 59 dp converted to pixels with the configured density, used both for the bar height and
        // for the bottom margin that lifts it above the bottom bar. Example: density 3.0 gives 177
        // px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) (59 * WindmillConfiguration.density));
        params.setMargins(0, 0, 0, (int) (59 * WindmillConfiguration.density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (viewCastControl != null) {
            // The margin is also applied when the cast device feature is disabled, whereas
            // removing it below requires an active cast state.
            if (ChromeCastManager.getInstance().isChromeCastState() || !WindmillConfiguration.isEnableChromeCastDEVICE) {
                viewCastControl.setLayoutParams(params);
            }
        }
    }

    public void removeMarginforCastControlView() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) (59 * WindmillConfiguration.density));
        // Same size as above with no bottom margin, so the control sits on the parent's bottom
        // edge.
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (viewCastControl != null) {
            if (ChromeCastManager.getInstance().isChromeCastState()) {
                viewCastControl.setLayoutParams(params);
            }
        }
    }

    public void setMarginforCastControlViewLinearLayout(View view) {

        // Linear-layout version for views placed inside a LinearLayout, full height with the same
        // 59 dp bottom margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int) (59 * WindmillConfiguration.density));
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    public void removeMarginforCastControlViewLinearLayout(View view) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    ImageView btnMenu;

    /**
     * Only LEFF and ROOT change the menu icon; any other value is still stored in mode but leaves
     * the icon unchanged.
     */
    private void changeMode(int mode) {

        this.mode = mode;

        switch (mode) {
            case LEFF: {

                btnMenu.setImageResource(R.drawable.bg_button_back);
            }
            break;

            case ROOT: {

                btnMenu.setImageResource(R.drawable.selector_full_menu);
            }
            break;
        }
    }
}
