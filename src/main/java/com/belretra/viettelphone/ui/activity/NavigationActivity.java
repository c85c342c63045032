/*
 * Hosts the main navigation screen: a slide-out drawer menu, a bottom tab bar built from menu
 * shortcuts, a top bar with search, and separate frames for content, a player overlay, VOD detail,
 * profile, remote-control and popup screens. A menu choice from the drawer, a tab or a content
 * fragment goes through goToMenu, which runs network and login gates, and then setupMenu, which
 * pushes the menu onto MenuManager's path, stores it in currentMenu and swaps the contents frame;
 * onBackPressed unwinds covering screens first and then walks that path back. Local broadcasts,
 * heard only between onResume and onPause, refresh account state and keep the cast control bar in
 * step with ChromeCastManager. Search typing is debounced through mHandler before suggestion
 * requests. The tab bar is hidden by covering screens and returns through a fragment lifecycle
 * watcher once nothing covers the scene.
 */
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.resource.ParentsMenu;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;
import com.belretra.viettelphone.util.MenuUtil;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.cast.CastMediaControlIntent;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.InputType;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.dialog.FindPasswordFragment;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.ObjectSerializer;
import com.belretra.viettelphone.manager.AnnounceManager;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;
import java.io.IOException;
import android.view.LayoutInflater;
import com.belretra.viettelottcommons.loader.CampaignLoader;
import com.belretra.viettelottcommons.loader.InitializeLoader;
import com.belretra.viettelottcommons.util.NetworkUtil.NetworkType;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.ui.fragment.LeafMenuFragment;
import com.belretra.viettelphone.ui.fragment.SubMenuFragment;
import com.belretra.viettelphone.ui.fragment.content.RecommendFragment;
import com.belretra.viettelphone.ui.fragment.purchase.PurchaseFragment;
import com.belretra.viettelphone.ui.fragment.setting.ResumingFragment;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragment;
import com.belretra.viettelphone.ui.fragment.setting.VersionFragment;
import com.squareup.picasso.Picasso;
import java.util.Collections;
import java.util.Comparator;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.SearchPopularWord;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.wallet.VWalletFragment;
import com.belretra.viettelottcommons.dialog.LogoutConfirmDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.manager.FacebookManager;
import android.content.IntentFilter;
import android.support.v4.view.GravityCompat;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.SearchHistoryWord;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelphone.ui.fragment.channel.CatchupScheduleFragment;
import com.belretra.viettelphone.ui.fragment.rcu.RcuFragment;
import android.net.Uri;
import android.text.format.DateUtils;
import com.belretra.viettelottcommons.dialog.BookmarkDialog;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.util.DetailUtil;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.cast.MediaMetadata;

/**
 * The activity is its own listener for its buttons, the drawer, the drawer menu adapter and the
 * search suggestion list, and it receives content-fragment callbacks through
 * OnFragmentInteractionListener; the TargetApi annotation only marks the class for lint and gates
 * no code at run time.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, OnFragmentInteractionListener,
        ExpandableAdapter.OnMenuSelectedListener, AdapterView.OnItemClickListener {

    public static final int NO_OVERLAY = 6;

    // mode
    public int mode;
    /**
     * Values of mode. changeMode swaps the menu button icon by them, onClick opens the drawer when
     * mode is 0 and goes back otherwise, and setupMenu passes the literals 0 and 1 for root and
     * non-root menus, which equal these two constants.
     */
    public static final int ROOT = 0;
    public static final int LEFF = 1;

    /**
     * The what-code of a debounced suggestion request; onTextChanged, the IME search action and
     * deleteHistory each remove pending messages with it, so at most one request, for the latest
     * text, waits in the queue.
     */
    private static final int MSG_SEARCH = 0;

    /**
     * These match setupMenu's direction argument: FORWARD slides the new screen in from the right,
     * BACK from the left, and any other value, such as the -1 initScene passes for the first
     * screen, commits without a custom animation.
     */
    public static final int BACK = 0;
    public static final int FORWARD = 1;

    public static final int MINIMIZE = 3;
    public static final int MINIMIZE_CHANNEL = 4;
    public static final int MINIMIZE_VOD = 5;

    public int fragmentState;
    public static final int CHANNEL_STATE = 1;
    public static final int VOD_STATE = 2;

    public static final int SYSTEM_LAYOUT_MODE = 1792;

    public static boolean isNotUseLock;

    //Added for chrome cast
    private MediaRouter mMediaRouter;
    /**
     * Built in initChromeCast only when casting is enabled in configuration; otherwise it stays
     * null and getMediaRouteSelector returns null.
     */
    private MediaRouteSelector m_mediaRouteSelector;
    private MediaRouteButton m_mediaRouteButton;

    /**
     * Created in initBottomBar, which runs inside init and may wait for the menu fetch in
     * onCreate, so it can still be null early; showBottomBar, hideBottomBar and
     * setTabSelectePosition check for that, while the other tab helpers assume init has run.
     */
    private TabLayout bottomBar;

    private FontTextView txtCastName;
    /**
     * Found only in initCastControlBar, which runs when casting is enabled; the show and hide
     * methods of the cast bar dereference it without a check, so they rely on that configuration.
     */
    private View viewCastControl;
    private ImageView imvPrev;
    private ImageView imvPlay;
    private View viewPrev;
    private View viewPlay;
    /**
     * The menu whose screen is on show. setupMenu sets it, initScene picks the first parent menu
     * while it is null, and the campaign, trending and catch-up handlers replace it with menus
     * built on the spot that copy the current parent id; many handlers read its parent id and
     * expect it to be set.
     */
    private Menu currentMenu;
    /**
     * Tab models in tab order, so index i here is tab i in bottomBar; filled once in
     * initBottomBar, including the padding menus that bring the bar up to five tabs.
     */
    private ArrayList<Menu> displayMenus;

    private FrameLayout appbar_layout;

    private GoogleApiClient client;
    private ControllerDialogFactory controllerDialogFactory;
    ImageView iconLogo;
    /**
     * Tracks whether the tab bar counts as shown for the player overlay; the show and hide
     * listener callbacks set it and hideBottomBarNotMinimized clears it directly. It can differ
     * from the view's visibility, which showBottomBar checks as well.
     */
    boolean isShowingBottomBar = true;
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

    /**
     * False until the first onResume, which flips it and runs checkAuthen to log in and build the
     * first screen; every later resume only refreshes the account panel.
     */
    private boolean isInit;

    /**
     * Guards checkNextScheduleChromeCast while a schedule reload is in flight; progress broadcasts
     * arrive repeatedly, and without the flag each one past the programme end would start another
     * load.
     */
    private boolean isReloadNextChromeCastChannel;
    /**
     * Set while checkEndSeries runs so repeated finish broadcasts start only one series check;
     * every exit path of checkEndSeries clears it again.
     */
    private boolean isCheckEndSeries;

    /**
     * Blocks overlapping account checks from repeated remote-button taps in clickRCUButton; each
     * of the three callback outcomes clears it.
     */
    private boolean isLoading;

    /**
     * Created at field initialization with the no-argument Handler constructor, so it is bound to
     * the looper of the thread building the activity, the main thread, and delayed search messages
     * run where views may be touched. Any exception thrown by the suggestion load is swallowed, so
     * a failed message leaves the list as it was.
     */
    protected final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // The query string was stored in obj by runMessageDelayed; after the 500 ms delay it
            // is the text as it stood at the last keystroke.
            if (msg.what == MSG_SEARCH) {
                try {
                    setSuggestDataLoad((String) msg.obj);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Goes through the system broadcast path rather than the local manager, so it is registered in
     * onCreate and released in onDestroy and stays live across pauses, unlike mReceiver. The extra
     * bundle goes to processNotify unchanged, the same path onFinishCheckAuthen uses for a
     * notification bundle found in the launch intent.
     */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processNotify(intent.getBundleExtra("NOTIFICATION"));
        }
    };

    /**
     * Dispatches local broadcasts by action string. It only hears them between onResume and
     * onPause, where the filter is registered, so anything sent while the activity is paused does
     * not reach it. Most branches refresh account state or keep the cast control bar in step with
     * ChromeCastManager.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.print(TAG,
                    "called BroadcastReceiver :: onReceive()" + "-action : "
                            + action);
            // A data refresh re-reads the account panel, then initScene either builds the first
            // screen or refreshes the home fragment in place, and the channel recommendation mode
            // goes back to 0; pairing success and logout in this class both send this action.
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
                // Passing false asks the show method to also start the media on the cast device
                // through getURIProcessVod or getURIProcessLive, not just to show the bar; the
                // RELOAD_CONTROL branch passes true for the bar alone.
                showCastControlViewforVod(false);
            } else if ("CAST_VOD_SERIES".equals(action)) {
                showCastControlViewforVod(false);
            } else if ("CAST_CHANNEL".equals(action)) {
                showCastControlViewforChannel(false);
            } else if ("CAST_CATCHUP".equals(action)) {
                showCastControlViewforCatchUp(false);
            } else if ("CAST_DISCONNECT".equals(action)) {
                // A disconnect clears the cast type first so later checks see no cast, hides the
                // bar, drops any cast control screen and turns the cast icon white again; an
                // overlay player gets the sensor orientation back, undoing the portrait lock that
                // CAST_CONNECT sets.
                Logger.print("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT");
                ChromeCastManager.getInstance().setCastType(ChromeCastManager.NONE_TYPE);
                hideCastControlView();
                checkAndRemoveChromeFragment();
                changeCastButtonColor(false);
                Fragment fragment = checkOverlayFragment();
                if (fragment != null) { // overlay screen
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else if ("CAST_CONNECT".equals(action)) {
                Logger.print("TAG", " CAST_CONNECT navigationActivity ");
                changeCastButtonColor(true);
                // While a cast session is connected the screen is held in portrait;
                // CAST_DISCONNECT releases it when an overlay is present.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ("SHOW_BOTTOM_BAR".equals(action)) {
                // These two branches keep the cast control bar above the tab bar or flush with the
                // bottom edge as the tab bar comes and goes; the show and hide listener sends
                // them, so the cast bar only moves while this receiver is registered.
                setMarginforCastControlView();
            } else if ("HIDE_BOTTOM_BAR".equals(action)) {
                removeMarginforCastControlView();
            } else if (LoginPairingFragment.TV_INPUT_DIALOG.equals(action)) {
                showPairingInputDialog();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED.equals(action) || GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED.equals(action)) {
                // Pause and resume events refresh the play button icon only during a cast; local
                // playback leaves the cast bar alone.
                if (ChromeCastManager.getInstance().isChromeCastState()) {
                    updatePlayButton();
                }

            } else if (ChromeCastManager.RELOAD_CONTROL.equals(action)) {
                Logger.print("TAG", " txtCastName RELOAD_CONTROL ");
                showCastControlViewforChannel(true);
            } else if ("CHROME_CAST_VOLUME_CHANGE".equals(action)) {
                // The cast volume is the phone's music-stream level as a fraction of its maximum;
                // the cast to double comes before the division, so a level of 7 out of 15 gives
                // about 0.467 rather than the integer 0.
                setChromeVolume((double) getVolume() / getMaxVolume());
            } else if ("ACTION_MEDIA_CHROME_FINISH".equals(action)
                    && !ChromeCastManager.getInstance().isCastingContent() && ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_VOD_CAST) {

                //endMedia
                if (ChromeCastManager.getInstance().isPlayListMode()) {
                    // When a VOD cast has finished and nothing is casting, playlist mode moves on
                    // to the next watched item; otherwise the series check starts only when none
                    // is running and checkChromeFragment finds no cast control screen.
                    checkEndPlayList();
                } else {
                    if (isStatusChange()) { // update status
                        return;
                    }
                    if (!isCheckEndSeries) {
                        if (checkChromeFragment() == null) // for Chrome Control Screen
                        {
                            isCheckEndSeries = true;
                            checkEndSeries();//check more series
                        }
                    }
                }

            } else if (AppConfig.isAutoCatchUpChromecast && "ACTION_MEDIA_CHROME_FINISH".equals(action)
                    && !ChromeCastManager.getInstance().isCastingContent() && ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CATCHUP_CAST) {
                // With the auto catch-up option on, a finished catch-up cast moves to the next
                // programme of the same schedule list through autoNextCatchUp.
                autoNextCatchUp();
            } else if ("CAST_CHANGE_METADATA".equals(action)) {
                reloadChromeCastLastSeenFromMedia();
            } else if ("SHOW_CHECK_POINT".equals(action)) {
                accessShowBookMarDialog();
            } else if ("ACTION_PROGRESS_REMOTE".equals(action)) {
                if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
                    // The receiver reports its position in milliseconds; integer division gives
                    // whole seconds, so 125900 becomes 125 before the schedule-end check.
                    long position = intent.getLongExtra("CURRENT_POSITION", 0);
                    position = position / 1000;
                    checkNextScheduleChromeCast(position);
                }
            }
        }
    };

    private TextView menuName = null;

    /**
     * Handed to the promotion loaders in initAllPromotion. When promotions arrive it refreshes
     * them only if the current menu is home and the contents frame holds a HomeFragment, so a load
     * that finishes while another screen is shown changes nothing; failures and errors are
     * ignored.
     */
    private WindmillCallback promotionCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object object) {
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

    /**
     * Called by the tab bar show and hide paths and directly by the cast bar methods. Each
     * callback sets the flag, broadcasts so this activity's own receiver moves the cast control
     * bar, and resizes an overlay player; the cast assumes whatever checkOverlayFragment returns
     * is a BasePlayerFragment.
     */
    private ShowHideListener showHideBottomListener = new ShowHideListener() {
        @Override
        public void onShowComplete() {
            isShowingBottomBar = true;
            Fragment fragment = checkOverlayFragment();
            mBroadcastManager.sendBroadcast(new Intent("SHOW_BOTTOM_BAR"));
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
            // reconfigRotation returns early while a popup fragment is shown, so a setting change
            // made then takes effect at the next resume or when back removes the popup.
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

    /**
     * The first callback reopens the recent-keyword area while a search result screen sits on the
     * back stack; the last keeps the cursor at the end and forwards to the activity's debounced
     * onTextChanged, which queues a suggestion request or reloads the history.
     */
    public final TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (hasSearchResults()) {
                ll_search_recent.setVisibility(View.VISIBLE);
                if (rl_search_recent_title_area.getVisibility() == View.GONE) {
                    rl_search_recent_title_area.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Moving the cursor to the end after every change means text set in code, as
            // updateSearh does, leaves the cursor after the last character.
            et_search.setSelection(et_search.getText().length());
            NavigationActivity.this.onTextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    /**
     * Called on each account-change broadcast; RecommendManager's channel mode goes back to 0,
     * whatever that mode selects.
     */
    private void resetRecommendData() {
        RecommendManager.getInstance().setModeRecommendChannel(0);
    }

    /**
     * Runs for each progress broadcast of a live channel cast, with the receiver position in
     * seconds. Once the cast programme is over, it loads the channel's schedule and redraws the
     * cast bar with true, so the bar shows the new programme without the stream being restarted.
     */
    private void checkNextScheduleChromeCast(long position) {

        if (isReloadNextChromeCastChannel) {
            return;
        }

        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
        Schedule schedule = ChromeCastManager.getInstance().getCastChannel();

        if (schedule == null) {
            return;
        }

        // Only acts once the cast schedule's end, shifted later by the manager's time distance
        // (seconds, scaled to milliseconds), is earlier than server time; a program still airing
        // is left alone.
        if ((schedule.getEnd() + ChromeCastManager.getInstance().getTimeDistance() * 1000) < currentTime) {
            // Set before the schedule request so later progress broadcasts return at the top of
            // this method and do not start a second load. It is cleared when the load ends.
            isReloadNextChromeCastChannel = true;
            // The live start time is server time minus the cast position and the old programme
            // end, all in milliseconds; for example 5,000,000 − 1,200,000 − 3,500,000 gives
            // 300,000, which is passed to the manager unchanged.
            long liveStartTime = currentTime - position * 1000 - ChromeCastManager.getInstance().getCastChannel().getEnd();
            ChromeCastManager.getInstance().setLiveStartTime(liveStartTime);
            // The cast control screen is removed before the reload so it does not keep showing the
            // finished programme.
            checkAndRemoveChromeFragment();
            // All three outcomes of loadSchedule clear the flag, so a failed load lets the next
            // progress broadcast try again.
            loadSchedule(schedule.getChannel().getId(), new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    isReloadNextChromeCastChannel = false;
                    showCastControlViewforChannel(true);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    isReloadNextChromeCastChannel = false;
                }

                @Override
                public void onError(ApiError error) {
                    isReloadNextChromeCastChannel = false;
                }
            });
        }
    }


    /**
     * Called when a VOD cast outside playlist mode finishes. For a series,
     * ChromeCastManager.checkEndMedia decides whether to go on; on success the cast control screen
     * opens at offset 0 with the third argument true, and on failure or error the cast bar is
     * hidden.
     */
    private void checkEndSeries() {

        // Non-series VOD ends here; the flag is cleared so later finish events are checked.
        if (!ChromeCastManager.getInstance().getCastVod().isSeries()) {
            isCheckEndSeries = false;
            return;
        }

        ChromeCastManager.getInstance().checkEndMedia(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {

                Vod vod = ChromeCastManager.getInstance().getCastVod();
                // The VOD is read from the manager inside the callback, after checkEndMedia has
                // run, rather than captured before the request.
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

    /**
     * Returns the current music-stream index; the volume broadcast pairs it with getMaxVolume to
     * form a ratio between 0 and 1.
     */
    private int getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
    }

    /**
     * Gives the cast bar a height of 59 dp and a bottom margin of the same size, both converted
     * with WindmillConfiguration.density, so at density 3.0 it is 177 px tall and sits 177 px
     * above the bottom edge. The new parameters are applied only while casting or when device
     * casting is disabled in configuration.
     */
    public void setMarginforCastControlView() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) (59 * WindmillConfiguration.density));
        params.setMargins(0, 0, 0, (int) (59 * WindmillConfiguration.density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (viewCastControl != null) {
            if (ChromeCastManager.getInstance().isChromeCastState() || !WindmillConfiguration.isEnableChromeCastDEVICE) {
                viewCastControl.setLayoutParams(params);
            }
        }
    }

    /**
     * Same 59 dp height with no margin, pinning the bar to the bottom edge; applied only while a
     * cast is active.
     */
    public void removeMarginforCastControlView() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) (59 * WindmillConfiguration.density));
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (viewCastControl != null) {
            if (ChromeCastManager.getInstance().isChromeCastState()) {
                viewCastControl.setLayoutParams(params);
            }
        }
    }

    /**
     * The LinearLayout variants apply the same 59 dp bottom margin, or none, to a view the caller
     * passes, with wrap-content width and full height; a null view is ignored.
     */
    public void setMarginforCastControlViewLinearLayout(View view) {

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

    /**
     * Found in onCreate; changeMode switches its icon between the menu and back images, and
     * onClick reads mode to decide what a tap on it does.
     */
    ImageView btnMenu;

    /**
     * Stores the mode that onClick reads and swaps the icon for LEFF and ROOT; any other value is
     * stored but leaves the icon as it was.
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

    /**
     * Sets up views and listeners, then builds the menus through init: if MenuManager has no
     * parent menu list yet it is fetched first, and a failed or rejected fetch finishes the
     * activity, so init runs only after a list has come back. The cast control bar and the
     * app-indexing client are prepared afterwards, whichever path init took.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navigation);
        btnMenu = (ImageView) findViewById(R.id.btnMenu);
        iconLogo = (ImageView) findViewById(R.id.iconLogo);

        setViewSearchActionbar();

        // The local broadcast manager is fetched before init can run, because init may run right
        // here and, when a cast is already active, reaches hideBottomBarNotMinimized, which sends
        // a broadcast through it.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // A tap on a push notification the app built while running comes back as this broadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above the not-exported flag keeps broadcasts from other apps out of
            // this receiver.
            registerReceiver(notifyReceiver, new IntentFilter("NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below 33 the receiver is exported: only senders with the app's own signature
            // permission reach it.
            registerReceiver(notifyReceiver, new IntentFilter("NOTIFICATION"),
                    getPackageName() + ".permission.NOTIFICATION", null);
        }

        mainFrame = (CoordinatorLayout) this.findViewById(R.id.mainFrame);
        contentsFrame = (FrameLayout) this.findViewById(R.id.contentsFrame);

        menuDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        menuListFrame = (LinearLayout) this.findViewById(R.id.menuListFrame);
        mainView = (RelativeLayout) this.findViewById(R.id.main_view);

        View lastSelectedButton = menuListFrame.findViewById(R.id.nav_header);
        lastSelectedButton.setOnClickListener(null);
        appbar_layout = (FrameLayout) this.findViewById(R.id.appbar_layout);

        layoutMenu = (RelativeLayout) findViewById(R.id.layoutMenu);
        // Posted so it runs after the first layout pass. The drawer width is the screen's shorter
        // side in dp minus 48 dp, converted back to pixels: a 1080 px wide portrait screen at
        // density 3.0 gives 360 − 48 = 312 dp, or 936 px. Landscape reads the height, which is the
        // shorter side there, so the width matches in both orientations; any other orientation
        // value leaves the width as laid out.
        menuDrawer.post(new Runnable() {
            @Override
            public void run() {
                Resources r = getResources();
                DisplayMetrics metrics = new DisplayMetrics();
                if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    final float layoutWidthInDP = metrics.heightPixels / r.getDisplayMetrics().density;
                    final float randomWidthInDP = 48;
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (layoutWidthInDP - randomWidthInDP), r.getDisplayMetrics());

                    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuListFrame.getLayoutParams();
                    if (params != null) {
                        params.width = width;
                        menuListFrame.setLayoutParams(params);
                    }
                }
                if (r.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    final float layoutWidthInDP = metrics.widthPixels / r.getDisplayMetrics().density;
                    final float randomWidthInDP = 48;
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (layoutWidthInDP - randomWidthInDP), r.getDisplayMetrics());

                    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuListFrame.getLayoutParams();
                    if (params != null) {
                        params.width = width;
                        menuListFrame.setLayoutParams(params);
                    }
                }
            }
        });

        ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
        ImageView btnRemote = (ImageView) findViewById(R.id.btnRemote);
        btnSearch.setOnClickListener(this);
        btnRemote.setOnClickListener(this);

        menuDrawer.addDrawerListener(this);

        ImageView closeMenuBtn = (ImageView) findViewById(R.id.btnClose);
        closeMenuBtn.setOnClickListener(this);

        if (MenuManager.getInstance().getListParentMenu() == null) {
            MenuManager.getInstance().initMenus(new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    init(savedInstanceState);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    finish();
                }

                @Override
                public void onError(ApiError e) {
                    finish();
                }
            });
        } else {
            init(savedInstanceState);
        }

        // initCastControlBar runs here even while init is still waiting for menus, so the cast
        // views exist before onResume registers the receiver that drives them.
        if (WindmillConfiguration.isEnableChromeCast) {
            initCastControlBar();
        }

        // The app-indexing client is built once here; onStart connects it and starts the view
        // action, and onStop ends the action and disconnects.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Volume keys also broadcast VOLUME_ACTION with +1 or −1 for listening screens and return
     * false, reporting the key as not consumed; back goes to onBackPressed and is consumed; every
     * other key takes the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Intent intent = new Intent("VOLUME_ACTION");
            intent.putExtra("VOLUME_ACTION", 1);
            mBroadcastManager.sendBroadcast(intent);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Intent intent = new Intent("VOLUME_ACTION");
            intent.putExtra("VOLUME_ACTION", -1);
            mBroadcastManager.sendBroadcast(intent);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the drawer list from MenuManager's parent menus plus a logout row, then the top and
     * bottom bars and, when enabled, the cast button. onCreate reaches it either directly or after
     * the menu fetch, so the parent menu list is in place when it runs.
     */
    public void init(Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.menuList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<Menu> parentMenu = MenuManager.getInstance().getListParentMenu();
        ArrayList<ParentsMenu> parents = MenuUtil.getInstance().genParentObj(parentMenu);
        // The logout row is a menu built here rather than fetched; its logout flag makes
        // onMenuSelected ask for logout confirmation instead of navigating, and it is marked root
        // and clickable like the top-level entries.
        Menu logOutMenu = new Menu();
        logOutMenu.setLogout(true);
        logOutMenu.setRoot(true);
        logOutMenu.setClickable(true);
        parents.add(new ParentsMenu(logOutMenu, false));

        expandableAdapter = new ExpandableAdapter(getLayoutInflater(), parents);
        // Restores which groups were expanded before a recreation, from the bundle onCreate
        // received.
        expandableAdapter.onRestoreInstanceState(savedInstanceState);
        expandableAdapter.setOnMenuSelectedListener(this);
        expandableAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            // Collapses other expanded parent rows when a group is expanded, then finds the tapped
            // parent again at its shifted row.
            @Override
            public void onListItemExpanded(int position) {
                Log.e("onListItemExpanded", position + "");
                // Collapse any other expanded parent, then shift the position by the rows it removed
                int numSub = -1;
                int selectedPosition = -1;
                // The item count is read again on every pass, because collapseParent shrinks the
                // list inside the loop.
                for (int i = 0; i < expandableAdapter.getItemCount(); i++) {
                    if (i != position) {
                        Object listItem = expandableAdapter.getListItem(i);
                        if (listItem instanceof ParentWrapper) {
                            ParentWrapper parentWrapper = (ParentWrapper) listItem;
                            ParentListItem parentListItem = parentWrapper.getParentListItem();
                            boolean isExpanded = parentWrapper.isExpanded();
                            if (isExpanded) {
                                numSub = ((ParentsMenu) parentListItem).getChildItemList().size();
                                expandableAdapter.collapseParent(parentListItem);
                                selectedPosition = i;
                            }
                        }
                    }
                }
                // When the collapsed parent sat at or above the tapped row, the tapped row moved
                // up by that parent's child count: a tap at row 5 after collapsing a three-child
                // group is looked up at row 5 − 3 = 2. Otherwise the row is used as given.
                int itemPosition = (selectedPosition >= 0 && selectedPosition <= position) ? (position - numSub) : position;
                Object listItem = expandableAdapter.getListItem(itemPosition);
                // The wrapper's own expanded flag is then pushed back through the adapter,
                // collapsing or expanding that parent to match it.
                if (listItem instanceof ParentWrapper) {
                    ParentWrapper parentWrapper = (ParentWrapper) listItem;
                    ParentListItem parentListItem = parentWrapper.getParentListItem();
                    boolean isExpanded = parentWrapper.isExpanded();
                    if (!isExpanded) {
                        expandableAdapter.collapseParent(parentListItem);
                    } else {
                        expandableAdapter.expandParent(parentListItem);
                    }

                }
            }

            // Syncs the wrapper's flag after a collapse; the cast assumes the row at that position
            // is a parent row.
            @Override
            public void onListItemCollapsed(int position) {
                Log.e("onListItemCollapsed", position + "");
                Object listItem = expandableAdapter.getListItem(position);
                ((ParentWrapper) listItem).setExpanded(false);
            }
        });

        recyclerView.setAdapter(expandableAdapter);

        // Both bars are built after the drawer adapter; the bottom bar reads the same parent menu
        // list.
        initTopBar();
        initBottomBar();

        if (WindmillConfiguration.isEnableChromeCast) {
            initChromeCast();
        }
    }

    /**
     * Null when casting is disabled, since initChromeCast is skipped then.
     */
    public MediaRouteSelector getMediaRouteSelector() {
        return m_mediaRouteSelector;
    }

    /**
     * The selector matches routes that support remote playback and the Cast category for the
     * receiver id kept in the app_id string; the route button uses it with a custom dialog
     * factory. If a session is already active when the screen is built, the icon turns yellow at
     * once.
     */
    private void initChromeCast() {
        m_mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .addControlCategory(CastMediaControlIntent
                        .categoryForCast(getString(R.string.app_id)))
                .build();

        m_mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        m_mediaRouteButton.setRouteSelector(m_mediaRouteSelector);
        m_mediaRouteButton.setVisibility(View.VISIBLE);
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            changeCastButtonColor(true);
        }
        controllerDialogFactory = new ControllerDialogFactory();
        m_mediaRouteButton.setDialogFactory(controllerDialogFactory);

    }


    /**
     * Tints the cast icon yellow when connected and white otherwise. Both cases also hide the tab
     * bar through hideBottomBarNotMinimized, which leaves the player in place, and call
     * loadRemoteMedia; a connect also rebuilds cast state from the receiver's current media.
     */
    private void changeCastButtonColor(boolean isConnected) {

        int color = isConnected ? Color.YELLOW : Color.WHITE;
        Drawable d = getResources().getDrawable(R.drawable.icon_main_chromecast_f);
        DrawableCompat.setTint(d, color);
        m_mediaRouteButton.setRemoteIndicatorDrawable(d);
        hideBottomBarNotMinimized();
        loadRemoteMedia();
        if (isConnected) {
            reloadChromeCastLastSeenFromMedia();
        }
    }

    /**
     * Locked closed keeps the drawer shut and ignores edge swipes until unlockSlideMenu; goToMenu
     * locks it when the channel player opens.
     */
    @Override
    public void lockSlideMenu() {
        if (menuDrawer != null) {
            menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void unlockSlideMenu() {
        if (menuDrawer != null) {
            menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Landscape hides the tab bar and goes full screen; portrait leaves full screen and restores
     * the header status bar color. On devices with a navigation bar the drawer layout is resized
     * from stored screen sizes: with scrHeight 1920 and navigationHeight 132, landscape width is
     * 1920 + 2 × 132 = 2184 and portrait height is 1920 + 132 = 2052. An overlay player is told of
     * the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBottomBar();
            setFullScreen(true);
            if (WindmillConfiguration.isHasNavBar) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuDrawer.getLayoutParams();
                if (params != null) {
                    if (WindmillConfiguration.isHasNavBar) {
                        params.width = WindmillConfiguration.scrHeight + WindmillConfiguration.navigationHeight * 2;
                    } else {
                        params.width = WindmillConfiguration.scrHeight;
                    }
                    params.height = WindmillConfiguration.scrWidth;
                    menuDrawer.setLayoutParams(params);
                    menuDrawer.requestLayout();
                }
            }
            // The overlay is cast to BasePlayerFragment, so any fragment in the overlay slot is
            // expected to be a player here.
            Fragment fragment = checkOverlayFragment();
            if (fragment != null) {
                BasePlayerFragment controller = (BasePlayerFragment) fragment;
                controller.changeLandscape();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false);

            if (WindmillConfiguration.isHasNavBar) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuDrawer.getLayoutParams();
                if (params != null) {
                    params.width = WindmillConfiguration.scrWidth;
                    if (WindmillConfiguration.isHasNavBar) {
                        params.height = WindmillConfiguration.scrHeight + WindmillConfiguration.navigationHeight;
                    } else {
                        params.height = WindmillConfiguration.scrHeight;
                    }
                    menuDrawer.setLayoutParams(params);
                    menuDrawer.requestLayout();
                }
            }

            Fragment fragment = checkOverlayFragment();
            if (fragment != null) {
                BasePlayerFragment controller = (BasePlayerFragment) fragment;
                controller.changePortrait();
            }

            changeStatusBarColor(R.color.main_header);
        }

    }

    /**
     * Shows the TV pairing screen in the popup frame, marked as opened from the remote home. The
     * OTP it returns is sent with requestPairing: success shows a toast naming the paired box,
     * broadcasts a data refresh and goes back before opening the remote; a network failure shows
     * the network alert and marks the OTP wrong, while an API error only marks it wrong.
     */
    private void showPairingInputDialog() {
        final TvConnectionFragmentPhase2 fragment = new TvConnectionFragmentPhase2();
        hideBottomBar();
        fragment.setCallback(new WindmillCallback() {

            @Override
            public void onSuccess(Object result) {
                showProgress();
                String otp = (String) result;
                FrontEndLoader.getInstance().requestPairing(otp, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        String completeMessage = getString(R.string.tvcon_connected_message, HandheldAuthorization.getInstance().getPairedSTBName());
                        MainApp.getToast(NavigationActivity.this, getString(R.string.pairing_pop_title), completeMessage, false).show();
                        Intent i = new Intent("MainActivityKey.REFRESH_DATA");
                        LocalBroadcastManager.getInstance(NavigationActivity.this).sendBroadcast(i);
                        // onBackPressed runs first; in portrait its popup branch removes this
                        // pairing screen, and then clickRCUButton checks pairing again before
                        // opening the remote.
                        onBackPressed();
                        clickRCUButton();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                        fragment.requestWrongOTP();
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        fragment.requestWrongOTP();
                    }
                }, NavigationActivity.this);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle otpBundle = new Bundle();
        otpBundle.putBoolean(TvConnectionFragmentPhase2.FROM_RCU_HOME, true);
        fragment.setArguments(otpBundle);
        transaction.replace(R.id.popupFrame, fragment);
        transaction.commit();

        // The drawer is closed so the popup is not left behind it.
        if (menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        }
    }

    public void showSystemUi() {
        int orientation = this.getResources().getConfiguration().orientation;
    }

    public void hideSystemUi() {
        int orientation = this.getResources().getConfiguration().orientation;
    }


    /**
     * Runs on the first resume only. A logged-in user above LEVEL1 has the account fetched, and
     * success and network failure both finish with true; an API error finishes with true too
     * unless the stored U0124 flag is set, in which case the flag is cleared and the limit notice
     * is shown instead of calling onFinishCheckAuthen. Anyone else is logged out, and auto-login
     * is tried on mobile data only; any other network type finishes with false at once.
     */
    private void checkAuthen() {
        boolean isAuthenState = (AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL1);
        boolean isLogin = HandheldAuthorization.getInstance().getLoginInfoSuccessState();
        boolean isLoginSuccess = isLogin && isAuthenState;

        if (isLoginSuccess) {
            FrontEndLoader.getInstance().getMyAccount(new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    onFinishCheckAuthen(true);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    onFinishCheckAuthen(true);
                }

                @Override
                public void onError(ApiError error) {
                    if(HandheldAuthorization.getInstance().getBoolean("U0124")) {
                        HandheldAuthorization.getInstance().putBoolean("U0124", false);
                        showLimitNoticeDialog();
                    } else {
                        onFinishCheckAuthen(true);
                    }
                 }
            }, false, this, false);
        } else {
            // Local login state is cleared first, so an auto-login that fails leaves a logged-out
            // session.
            HandheldAuthorization.getInstance().logOut();

            NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(NavigationActivity.this);
            if (networkType == NetworkUtil.NetworkType.MOBILE) {
                showProgress();
                FrontEndLoader.getInstance().autoLogin(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        processAutoLoginResult(result, new GlobalActivity.ProcessAutoLoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                onFinishCheckAuthen(true);
                            }

                            @Override
                            public void onLoginFail() {
                                onFinishCheckAuthen(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        onFinishCheckAuthen(false);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        onFinishCheckAuthen(false);
                    }
                }, this);
            } else {
                hideProgress();
                onFinishCheckAuthen(false);
            }
        }
    }


    /**
     * Builds the first screen and the account panel, then handles how the app was entered. A
     * Facebook entry opens that program's detail with a facebook path, and every outcome clears
     * the flag. Otherwise a notification bundle in the launch intent removes any overlay and goes
     * to processNotify, and that return also skips the login prompt; without one, a failed
     * auto-login logs out and shows the login dialog with cancel hidden.
     */
    public void onFinishCheckAuthen(boolean isAutoLoginSuccess) {
        initScene();
        initAccountInfo();

        if (isFromFacebook) {
            ProgramLoader.getInstance().getProgram(facebookPgmId, new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    Vod vod = (Vod) o;
                    EntryPathLogImpl.getInstance().updateLog("facebook", facebookPgmId);
                    vod.setPath(new Path("facebook", EntryPathLogImpl.getInstance().getPurchaseMenuString(), vod.getProgram().getId()));
                    goToVodDetail(vod);
                    isFromFacebook = false;
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    isFromFacebook = false;
                }

                @Override
                public void onError(ApiError error) {
                    isFromFacebook = false;
                }
            });
        } else {

            Intent intent = getIntent();
            Bundle notificationBundle = intent.getBundleExtra("NOTIFICATION");
            if (notificationBundle != null) {
                removeOverlayFragment();
                processNotify(notificationBundle);
                return;
            }

            if (!isAutoLoginSuccess) {
                HandheldAuthorization.getInstance().logOut();
                showLoginPairingDialog(false, true);
            }
        }
    }

    /**
     * Called on every resume; it does nothing unless the Facebook-entry flag is set, and each
     * outcome clears the flag, so one entry leads to one program load from here.
     */
    private void goFromFacebook() {
        if (isFromFacebook) {
            ProgramLoader.getInstance().getProgram(facebookPgmId, new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    Vod vod = (Vod) o;
                    EntryPathLogImpl.getInstance().updateLog("facebook", facebookPgmId);
                    vod.setPath(new Path("facebook", EntryPathLogImpl.getInstance().getPurchaseMenuString(), vod.getProgram().getId()));
                    goToVodDetail(vod);
                    isFromFacebook = false;
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    isFromFacebook = false;
                }

                @Override
                public void onError(ApiError error) {
                    isFromFacebook = false;
                }
            });
        }
    }

    /**
     * Switches the drawer header between guest and signed-in layouts by user level. LEVEL1 users
     * get the login button, lose My Content and wallet, and an active cast is disconnected; others
     * see a greeting with their display id and have reservation alarms set up and retrieved, with
     * any exception from that ignored. The announcement row follows configuration in both cases,
     * and the drawer adapter is refreshed last.
     */
    private void initAccountInfo() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.layout_quick_setting);
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            findViewById(R.id.signedUser).setVisibility(View.GONE);
            rootView.findViewById(R.id.mycontent).setVisibility(View.GONE);
            rootView.findViewById(R.id.wallet).setVisibility(View.GONE);
            if (WindmillConfiguration.isAnnoucement) {
                rootView.findViewById(R.id.announcement).setVisibility(View.VISIBLE);
                initAnnoucementView();
            } else {
                rootView.findViewById(R.id.announcement).setVisibility(View.GONE);
            }

            findViewById(R.id.unSigned).setVisibility(View.VISIBLE);
            findViewById(R.id.btnLogin).setOnClickListener(this);

            if (ChromeCastManager.getInstance().isChromeCastState()) {
                disconnectChromeCast();
            }

        } else {
            findViewById(R.id.signedUser).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mycontent).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.wallet).setVisibility(View.VISIBLE);
            if (WindmillConfiguration.isAnnoucement) {
                rootView.findViewById(R.id.announcement).setVisibility(View.VISIBLE);
                initAnnoucementView();
            } else {
                rootView.findViewById(R.id.announcement).setVisibility(View.GONE);
            }
            findViewById(R.id.unSigned).setVisibility(View.GONE);
            TextView userName = (TextView) findViewById(R.id.userName);
            userName.setText(getString(R.string.str_hello) +"  "+HandheldAuthorization.getInstance().getCurrentIdDisplay());
            try {
                ReservationManager.get().initializeAlarm(this);
                ReservationManager.get().retrieve();
            }catch (Exception e){

            }
        }

        if (expandableAdapter != null) {
            expandableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the locally stored read-announcement ids into AnnounceManager before requesting the
     * mail list, so the unread count can subtract them; the request asks for the listed categories
     * from offset 0, and errors or failures leave the badges as they were.
     */
    private void initAnnoucementView(){

        final FontButtonView btnAnnounceNumber = ((FontButtonView) findViewById(R.id.btnAnnounceNumber));
        final FontButtonView btnAnnounceNumberToolbar = ((FontButtonView) findViewById(R.id.btnAnnounceNumberToolbar));

        AnnounceManager.getInstance().setSelectedAnnouceList(getAnnouceShare());

        PlatformLoader.getInstance().getMailList("notice,program,channel,event,information", 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object resource) {
                MailListRes mailListRes = ((MailListRes) resource);
                // Unread count is the server total minus the ids kept locally as read. For
                // example, 12 mails with 5 stored ids shows 7. At zero or below, both badges are
                // hidden, never set to a number; a later positive count shows them again.
                int number = mailListRes.getTotal() - AnnounceManager.getInstance().getListSelectedId().size();

                if(number > 0) {
                    btnAnnounceNumber.setText(number + "");
                    btnAnnounceNumberToolbar.setText(number + "");
                    btnAnnounceNumber.setVisibility(View.VISIBLE);
                    btnAnnounceNumberToolbar.setVisibility(View.VISIBLE);
                }else {
                    btnAnnounceNumber.setVisibility(View.INVISIBLE);
                    btnAnnounceNumberToolbar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onError(ApiError error) {
            }
            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Reads the stored id list from private preferences; a missing key deserializes the serialized
     * empty-list default, so the result is an empty list, and an IOException from either step also
     * leaves the initial empty list.
     */
    private ArrayList<String> getAnnouceShare(){
        ArrayList<String> jobs =  new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("SHARED_PREFS_ANNOUCE", Activity.MODE_PRIVATE);
        try {
            jobs = (ArrayList<String>) ObjectSerializer.deserialize(pref.getString("TASK_ANNOUCE", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jobs;
    }

    /**
     * The top bar starts with the title HOME; a tap on the menu button goes to onClick, which
     * opens the drawer or goes back according to mode.
     */
    private void initTopBar() {
        ImageView topBar = (ImageView) findViewById(R.id.btnMenu);
        menuName = (TextView) findViewById(R.id.menuName);
        menuName.setText("HOME");
        topBar.setOnClickListener(this);
    }

    /**
     * A null title shows the logo instead of text; the campaign and trending screens pass their
     * own titles here.
     */
    private void setSelectedMenuTitle(String title) {
        if (title != null) {
            menuName.setVisibility(View.VISIBLE);
            menuName.setText(title);
            iconLogo.setVisibility(View.GONE);
        } else {
            menuName.setVisibility(View.GONE);
            iconLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The home menu shows the logo; any other menu shows its name in the configured language.
     */
    private void setSelectedMenuTitle(Menu menu) {

        if (!menu.isHomeMenu()) {
            menuName.setVisibility(View.VISIBLE);
            menuName.setText(menu.getName(WindmillConfiguration.LANGUAGE));
            iconLogo.setVisibility(View.GONE);

        } else {
            menuName.setVisibility(View.GONE);
            iconLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drawer adapter callback. The logout row asks for confirmation; any other menu goes through
     * MenuManager.menuSelected, and both a loaded submenu and a leaf end in goToMenu. A 401 shows
     * login unless already logged in; a 402 shows the network alert when offline, opens the menu
     * directly when it is already the current one, and otherwise asks for the password first.
     * Other error codes do nothing.
     */
    @Override
    public void onMenuSelected(final Menu menu) {
        Logger.print(this, "onMenuSelected : " + menu.getName(WindmillConfiguration.LANGUAGE) + ", position : ");
        Logger.print(this, "onMenuSelected : " + menu.getType());
        Logger.print(this, "onMenuSelected : " + menu.getTag());

        if (menu.isLogout()) {
            showLogoutConfirmDialog();
        } else {
            MenuManager.getInstance().menuSelected(menu, 0, false, new MenuManager.OnMenuSelectedListener() {
                @Override
                public void needLoading(boolean isLoading) {
                    Logger.print(this, " Loading : " + isLoading);
                }

                @Override
                public void onSuccess(ArrayList childs) {
                    Logger.print(this, " onSuccess : " + childs.size());
                    goToMenu(menu);
                }

                @Override
                public void onLeafMenu(Object obj) {
                    Logger.print(this, " onLeafMenu : ");
                    // For a leaf, goToMenu receives the menu object the manager returns, not the
                    // one that was tapped.
                    final Menu menu = (Menu) obj;
                    goToMenu(menu);
                }

                @Override
                public void onFail(int errorcode) {
                    Logger.print(this, " onFail : ");
                    switch (errorcode) {
                        case 401:
                            if (!HandheldAuthorization.getInstance().isLogIn()) {
                                showLoginPairingDialog(false, false);
                            }
                            break;
                        case 402:
                            if (NetworkUtil.checkNetwork(NavigationActivity.this) == NetworkUtil.NetworkType.DISCONNECT) {
                                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                            } else {
                                if (currentMenu.getId().equals(menu.getId())) {
                                    goToMenu(menu);
                                } else {
                                    checkPasswordDialog(new InputBoxDialog.PasswordListener() {
                                        @Override
                                        public void isSuccess(boolean isSuccess) {
                                            if (isSuccess) {
                                                goToMenu(menu);
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onError(ApiError error) {
                    Logger.print(this, " onError : ");
                    MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error);
                }

            });
        }

    }

    /**
     * Shows a password box for the current account id. Enter tries a login with the typed
     * password: success dismisses the dialog and reports true, a 401 with error code F0102 keeps
     * the dialog open with the wrong-password text and reports false, other API errors show an
     * alert, and a network failure only hides progress. Cancel and forgot-password both dismiss
     * and report false, the latter then opening the find-password dialog.
     */
    private void checkPasswordDialog(final InputBoxDialog.PasswordListener callback) {
        final InputBoxDialog dialog = new InputBoxDialog();
        Bundle bundle = new Bundle();
        String title = getString(R.string.purchase_cancel_confirm_title);
        String msg = getString(R.string.myaccount_password_pop);
        String button1_text = getString(R.string.enter);
        String button2_text = getString(R.string.cancel);
        bundle.putString(InputBoxDialog.PARAM_TITLE, title);
        bundle.putString(InputBoxDialog.PARAM_MESSAGE, msg);
        bundle.putString(InputBoxDialog.PARAM_BUTTON_1, button1_text);
        bundle.putString(InputBoxDialog.PARAM_BUTTON_2, button2_text);
        bundle.putInt(InputBoxDialog.PARAM_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setArguments(bundle);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    showProgress();
                    String password = dialog.getInputString();
                    FrontEndLoader.getInstance().requestLogin(HandheldAuthorization.getInstance().getCurrentId(), password, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object resource) {
                            dialog.dismiss();
                            callback.isSuccess(true);
                            hideProgress();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError error) {
                            hideProgress();
                            if (error.getStatusCode() == 401
                                    && error.getErrorCode().equals("F0102")) {
                                String wrongPassword = getString(R.string.wrongpassword);
                                dialog.setEmphasisText(wrongPassword);
                                callback.isSuccess(false);
                            } else {
                                MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error);
                            }
                        }
                    }, NavigationActivity.this);
                } else if (v.getId() == R.id.button2) {
                    dialog.dismiss();
                    callback.isSuccess(false);
                } else if (v.getId() == R.id.tv_login_forgot_pw) {
                    dialog.dismiss();
                    callback.isSuccess(false);
                    showFindPasswordDialog();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), InputBoxDialog.CLASS_NAME);
    }

    private void showFindPasswordDialog() {
        FindPasswordFragment forgotpin = new FindPasswordFragment();
        forgotpin.show(getSupportFragmentManager(), FindPasswordFragment.CLASS_NAME);
    }

    /**
     * Offline shows the network alert and a LEVEL1 user the login prompt; otherwise the drawer
     * closes, a new ChannelFragment replaces the overlay frame under the tag channeltag, and the
     * title and icon of tab 1 are painted white.
     */
    @Override
    public void gotoChannelActivity(int number) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            if(menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.overlayFrame, new ChannelFragment(), "channeltag").commit();
            TabLayout.Tab tab = bottomBar.getTabAt(1);
            ViewGroup customView = (ViewGroup) tab.getCustomView();
            TextView title = (TextView) customView.findViewById(R.id.menuTitle);
            title.setTextColor(Color.WHITE);
            ImageView icon = (ImageView) customView.findViewById(R.id.menuIcon);
            icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
        }
    }

    @Override
    public void onChangeNetworkFake() {
        mBroadcastManager.sendBroadcast(new Intent("CHANGE_NETWORK_FAKE"));
    }

    /**
     * Gate for catch-up play. Offline devices and LEVEL1 users are stopped as in tuneLive. A
     * LEVEL3 user first goes through the network-aware product check, and a negative result stops
     * here; a second check returning 3 or more tunes at once, except that code 4 with mobile-net
     * pairing prevention shows a cannot-watch alert with the regional phone number. Every other
     * case marks the schedule unpurchased and tunes only when getChannelProductInfo reports it can
     * be watched.
     */
    @Override
    public void tuneCatchUpActivity(final Schedule schedule) {
        if (schedule == null) {
            return;
        }

        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());

            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                int code = checkChannelProduct(false, channelProduct, NetworkUtil.checkNetwork(this), true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
                if (code < 0) { // can't watch by errors
                    return;
                }
                code = checkChannelProduct(false, channelProduct);
                if (code >= 3) {
                    if (WindmillConfiguration.isPreventMobileNetPairing && code == 4) {
                        App.showAlertDialog(this, getSupportFragmentManager(), "",
                                String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
                    } else {
                        tuneCatchup(schedule);
                    }
                    return;
                }
            }
            schedule.setPurchased(false);
            getChannelProductInfo(false, channelProduct, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    tuneCatchup(schedule);
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {
                }
            });
        }
    }

    /**
     * Same gates as the overload above, but tuning goes through tuneCatchup with the time offset,
     * which also sets setPullFromSTB on the new fragment.
     */
    @Override
    public void tuneCatchUpActivity(final Schedule schedule, final int timeOffset) {
        if (schedule == null) {
            return;
        }

        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());

            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                int code = checkChannelProduct(false, channelProduct, NetworkUtil.checkNetwork(this), true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
                if (code < 0) { // can't watch by errors
                    return;
                }
                code = checkChannelProduct(false, channelProduct);
                if (code >= 3) {
                    if (WindmillConfiguration.isPreventMobileNetPairing && code == 4) {
                        App.showAlertDialog(this, getSupportFragmentManager(), "",
                                String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
                    } else {
                        tuneCatchup(schedule, timeOffset);
                    }
                    return;
                }
            }
            schedule.setPurchased(false);
            getChannelProductInfo(false, channelProduct, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    tuneCatchup(schedule, timeOffset);
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {
                }
            });
        }
    }

    public void tuneCatchup(Schedule schedule) {
        if(menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        }
        // While casting, the programme goes to the cast device from its start, as tuneVod does
        // for a VOD; a channel encrypted for casting is refused with the popup.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            if (checkChromeCastEncryption(schedule.getChannel().getId())) {
                showEncryptionPopUp();
            } else {
                ChromeCastManager.getInstance().setCatchUpSchedule(schedule, 0);
                mBroadcastManager.sendBroadcast(new Intent("CAST_CATCHUP"));
            }
            return;
        }
        // Without a cast, a catch-up ChannelFragment replaces the overlay frame under the same
        // channeltag tag that live play uses, so a channel player already in that slot is
        // replaced.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChannelFragment channelFragment = new ChannelFragment();
        channelFragment.setCatchUpPlay(true);
        channelFragment.setScheduleCatchUp(schedule);
        transaction.replace(R.id.overlayFrame, channelFragment, "channeltag").commit();
    }

    /**
     * Same as tuneCatchup but with no cast branch: the fragment gets the time offset and
     * setPullFromSTB(true), and it opens locally even during a cast.
     */
    public void tuneCatchup(Schedule schedule, int time) {
        if(menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChannelFragment channelFragment = new ChannelFragment();
        channelFragment.setCatchUpPlay(true);
        channelFragment.setmTimeOffsetCatchup(time);
        channelFragment.setPullFromSTB(true);
        channelFragment.setScheduleCatchUp(schedule);
        transaction.replace(R.id.overlayFrame, channelFragment, "channeltag").commit();
    }

    /**
     * After the offline and LEVEL1 gates, the channel id goes both to the new fragment and to
     * ChannelManager as the current channel; during a cast the manager's cast channel is cleared
     * first.
     */
    @Override
    public void tuneLive(String channelLongId) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {

            if(menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
            }
            if (ChromeCastManager.getInstance().isChromeCastState()){
                ChromeCastManager.getInstance().setCastChannel(null);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ChannelFragment channelFragment = new ChannelFragment();
            channelFragment.setCurrentChannelId(channelLongId);
            ChannelManager.getInstance().setCurrentChannelId(channelLongId);
            transaction.replace(R.id.overlayFrame, channelFragment, "channeltag").commit();
        }
    }


    /**
     * Central navigation step. Null or unclickable menus are ignored, and an open profile screen
     * is closed first. Re-selecting the current menu only closes the drawer and removes or docks
     * the player. The channel scene opens in the overlay frame rather than the contents frame;
     * other scenes dock the player and drop VOD detail, pass per-screen network and login gates,
     * update MenuManager's path and end in setupMenu with a forward slide.
     */
    @Override
    public void goToMenu(final Menu menu) {
        if (menu != null && menu.isClickable()) {
            if (checkProfileFragment() != null) {
                removeProfileFragment();
            }
            // Menus are compared by id, so a different object with the same id counts as the
            // current menu.
            if (currentMenu != null && menu.getId().equals(currentMenu.getId())) {
                if (menuDrawer.isDrawerOpen(Gravity.START)) {
                    menuDrawer.closeDrawer(Gravity.START);
                }
                Fragment overlayFragmentMinimize = checkOverlayFragment();
                if (overlayFragmentMinimize != null) {
                    if (ChromeCastManager.getInstance()
                            .isChromeCastState()) {
                        removeOverlayFragment();
                    } else {
                        BasePlayerFragment fragment = (BasePlayerFragment) overlayFragmentMinimize;
                        if (!fragment.isMinimized()) {
                            fragment.minimize();
                        }
                    }
                }
                return;
            }

            // SceneManager maps the menu to a fragment class name; a menu with no mapping is
            // ignored, which also keeps setupMenu from receiving it.
            if (SceneManager.getInstance().getMenu(menu) == null) {
                Logger.print(this, "null Fragment");
                return;
            }
            String className = SceneManager.getInstance().getMenu(menu);
            // A ChannelFragment already in the overlay is maximized if docked, and the tab
            // highlight moves to the menu; during a cast the cast bar is pinned to the bottom
            // edge. Otherwise any VOD detail is closed, the channel player opens and the drawer is
            // locked.
            if (className.equalsIgnoreCase(ChannelFragment.CLASS_NAME)) {
                hideBottomBar();
                Fragment overlayFragmentMinimize = checkOverlayFragment();
                if (overlayFragmentMinimize != null && overlayFragmentMinimize instanceof ChannelFragment) {
                    ChannelFragment channelFragment = (ChannelFragment) overlayFragmentMinimize;
                    if (channelFragment.isMinimized()) {
                        channelFragment.maximize();
                    }
                    setTabSelectePosition(menu);
                    if(ChromeCastManager.getInstance().isChromeCastState()){
                        removeMarginforCastControlView();
                    }
                    return;
                } else {
                    if (checkVodDetailFragment() != null) {
                        removeVodDetailFragment();
                    }
                    gotoChannelActivity(1);
                    lockSlideMenu();
                    setTabSelectePosition(menu);
                    return;
                }
            } else {
                Fragment overlayFragmentMinimize = checkOverlayFragment();
                if (overlayFragmentMinimize != null) {
                    // During a cast, removing the player ends this call: the first tap only clears
                    // the player, and the menu opens on the next tap.
                    if (ChromeCastManager.getInstance().isChromeCastState()) {
                        removeOverlayFragment();
                        return;
                    } else {
                        BasePlayerFragment fragment = (BasePlayerFragment) overlayFragmentMinimize;
                        if (!fragment.isMinimized()) {
                            fragment.minimize();
                        }
                    }
                }
                if(checkVodDetailFragment()!=null){
                    removeVodDetailFragment();
                }
            }

            // Purchase, recommendation and resume screens share one gate: offline shows the
            // network alert and a logged-out user gets the login dialog, and in both cases nothing
            // opens.
            if (className.equals(PurchaseFragment.CLASS_NAME)) {
                NetworkType netType = NetworkUtil.checkNetwork(this);
                if (netType == NetworkType.DISCONNECT) {
                    MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                    return;
                }

                if (!HandheldAuthorization.getInstance().isLogIn()) {
                    showLoginPairingDialog(false, false);
                    return;
                }
            }

            if (className.equals(RecommendFragment.CLASS_NAME)) {
                NetworkType netType = NetworkUtil.checkNetwork(this);
                if (netType == NetworkType.DISCONNECT) {
                    MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                    return;
                }

                if (!HandheldAuthorization.getInstance().isLogIn()) {
                    showLoginPairingDialog(false, false);
                    return;
                }
            }

            if (className.equals(ResumingFragment.CLASS_NAME)) {
                NetworkType netType = NetworkUtil.checkNetwork(this);
                if (netType == NetworkType.DISCONNECT) {
                    MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                    return;
                }

                if (!HandheldAuthorization.getInstance().isLogIn()) {
                    showLoginPairingDialog(false, false);
                    return;
                }
            }


            if (className.equals(TvConnectionFragment.CLASS_NAME)) {
                NetworkType netType = NetworkUtil.checkNetwork(this);
                if (netType == NetworkType.DISCONNECT) {
                    MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                    return;
                }

                // The TV connection screen needs an account fetch first. On success, or on an API
                // error while the stored U0124 flag is set and the device is paired, the drawer
                // closes and the path is updated as below before setupMenu; a network failure or
                // any other error shows an alert that hides progress when dismissed.
                FrontEndLoader.getInstance().getMyAccount(new WindmillCallback() {

                    @Override
                    public void onSuccess(Object account) {
                        if (menuDrawer.isDrawerOpen(Gravity.START)) {
                            menuDrawer.closeDrawer(Gravity.START);
                        }

                        if (!menu.getParentOrgId().equals(currentMenu.getParentOrgId())) {
                            MenuManager.getInstance().clearPath();
                            MenuManager.getInstance().pushMenuToPath(MenuManager.getInstance().getParentMenu(menu.getParentOrgId()));
                        } else if (!menu.isRoot()) {
                            MenuManager.getInstance().removeAllLeaf();
                        }
                        setupMenu(menu, 1);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (HandheldAuthorization.getInstance().getBoolean("U0124")
                                && HandheldAuthorization.getInstance().isPairing()) {
                            if (menuDrawer.isDrawerOpen(Gravity.START)) {
                                menuDrawer.closeDrawer(Gravity.START);
                            }
                            if (!menu.getParentOrgId().equals(currentMenu.getParentOrgId())) {
                                MenuManager.getInstance().clearPath();
                                MenuManager.getInstance().pushMenuToPath(MenuManager.getInstance().getParentMenu(menu.getParentOrgId()));
                            } else if (!menu.isRoot()) {
                                MenuManager.getInstance().removeAllLeaf();
                            }
                            setupMenu(menu, 1);
                        } else {
                            MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hideProgress();
                                }
                            });

                        }

                    }
                }, false, NavigationActivity.this, false);
                return;
            }


            if (menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
            }
            // Path rule: a menu from another parent group clears the path and seeds it with that
            // group's parent, and a non-root menu in the same group drops the leaf entries;
            // setupMenu then pushes the menu itself. The null check sends the first navigation,
            // with no current menu, down the same-group branch.
            if (currentMenu != null && !menu.getParentOrgId().equals(currentMenu.getParentOrgId())) {
                MenuManager.getInstance().clearPath();
                MenuManager.getInstance().pushMenuToPath(MenuManager.getInstance().getParentMenu(menu.getParentOrgId()));
            } else if (!menu.isRoot()) {
                MenuManager.getInstance().removeAllLeaf();
            }
            setupMenu(menu, 1);
        }
    }


    /**
     * Shows a menu's screen. Except for VersionFragment, an offline device gets the network alert
     * before any state changes. Mode follows the root flag, the menu is pushed onto the path and
     * becomes currentMenu, and its fragment replaces the contents frame with a back-stack entry;
     * the menu must have a SceneManager mapping, which goToMenu checks before calling.
     */
    public void setupMenu(Menu menu, int direction) {
        appbar_layout.setVisibility(View.VISIBLE);
        String className = SceneManager.getInstance().getMenu(menu);
        if (!className.equalsIgnoreCase(VersionFragment.CLASS_NAME)) {
            NetworkType netType = NetworkUtil.checkNetwork(this);
            if (netType == NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }
        }
        if (menu.isRoot()) {
            changeMode(0);
        } else {
            changeMode(1);
        }
        MenuManager.getInstance().pushMenuToPath(menu);

        currentMenu = menu;
        setSelectedMenuTitle(menu);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft;
        if (className.equalsIgnoreCase(SubMenuFragment.CLASS_NAME)) {
            NetworkType netType = NetworkUtil.checkNetwork(this);
            if (netType == NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }
            SubMenuFragment fragment = SubMenuFragment.newInstance(menu);
            ft = fragmentManager.beginTransaction();
            if (direction == 1) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (direction == 0) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            // Each navigation adds a back-stack entry; onBackPressed does not pop these but calls
            // setupMenu again, and hasSearchResults scans the entries by name.
            ft.addToBackStack(null);
            ft.replace(R.id.contentsFrame, fragment);
            ft.commit();
        } else if (className.equalsIgnoreCase(LeafMenuFragment.CLASS_NAME)) {
            NetworkType netType = NetworkUtil.checkNetwork(this);
            if (netType == NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }
            LeafMenuFragment fragment = LeafMenuFragment.newInstance(menu);
            ft = fragmentManager.beginTransaction();
            if (direction == 1) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (direction == 0) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            ft.addToBackStack(null);
            ft.replace(R.id.contentsFrame, fragment);
            ft.commit();
        } else if (className.equalsIgnoreCase(HomeFragment.CLASS_NAME)) {
            NetworkType netType = NetworkUtil.checkNetwork(this);
            if (netType == NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }
            HomeFragment fragment = HomeFragment.newInstance();
            ft = fragmentManager.beginTransaction();
            if (direction == 1) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (direction == 0) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            ft.addToBackStack(null);
            ft.replace(R.id.contentsFrame, fragment);
            ft.commit();
        } else {
            // Any other scene class is created by name through Fragment.instantiate, which needs a
            // public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, className);
            ft = fragmentManager.beginTransaction();
            if (direction == 1) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (direction == 0) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            ft.addToBackStack(null);
            ft.replace(R.id.contentsFrame, fragment);
            ft.commit();
        }
        setTabSelectePosition(menu);
    }

    /**
     * With no current menu it picks the first parent menu and shows it with direction -1, so
     * without animation; a missing or empty list returns before promotions load. With the home
     * menu current, the HomeFragment on show is refreshed in place: a full refreshData when no
     * campaign group is loaded yet, otherwise refreshResume. Promotions reload at the end on every
     * path that gets there.
     */
    private void initScene() {
        if (currentMenu == null) {
            if (MenuManager.getInstance().getListParentMenu() == null ||
                    MenuManager.getInstance().getListParentMenu().size() == 0) {
                return;
            }
            currentMenu = MenuManager.getInstance().getListParentMenu().get(0);
            if (menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
            }
            setupMenu(currentMenu, -1);
        } else {
            // Refresh the home screen if it is already shown
            if (currentMenu.isHomeMenu()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fm = fragmentManager.findFragmentById(R.id.contentsFrame);
                if (fm != null && fm instanceof HomeFragment) {
                    if (CampaignLoader.getInstance().getCampaignGroupResOrigin() == null) {
                        Logger.print("TAG", "initScene vvrefreshData");
                        ((HomeFragment) fm).refreshData();
                    } else {
                        Logger.print("TAG", "initScene refreshResume");
                        ((HomeFragment) fm).refreshResume();
                    }

                }

            }

        }

        try {
            initAllPromotion();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When isUseCastisPromotion is set, the phone or tablet promotion variant, chosen by the
     * configured type string, loads with promotionCallback; the general and full promotions load
     * in both cases.
     */
    private void initAllPromotion() throws IOException {
        if (WindmillConfiguration.isUseCastisPromotion) {
            if (WindmillConfiguration.type.equalsIgnoreCase("phone")) {
                InitializeLoader.getInstance().initPromotionPhoneCastis(promotionCallback);
            } else {
                InitializeLoader.getInstance().initPromotionTabletCastis(promotionCallback);
            }
            InitializeLoader.getInstance().initPromotion();
            InitializeLoader.getInstance().initFullPromotion();
        } else {
            InitializeLoader.getInstance().initPromotion();
            InitializeLoader.getInstance().initFullPromotion();

        }
    }

    /**
     * Tabs come from parent menus that have a shortcut, sorted by the shortcut value and padded to
     * five with extra menus; with no shortcut menus, every parent menu becomes a tab. For example
     * three shortcut menus give five tabs, the last two with id and parent id -1, showing the
     * no-content icon and no title. Each tab carries its Menu as its tag, which the tab listeners
     * and highlight helpers read back.
     */
    private void initBottomBar() {
        bottomBar = (TabLayout) findViewById(R.id.bottomBar);
        bottomBar.setSmoothScrollingEnabled(true);
        ArrayList<Menu> parentMenus = MenuManager.getInstance().getListParentMenu();
        displayMenus = new ArrayList<>();
        for (Menu menu : parentMenus) {
            if (menu.checkExistedShortCut() != null) {
                menu.setDisplay(true);
                displayMenus.add(menu);
            }
        }

        if (!displayMenus.isEmpty()) {
            Comparator<Menu> compare = new Comparator<Menu>() {
                @Override
                public int compare(Menu object1, Menu object2) {
                    return object1.checkExistedShortCut().getValue().compareTo(object2.checkExistedShortCut().getValue());
                }
            };
            Collections.sort(displayMenus, compare);
            // Pad the bar with empty placeholder tabs up to five
            if (displayMenus.size() < 5) {
                int leg = 5 - displayMenus.size();
                for (int i = 0; i < leg; i++) {
                    Menu menu = new Menu();
                    menu.setDisplay(false);
                    menu.setParentOrgId("-1");
                    menu.setId("-1");
                    displayMenus.add(menu);
                }
            }

            // A padded bar has exactly five tabs and turns smooth scrolling off; more than five
            // shortcut menus keep it on.
            if (displayMenus.size() == 5) {
                bottomBar.setSmoothScrollingEnabled(false);
            } else {
                bottomBar.setSmoothScrollingEnabled(true);
            }
        } else {
            displayMenus.addAll(parentMenus);
            for (Menu menu : displayMenus) {
                menu.setDisplay(true);
            }
        }
        Picasso mPicasso = Picasso.with(this);
        for (final Menu menu : displayMenus) {

            View view = LayoutInflater.from(this).inflate(R.layout.item_bottom, null, false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = WindmillConfiguration.bottomWidth;
            view.setLayoutParams(layoutParams);
            if (menu.isDisplay()) {
                ImageView menuIcon = (ImageView) view.findViewById(R.id.menuIcon);
                TextView menuTitle = (TextView) view.findViewById(R.id.menuTitle);
                mPicasso.load(PictureAPI.getInstance().getMenuIcon(menu.getId())).into(menuIcon);
                menuTitle.setText(menu.getName(WindmillConfiguration.LANGUAGE).toUpperCase());
            } else {
                ImageView menuIcon = (ImageView) view.findViewById(R.id.menuIcon);
                menuIcon.setImageResource(R.drawable.icon_menu_nocontent);
            }
            TabLayout.Tab tab = bottomBar.newTab();
            tab.setTag(menu);

            TabLayout.Tab tab2 = tab.setCustomView(view);
            bottomBar.addTab(tab2);

        }

        // The listener reads the Menu tag; clickable menus go to goToMenu, others show the
        // cannot-access alert.
        bottomBar.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.print(TAG, "tabs select ");
                Menu menu = (Menu) tab.getTag();
                if (menu.isClickable()) {
                    SceneManager.getInstance().getMenu(menu);
                    goToMenu(menu);
                } else {
                    MainApp.showAlertMessageDialog(NavigationActivity.this, getSupportFragmentManager(), getString(R.string.titleCannotAccess), getString(R.string.messCannotAccess), null);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            // Reselection repeats selection, so tapping the current tab reaches goToMenu's
            // same-menu branch, which closes the drawer and docks or removes the player.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Menu menu = (Menu) tab.getTag();
                if (menu.isClickable()) {
                    SceneManager.getInstance().getMenu(menu);
                    goToMenu(menu);
                } else {
                    MainApp.showAlertMessageDialog(NavigationActivity.this, getSupportFragmentManager(), getString(R.string.titleCannotAccess), getString(R.string.messCannotAccess), null);
                }
            }

        });

    }


    /**
     * Loads channel data first when ChannelManager has none, then navigates; if that load fails,
     * dismissing the alert finishes the activity.
     */
    private void gotoChannel(final Menu selectedMenu) {
        if (!ChannelManager.getInstance().checkData()) {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    goToMenu(selectedMenu);

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            });
        } else {
            hideProgress();
            goToMenu(selectedMenu);

        }
    }

    /*
     * Selects the bottom tab whose menu has the same parent as the given menu.
     */
    public void setTabSelect(Menu menu) {
        // Every tab with a matching parent is selected in turn.
        int size = displayMenus.size();
        for (int i = 0; i < size; i++) {
            if (displayMenus.get(i).getParentOrgId().equals(menu.getParentOrgId())) {
                bottomBar.getTabAt(i).select();
            }
        }
    }

    /**
     * Highlights the tab of the menu on show; removeOverlayFragment calls it when a player closes.
     */
    public void setTabSelectCurrentMenu() {
        setTabSelectePosition(currentMenu);
    }

    /**
     * Matches tabs by scene class name, comparing the argument with SceneManager's class for each
     * tab's menu. The matching tab is scrolled into view and highlighted only when its menu is
     * root; every other tab is reset to white.
     */
    public void setTabSelect(String selectTabTitle) {
        int tabCount = bottomBar.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Menu tag = (Menu)bottomBar.getTabAt(i).getTag();
            if (selectTabTitle.equals(SceneManager.getInstance().getMenu(tag))) {
                if (tag.isRoot()) {
                    ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                    TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                    textView.setTextColor(0xff00e7eb);
                    ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                    imageView.setColorFilter(new PorterDuffColorFilter(0xff00e7eb, PorterDuff.Mode.MULTIPLY));
                } else {
                    ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                    TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                    textView.setTextColor(0xffffffff);
                    ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                    imageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
                }
                bottomBar.setScrollPosition(i, 0f, false);
            } else {
                ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                textView.setTextColor(0xffffffff);
                ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                imageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    /**
     * Highlights the tab whose menu id equals the given menu's parent id: a menu with parent id 12
     * lights the tab of menu 12. Root menus get the highlight color, non-root ones stay white
     * though the bar still scrolls to their tab, and all other tabs are reset. Padding tabs have
     * id -1, so they match only menus whose parent id is -1.
     */
    private void setTabSelectePosition(Menu menu) {
        if (menu == null || bottomBar == null) {
            return;
        }

        int tabCount = bottomBar.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Menu tag = (Menu)bottomBar.getTabAt(i).getTag();
            if (menu.getParentOrgId() != null && tag.getId() != null && tag.getId().equals(menu.getParentOrgId())) {
                if (menu.isRoot()) {
                    ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                    TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                    textView.setTextColor(0xff00e7eb);
                    ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                    imageView.setColorFilter(new PorterDuffColorFilter(0xff00e7eb, PorterDuff.Mode.MULTIPLY));
                } else {
                    ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                    TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                    textView.setTextColor(0xffffffff);
                    ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                    imageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
                }
                bottomBar.setScrollPosition(i, 0f, false);
            } else {
                ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                textView.setTextColor(0xffffffff);
                ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                imageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    /**
     * True when the current menu is a root or the home menu; false while there is no current menu.
     */
    public boolean isFocusMenu() {
        if (currentMenu != null && (currentMenu.isRoot() || currentMenu.isHomeMenu())) {
            return true;
        }
        return false;
    }

    public void removeAllFocusMenu() {
        int tabCount = bottomBar.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
            TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
            textView.setTextColor(0xffffffff);
            ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
            imageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Applies the system auto-rotate setting, except while a popup fragment is shown. With
     * auto-rotate off the screen is held in portrait. With it on, only an overlay player changes
     * the request: in landscape, or at full size in portrait, the sensor decides, and a docked
     * player in portrait holds portrait; with no overlay the current request is kept.
     */
    public void reconfigRotation() {
        if (checkPopupFragment() != null) return;

        int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Log.e("NavDebug", "Orientation Config " + rotation);
        if (rotation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Fragment overlayFragment = checkOverlayFragment();
            if (overlayFragment != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    if (((BasePlayerFragment)overlayFragment).isMinimized()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }
        }
    }

    /**
     * Back handling in a fixed order where the first match consumes the press. In landscape, back
     * only asks for sensor portrait and tells a player to return to sensor rotation after 4000. In
     * portrait it checks in turn the cast control screen, a popup, the overlay player, wallet,
     * profile, VOD detail, announcements, remote, search suggestions and recommendations, then the
     * drawer, and finally walks MenuManager's path back, ending in the exit dialog on home.
     */
    @Override
    public void onBackPressed() {
        Log.e("NavDebug", "Orientation " + getRequestedOrientation());

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            Fragment overlayFragment = checkOverlayFragment();
            if (overlayFragment != null && overlayFragment instanceof BasePlayerFragment) {
                ((BasePlayerFragment)overlayFragment).changeRotationToSensor(4000);
            }
        } else {
            if (WindmillConfiguration.isEnableChromeCast && checkChromeFragment() != null) {
                checkAndRemoveChromeFragment();
                return;
            }

            if (checkPopupFragment() != null) {
                removePopupFragment();
                reconfigRotation();
                return;
            }

            Fragment overlayFragment = checkOverlayFragment();
            if (overlayFragment != null) {
                // A non-player overlay is simply removed.
                if (!(overlayFragment instanceof BasePlayerFragment)) {
                    removeOverlayFragment();
                    return;
                }

                BasePlayerFragment playerFragment = (BasePlayerFragment)overlayFragment;

                // A player that reports not prepared and has no ad player fragment is removed
                // rather than docked.
                if (!playerFragment.isPrepared() && (playerFragment.getPlaybackFragment() == null ||
                        playerFragment.getPlaybackFragment().getAdPlayerFragment() == null)) {
                    removeOverlayFragment();
                    return;
                }

                // A full-size player is removed during a cast or while isShowingSpotX reports
                // true; otherwise back docks it.
                if (!playerFragment.isMinimized()) {
                    if (ChromeCastManager.getInstance().isChromeCastState()) {
                        removeOverlayFragment();
                        return;
                    }

                    if (playerFragment.isShowingSpotX()) {
                        removeOverlayFragment();
                        return;
                    }

                    playerFragment.minimize();
                    return;
                } else {
                    // With the player already docked, back closes VOD detail, giving the search
                    // back flow the first chance; with no detail, all VOD fragments are cleared
                    // and the chain goes on.
                    if (checkVodDetailFragment() != null) {
                        if (checkAndProcessSearchBackFlow()) {
                            return;
                        }

                        removeVodDetailFragment();
                        return;
                    }

                    clearAllVodFragment();
                }
            }

            Fragment vWalletFragment = checkVWalletFragment();
            if (vWalletFragment != null) {
                hideProgress();

                if (vWalletFragment instanceof VWalletFragment) {
                    ((VWalletFragment)vWalletFragment).onBackPress();
                } else {
                    closeVWallet();
                }
                return;
            }

            ProfileFragment profileFragment = checkProfileFragment();
            if (profileFragment != null) {
                hideProgress();

                // At the profile root, back closes the profile, refreshes the announcement badge,
                // restores the menu title and reopens the drawer unless VOD detail is showing;
                // deeper in, the profile goes back one step itself.
                if (ProfileFragment.isRoot()) {
                    removeProfileFragment();

                    if (WindmillConfiguration.isAnnoucement) {
                        initAnnoucementView();
                    }

                    setSelectedMenuTitle(currentMenu);

                    if (checkVodDetailFragment() == null) {
                        menuDrawer.openDrawer(Gravity.START);
                    }
                } else {
                    profileFragment.backToFragment();
                }
                return;
            }

            if (checkVodDetailFragment() != null) {
                if (checkAndProcessSearchBackFlow()) {
                    return;
                }

                removeVodDetailFragment();
                return;
            }

            clearAllVodFragment();

            ProfileFragment annoucementFragment = checkAnnoucementFragment();
            if (annoucementFragment != null) {
                hideProgress();

                if (ProfileFragment.isRoot()) {
                    removeAnnounceFragment();
                    if (WindmillConfiguration.isAnnoucement) {
                        initAnnoucementView();
                    }

                    setSelectedMenuTitle(currentMenu);

                    if (checkVodDetailFragment() == null) {
                        menuDrawer.openDrawer(Gravity.START);
                    }
                } else {
                    annoucementFragment.backToFragment();
                }
                return;
            }

            Fragment rcuFragment = checkRcuFragment();
            if (rcuFragment != null) {
                removeRcuFragment();
                return;
            }

            if (checkSearchSuggestFragment() != null) {
                removeSearchSuggestFragment();
                hideAllKeyboard();

                return;
            }

            // Recommendation screens return to the first parent menu with a cleared path and a
            // left slide.
            if (isRecommendFragment()) {
                MenuManager.getInstance().clearPath();
                setupMenu((Menu) MenuManager.getInstance().getListParentMenu().get(0), 0);
                return;
            }

            if (menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
                return;
            }

            // The home screen, or no current menu, ends in the exit dialog instead of navigation.
            if (currentMenu == null || currentMenu.isHomeMenu()) {
                showExitDialog();
                return;
            }

            // A root menu other than home returns to the first parent menu with a cleared path.
            if (currentMenu.isRoot()) {
                MenuManager.getInstance().clearPath();
                setupMenu((Menu) MenuManager.getInstance().getListParentMenu().get(0), 0);

                if (WindmillConfiguration.isAnnoucement) {
                    initAnnoucementView();
                }
                return;
            }

            // Otherwise the menu popMenu returns is shown with a left slide, and setupMenu pushes
            // it back onto the path.
            setupMenu(MenuManager.getInstance().popMenu(), 0);
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void showSideMenu() {
        if (!menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.openDrawer(Gravity.START);
        }
    }

    /**
     * After the base removal, the tab highlight returns to the current menu; during a cast with
     * the remote screen open, the tab bar stays hidden and the cast bar sits on the bottom edge.
     */
    @Override
    public void removeOverlayFragment() {
        super.removeOverlayFragment();

        setTabSelectCurrentMenu();

        if (ChromeCastManager.getInstance().isChromeCastState() && getSupportFragmentManager().findFragmentById(R.id.rcuFragment) != null) {
            hideBottomBar();
            removeMarginforCastControlView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenu:
                // In mode 0 the menu button opens the drawer, otherwise it acts as back
                if (mode == 0) {
                    menuDrawer.openDrawer(menuListFrame);
                } else {
                    onBackPressed();
                }
                break;
            // The search button and the search box's remove icon both open the search suggestion
            // screen.
            case R.id.btnSearch:
            case R.id.iv_actionbar_remove:
                initSearch();
                break;
            case R.id.btnRemote:
                // An unpaired device gets the login and pairing dialog first; its finish callback
                // calls clickRCUButton whatever the outcome, and that method checks pairing again.
                if (!HandheldAuthorization.getInstance().isPairing()) {
                    showLoginPairingDialog(false, false, new Runnable() {
                        @Override
                        public void run() {
                            clickRCUButton();
                        }
                    });
                } else {
                    clickRCUButton();
                }
                break;
            case R.id.btnLogin:
                showLoginPairingDialog(false, true);
                break;
            case R.id.btnClose:
                if (menuDrawer.isDrawerOpen(Gravity.START)) {
                    menuDrawer.closeDrawer(Gravity.START);
                }
                break;
            case R.id.bt_search_recent_delete:
                deleteHistory();
                break;
            case R.id.bt_actionbar_back:
                finishSearch();
                break;
        }
    }

    /**
     * Cancels a pending suggestion and asks the server to delete the history, ignoring the result.
     * The popular-keyword request runs alongside it; when it returns a non-empty list,
     * setHotkeywordsDataLoad replaces the list with recommended keywords, and an empty or failed
     * result leaves the list unchanged.
     */
    protected void deleteHistory() {
        mHandler.removeMessages(MSG_SEARCH);

        SearchLoader.getInstance().deleteKeywordSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });

        SearchLoader.getInstance().getKeywordSearchPop(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                SearchKeywordListRes searchKeywordListRes = (SearchKeywordListRes)object;
                ArrayList<SearchPopularWord> searchPopularWords = searchKeywordListRes.getData();
                if (searchPopularWords == null || searchPopularWords.size() == 0) {
                    return;
                }

                setHotkeywordsDataLoad();
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Wires the search bar views. The IME search action trims the text and, if anything is left,
     * writes it back, moves the cursor to the end, drops the pending suggestion and starts the
     * search; the listener returns true even for blank text, so the action is consumed either way.
     */
    private void setViewSearchActionbar() {
        findViewById(R.id.bt_actionbar_back).setOnClickListener(this);

        et_search = (EditText)findViewById(R.id.et_search);
        iv_actionbar_remove = (ImageView)findViewById(R.id.iv_actionbar_remove);
        iv_actionbar_remove.setOnClickListener(this);

        ll_search_recent = (LinearLayout) findViewById(R.id.ll_search_recent);

        rl_search_recent_title_area = (RelativeLayout) findViewById(R.id.rl_search_recent_title_area);

        tv_search_recent_title = (TextView) findViewById(R.id.tv_search_recent_title);

        bt_search_recent_delete = (ImageButton) findViewById(R.id.bt_search_recent_delete);
        lv_search_auto_complete = (ListView) findViewById(R.id.lv_search_auto_complete);
        lv_search_auto_complete.setDivider(null);
        lv_search_auto_complete.setOnItemClickListener(this);

        ll_search_recent.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String strLastWord = et_search.getText().toString().trim();
                    if (!"".equals(strLastWord)) {
                        et_search.setText(strLastWord);
                        et_search.setSelection(strLastWord.length());

                        // Dropping the queued message keeps a suggestion request from the last
                        // keystroke from firing after the search has started.
                        mHandler.removeMessages(MSG_SEARCH);
                        startSearch(strLastWord, null);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Opens the search suggestion fragment and hides the tab bar, which also starts the lifecycle
     * watcher if it is not already running.
     */
    public void initSearch() {
        goToSearchSuggestFragment();
        hideBottomBar();
    }

    private void initBottomSearch() {
        layoutSuggest = findViewById(R.id.layout_suggest);
        suggestRecycleView = (RecyclerView) findViewById(R.id.suggest_view);
    }

    /**
     * Asks for the keyboard on the search box with SHOW_IMPLICIT; any exception is ignored.
     */
    public void doKeyboardUp() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_search, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * With nothing focused the call throws and the exception is swallowed, so no keyboard is
     * hidden.
     */
    public void hideKeyBoard() {
        View view = getCurrentFocus();
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * All search fragments are removed before the normal back handling runs on what is left.
     */
    public void finishSearch() {
        removeAllSearchFragment();
        onBackPressed();
    }

    /**
     * The keyboard is hidden when the drawer opens so it does not sit over the menu.
     */
    @Override
    public void onDrawerOpened(View view) {
        hideAllKeyboard();
    }

    /**
     * Content fragments report taps here. A campaign or trending item opens a leaf screen under a
     * menu built on the spot, with an id from the clock, the current parent id and no root flag,
     * so the menu button turns into back and that menu becomes currentMenu. A resume campaign
     * opens ResumingFragment instead, and a plain Menu goes through goToMenu. Offline blocks
     * campaign and trending items.
     */
    @Override
    public void onFragmentMenuInteraction(Object item) {
        if (item instanceof CampaignData) {
            if (NetworkUtil.checkNetwork(NavigationActivity.this) == NetworkUtil.NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }

            Menu menu = new Menu();
            menu.setId("" + System.currentTimeMillis());
            // Copying the parent id makes goToMenu's parent comparison treat the next menu from
            // the same group as same-group.
            menu.setParentOrgId(currentMenu.getParentOrgId());
            menu.setRoot(false);

            MenuManager.getInstance().pushMenuToPath(menu);
            currentMenu = menu;
            changeMode(1);

            CampaignData campaignData = (CampaignData) item;

            FragmentManager fragmentManager = getSupportFragmentManager();
            setSelectedMenuTitle(campaignData.getTitle(WindmillConfiguration.LANGUAGE));

            if (!campaignData.getAction_url().equals("resume")) {
                LeafMenuFragment leafMenuFragment = LeafMenuFragment.newInstance(campaignData);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.contentsFrame, leafMenuFragment);
                transaction.commit();
            } else {
                ResumingFragment resumingFragment = new ResumingFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.contentsFrame, resumingFragment);
                transaction.commit();
            }
        } else if (item instanceof Menu) {
            Menu menu = (Menu) item;
            goToMenu(menu);
        } else if (item instanceof TrendingItem) {
            if (NetworkUtil.checkNetwork(NavigationActivity.this) == NetworkUtil.NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }

            Menu menu = new Menu();
            menu.setId("" + System.currentTimeMillis());
            menu.setParentOrgId(currentMenu.getParentOrgId());
            menu.setRoot(false);

            MenuManager.getInstance().pushMenuToPath(menu);
            currentMenu = menu;
            changeMode(1);

            TrendingItem trendingItem = (TrendingItem)item;
            setSelectedMenuTitle(setTitleBYW(trendingItem.getTitle()));
            FragmentManager fragmentManager = getSupportFragmentManager();
            LeafMenuFragment leafMenuFragment = LeafMenuFragment.newInstance(item);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.addToBackStack(null);
            Bundle bundle = new Bundle();
            bundle.putBoolean("LeafMenu_TRENDING", true);
            bundle.putString("LeafMenu_TRENDING_TYPE", trendingItem.getTitle());
            leafMenuFragment.setArguments(bundle);
            transaction.replace(R.id.contentsFrame, leafMenuFragment);
            transaction.commit();
        }
    }

    /**
     * Two special trending titles are expanded, compared without case: the type-B title becomes
     * the because-you-watch label followed by RecommendManager's type-B title, and the plain one
     * the same label followed by the type 3 title. Any other title is returned unchanged.
     */
    private String setTitleBYW(String title) {

        if (title.equalsIgnoreCase(getResources().getString(R.string.RCM_becauseYouWatchTypeB))) {
            title = getResources().getString(R.string.RCM_becauseYouWatch) + " " + RecommendManager.getInstance().getBecauseYouWatchTitleTypeB();
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.RCM_becauseYouWatch))) {
            title = getResources().getString(R.string.RCM_becauseYouWatch) + " " + RecommendManager.getInstance().getBecauseYouWatchTitleType(3);
        }
        return title;
    }


    /**
     * Opens a VOD from a content tap. isLoadingInfo blocks a second tap until this one settles and
     * is cleared on every outcome of the detail request. An open profile screen is closed first. A
     * normal VOD has its detail fetched and keeps the tapped item's path, related and search flags
     * before processVod, unless the activity is finishing; a resume VOD plays directly from its
     * time offset, truncated to int.
     */
    @Override
    public void onFragmentVodInteraction(final Vod mVod) {
        if (isLoadingInfo) return;
        isLoadingInfo = true;

        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            isLoadingInfo = false;
            return;
        }

        hideAllKeyboard();
        if (null != checkProfileFragment()) {
            removeProfileFragment();
        }

        if (mVod.isResumeVod() == false) {
            MenuManager.getInstance().showVodDetail(
                    mVod.getProgram().getId(),
                    mVod.getPath(),
                    new MenuManager.OnVodDetailListener() {
                        @Override
                        public void onSuccess(Vod vod) {
                            hideProgress();
                            isLoadingInfo = false;
                            if (!isFinishing()) {
                                vod.setPath(mVod.getPath());
                                vod.setRelatedVod(mVod.isRelatedVod);
                                vod.setSearchVod(mVod.isSearchVod());
                                processVod(vod);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hideProgress();
                                }
                            });
                            hideProgress();
                            isLoadingInfo = false;
                        }

                        @Override
                        public void onError(ApiError e) {
                            MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hideProgress();
                                }
                            });
                            hideProgress();
                            isLoadingInfo = false;
                        }

                        @Override
                        public void needLoading(boolean isLoading) {

                        }
                    });
        } else {
            playResumeVod(mVod, (int) mVod.getTimeOffset());
        }
    }

    /**
     * Series need a login; a series without the package flag has its detail fetched again before
     * the watch check, one with it is checked at once, and a watchable series opens the series
     * player with the tab bar hidden. A non-series VOD opens the detail screen.
     */
    @Override
    public void processVod(Vod vod) {
        if (vod.isSeries()) {
            if (!HandheldAuthorization.getInstance().isLogIn()) {
                showLoginPairingDialog(false, false);
                return;
            }

            if (!vod.isContainFpackage()) {
                MenuManager.getInstance().showVodDetail(
                        vod.getProgram().getId(),
                        vod.getPath(),
                        new MenuManager.OnVodDetailListener() {
                            @Override
                            public void onSuccess(final Vod vod1) {
                                checkVod(vod1, new CheckProgram() {
                                    @Override
                                    public void onCanWatch() {
                                        hideBottomBar();
                                        goToSeriesPlayFragment(vod1);
                                    }

                                    @Override
                                    public void onLoadComplete(CheckResult result) {

                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode) {
                                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        hideProgress();
                                    }
                                });
                                hideProgress();
                            }

                            @Override
                            public void onError(ApiError e) {
                                App.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        hideProgress();
                                    }
                                });
                                hideProgress();
                            }

                            @Override
                            public void needLoading(boolean isLoading) {

                            }
                        });
                return;
            }
            checkVod(vod, new CheckProgram() {
                @Override
                public void onCanWatch() {
                    hideBottomBar();
                    goToSeriesPlayFragment(vod);
                }

                @Override
                public void onLoadComplete(CheckResult result) {

                }
            });
        } else {
            hideBottomBar();
            addDetailFragment(vod, null);
        }
    }

    /**
     * Fetches the program by id and plays it from the given offset; open VOD detail is closed
     * first. Failures show an alert whose dismissal does nothing more.
     */
    public void playResumeVod(String programId, final int offset) {
        if (null != checkVodDetailFragment()) {
            removeVodDetailFragment();
        }

        showProgress();
        ProgramLoader.getInstance().getProgram(programId, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                Vod vod = (Vod) response;
                vod.setTimeOffset(offset);
                goToPlaybackFromVod(vod);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                hideProgress();
            }

            @Override
            public void onError(ApiError e) {
                MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                hideProgress();
            }
        });
    }

    /**
     * Fetches detail for the VOD and plays it as a resume from the offset, keeping the original
     * path and resuming-screen flag and setting a fixed entry sub path. A non-series VOD goes
     * straight to playback, a series to the series player. isLoadingInfo is cleared on every
     * outcome, ending the guard set in onFragmentVodInteraction.
     */
    public void playResumeVod(final Vod mVod, final int offset) {
        if (null != checkVodDetailFragment()) {
            removeVodDetailFragment();
        }

        // The path is captured before the request so the fetched VOD keeps the entry path of the
        // tapped one.
        final Path path = mVod.getPath();
        MenuManager.getInstance().showVodDetail(
                mVod.getProgram().getId(),
                mVod.getPath(),
                new MenuManager.OnVodDetailListener() {
                    @Override
                    public void onSuccess(Vod vod) {
                        hideProgress();
                        vod.setPath(path);
                        vod.setTimeOffset(offset);
                        vod.setResumeVod(true);
                        vod.setFromResumingFragment(mVod.isFromResumingFragment());
                        EntryPathLogImpl.getInstance().setSubPath("VC_OTT");
                        if (vod.isSeries() == false) {
                            goToPlaybackFromVod(vod);
                        } else {
                            goToSeriesPlayFragment(vod);
                        }
                        isLoadingInfo = false;
                    }

                    @Override
                    public void onFail(int errorCode) {
                        MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                        isLoadingInfo = false;
                    }

                    @Override
                    public void onError(ApiError e) {
                        MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                        isLoadingInfo = false;
                    }

                    @Override
                    public void needLoading(boolean isLoading) {

                    }
                });
    }

    /**
     * Banner taps: a channel action goes to processNotify as a key and id bundle, the same shape a
     * notification carries, and a program action opens detail with a promo-banner path. Mail,
     * category and program-category actions do nothing here.
     */
    @Override
    public void onFragmentCampaignInteraction(Campaigns item) {

        if (item == null) return;
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        final String action = item.getAction();
        if ("channel".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getAction_url());
            processNotify(param);
        } else if ("mail".equals(action)) {

        } else if ("program".equals(action)) {
            final Path path = new Path("promo.banner",
                    EntryPathLogImpl.getInstance().getPurchaseMenuString(), item.getAction_url());
            showProgress();
            MenuManager.getInstance().showVodDetail(
                    item.getAction_url(),
                    path,
                    new MenuManager.OnVodDetailListener() {
                        @Override
                        public void onSuccess(Vod vod) {
                            hideProgress();
                            if (!isFinishing()) {
                                vod.setPath(path);
                                processVod(vod);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError e) {
                            hideProgress();
                        }

                        @Override
                        public void needLoading(boolean isLoading) {

                        }
                    });
        } else if ("program_category".equals(action)) {

        } else if ("category".equals(action)) {

        }
    }


    /**
     * Ad placement taps: for each known click-through type, the key and target go to
     * processCastisPromotion and the click tracking URL is reported through PlaybackLoader; other
     * types are only logged.
     */
    @Override
    public void onFragmentPlaceInteraction(Placement item) {

        if (item == null) return;
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        final String action = item.getClickThroughType();
        if ("channel".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("contentDetail".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("menu".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("menu".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("url".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("image".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else {
            Logger.print("TAG", "TAG Placement.TYPE none");
        }

    }

    /**
     * Yes sends the task to the back, clears cached program data, finishes and kills the process;
     * any button dismisses the dialog.
     */
    private void showExitDialog() {
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.exit_message));
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        bundle.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    NavigationActivity.this.moveTaskToBack(true);
                    ProgramLoader.getInstance().clearData();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
    }


    /**
     * Adds the login and pairing fragment without a container, under its class-name tag, removing
     * any earlier one in the same transaction so only one is attached. Its finish callback removes
     * it; if state is already saved, the commit throws IllegalStateException, which is only
     * logged. hideCancel is passed under the direct-login key.
     */
    private void showLoginPairingDialog(boolean isPairingOnly, boolean hideCancel) {
        Logger.print(TAG, "called showLoginPairingDialog()" + "-pairingOnly : " + isPairingOnly + " ,directLogin : " + hideCancel);

        if (isFinishing()) return;

        final FragmentManager fm = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                try {
                    fm.beginTransaction().remove(fragment).commit();
                } catch (IllegalStateException ex) {
                    Logger.print(TAG, "IllegalStateException on exit");
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", isPairingOnly);
        bundle.putBoolean("PARAM_DIRECT_LOGIN", hideCancel);
        fragment.setArguments(bundle);

        Fragment old = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    /**
     * Same as above, then runs the given runnable after the removal attempt, even if that attempt
     * threw; the runnable must not be null.
     */
    private void showLoginPairingDialog(boolean isPairingOnly, boolean hideCancel, final Runnable runnable) {
        Logger.print(TAG, "called showLoginPairingDialog()" + "-pairingOnly : " + isPairingOnly + " ,directLogin : " + hideCancel);

        if (isFinishing()) return;

        final FragmentManager fm = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                try {
                    fm.beginTransaction().remove(fragment).commit();
                } catch (IllegalStateException ex) {
                    Logger.print(TAG, "IllegalStateException on exit");
                }
                runnable.run();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", isPairingOnly);
        bundle.putBoolean("PARAM_DIRECT_LOGIN", hideCancel);
        fragment.setArguments(bundle);

        Fragment old = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    /**
     * The user id is read before any request, since logOut runs later in the success path. A
     * confirmed logout shows a toast, clears login state and the cached content, channel and
     * program data, removes the overlay, broadcasts a data refresh that rebuilds the account panel
     * and scene, and shows the login dialog with cancel hidden. Any button dismisses the
     * confirmation.
     */
    private void showLogoutConfirmDialog() {
        final String demositeId = HandheldAuthorization.getInstance().getCurrentUser().getId();

        final LogoutConfirmDialog logoutdialog = new LogoutConfirmDialog();
        logoutdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnlogout) {
                    showProgress();
                    FrontEndLoader.getInstance().requestLogout(new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            hideProgress();

                            MainApp.getToast(NavigationActivity.this, getString(R.string.myaccount_logout), getString(R.string.myaccount_logout_success, demositeId), false).show();
                            HandheldAuthorization.getInstance().logOut();
                            MyContentManager.getInstance().clearData();
                            ChannelManager.getInstance().clearData();
                            ProgramLoader.getInstance().clearData();
                            checkAndRemoveOverlayFragment();

                            Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                            LocalBroadcastManager.getInstance(NavigationActivity.this).sendBroadcast(intent);

                            showLoginPairingDialog(false, true);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            hideProgress();
                            MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                        }

                        @Override
                        public void onError(ApiError e) {
                            hideProgress();
                            MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, null);
                        }
                    });
                }
                logoutdialog.dismiss();
            }
        });
        logoutdialog.show(getSupportFragmentManager(), LogoutConfirmDialog.CLASS_NAME);
    }

    /**
     * Facebook login results go to its callback manager before the base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first resume runs checkAuthen; later ones only refresh the account panel. The receiver
     * and rotation observer registered here are removed in onPause, so they are live only while
     * the activity is in front. The rotation request is reapplied, a pending Facebook entry is
     * handled, the search box gets searchString back, and an active cast rebuilds its state from
     * the receiver's media.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isInit) {
            initAccountInfo();
        } else {
            isInit = true;
            checkAuthen();
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction("NavigationActivity.REFRESH_ACCOUNT");
        filter.addAction("MainActivityKey.LOGOUT_DATA");
        filter.addAction(ReservationManager.ACTION);
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_VOD");
        filter.addAction("CAST_CATCHUP");
        filter.addAction("CAST_CHANNEL");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("CAST_CONNECT");
        filter.addAction("SHOW_BOTTOM_BAR");
        filter.addAction("HIDE_BOTTOM_BAR");
        filter.addAction(LoginPairingFragment.TV_INPUT_DIALOG);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED);
        filter.addAction(ChromeCastManager.RELOAD_CONTROL);
        filter.addAction("CHROME_CAST_VOLUME_CHANGE");
        filter.addAction("ACTION_MEDIA_CHROME_FINISH");
        filter.addAction("CAST_CHANGE_METADATA");
        filter.addAction("SHOW_CHECK_POINT");
        filter.addAction("ACTION_PROGRESS_REMOTE");

        mBroadcastManager.registerReceiver(mReceiver, filter);
        // notifyForDescendants set to true also reports changes to URIs below the setting's URI.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, contentObserver);
        reconfigRotation();

        goFromFacebook();

        updateSearh(searchString);

        if (WindmillConfiguration.isEnableChromeCast && ChromeCastManager.getInstance().isChromeCastState()) {
            reloadChromeCastLastSeenFromMedia();
        }
    }

    /**
     * et_search is null only before setViewSearchActionbar, which onCreate calls early.
     */
    private void updateSearh(String str) {
        if (et_search != null) {
            et_search.setText(str);
        }
    }

    /**
     * Unregisters what onResume registered, so no broadcast or rotation change is handled while
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.print(TAG, "called onPause()");

        mBroadcastManager.unregisterReceiver(mReceiver);
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The local receiver is unregistered again here, the system notification receiver from
     * onCreate is released, and cast listeners are removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
        unregisterReceiver(notifyReceiver);
        removeAllCastListener();
    }

    /**
     * Opens the catch-up schedule for a channel in the contents frame, with a back-stack entry
     * named after SubMenuFragment. An empty Menu is pushed onto the path, while currentMenu
     * becomes a separate new menu carrying only the current parent id, set after the commit.
     */
    @Override
    public void onFragmentCatchUpInteraction(ChannelProduct channelProduct) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        Menu menu = new Menu();
        menu.setParentOrgId(currentMenu.getParentOrgId());
        MenuManager.getInstance().pushMenuToPath(new Menu());
        CatchupScheduleFragment fragment = (CatchupScheduleFragment) Fragment.instantiate(this, CatchupScheduleFragment.CLASS_NAME);
        fragment.setSrc(channelProduct, true, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.addToBackStack(SubMenuFragment.CLASS_NAME);
        transaction.replace(R.id.contentsFrame, fragment);
        transaction.commit();
        currentMenu = menu;
    }


//search

    private void initDataLoad() {
        setHistoryDataLoad();
    }


    //최근 검색어 리스트 요청
    private void setHistoryDataLoad() {
        // Any in-flight search request is cancelled first, so a late suggestion reply cannot
        // overwrite the history.
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getKeywordSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                final SearchKeywordHistoryListRes search = (SearchKeywordHistoryListRes) result;
                // A non-empty history fills the list in adapter mode 0 with a white title and the
                // delete button; an empty one falls back to recommended keywords. Errors and
                // failures leave the list as it was.
                if (search.getData().size() > 0) {
                    recentAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword,
                            new SearchRecentAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(String query) {

                                    startSearch(query, null);
                                }
                            });
                    ArrayList<SearchHistoryWord> kewwords = search.getData();
                    String[] mKeywordList = new String[kewwords.size()];
                    for (int i = 0; i < kewwords.size(); i++) {
                        mKeywordList[i] = kewwords.get(i).getKeyword();
                    }
                    recentAdapter.setList(mKeywordList);
                    lv_search_auto_complete.setAdapter(recentAdapter);
                    tv_search_recent_title.setText(R.string.search_recent_search_word);
                    tv_search_recent_title.setTextColor(Color.WHITE);
                    bt_search_recent_delete.setVisibility(View.VISIBLE);
                    rl_search_recent_title_area.setVisibility(View.VISIBLE);
                    bt_search_recent_delete.setOnClickListener(NavigationActivity.this);
                    recentAdapter.setModeAdpaterType(0);
                } else {
                    setHotkeywordsDataLoad();
                }
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

        });
    }


    //추천 검색어 리스트 요청
    private void setHotkeywordsDataLoad() {
        // Cancels any in-flight search request first, like the history load.
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getKeywordSearchRcmd(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                final SearchKeywordListRes pWord = (SearchKeywordListRes) result;
                // A non-empty recommended list fills the list in adapter mode 1 with the colored
                // hot-keyword title; an empty one changes nothing.
                if (pWord.getData().size() > 0) {
                    ArrayList<SearchPopularWord> kewwords = pWord.getData();
                    String[] mKeywordList = new String[kewwords.size()];
                    for (int i = 0; i < kewwords.size(); i++) {
                        mKeywordList[i] = kewwords.get(i).getQuery();
                    }

                    recentAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword,
                            new SearchRecentAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(String query) {
                                    startSearch(query, null);
                                }
                            });
                    recentAdapter.setList(mKeywordList);
                    lv_search_auto_complete.setAdapter(recentAdapter);
                    tv_search_recent_title.setText(R.string.search_hot_keywords);
                    tv_search_recent_title.setTextColor(0xFF15A3BD);
                    bt_search_recent_delete.setVisibility(View.VISIBLE);
                    rl_search_recent_title_area.setVisibility(View.VISIBLE);
                    bt_search_recent_delete.setOnClickListener(NavigationActivity.this);
                    recentAdapter.setModeAdpaterType(1);
                }
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

        });
    }


    //검색어가 입력될때마다 0.5초 타이머를 주고 이전 핸들러 큐를 삭제
    public void onTextChanged() {

        // Each keystroke drops any pending MSG_SEARCH message first, so only the last query typed
        // within the 500 ms window reaches setSuggestDataLoad. For example, typing "abc" quickly
        // sends one request for "abc" rather than three.
        mHandler.removeMessages(MSG_SEARCH);

        String query = et_search.getText().toString();
        // Blank or whitespace-only text shows the history again instead of queueing a suggestion
        // request.
        if (!"".equals(query.trim())) {
            runMessageDelayed(MSG_SEARCH, query);
        } else {
            setHistoryDataLoad();
        }
    }


    /**
     * Scans the back stack from the top for an entry named /search/result; an empty back stack
     * returns false at once.
     */
    private boolean hasSearchResults() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count == 0) return false;

        boolean hasSearch = false;

        for (int i = count - 1; i >= 0; i--) {
            if ("/search/result".equals(manager.getBackStackEntryAt(i).getName())) {
                hasSearch = true;
                break;
            }
        }
        return hasSearch;
    }

    //자동완성 문구 요청
    private void setSuggestDataLoad(final String query) {
        // Cancelling the previous request means only the reply for the latest query fills the
        // list; the query itself is passed on to the adapter with the suggestions.
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getSearchCompletion(query, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                SearchCompletionListRes search = (SearchCompletionListRes) result;
                updataSuggestionList(search, query);
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

        });
    }

    /**
     * The query travels in obj and is delivered after 500 ms unless removed first.
     */
    private void runMessageDelayed(int handler, String query) {
        Message message = mHandler.obtainMessage(handler);
        message.obj = query;
        mHandler.sendMessageDelayed(message, 500);

    }


    //자동완성 문구 어뎁터 설정
    private void updataSuggestionList(SearchCompletionListRes suggestions, String query) {
        ArrayList<SearchCompleteSuggestion> surugessions = suggestions.getData();

        String[] mKeywordList = new String[surugessions.size()];

        for (int i = 0; i < surugessions.size(); i++) {
            mKeywordList[i] = surugessions.get(i).getSuggestion();
        }


        recentAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword, new SearchRecentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                startSearch(str, null);
            }
        });

        recentAdapter.setList(mKeywordList, query);
        lv_search_auto_complete.setAdapter(recentAdapter);
        if (rl_search_recent_title_area.getVisibility() == View.VISIBLE) {
            rl_search_recent_title_area.setVisibility(View.GONE);
        }
    }


    /**
     * Offline shows the network alert; a null or empty query opens the search screen instead of
     * searching.
     */
    @Override
    public void onFragmentSearchKeyword(String query) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        Logger.print(this, "onFragmentSearchKeyword : ");

        if (query == null || query.equals("")) {
            initSearch();
        } else {
            Logger.print(this, "onFragmentSearchKeyword : " + query);

            startSearch(query, null);
        }
    }

    /**
     * Opens the remote only for a paired device whose account reply carries a pairing. isLoading
     * keeps repeated taps from starting overlapping checks. On success without a pairing in the
     * reply, or with pairing lost locally, the login dialog shows; an API error opens the remote
     * only when the stored U0124 flag is set and the device is paired, otherwise it shows an
     * alert; a network failure does nothing more.
     */
    private void clickRCUButton() {
        if (!HandheldAuthorization.getInstance().isPairing()) {
            showLoginPairingDialog(false, false);
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;

        FrontEndLoader.getInstance().getMyAccount(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {

                MyDeviceAccount myDeviceAccount = (MyDeviceAccount) result;
                if (myDeviceAccount != null && myDeviceAccount.getPairing() != null) {
                    if (!HandheldAuthorization.getInstance().isPairing()) {
                        showLoginPairingDialog(false, false);
                    } else {
                        initRcuFragment();
                    }
                } else {
                    showLoginPairingDialog(false, false);
                }
                isLoading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (HandheldAuthorization.getInstance().getBoolean("U0124")) {
                    if (HandheldAuthorization.getInstance().isPairing()) {
                        initRcuFragment();
                    }
                } else {
                    MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error);
                }
                isLoading = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                isLoading = false;
            }

        }, false, this, false);
    }

    /**
     * The remote screen goes into its own container; its frame is one of the covering frames, so
     * the tab bar hidden here comes back through the watcher once the remote screen is removed.
     */
    public void initRcuFragment() {
        hideBottomBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.rcuFragment, new RcuFragment()).commit();
    }


    /**
     * Loads the channel list with progress shown, then reports to the given callback; errors and
     * failures also show an alert built with the application context.
     */
    private void checkChannelList(final WindmillCallback myCallBack) {
        showProgress();
        ChannelManager.getInstance().intChannelList(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                myCallBack.onSuccess(null);
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                MainApp.showAlertDialog(getApplicationContext(), getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideProgress();
                    }
                });
                myCallBack.onError(error);
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApp.showAlertDialogNetwork(getApplicationContext(), getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideProgress();
                    }
                });
                myCallBack.onFailure(call, t);
                hideProgress();
            }
        });
    }

    //profile 이동
    public void onMyContentClick(View v) {
        // My Content needs the channel list; when it has not been loaded yet it is fetched first,
        // and a failed fetch leaves the profile closed.
        if (!ChannelManager.getInstance().isChannelListInitted()) {
            checkChannelList(new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    ProfileFragment.clearTag();
                    goToProfileFragment(ProfileFragment.MY_CONTENT);
                }

                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        } else {
            ProfileFragment.clearTag();
            goToProfileFragment(ProfileFragment.MY_CONTENT);
        }

    }

    public void onSettingClick(View v) {
        ProfileFragment.clearTag();
        goToProfileFragment(ProfileFragment.SETTING);
    }

    public void onWalletClick(View v) {
        ProfileFragment.clearTag();
        goToProfileFragment(ProfileFragment.WALLET);
    }

    /**
     * Announcements go into their own container and other profile types into the profile
     * container, so onBackPressed can check them apart. commitAllowingStateLoss lets the tap
     * commit even after state is saved. The drawer closes and the tab bar stays hidden until the
     * lifecycle watcher finds nothing covering.
     */
    public void goToProfileFragment(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ProfileFragment.TYPE, type);
        profileFragment.setArguments(bundle);
        if (type == ProfileFragment.ANNOUNCEMENT) {
            ft.replace(R.id.annoucementFragment, profileFragment);
        } else {
            ft.replace(R.id.profileFragment, profileFragment);
        }
        ft.commitAllowingStateLoss();
        if (menuDrawer.isDrawerOpen(GravityCompat.START)) {
            menuDrawer.closeDrawer(GravityCompat.START);
        }
        hideBottomBar();
    }


    /**
     * Opens the setting profile at the charge-account tag and sets ProfileFragment's shared tag to
     * the wallet, both before the commit.
     */
    public void goToSettingChargeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ProfileFragment.TYPE, ProfileFragment.SETTING);
        bundle.putString(ProfileFragment.TAG, ProfileFragment.TAG_SETTING_CHARGE_ACCOUNT);
        ProfileFragment.updateTag(ProfileFragment.TAG_WALLET);
        profileFragment.setArguments(bundle);
        ft.replace(R.id.profileFragment, profileFragment);
        ft.commit();
        if (menuDrawer.isDrawerOpen(GravityCompat.START)) {
            menuDrawer.closeDrawer(GravityCompat.START);
        }
        hideBottomBar();
    }


    public void onAnnouncementClick(View v) {
        ProfileFragment.clearTag();
        AnnounceManager.getInstance().setLoaded(false);
        goToProfileFragment(ProfileFragment.ANNOUNCEMENT);
    }

    /**
     * A full-size player is docked before the wallet opens with charging set; the cast assumes the
     * overlay is a player or absent.
     */
    @Override
    public void goToMyWallet() {
        BasePlayerFragment basePlayerFragment = (BasePlayerFragment) checkOverlayFragment();
        if (basePlayerFragment != null && !basePlayerFragment.isMinimized()) {
            basePlayerFragment.minimize();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ProfileFragment.TYPE, ProfileFragment.WALLET);
        profileFragment.setArguments(bundle);
        profileFragment.setCharging(true);
        ft.replace(R.id.profileFragment, profileFragment);
        ft.commit();
        if (menuDrawer.isDrawerOpen(GravityCompat.START)) {
            menuDrawer.closeDrawer(GravityCompat.START);
        }
        hideBottomBar();
    }

    /**
     * Removes the announcement screen at once: commitNow on API 24 and above, commit followed by
     * executePendingTransactions below, so the container is empty when this returns.
     */
    public void removeAnnounceFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(getSupportFragmentManager().findFragmentById(R.id.annoucementFragment));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ft.commitNow();
        } else {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * Executing pending transactions attaches the detail fragment before this returns.
     */
    public void addVodDetailFragment(Fragment vodDetailFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.vodDetailFrame, vodDetailFragment)
                .commit();
        fragmentManager.executePendingTransactions();
    }

	/**
	 * The bar starts hidden. Tapping the title opens the control screen matching the cast type;
	 * initPrevButtonVod and initPrevButtonChannel later replace the prev handler installed here
	 * according to what is cast.
	 */
	private void initCastControlBar() {
		viewCastControl = findViewById(R.id.chr_control_bar);
		viewPrev = findViewById(R.id.viewPrev);
		viewPlay = findViewById(R.id.viewPlay);
		imvPlay = (ImageView) findViewById(R.id.imvPlay);
		txtCastName = (FontTextView) findViewById(R.id.txtCastName);
		viewCastControl.setVisibility(View.GONE);

		txtCastName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_VOD_CAST) {
					Vod vod = ChromeCastManager.getInstance().getCastVod();
					goToChromeControl(vod, 0, false);
				} else if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
					Schedule schedule = ChromeCastManager.getInstance().getCastChannel();
					goToChromeLiveControl(schedule);
				} else if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CATCHUP_CAST) {
					Schedule schedule = ChromeCastManager.getInstance().getCatchUpSchedule();
					goToChromeCatchUpControl(schedule);
				}
			}
		});

		viewPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// jump back 30 seconds
				int position = ChromeCastManager.getInstance().getCurrentProgress() - 30;
				// Progress is in seconds: at 95 the seek goes to 65, sent as 65000 ms; at 30 or
				// less nothing happens.
				if (position > 0) {
					seekRemoteControle(position * 1000);
				}
			}
		});
		viewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePlayButtonStateClick();
			}
		});

	}

	/**
	 * Takes milliseconds, as the prev buttons and the bookmark dialog pass them.
	 */
	private void seekRemoteControle(final long progress) {
		seekRemote((int) progress, new WindmillCallback() {
			@Override
			public void onSuccess(Object o) {
				// Stored in seconds, as the progress broadcasts and the back-30 handlers keep it.
				ChromeCastManager.getInstance().setCurrentProgress((int) (progress / 1000));
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	/**
	 * Installed when a VOD or catch-up bar is shown.
	 */
	private void initPrevButtonVod() {
		viewPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ChromeCastManager.getInstance().getCurrentProgress() - 30;
				if (position > 0) {
					seekRemoteControle(position * 1000);
				}
			}
		});
	}

	private void initPrevButtonChannel() {
		viewPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
					// reload the live stream shifted 30 seconds further back
					long timeDistance = ChromeCastManager.getInstance().getTimeDistance();
					// The time distance is in seconds: 60 becomes 90, sent as 90000 ms.
					timeDistance = timeDistance + 30;
					getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(), (int) timeDistance * 1000, 0);
				}
			}
		});
	}

	/**
	 * Listeners learn of the hidden bar through CAST_CONTROL_GONE, as they learn of a shown one
	 * through CAST_CONTROL_VISIBLE.
	 */
	public void hideCastControlView() {
		Logger.print("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT hideCastControlView");
		viewCastControl.setVisibility(View.GONE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_GONE"));
	}

	public boolean isCastControlVisible() {
		return (viewCastControl.getVisibility() == View.VISIBLE);
	}

	/**
	 * Shows the bar for the VOD ChromeCastManager holds and returns early when none is held. It
	 * marks the tab bar hidden for players through onHideComplete without hiding the bar view.
	 * With isConnect false it also starts the VOD on the cast device from the manager's stored
	 * progress, with the running time taken from the program's display runtime.
	 */
	public void showCastControlViewforVod(boolean isConnect) {
		Logger.print("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT showCastControlViewforVod");

		Vod vod = ChromeCastManager.getInstance().getCastVod();
		if (vod == null) {
			return;
		}

		initPrevButtonVod();
		viewCastControl.setVisibility(View.VISIBLE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));

		txtCastName.setText(vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
		final int totalTime = TimeUtil.getVodRunningTime(vod.getProgram().getDisplay_runtime());

		final long castStartWatchingTime = ChromeCastManager.getInstance().getVodProgress();
		updatePlayButton();
		showHideBottomListener.onHideComplete();
		Logger.print("TAG", "checkPoint Navigation " + ChromeCastManager.getInstance().getCheckPoint());
		if (!isConnect) {
			getURIProcessVod(new ProgramVodInfo(vod), castStartWatchingTime, totalTime);
		}
	}

	/**
	 * Offers the stored check point when SHOW_CHECK_POINT arrives. Start over returns 0, which is
	 * not above 0, so no seek happens; continue seeks to the check point in milliseconds.
	 */
	private void accessShowBookMarDialog() {
		showBookMarkDialog(ChromeCastManager.getInstance().getCheckPoint(), new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				int lastSeen = (Integer) result;
				if (lastSeen > 0) {
					seekRemoteControle(lastSeen);
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	/**
	 * The check point is in milliseconds: 125000 shows as 02:05 and, on continue, seeks to 125000
	 * ms. The manager's check point is reset to 0 once read. Dismissing with no action removes the
	 * overlay. The show is posted to a new main-thread Handler, so the dialog appears on a later
	 * loop turn rather than inside the calling broadcast.
	 */
	private void showBookMarkDialog(final int lastSeen, final WindmillCallback callback) {
		final BookmarkDialog dialog = new BookmarkDialog();

		Vod vod = ChromeCastManager.getInstance().getCastVod();
		String poster = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster",
				(int) getResources().getDimension(R.dimen.bookmark_image_width),
				(int) getResources().getDimension(R.dimen.bookmark_image_height));
		final int totalTime = TimeUtil.getVodRunningTime(vod.getProgram().getDisplay_runtime());
		dialog.setSrc(vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE), lastSeen, totalTime, DateUtils.formatElapsedTime(lastSeen / 1000), poster);
		ChromeCastManager.getInstance().setCheckPoint(0);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (v.getId() == R.id.btnStartOver) {
					callback.onSuccess(0);
				} else if (v.getId() == R.id.btnContinue) {
					callback.onSuccess(lastSeen);
				}
			}
		});

		dialog.setmOnNoActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkOverlayFragment() != null) {
					removeOverlayFragment();
				}

			}
		});
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dialog.show(getSupportFragmentManager(), BookmarkDialog.CLASS_NAME);
			}
		});
	}

	/**
	 * Installs the VOD prev handler even before the null check. Shows the catch-up title; the
	 * duration is end minus start in the schedule's own units. With isConnect false the programme
	 * is cast from the stored catch-up progress, loading channel data first when ChannelManager
	 * has none; a failed channel load casts nothing.
	 */
	public void showCastControlViewforCatchUp(final boolean isConnect) {
		Logger.print("hanz", "reloadChromeCastLastSeenFromMedia  navi ChromeCastManager.CAST_CATCHUP");
		final Schedule schedule = ChromeCastManager.getInstance().getCatchUpSchedule();
		initPrevButtonVod();
		if (schedule == null) {
			return;
		}
		viewCastControl.setVisibility(View.VISIBLE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
		txtCastName.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
		final long startTime = schedule.getStart();
		final long endTime = schedule.getEnd();
		final long castStartWatchingTime = ChromeCastManager.getInstance().getCatchUpProgress();
		final long totalTime = endTime - startTime;
		updatePlayButton();

		Logger.print("hanz", "reloadChromeCastLastSeenFromMedia   showCastControlViewforCatchUp  duration " + totalTime);
		showHideBottomListener.onHideComplete();
		if (!isConnect) {

			if (ChannelManager.getInstance().checkData()) {
				getURIProcessVod(new CatchupVodInfo(schedule), castStartWatchingTime, totalTime);
			} else {
				ChannelManager.getInstance().getChannel(new WindmillCallback() {
					@Override
					public void onSuccess(Object channels) {
						getURIProcessVod(new CatchupVodInfo(schedule), castStartWatchingTime, totalTime);
					}

					@Override
					public void onError(ApiError error) {
					}

					@Override
					public void onFailure(Call call, Throwable t) {
					}
				});
			}
		}
	}

	/**
	 * The channel prev handler is installed even when no cast channel is held. With isConnect
	 * false the stream starts again, from the time-shift progress when it is positive, otherwise
	 * live.
	 */
	private void showCastControlViewforChannel(boolean isConnect) {
		Logger.print("TAG", " txtCastName CAST_CHANNEL ");
		Schedule schedule = ChromeCastManager.getInstance().getCastChannel();
		initPrevButtonChannel();
		if (schedule == null) {
			return;
		}
		viewCastControl.setVisibility(View.VISIBLE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
		txtCastName.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
		Logger.print("TAG", " txtCastName " + schedule.getTitle(WindmillConfiguration.LANGUAGE));
		updatePlayButton();
		showHideBottomListener.onHideComplete();
		if (!isConnect) {
			if (ChromeCastManager.getInstance().getTimeShiftProgress() > 0) {
				getURIProcessLive(schedule, (int) ChromeCastManager.getInstance().getTimeShiftProgress(), 0);
			} else {
				getURIProcessLive(schedule, 0, 0);
			}
		}
	}

	/**
	 * imvPlay is null when casting is disabled, since initCastControlBar is skipped then.
	 */
	private void updatePlayButton() {
		if (imvPlay == null) {
			return;
		}
		if (isPlayingRemote()) {
			imvPlay.setImageResource(R.drawable.bg_btn_pause);
		} else {
			imvPlay.setImageResource(R.drawable.bg_btn_play);
		}
	}

	private void updatePlayButtonStateClick() {
		if (isPlayingRemote()) {
			pauseRemote();
		} else {
			playRemote();
		}
	}

	/**
	 * Rebuilds cast state from the receiver's current media metadata: its type field picks VOD,
	 * channel, catch-up or time-shift, and the id field is loaded into the matching state. Missing
	 * metadata changes nothing; the cast control screen is removed before the reload.
	 */
	public void reloadChromeCastLastSeenFromMedia() {
		MediaMetadata mediaMetadata = getMediaData();
		Logger.print("TAG", " CAST_CONNECT reloadChromeCastLastSeenFromMedia ");
		if (mediaMetadata == null) {
			return;
		}
		checkAndRemoveChromeFragment();
		String type = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_TYPE);

		if (type.equalsIgnoreCase("CAST_VOD")) {
			String programID = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
			Logger.print("onStatusUpdated1", "  addCastListener programId  " + programID);
			executeVod(programID);
		} else if (type.equalsIgnoreCase("CAST_CHANNEL")) {
			Logger.print("hanz", "reloadChromeCastLastSeenFromMedia   doCastChannel  ");
			doCastChannel(mediaMetadata);
		} else if (type.equalsIgnoreCase("CAST_CATCHUP")) {
			Logger.print("hanz", "reloadChromeCastLastSeenFromMedia   doCastCatchUp  ");
			doCastCatchUp(mediaMetadata);
		} else if (type.equalsIgnoreCase("CAST_TIMESHIFT")) {
			doCastTimeShift(mediaMetadata);
		}
	}

	/**
	 * Loads the cast schedule by id and shows the bar without restarting the stream, with the live
	 * start time set to -1.
	 */
	private void doCastChannel(final MediaMetadata mediaMetadata) {
		String scheduleId = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
		ChromeCastManager.getInstance().loadSchedule(scheduleId, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null && result instanceof Schedule) {

					Schedule schedule = (Schedule) result;
					ChromeCastManager.getInstance().setCastChannel(schedule);
					ChromeCastManager.getInstance().setLiveStartTime(-1);
					showCastControlViewforChannel(true);
					Logger.print("TAG", " txtCastName doCastChannel ");

					loadRemoteMedia();
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	/**
	 * Unlike doCastChannel, shows the bar with false, so the stream is requested again from the
	 * stored time-shift progress.
	 */
	private void doCastTimeShift(final MediaMetadata mediaMetadata) {
		String scheduleId = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
		ChromeCastManager.getInstance().loadSchedule(scheduleId, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null && result instanceof Schedule) {

					Schedule schedule = (Schedule) result;
					ChromeCastManager.getInstance().setCastChannel(schedule);
					showCastControlViewforChannel(false);
					loadRemoteMedia();
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	/**
	 * Start and end come from metadata strings and are parsed only when both are present, else
	 * they stay 0. The bar is shown at once for the catch-up schedule the manager already holds
	 * and again after the load replaces it; both passes use true, so nothing restarts.
	 */
	private void doCastCatchUp(final MediaMetadata mediaMetadata) {
		String scheduleId = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
		mediaMetadata.getString(MediaMetadata.KEY_SUBTITLE);
		String beginProgramTime = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_START);
		String endProgramTime = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_END);
		double programBeginTime = 0;
		double programEndTime = 0;
		if (beginProgramTime != null && endProgramTime != null) {

			programBeginTime = Double.parseDouble(beginProgramTime);
			programEndTime = Double.parseDouble(endProgramTime);
		}
		ChromeCastManager.getInstance().loadCatchUpSchedule(scheduleId, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null && result instanceof Schedule) {

					Schedule schedule = (Schedule) result;
					ChromeCastManager.getInstance().setCatchUpSchedule(schedule, 0);
					showCastControlViewforCatchUp(true);

					Logger.print("TAG", " txtCastName loadCatchUpSchedule ");

					loadRemoteMedia();
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		}, programBeginTime, programEndTime);
		showCastControlViewforCatchUp(true);
		loadRemoteMedia();
	}

	/**
	 * Detail is fetched without an entry path; success stores the VOD with offset 0 and shows the
	 * bar without restarting the stream.
	 */
	private void executeVod(String programID) {
		MenuManager.getInstance().showVodDetail(programID, null, new MenuManager.OnVodDetailListener() {
			@Override
			public void onSuccess(Vod vod) {
				if (vod != null) {
					Logger.print("onStatusUpdated1", "  addCastListener tittle  " + vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
					ChromeCastManager.getInstance().setCastVod(vod, 0);
					showCastControlViewforVod(true);
				}
			}

			@Override
			public void onFail(int code) {
				MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface changeDialog) {
					}
				});
				hideProgress();
			}

			@Override
			public void onError(ApiError error) {
				MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				hideProgress();
			}

			@Override
			public void needLoading(boolean needLoading) {

			}
		});
	}

	/**
	 * Builds a completed view action for the App Indexing API; onStart starts it and onStop ends
	 * it with an equal action built again.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Navigation Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}


	/**
	 * True as soon as any location of any product is encrypted; products with no location list are
	 * skipped, and a VOD with no products gives false.
	 */
	private boolean checkEncryption(Vod vod)  {
		for (Product product : vod.getProduct()) {
			ArrayList<Location> locations = product.getLocations();
			if (locations == null)
				continue;
			for (Location location : locations) {
				if (location.isEncryption())
					return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the schedule list for the catch-up being cast, finds it by id ignoring case, and
	 * casts the following entry from its start, removing the control screen. For [A, B, C] with B
	 * cast, C comes next; when the current schedule is last or missing, nothing changes.
	 */
	private void autoNextCatchUp() {
		final Schedule schedule = ChromeCastManager.getInstance().getCatchUpSchedule();
		ChromeCastManager.getInstance().getAutoNextCatchUpSchedule(schedule, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				String scheduleId = schedule.getId();

				ScheduleListRes scheduleListRes = (ScheduleListRes) result;
				ArrayList<Schedule> schedules = scheduleListRes.getData();
				for (int n = 0; n < schedules.size(); n++) {
					Schedule schedule = schedules.get(n);
					if (schedule.getId().equalsIgnoreCase(scheduleId)) {
						if (n < schedules.size() - 1) {
							Schedule nextSchedule = schedules.get(n + 1);
							ChromeCastManager.getInstance().setCatchUpSchedule(nextSchedule, 0);
							showCastControlViewforCatchUp(false);
							checkAndRemoveChromeFragment();

						}
					}
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	/**
	 * Finds the cast VOD in the watching list among entries that have a single product and checks
	 * the entry after it. A watchable, unencrypted next VOD is set as the cast VOD in playlist
	 * mode and as the current play VOD, and CAST_VOD shows the bar and starts it; an encrypted one
	 * shows the popup. For [X, Y, Z] with Y cast, Z is next; the last entry or no match does
	 * nothing.
	 */
	private void checkEndPlayList() {
		ArrayList<Vod> vodList = MyContentManager.getInstance().getListWatching();
		Vod currentVod = ChromeCastManager.getInstance().getCastVod();
		if (vodList != null) {
			int total = vodList.size();
			for (int n = 0; n < total; n++) {
				final Vod vod = vodList.get(n);
				if (vod.getAvailableSingleProduct() != null) {
					if (vod.getId().equals(currentVod.getId())) {
						if (n < total - 1) {
							final Vod nextVod = vodList.get(n + 1);
							checkVod(nextVod, new GlobalActivity.CheckProgram() {
								@Override
								public void onLoadComplete(GlobalActivity.CheckResult result) {
								}

								@Override
								public void onCanWatch() {
									if (checkEncryption(nextVod)) {
										showEncryptionPopUp();
									} else {
										ChromeCastManager.getInstance().setCastVod(nextVod, 0, true);
										MyContentManager.getInstance().setCurrentPlayVod(nextVod);
										mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
									}
								}
							});
							break;
						}
					}
				}
			}
		}
	}

	private void changeChannelFragment() {
	}

	/** The frames whose screens cover the activity; the tab bar hidden for them returns when the last closes. */
	private static final int[] BAR_COVERING_FRAMES = {R.id.vodDetailFrame, R.id.searchResultFragment,
			R.id.autoCompleteFrame, R.id.profileFragment, R.id.annoucementFragment, R.id.announcementFrame,
			R.id.vwalletFrame, R.id.rcuFragment, R.id.chromeFrame, R.id.popupFrame};
	/**
	 * Set the first time hideBottomBarView runs, so barCoverWatcher is registered once for the
	 * activity.
	 */
	private boolean isWatchingBarCover;

	/**
	 * Shows the tab bar only if the activity is not finishing, the bar is not already visible, the
	 * screen is portrait, no cast is active, none of the covering frames holds a fragment and any
	 * overlay is a docked player. Any other state leaves the bar hidden until the next check.
	 */
	private final Runnable showBarWhenUncovered = new Runnable() {
		@Override
		public void run() {
			if (isFinishing() || bottomBar.getVisibility() == View.VISIBLE
					|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					|| ChromeCastManager.getInstance().isChromeCastState()) {
				return;
			}
			for (int id : BAR_COVERING_FRAMES) {
				if (getSupportFragmentManager().findFragmentById(id) != null) {
					return;
				}
			}
			Fragment overlay = checkOverlayFragment();
			if (overlay != null && !(overlay instanceof BasePlayerFragment && ((BasePlayerFragment) overlay).isMinimized())) {
				return;
			}
			showBottomBar();
		}
	};

	/** After a screen closes (once the removal is done), the tab bar comes back if nothing covers the scene. */
	private final FragmentManager.FragmentLifecycleCallbacks barCoverWatcher = new FragmentManager.FragmentLifecycleCallbacks() {
		@Override
		public void onFragmentDetached(FragmentManager fm, Fragment f) {
			// Removing before posting folds several detaches from one transaction into a single
			// check, run on a later loop turn.
			bottomBar.removeCallbacks(showBarWhenUncovered);
			bottomBar.post(showBarWhenUncovered);
		}
	};

	/** A player that docks brings the tab bar back when nothing covers the scene. */
	public void showBottomBarWhenUncovered() {
		// Runs the check at once rather than posting it.
		showBarWhenUncovered.run();
	}

	public void showBottomBar() {
		// Either a false flag or a hidden view is enough to go on: after showCastControlViewforVod
		// marks the bar hidden while it is still visible, this call sends the show notices again.
		if (bottomBar == null || (isShowingBottomBar && bottomBar.getVisibility() == View.VISIBLE)) {
			return;
		}
		bottomBar.setVisibility(View.VISIBLE);
		// Told once the bar has come back, as at the end of its show, when a player that replaces
		// another has its views.
		bottomBar.post(new Runnable() {
			@Override
			public void run() {
				showHideBottomListener.onShowComplete();
			}
		});
	}

	public void onProcessOverlay(final int option) {
		if (option != 4) {
			switch (option) {
				default:
					break;
			}
		}
	}

	public boolean isShowingBottomBar() {
		return isShowingBottomBar;
	}

	/** Hides the tab bar; a player shown over the scene is told there is no bar below it. */
	public void hideBottomBar() {
		if (bottomBar == null) {
			return;
		}
		hideBottomBarView();
		// onHideComplete marks the bar hidden, broadcasts HIDE_BOTTOM_BAR and tells an overlay
		// player to size itself without the bar.
		showHideBottomListener.onHideComplete();
	}

	/** Hides the tab bar and says so, leaving the player where it is. */
	public void hideBottomBarNotMinimized() {
		if (bottomBar == null) {
			return;
		}
		hideBottomBarView();
		isShowingBottomBar = false;
		// The broadcast still reaches this activity's own receiver, which drops the cast bar
		// margin.
		mBroadcastManager.sendBroadcast(new Intent("HIDE_BOTTOM_BAR"));
	}

	/**
	 * Hides the view and registers barCoverWatcher on the first call only; the false argument
	 * limits it to fragments of this activity's own manager, not their child fragments.
	 */
	private void hideBottomBarView() {
		bottomBar.setVisibility(View.GONE);
		if (!isWatchingBarCover) {
			isWatchingBarCover = true;
			getSupportFragmentManager().registerFragmentLifecycleCallbacks(barCoverWatcher, false);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
