package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.CampaignLoader;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.InitializeLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.util.NetworkUtil.NetworkType;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.SceneManager;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.HomeFragment;
import com.belretra.viettelphone.ui.fragment.LeafMenuFragment;
import com.belretra.viettelphone.ui.fragment.SubMenuFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;
import com.belretra.viettelphone.ui.fragment.content.RecommendFragment;
import com.belretra.viettelphone.ui.fragment.purchase.PurchaseFragment;
import com.belretra.viettelphone.ui.fragment.setting.ResumingFragment;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragment;
import com.belretra.viettelphone.ui.fragment.setting.VersionFragment;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements
        View.OnClickListener, DrawerLayout.DrawerListener,
        OnFragmentInteractionListener, ExpandableAdapter.OnMenuSelectedListener, AdapterView.OnItemClickListener {
    private final String TAG = NavigationActivity.class.getSimpleName();
    private Menu currentMenu;
    private DrawerLayout menuDrawer = null;
    private TabLayout bottomBar;
    private ArrayList<Menu> displayMenus;
    private FrameLayout appbar_layout;


    /**
     * Entry point for drawer, tab and callback navigation. Menus that are null or not clickable
     * are ignored. Reselecting the current menu only closes the drawer and shrinks or drops any
     * player overlay; it never rebuilds the content.
     */
    @Override
    public void goToMenu(final Menu menu) {
        if (menu != null && menu.isClickable()) {
            if (checkProfileFragment() != null) {
                removeProfileFragment();
            }
            // Identity is by id, not by reference, so a freshly built Menu with the same id still
            // counts as the current one.
            if (currentMenu != null && menu.getId().equals(currentMenu.getId())) {
                if (menuDrawer.isDrawerOpen(Gravity.START)) {
                    menuDrawer.closeDrawer(Gravity.START);
                }
                Fragment overlayFragmentMinimize = checkOverlayFragment();
                if (overlayFragmentMinimize != null) {
                    // While casting, the overlay is removed outright instead of minimized.
                    // Otherwise the overlay is cast to BasePlayerFragment, so every overlay
                    // returned by checkOverlayFragment must be a player fragment.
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

            // The scene lookup runs twice. The first call only guards against menus with no
            // registered fragment, because className is dereferenced right after.
            if (SceneManager.getInstance().getMenu(menu) == null) {
                Logger.print(this, "null Fragment");
                return;
            }
            String className = SceneManager.getInstance().getMenu(menu);
            // The channel scene is not placed in contentsFrame. It lives as an overlay or in a
            // separate activity, so this branch always returns before setupMenu.
            if (className.equalsIgnoreCase(ChannelFragment.CLASS_NAME)) {
                hideBottomBar();
                Fragment overlayFragmentMinimize = checkOverlayFragment();
                // An existing channel overlay is reused and maximized rather than reopening the
                // channel activity. Only the tab highlight is updated.
                if (overlayFragmentMinimize != null && overlayFragmentMinimize instanceof ChannelFragment) {
                    ChannelFragment channelFragment = (ChannelFragment) overlayFragmentMinimize;
                    if (channelFragment.isMinimized()) {
                        channelFragment.maximize();
                    }
                    setTabSelectePosition(menu);
                    // When a cast session is active the cast control view keeps its own margin, so
                    // the maximized channel view drops that margin.
                    if(ChromeCastManager.getInstance().isChromeCastState()){
                        removeMarginforCastControlView();
                    }
                    return;
                } else {
                    if (checkVodDetailFragment() != null) {
                        removeVodDetailFragment();
                    }
                    // The slide menu is locked after leaving for the channel activity, so the
                    // drawer cannot be opened over it.
                    gotoChannelActivity(1);
                    lockSlideMenu();
                    setTabSelectePosition(menu);
                    return;
                }
            } else {
                Fragment overlayFragmentMinimize = checkOverlayFragment();
                if (overlayFragmentMinimize != null) {
                    // For non-channel scenes, an active cast overlay is removed and navigation
                    // stops. The user must select the menu again to reach it.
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

            // Purchase, recommendation and resume scenes need both a network and a logged-in user.
            // Without login the pairing dialog is shown and the content is left unchanged.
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


            // The TV connection scene is opened only after the account request answers. The rest
            // of goToMenu is skipped, and drawer, path and setupMenu run inside the callback.
            if (className.equals(TvConnectionFragment.CLASS_NAME)) {
                NetworkType netType = NetworkUtil.checkNetwork(this);
                if (netType == NetworkType.DISCONNECT) {
                    MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                    return;
                }

                FrontEndLoader.getInstance().getMyAccount(new WindmillCallback() {

                    @Override
                    public void onSuccess(Object account) {
                        if (menuDrawer.isDrawerOpen(Gravity.START)) {
                            menuDrawer.closeDrawer(Gravity.START);
                        }

                        // The path is rebuilt from the new parent when the menu belongs to another
                        // top-level branch. Within the same branch only the leaf entries are
                        // dropped, so setupMenu can push the new leaf without duplicating the
                        // trail.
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
                        // Some errors still let the scene open: the account flag and an active
                        // pairing must both hold. Otherwise the error dialog is shown and progress
                        // is hidden when it closes.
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
            // Unlike the callbacks above, this path checks currentMenu for null, so it also works
            // before the first scene is set.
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
     * direction 1 slides in from the right, 0 from the left, and any other value (initScene passes
     * -1) uses no custom animation. The path push, currentMenu and title are updated before the
     * per-scene network checks. A later disconnect return can therefore leave currentMenu changed
     * while the old fragment stays on screen.
     */
    public void setupMenu(Menu menu, int direction) {
        appbar_layout.setVisibility(View.VISIBLE);
        String className = SceneManager.getInstance().getMenu(menu);
        // The version scene is the only one allowed offline.
        if (!className.equalsIgnoreCase(VersionFragment.CLASS_NAME)) {
            NetworkType netType = NetworkUtil.checkNetwork(this);
            if (netType == NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                return;
            }
        }
        // Mode 0 is used for root menus and mode 1 for nested ones.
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
            // Each replacement goes on the back stack, so back walks through earlier scenes.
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
            // Any other scene is created by reflection from its class name. That class must have a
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
        // The tab highlight is refreshed last, after the transaction is queued.
        setTabSelectePosition(menu);
    }

    /**
     * Called to build or refresh the first scene. With no current menu it opens the first parent
     * menu. With no parent menus it returns before promotions are loaded.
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
                    // Without the original campaign response the whole home screen reloads.
                    // Otherwise only the resume row is refreshed.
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

        // Promotion loading always runs after the scene is set, whether it was built or refreshed.
        try {
            initAllPromotion();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initAllPromotion() throws IOException {
        // The Castis variant first loads the device-specific promotion with a callback. Both
        // branches then load the regular and full promotions.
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
     * Builds the bottom tabs from parent menus that have a shortcut. When no menu has a shortcut,
     * every parent menu is shown unsorted and no padding is added.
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
                    // Sorting uses the shortcut value, so the sorted list may only hold menus
                    // whose checkExistedShortCut is non-null. The placeholders are added only
                    // after this sort.
                    return object1.checkExistedShortCut().getValue().compareTo(object2.checkExistedShortCut().getValue());
                }
            };
            Collections.sort(displayMenus, compare);
            // Pad the bar with empty placeholder tabs up to five
            if (displayMenus.size() < 5) {
                // For example, 3 shortcut menus give leg = 2, adding two hidden tabs with id "-1"
                // that show the no-content icon.
                int leg = 5 - displayMenus.size();
                for (int i = 0; i < leg; i++) {
                    Menu menu = new Menu();
                    menu.setDisplay(false);
                    menu.setParentOrgId("-1");
                    menu.setId("-1");
                    displayMenus.add(menu);
                }
            }

            // With exactly five tabs, smooth scrolling is turned off. Lists longer than five keep
            // scrolling.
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
            // Each tab gets the configured fixed width, not a width from its content.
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
            // The Menu is kept as the tab tag. Both listeners read it back from there, and
            // placeholder tabs carry their placeholder Menu too.
            tab.setTag(menu);

            TabLayout.Tab tab2 = tab.setCustomView(view);
            bottomBar.addTab(tab2);

        }

        bottomBar.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.print(TAG, "tabs select ");
                Menu menu = (Menu) tab.getTag();
                // A tab whose menu is not clickable shows the cannot-access dialog instead of
                // navigating. The getMenu result is not used here, because goToMenu looks it up
                // again.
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
     * Channel data is fetched first when missing, then navigation is retried. A failure or error
     * closes the activity once its dialog is dismissed.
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
     * Selects the bottom tab whose menu has the same parent as the given menu,
     * then selects the last tab.
     */
    public void setTabSelect(Menu menu) {
        // Every tab with a matching parent is selected in turn. The final select of the last tab
        // wins and needs at least one tab.
        int size = displayMenus.size();
        for (int i = 0; i < size; i++) {
            if (displayMenus.get(i).getParentOrgId().equals(menu.getParentOrgId())) {
                bottomBar.getTabAt(i).select();
            }
        }
        bottomBar.getTabAt(displayMenus.size() - 1).select();
    }


}
