package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.resource.ParentsMenu;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.ControllerDialogFactory;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;
import com.belretra.viettelphone.util.MenuUtil;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;

import retrofit2.Call;

@TargetApi(23)
public class NavigationActivity extends BaseActivity implements View.OnClickListener, DrawerLayout.DrawerListener,
        OnFragmentInteractionListener, ExpandableAdapter.OnMenuSelectedListener, AdapterView.OnItemClickListener {

    private DrawerLayout menuDrawer = null;
    private LinearLayout menuListFrame = null;
    private RelativeLayout mainView = null;
    private CoordinatorLayout mainFrame = null;
    private FrameLayout contentsFrame = null;
    private FrameLayout appbar_layout;
    ImageView btnMenu;
    ImageView iconLogo;
    private RelativeLayout layoutMenu;
    private ExpandableAdapter expandableAdapter = null;
    private ControllerDialogFactory controllerDialogFactory;

    // This local manager is a helper for sending broadcasts for activity events.
    private LocalBroadcastManager mBroadcastManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navigation);
        btnMenu = (ImageView) findViewById(R.id.btnMenu);
        iconLogo = (ImageView) findViewById(R.id.iconLogo);

        setViewSearchActionbar();

        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        mainFrame = (CoordinatorLayout) this.findViewById(R.id.mainFrame);
        contentsFrame = (FrameLayout) this.findViewById(R.id.contentsFrame);

        menuDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        menuListFrame = (LinearLayout) this.findViewById(R.id.menuListFrame);
        mainView = (RelativeLayout) this.findViewById(R.id.main_view);

        View lastSelectedButton = menuListFrame.findViewById(R.id.nav_header);
        lastSelectedButton.setOnClickListener(null);
        appbar_layout = (FrameLayout) this.findViewById(R.id.appbar_layout);

        layoutMenu = (RelativeLayout) findViewById(R.id.layoutMenu);
        // Posted so it runs after the drawer has been attached and laid out, when menuListFrame
        // has layout params to resize.
        menuDrawer.post(new Runnable() {
            @Override
            public void run() {
                Resources r = getResources();
                DisplayMetrics metrics = new DisplayMetrics();
                if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // In landscape the drawer width is derived from the screen height, the shorter
                    // side, so the menu matches its portrait width. Example: heightPixels 1080 at
                    // density 3.0 gives 360dp, minus 48dp is 312dp, which is 936px.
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
                    // Portrait uses the screen width, leaving a 48dp strip of the main view
                    // uncovered by the open drawer. Example: 1080px at density 3.0 gives 360 - 48
                    // = 312dp.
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

        // The menu is loaded before init, because init builds the drawer list from the parent
        // menus. If loading fails or errors, the activity closes instead of showing an empty
        // drawer.
        if (MenuManager.getInstance().getListParentMenu() == null) {
            MenuManager.getInstance().initMenus(new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Runs asynchronously, so init may finish after the rest of onCreate,
                    // including the cast control bar setup.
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

        if (WindmillConfiguration.isEnableChromeCast) {
            initCastControlBar();
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private GoogleApiClient client;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are broadcast as +1 or -1 under "VOLUME_ACTION", and false is returned so
        // the system still changes the volume itself.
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
            // Back is always consumed here and routed through onBackPressed, so the base key
            // handling never sees it.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void init(Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.menuList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<Menu> parentMenu = MenuManager.getInstance().getListParentMenu();
        ArrayList<ParentsMenu> parents = MenuUtil.getInstance().genParentObj(parentMenu);
        // A synthetic root entry marks logout and is always appended last, after the
        // server-provided parents.
        Menu logOutMenu = new Menu();
        logOutMenu.setLogout(true);
        logOutMenu.setRoot(true);
        logOutMenu.setClickable(true);
        parents.add(new ParentsMenu(logOutMenu, false));

        expandableAdapter = new ExpandableAdapter(getLayoutInflater(), parents);
        // Restores which parents were expanded before the listeners are attached.
        expandableAdapter.onRestoreInstanceState(savedInstanceState);
        expandableAdapter.setOnMenuSelectedListener(this);
        expandableAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                Log.e("onListItemExpanded", position + "");
                // Collapse any other expanded parent, then shift the position by the rows it removed
                int numSub = -1;
                int selectedPosition = -1;
                // The item count j is read once before the loop, while collapseParent shrinks the
                // list inside it, so indexes past the new end may still be visited after a
                // collapse.
                for (int i = 0, j = expandableAdapter.getItemCount(); i < j; i++) {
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
                // After collapsing another expanded parent that sat above the tapped one, its
                // numSub child rows are gone, so the tapped parent moves up by that many rows.
                // Example: parent at 2 expanded with 3 children, tap at 7 gives 7 - 3 = 4. A
                // parent below the tapped one does not shift it. numSub holds the child count of
                // the last expanded parent found, so this adjustment assumes at most one other
                // parent was expanded.
                int itemPosition = (selectedPosition >= 0 && selectedPosition <= position) ? (position - numSub) : position;
                Object listItem = expandableAdapter.getListItem(itemPosition);
                if (listItem instanceof ParentWrapper) {
                    ParentWrapper parentWrapper = (ParentWrapper) listItem;
                    ParentListItem parentListItem = parentWrapper.getParentListItem();
                    boolean isExpanded = parentWrapper.isExpanded();
                    // The adapter has already toggled this parent, so its current expanded flag is
                    // applied again here after the other collapses changed the row layout.
                    if (!isExpanded) {
                        expandableAdapter.collapseParent(parentListItem);
                    } else {
                        expandableAdapter.expandParent(parentListItem);
                    }

                }
            }

            @Override
            public void onListItemCollapsed(int position) {
                Log.e("onListItemCollapsed", position + "");
                // The position passed here is taken to be a parent row; the cast fails if it
                // points at a child row.
                Object listItem = expandableAdapter.getListItem(position);
                ((ParentWrapper) listItem).setExpanded(false);
            }
        });

        recyclerView.setAdapter(expandableAdapter);

        initTopBar();
        initBottomBar();

        if (WindmillConfiguration.isEnableChromeCast) {
            initChromeCast();
        }
    }

    private MediaRouteButton m_mediaRouteButton;

    public MediaRouteSelector getMediaRouteSelector() {
        return m_mediaRouteSelector;
    }

    private MediaRouteSelector m_mediaRouteSelector;

    private void initChromeCast() {
        // The route selector accepts generic remote-playback routes and Cast routes for this app's
        // receiver id.
        m_mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .addControlCategory(CastMediaControlIntent
                        .categoryForCast(getString(R.string.app_id)))
                .build();

        m_mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        m_mediaRouteButton.setRouteSelector(m_mediaRouteSelector);
        m_mediaRouteButton.setVisibility(View.VISIBLE);
        // If a cast session is already active when the screen is built, the button starts in its
        // connected color.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            changeCastButtonColor(true);
        }
        controllerDialogFactory = new ControllerDialogFactory();
        m_mediaRouteButton.setDialogFactory(controllerDialogFactory);

    }


    /**
     * Yellow tint means connected and white means disconnected. Each call also hides the bottom
     * bar and reloads the remote media state. Last-seen media is reloaded only on connect.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The drawer is resized only when the device has a navigation bar. Inside that branch the
        // inner isHasNavBar check is always true, so the else arms never run.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBottomBar();
            setFullScreen(true);
            if (WindmillConfiguration.isHasNavBar) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuDrawer.getLayoutParams();
                if (params != null) {
                    if (WindmillConfiguration.isHasNavBar) {
                        // In landscape the width is set from scrHeight and the height from
                        // scrWidth, so the stored screen size is read as portrait-oriented.
                        params.width = WindmillConfiguration.scrHeight + WindmillConfiguration.navigationHeight * 2;
                    } else {
                        params.width = WindmillConfiguration.scrHeight;
                    }
                    params.height = WindmillConfiguration.scrWidth;
                    menuDrawer.setLayoutParams(params);
                    menuDrawer.requestLayout();
                }
            }
            Fragment fragment = checkOverlayFragment();
            if (fragment != null) {
                // Whatever checkOverlayFragment returns is assumed to be a BasePlayerFragment, and
                // the cast fails otherwise.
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

    private void showPairingInputDialog() {
        final TvConnectionFragmentPhase2 fragment = new TvConnectionFragmentPhase2();
        hideBottomBar();
        fragment.setCallback(new WindmillCallback() {

            @Override
            public void onSuccess(Object result) {
                showProgress();
                // The pairing fragment reports the entered OTP as a String result.
                String otp = (String) result;
                FrontEndLoader.getInstance().requestPairing(otp, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        String completeMessage = getString(R.string.tvcon_connected_message, HandheldAuthorization.getInstance().getPairedSTBName());
                        MainApp.getToast(NavigationActivity.this, getString(R.string.pairing_pop_title), completeMessage, false).show();
                        Intent i = new Intent("MainActivityKey.REFRESH_DATA");
                        LocalBroadcastManager.getInstance(NavigationActivity.this).sendBroadcast(i);
                        // After pairing succeeds, the popup is closed and the remote control is
                        // opened; the refresh broadcast lets other screens reload paired data.
                        onBackPressed();
                        clickRCUButton();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                        // On a network failure the alert is shown and the fragment is still told
                        // the OTP failed, so the user can retry.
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
        // The pairing popup replaces whatever is in popupFrame, and the drawer is closed so it
        // does not cover the popup.
        transaction.replace(R.id.popupFrame, fragment);
        transaction.commit();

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


    private void checkAuthen() {
        // The user counts as logged in only when both the stored login state is set and the auth
        // level is above LEVEL1.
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
                    // A network failure while fetching the account still counts as logged in, so
                    // the last login stays in use offline.
                    onFinishCheckAuthen(true);
                }

                @Override
                public void onError(ApiError error) {
                    // The "U0124" flag is cleared before showing the limit notice, so the notice
                    // appears once. In that case onFinishCheckAuthen is not called.
                    if(HandheldAuthorization.getInstance().getBoolean("U0124")) {
                        HandheldAuthorization.getInstance().putBoolean("U0124", false);
                        showLimitNoticeDialog();
                    } else {
                        onFinishCheckAuthen(true);
                    }
                 }
            }, false, this, false);
        } else {
            // Not logged in means local login data is cleared first. Auto login is tried only on a
            // mobile network, and any other network type goes straight to the failed path.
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


    public void onFinishCheckAuthen(boolean isAutoLoginSuccess) {
        initScene();
        initAccountInfo();

        // A pending program id from a Facebook entry takes priority over notifications and the
        // login prompt. The flag is cleared on every outcome so it runs once.
        if (isFromFacebook) {
            ProgramLoader.getInstance().getProgram(facebookPgmId, new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    Vod vod = (Vod) o;
                    EntryPathLogImpl.getInstance().updateLog("facebook", facebookPgmId);
                    // The entry path is recorded as "facebook" before opening the detail, so
                    // purchases from it carry that path.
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
            // A notification bundle in the launch intent takes over: overlays are removed and the
            // login prompt for a failed auto login is skipped.
            if (notificationBundle != null) {
                removeOverlayFragment();
                processNotify(notificationBundle);
                return;
            }

            if (!isAutoLoginSuccess) {
                HandheldAuthorization.getInstance().logOut();
                // Stale login data is cleared again before the login/pairing dialog is shown.
                showLoginPairingDialog(false, true);
            }
        }
    }

    /**
     * Does the same Facebook deep-link handling as onFinishCheckAuthen, without the scene and
     * account setup.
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


}
