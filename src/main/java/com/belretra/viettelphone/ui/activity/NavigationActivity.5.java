package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.SearchPopularWord;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.SceneManager;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.LeafMenuFragment;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.setting.ResumingFragment;
import com.belretra.viettelphone.ui.fragment.wallet.VWalletFragment;
import java.util.ArrayList;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements View.OnClickListener, DrawerLayout.DrawerListener, OnFragmentInteractionListener, ExpandableAdapter.OnMenuSelectedListener,AdapterView.OnItemClickListener {

    public int mode;

    private TabLayout bottomBar;

    ImageView btnMenu;

    private View layoutSuggest;
    private RecyclerView suggestRecycleView;

    private DrawerLayout menuDrawer = null;
    private LinearLayout menuListFrame = null;

    private Menu currentMenu;

    // Message 0 carries a query string for loading search suggestions
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                try {
                    // Message 0 is the only kind handled; a failure while loading suggestions is
                    // swallowed so a bad or late query cannot crash the UI thread.
                    setSuggestDataLoad((String) message.obj);
                } catch (Exception e) {
                }
            }
        }
    };

    public void setTabSelectCurrentMenu() {
        setTabSelectePosition(currentMenu);
    }

    /**
     * Same highlighting rule as setTabSelectePosition, but the tab is matched by comparing the
     * title against the scene manager's value for the tab's menu. A null title throws here, since
     * equals is called on it.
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
                    // MULTIPLY tints the icon with the highlight colour; the white filter on other
                    // tabs leaves the icon colours unchanged.
                    imageView.setColorFilter(new PorterDuffColorFilter(0xff00e7eb, PorterDuff.Mode.MULTIPLY));
                } else {
                    ViewGroup viewGroup = (ViewGroup)bottomBar.getTabAt(i).getCustomView();
                    TextView textView = (TextView)viewGroup.findViewById(R.id.menuTitle);
                    textView.setTextColor(0xffffffff);
                    ImageView imageView = (ImageView)viewGroup.findViewById(R.id.menuIcon);
                    imageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
                }
                // Scrolls the tab strip to the matched tab without moving the indicator and
                // without selecting it, so no tab-selected callback fires.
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
     * Highlights the bottom tab whose id equals the menu's parent org id. The highlight colour is
     * used only when the menu itself is a root menu; for a child menu the matching tab is still
     * scrolled to but stays white. Every other tab is reset to white, so exactly one tab at most
     * carries the highlight.
     */
    private void setTabSelectePosition(Menu menu) {
        // Returns quietly before the tabs are built or when no menu has been chosen yet.
        if (menu == null || bottomBar == null) {
            return;
        }

        int tabCount = bottomBar.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Menu tag = (Menu)bottomBar.getTabAt(i).getTag();
            // Both ids are null-checked because synthetic menus pushed for campaigns and trending
            // items copy their parent org id, which may itself be null.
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
     * True for root and home menus, the two states in which a bottom tab is expected to be
     * highlighted.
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
     * Leaves the orientation unchanged while a popup fragment is shown. When the system
     * auto-rotate setting is off (0, also the default if it is missing), portrait is forced. With
     * auto-rotate on, the orientation changes only when an overlay is present: the sensor is used
     * in landscape or for a full-size player, and a minimized player is held in portrait. The cast
     * to BasePlayerFragment assumes any overlay seen here is a player.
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

    @Override
    public void onBackPressed() {
        Log.e("NavDebug", "Orientation " + getRequestedOrientation());

        // In landscape, back only returns to portrait; nothing is removed. The player is then
        // asked to go back to the sensor after 4000, presumably milliseconds, so the user can
        // rotate again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            Fragment overlayFragment = checkOverlayFragment();
            if (overlayFragment != null && overlayFragment instanceof BasePlayerFragment) {
                ((BasePlayerFragment)overlayFragment).changeRotationToSensor(4000);
            }
        } else {
            // From here on, the order matters: each check consumes the back press for the topmost
            // layer and returns. The order is cast, popup, overlay or player, wallet, profile, VOD
            // detail, announcement, remote, search, recommend, drawer, and then the menu path.
            // Moving a check changes which layer closes first.
            if (WindmillConfiguration.isEnableChromeCast && checkChromeFragment() != null) {
                checkAndRemoveChromeFragment();
                return;
            }

            if (checkPopupFragment() != null) {
                removePopupFragment();
                // Orientation is re-evaluated because popups are skipped by reconfigRotation while
                // they are open.
                reconfigRotation();
                return;
            }

            Fragment overlayFragment = checkOverlayFragment();
            if (overlayFragment != null) {
                if (!(overlayFragment instanceof BasePlayerFragment)) {
                    removeOverlayFragment();
                    return;
                }

                BasePlayerFragment playerFragment = (BasePlayerFragment)overlayFragment;

                // A player that is not prepared and has no ad player is closed outright; there is
                // nothing to minimize.
                if (!playerFragment.isPrepared() && (playerFragment.getPlaybackFragment() == null ||
                        playerFragment.getPlaybackFragment().getAdPlayerFragment() == null)) {
                    removeOverlayFragment();
                    return;
                }

                // A full-size player is minimized rather than closed, except while casting or
                // showing a SpotX ad, where it is removed.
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
                    // With the player already minimized, back pops the VOD detail page under it.
                    // When none is left, all VOD fragments are cleared and the chain continues.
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

                // At the profile root, the profile screen closes, the menu title is restored, and
                // the drawer reopens unless a VOD detail page lies beneath. Deeper profile screens
                // step back inside the profile fragment.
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

            // Runs before the announcement check, so leftover VOD fragments are cleared on every
            // back press that reaches this point.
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

            if (isRecommendFragment()) {
                MenuManager.getInstance().clearPath();
                // Returns to the first parent menu at index 0. This throws if the parent menu list
                // is empty.
                setupMenu((Menu) MenuManager.getInstance().getListParentMenu().get(0), 0);
                return;
            }

            if (menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
                return;
            }

            // Home, or no menu yet, is the last stop; back asks to exit the app.
            if (currentMenu == null || currentMenu.isHomeMenu()) {
                showExitDialog();
                return;
            }

            if (currentMenu.isRoot()) {
                MenuManager.getInstance().clearPath();
                setupMenu((Menu) MenuManager.getInstance().getListParentMenu().get(0), 0);

                if (WindmillConfiguration.isAnnoucement) {
                    initAnnoucementView();
                }
                return;
            }

            // A non-root menu pops one level off the MenuManager path.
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

    @Override
    public void removeOverlayFragment() {
        super.removeOverlayFragment();

        setTabSelectCurrentMenu();

        // While casting with the remote fragment shown, the bottom bar stays hidden and the cast
        // control margin is removed after the tab highlight is restored.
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
            case R.id.btnSearch:
            case R.id.iv_actionbar_remove:
                initSearch();
                break;
            case R.id.btnRemote:
                // Unpaired devices must pair first; the remote opens from the dialog's callback
                // only after pairing.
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

    protected void deleteHistory() {
        // Drops any pending suggestion load so a stale query cannot repopulate the list after
        // history is cleared.
        mHandler.removeMessages(0);

        // The delete result is ignored. The popular-keyword request is sent independently and may
        // finish before the delete does.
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
                // An empty or missing popular list leaves the current hot keyword view untouched.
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

    private LinearLayout ll_search_recent = null;
    private RelativeLayout rl_search_recent_title_area = null;
    private TextView tv_search_recent_title = null;
    private ImageButton bt_search_recent_delete = null;
    private ListView lv_search_auto_complete = null;

    private EditText et_search = null;
    private ImageView iv_actionbar_remove = null;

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
                // Returns true for every editor action, so the keyboard's default handling is
                // always consumed. A search starts only for non-blank trimmed text, which is
                // written back with the cursor placed at its end.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String strLastWord = et_search.getText().toString().trim();
                    if (!"".equals(strLastWord)) {
                        et_search.setText(strLastWord);
                        et_search.setSelection(strLastWord.length());

                        mHandler.removeMessages(0);
                        startSearch(strLastWord, null);
                    }
                }

                return true;
            }
        });
    }

    public void initSearch() {
        goToSearchSuggestFragment();
        hideBottomBar();
    }

    private void initBottomSearch() {
        layoutSuggest = findViewById(R.id.layout_suggest);
        suggestRecycleView = (RecyclerView) findViewById(R.id.suggest_view);
    }

    public void doKeyboardUp() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_search, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * With no focused view, getCurrentFocus is null and the resulting exception is swallowed, so
     * the call does nothing.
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
     * Search fragments are removed first so the following back press acts on the layer beneath
     * them.
     */
    public void finishSearch() {
        removeAllSearchFragment();
        onBackPressed();
    }

    @Override
    public void onDrawerOpened(View view) {
        hideAllKeyboard();
    }

    @Override
    public void onFragmentMenuInteraction(Object item) {
        // Campaign and trending items have no real menu node, so a synthetic non-root menu is made
        // under the current menu's parent. Its id comes from the current time in milliseconds and
        // is unique only per millisecond. The menu is pushed onto the path so back pops it.
        // currentMenu must be non-null here.
        if (item instanceof CampaignData) {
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

            CampaignData campaignData = (CampaignData) item;

            FragmentManager fragmentManager = getSupportFragmentManager();
            setSelectedMenuTitle(campaignData.getTitle(WindmillConfiguration.LANGUAGE));

            // A campaign whose action url is "resume" opens the resume list; any other url opens a
            // leaf page. A null action url throws here.
            if (!campaignData.getAction_url().equals("resume")) {
                LeafMenuFragment leafMenuFragment = LeafMenuFragment.newInstance(campaignData);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                // Added to the back stack so the slide-out animation plays when the fragment is
                // popped.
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
            // setArguments is called on a fragment built by newInstance; if newInstance already
            // set arguments, they are replaced by this bundle.
            leafMenuFragment.setArguments(bundle);
            transaction.replace(R.id.contentsFrame, leafMenuFragment);
            transaction.commit();
        }
    }

}
