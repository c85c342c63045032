/*
 * Shows the result of a keyword search inside a NavigationActivity and hands the hits to a tabbed
 * result pager. When the view is built, initView checks whether ChannelManager already holds
 * channel data. If it does not, channels are fetched first. initSearchData then either reuses the
 * cached SearchResultRes or runs a search, and this fragment itself receives the search result as
 * the WindmillCallback. goSearchPage picks the first tab that has hits and places a
 * TabsSearchPagerFragment in the searchFrame container, or shows a toast when nothing matched.
 * While the fragment is resumed, a local broadcast receiver handles reservation and cast-control
 * events, and the activity's slide menu stays locked from attach to detach.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.SearchRouteLogImpl;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;
import com.belretra.viettelphone.ui.fragment.tab.TabsSearchPagerFragment;

import retrofit2.Call;

public class SearchFragment extends BaseFragment implements WindmillCallback, View.OnClickListener, OnFragmentInteractionListener, TextView.OnEditorActionListener {
    public final static String SEARCH = "result";

    private ImageView imvClose;
    private ImageView imvDelete;
    private FontTextView txtWord;
    /**
     * Optional listener from outside the fragment, called first when the delete icon is tapped and
     * before the fragment goes back.
     */
    View.OnClickListener onClickListener;

    /**
     * Root view inflated in onCreateView; initView looks up its children here, and the
     * cast-control margin calls are applied to it.
     */
    View view;

    private final String TAG = ChannelFragment.class.getSimpleName();

    private LocalBroadcastManager mBroadcastManager = null;
    /**
     * Keyword to search for; it can be set before or after the view exists, and a null or empty
     * value suppresses the error alerts and the empty-result toast.
     */
    public String keyword = null;
    NavigationActivity navigationActivity;
    /**
     * Last successful result, cached so initSearchData can show it again without a new request.
     */
    private SearchResultRes searchResultRes;

    private boolean isFirstAddListener;
    /**
     * Reacts to a reservation broadcast by showing the Reservation carried in its extras.
     * Cast-control broadcasts add or remove the root view's margin through the activity. It
     * receives nothing while paused, because it is registered in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);
            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                Reservation rsvc = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(rsvc);
            }else if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity.reMoveMarginViewGoneCastControl(view);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(view);
            }

        }
    };

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The label is refreshed only if initView has already bound it; otherwise initView applies the
     * stored keyword later. For example, abc is shown with surrounding quotes.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (txtWord != null) {
            txtWord.setText("\"" + keyword + "\"");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity, otherwise this cast throws ClassCastException;
        // the reference is used throughout for margins, keyboard and navigation.
        navigationActivity = (NavigationActivity) activity;
        navigationActivity.lockSlideMenu();
    }

    @Override
    public void onDetach() {
        navigationActivity.unlockSlideMenu();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_search, container, false);
        // Setting a listener makes the root clickable, so touches on its empty areas are consumed
        // here instead of reaching views behind this fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver only sees later cast-control changes, so the state current at creation is
        // applied once here.
        if (ChromeCastManager.getInstance().isChromeCastState() && navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(view);
        }
    }

    /**
     * Binds the views and obtains the broadcast manager, then starts loading data.
     * mBroadcastManager must be set here because onResume, onPause and onDestroy use it without a
     * null check.
     */
    public void initView() {
        txtWord = (FontTextView) view.findViewById(R.id.txtWord);
        if (keyword != null) {
            txtWord.setText("\"" + keyword + "\"");
        }
        imvDelete = (ImageView) view.findViewById(R.id.imvDelete);
        imvDelete.setOnClickListener(this);
        imvClose = (ImageView) view.findViewById(R.id.imvClose);
        imvClose.setOnClickListener(this);
        isFirstAddListener = true;
        mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);

        // With channel data present, the cached result is shown as is. Otherwise channels are
        // fetched first, and initSearchData(true) filters the cached result with filterAllContents
        // once they arrive.
        if (ChannelManager.getInstance().checkData()) {
            initSearchData(false);
        } else {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    // The callback can arrive after the fragment was detached; returning early
                    // avoids calling into a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    initSearchData(true);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Dismissing the network alert leaves the search screen through onBackPressed,
                    // since there is no channel data to search against.
                    MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            });

        }
    }

    /**
     * A cached result is shown directly, filtered first when isClean is true. Otherwise a search
     * runs for the keyword, and a null keyword does nothing.
     */
    public void initSearchData(boolean isClean) {
        if (searchResultRes != null) {
            if (isClean)
                searchResultRes.filterAllContents();
            goSearchPage(searchResultRes);
        } else {
            if (keyword == null)
                return;
            doActionSearch(keyword, this);
        }
    }

    /**
     * Any search already running in SearchLoader is cancelled first, so that only the latest
     * request reports back. The route is logged as user input, and the resulting route string is
     * sent with the query.
     */
    public void doActionSearch(String keyword, WindmillCallback windmillCallback) {
        SearchLoader.getInstance().cancel();
        SearchRouteLogImpl.getInstance().updateLog("user");
        String input_route = SearchRouteLogImpl.getInstance().returnSearchLog();
        SearchLoader.getInstance().getSearchResultForCheck(keyword, input_route, windmillCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter pfilter = new IntentFilter();
        pfilter.addAction("MainActivityKey.REFRESH_DATA");
        pfilter.addAction(ReservationManager.ACTION);
        pfilter.addAction("CAST_CONTROL_GONE");
        pfilter.addAction("CAST_CONTROL_VISIBLE");
        // Registered on every resume to pair with the unregister in onPause.
        mBroadcastManager.registerReceiver(mReceiver, pfilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onSuccess(Object object) {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
        // Cached so a later initSearchData call can reuse this result.
        searchResultRes = (SearchResultRes) object;
        goSearchPage((searchResultRes));
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
        // Alerts are shown only for a non-empty keyword.
        if (keyword != null && !keyword.isEmpty()) {
            MainApp.showAlertDialogNetwork(navigationActivity, navigationActivity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onError(ApiError error) {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
        if (keyword != null && !keyword.isEmpty()) {
            MainApp.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), error);
        }
    }

    /**
     * Categories are tested in a fixed order: VOD (tvshow plus vgroup plus movie), then catchup,
     * then schedule, then channel. Each later test requires hasData to be false, so only the first
     * category with hits decides the starting tab. For example, 0 VOD, 3 catchup and 5 channel
     * hits give PAGE_CATEGORY_CATCHUP.
     */
    private void goSearchPage(SearchResultRes res) {
        boolean hasData = false;
        int showCategory = -1;

        if ((res.getSearchResultSize("tvshow") +
                res.getSearchResultSize("vgroup") +
                res.getSearchResultSize("movie")) > 0) {
            hasData = true;
            showCategory = TabsSearchPagerFragment.PAGE_CATEGORY_VOD;
        }
        if (!hasData && res.getSearchResultSize("catchup") > 0) {
            hasData = true;
            if (showCategory == -1)
                showCategory = TabsSearchPagerFragment.PAGE_CATEGORY_CATCHUP;
        }

        if (!hasData && res.getSearchResultSize("schedule") > 0) {
            hasData = true;
            if (showCategory == -1)
                showCategory = TabsSearchPagerFragment.PAGE_CATEGORY_PROGRAM;

        }
        if (!hasData && res.getSearchResultSize("channel") > 0) {
            hasData = true;
            if (showCategory == -1)
                showCategory = TabsSearchPagerFragment.PAGE_CATEGORY_CHANNEL;
        }

        // With no hits at all, a non-empty keyword shows an empty-result toast and an empty
        // keyword shows nothing.
        if (hasData) {
            stackContentSearch(TabsSearchPagerFragment.class.getName(), res, showCategory);
        } else if (keyword != null && keyword.length() > 0) {
            MainApp.getToast(navigationActivity, getString(R.string.search_text), getString(R.string.empty_message_search_result), true).show();
        }
    }

    /**
     * Replaces whatever is in searchFrame with a new pager built from the result and the starting
     * tab. commitAllowingStateLoss lets the commit run even after the activity saved its state,
     * although such a transaction can be lost on restore.
     */
    public void stackContentSearch(String className, SearchResultRes res, int currentCategory) {
        TabsSearchPagerFragment fragment = TabsSearchPagerFragment.newInstance(res, currentCategory);

        FragmentTransaction ft = navigationActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.searchFrame, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Delete notifies the outside listener, hides the keyboard and goes back. Close raises the
        // keyboard, removes all search fragments from the activity and then goes back.
        switch (v.getId()) {
            case R.id.imvDelete:
                //reset Keyboard
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                ((NavigationActivity) getActivity()).hideKeyBoard();
                getActivity().onBackPressed();

                break;
            case R.id.imvClose:
                ((NavigationActivity) getActivity()).doKeyboardUp();
                ((NavigationActivity) getActivity()).removeAllSearchFragment();
                getActivity().onBackPressed();

                break;
        }
    }

    @Override
    public void onFragmentSearchKeyword(String keyword) {

    }

    @Override
    public void onFragmentMenuInteraction(Object object) {
        Log.e("onClick", "ok");
    }

    @Override
    public void onFragmentPlaceInteraction(Placement object) {

    }

    @Override
    public void onFragmentCampaignInteraction(Campaigns campaigns) {

    }

    @Override
    public void onFragmentVodInteraction(Vod vod) {
        // Tags the VOD with the search/enter path and its program id, and sets the matching entry
        // sub-path before opening the detail screen.
        vod.setPath(new Path("search/enter", vod.getProgram().getId(), null));
        EntryPathLogImpl.getInstance().setSubPath("search/enter");
        ((NavigationActivity) getActivity()).goToVodDetail(vod);

    }

    @Override
    public void onFragmentCatchUpInteraction(ChannelProduct cp) {

    }

    /**
     * Only the IME search action starts a search, and blank input after trimming is ignored. The
     * local keyword shadows the field, which keeps its old value. True is returned for every
     * action, so the editor event is always consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = v.getText().toString().trim();
            if (!"".equals(keyword))  doActionSearch(keyword, this);
        }
        return true;
    }

}
