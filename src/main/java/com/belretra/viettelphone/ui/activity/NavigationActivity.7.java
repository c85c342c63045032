package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.SearchHistoryWord;
import com.belretra.viettelottcommons.resource.SearchPopularWord;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.adapter.search.SearchRecentAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.AnnounceManager;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.SubMenuFragment;
import com.belretra.viettelphone.ui.fragment.channel.CatchupScheduleFragment;
import com.belretra.viettelphone.ui.fragment.rcu.RcuFragment;
import java.util.ArrayList;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener,
        OnFragmentInteractionListener, ExpandableAdapter.OnMenuSelectedListener, AdapterView.OnItemClickListener {

    private Menu currentMenu;
    private final String TAG = NavigationActivity.class.getSimpleName();
    private boolean isInit;
    private boolean isLoading;
    private SearchRecentAdapter recentAdapter;

    private DrawerLayout menuDrawer = null;
    private LocalBroadcastManager mBroadcastManager = null;

    /**
     * Runs on the main thread, so the delayed suggestion request and the adapter update that
     * follows it touch views safely. Only what == 0 is handled. Any exception from the request is
     * swallowed, so a bad query leaves the current list unchanged.
     */
    protected final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        setSuggestDataLoad((String) msg.obj);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            reconfigRotation();
        }
    };

    private RelativeLayout rl_search_recent_title_area = null;
    private TextView tv_search_recent_title = null;
    private ImageButton bt_search_recent_delete = null;
    private ListView lv_search_auto_complete = null;
    private EditText et_search = null;

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume runs checkAuthen. Later resumes only refresh the account info.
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

        // Registered on every resume and unregistered in onPause, so broadcasts are only handled
        // while the activity is in the foreground.
        mBroadcastManager.registerReceiver(mReceiver, filter);
        // Watches the system auto-rotate setting, including descendant URIs, so orientation
        // follows the user's change while the screen is open. reconfigRotation also runs once now
        // to apply the current value.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, contentObserver);
        reconfigRotation();

        goFromFacebook();

        // Puts the saved search string back into the field after returning to the screen.
        updateSearh(searchString);

        // Resyncs the last-seen cast media only when casting is enabled and a session is active.
        if (WindmillConfiguration.isEnableChromeCast && ChromeCastManager.getInstance().isChromeCastState()) {
            reloadChromeCastLastSeenFromMedia();
        }
    }

    private void updateSearh(String str) {
        if (et_search != null) {
            et_search.setText(str);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.print(TAG, "called onPause()");

        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
        removeAllCastListener();
    }

    @Override
    public void onFragmentCatchUpInteraction(ChannelProduct channelProduct) {
        // Without a network the user gets an alert and no navigation happens.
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
        // Pushed under the SubMenuFragment name so that back returns from the catch-up schedule to
        // the previous content.
        transaction.addToBackStack(SubMenuFragment.CLASS_NAME);
        transaction.replace(R.id.contentsFrame, fragment);
        transaction.commit();
        // currentMenu takes a new Menu that keeps only the parent org id of the previous one.
        currentMenu = menu;
    }


//search

    private void initDataLoad() {
        setHistoryDataLoad();
    }


    //최근 검색어 리스트 요청
    private void setHistoryDataLoad() {
        // If the history list comes back empty, this falls through to the hot-keyword list, so the
        // panel shows a recent or a recommended list whenever the server returns one.
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getKeywordSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                final SearchKeywordHistoryListRes search = (SearchKeywordHistoryListRes) result;
                if (search.getData().size() > 0) {
                    recentAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword,
                            new SearchRecentAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(String query) {

                                    startSearch(query, null);
                                }
                            });
                    // The adapter shows plain strings, so the keywords are copied into an array of
                    // the same size and order.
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
                    // Mode 0 tells the adapter these are recent search words. The hot-keyword list
                    // uses mode 1.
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
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getKeywordSearchRcmd(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                final SearchKeywordListRes pWord = (SearchKeywordListRes) result;
                // With no recommended words the panel is left as it was. Errors and failures are
                // also ignored here, like the other search loaders.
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

        // Each keystroke drops any pending "what == 0" message first, so only the last query typed
        // within the 500 ms window reaches setSuggestDataLoad. For example, typing "abc" quickly
        // sends one request for "abc" rather than three.
        mHandler.removeMessages(0);

        String query = et_search.getText().toString();
        // A blank or whitespace-only query brings back the recent-keyword list instead of asking
        // for completions.
        if (!"".equals(query.trim())) {
            runMessageDelayed(0, query);
        } else {
            setHistoryDataLoad();
        }
    }


    /**
     * Scans the back stack from the newest entry down for one named "/search/result". It returns
     * false when the stack is empty.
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
        // Cancels whatever SearchLoader request is still in flight before starting this one. This
        // keeps a slow earlier response from replacing the list for the newer query. The history
        // and hot-keyword loaders do the same.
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
     * The delay is 500 ms, and the "handler" argument becomes Message.what. It must stay 0 for
     * mHandler to route the message to setSuggestDataLoad.
     */
    private void runMessageDelayed(int handler, String query) {
        Message message = mHandler.obtainMessage(handler);
        message.obj = query;
        mHandler.sendMessageDelayed(message, 500);

    }


    //자동완성 문구 어뎁터 설정
    private void updataSuggestionList(SearchCompletionListRes suggestions, String query) {
        // Every suggestion is passed with the typed query, so the adapter can relate each entry to
        // what was typed.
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
        // Completions are shown without the title row, so the recent or hot header hides once
        // suggestions replace that list.
        if (rl_search_recent_title_area.getVisibility() == View.VISIBLE) {
            rl_search_recent_title_area.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFragmentSearchKeyword(String query) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        Logger.print(this, "onFragmentSearchKeyword : ");

        // A null or empty query resets the search view instead of searching.
        if (query == null || query.equals("")) {
            initSearch();
        } else {
            Logger.print(this, "onFragmentSearchKeyword : " + query);

            startSearch(query, null);
        }
    }

    private void clickRCUButton() {
        if (!HandheldAuthorization.getInstance().isPairing()) {
            showLoginPairingDialog(false, false);
            return;
        }

        // isLoading blocks repeated taps while the account request is pending. Every callback path
        // clears it, or the RCU button would stay dead.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Pairing is checked again after the account response, because the local pairing state can
        // change while the request is in flight. A missing account or pairing object falls back to
        // the pairing dialog.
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
                // When the "U0124" flag is set, an account error still opens the remote control if
                // this device is paired. Otherwise the error is shown to the user.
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

    public void initRcuFragment() {
        hideBottomBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.rcuFragment, new RcuFragment()).commit();
    }


    /**
     * Shows progress, loads the channel list, then forwards the outcome to myCallBack. On error or
     * failure an alert is shown, and progress is hidden both right away and when the dialog is
     * dismissed.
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
        // The profile screen needs the channel list, so it is loaded first when not yet
        // initialised. If that load fails, the profile is not opened.
        if (!ChannelManager.getInstance().isChannelListInitted()) {
            checkChannelList(new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    ProfileFragment.clearTag();
                    goToProfileFragment(1);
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
            goToProfileFragment(1);
        }

    }

    public void onSettingClick(View v) {
        ProfileFragment.clearTag();
        goToProfileFragment(2);
    }

    public void onWalletClick(View v) {
        ProfileFragment.clearTag();
        goToProfileFragment(3);
    }

    /**
     * Type 4 is the announcement screen and uses its own container. Types 1 to 3 (my content,
     * setting, wallet) share R.id.profileFragment. commitAllowingStateLoss lets this run even
     * after the state has been saved.
     */
    public void goToProfileFragment(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ProfileFragment.TYPE, type);
        profileFragment.setArguments(bundle);
        if (type == 4) {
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


    public void goToSettingChargeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ProfileFragment.TYPE, 2);
        bundle.putString(ProfileFragment.TAG, ProfileFragment.TAG_SETTING_CHARGE_ACCOUNT);
        // Sets the static tag to the wallet tag while the bundle asks for the charge-account
        // setting tag. ProfileFragment reads both.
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
        goToProfileFragment(4);
    }

    @Override
    public void goToMyWallet() {
        // Any full-size player is minimised first so the wallet screen is not hidden behind it.
        BasePlayerFragment basePlayerFragment = (BasePlayerFragment) checkOverlayFragment();
        if (basePlayerFragment != null && !basePlayerFragment.isMinimized()) {
            basePlayerFragment.minimize();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ProfileFragment.TYPE, 3);
        profileFragment.setArguments(bundle);
        profileFragment.setCharging(true);
        ft.replace(R.id.profileFragment, profileFragment);
        ft.commit();
        if (menuDrawer.isDrawerOpen(GravityCompat.START)) {
            menuDrawer.closeDrawer(GravityCompat.START);
        }
        hideBottomBar();
    }

    public void removeAnnounceFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // findFragmentById must find a fragment in R.id.annoucementFragment, because remove() does
        // not accept null.
        ft.remove(getSupportFragmentManager().findFragmentById(R.id.annoucementFragment));
        // The removal is applied right away on every API level. commitNow exists from Android N.
        // Older levels commit and then run the pending transactions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ft.commitNow();
        } else {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    public void addVodDetailFragment(Fragment vodDetailFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.vodDetailFrame, vodDetailFragment)
                .commit();
        // The detail fragment is attached before this method returns, so callers can use it at
        // once.
        fragmentManager.executePendingTransactions();
    }

}
