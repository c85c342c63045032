/*
 * Shows one VOD's related content in a tabbed ViewPager backed by VodSeriesPagerAdapter, and moves
 * a bottom margin on or off while a cast control bar is shown. mVod has to be set through setVod
 * before the first onResume. onActivityCreated finds the views and arms a one-time load, and
 * onResume then calls initData. initData takes the related list from the DetailUtil cache or
 * fetches it through RecommendLoader and caches it. A click on a related item loads its details
 * through MenuManager and routes it by cast state. For a series that is being cast, the route
 * depends on whether the chosen VOD matches the VOD already casting.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belretra.viettelottcommons.api.GetSeriesInfoListener;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.vod.VodSeriesPagerAdapter;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.util.DetailUtil;

import java.util.ArrayList;

import retrofit2.Call;

public class FragmentSeriesInfo extends BaseFragment{
    LayoutInflater layoutInflater;
    private ViewPager mViewPagerVoddetail;
    public Vod getVod() {
        return mVod;
    }

    public void setVod(Vod vod) {
        this.mVod = vod;
    }

    private VodSeriesPagerAdapter mVodViewPagerAdapter;
    private SmartTabLayout viewPagerTab;
    /**
     * The VOD whose related content is shown. processRelatedVod replaces it after handing the
     * previous value to DetailUtil.pushStack.
     */
    public Vod mVod;
    private LocalBroadcastManager mBroadcastManager;
    View view;
    NavigationActivity navigationActivity;

    /**
     * Registered in onResume and unregistered in onPause, so margin changes are only followed
     * while the fragment is resumed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "CAST_CONTROL_GONE".equals(action)) {
                reMoveMarginViewGoneCastControl();
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                marginViewWhenDisplayCastControl();
            }
        }
    };
    boolean isFirtCreate = true;

    /**
     * The cast means the root view must sit in a FrameLayout, otherwise a ClassCastException is
     * thrown. The 120 is passed to setMargins, which takes pixels.
     */
    private void marginViewWhenDisplayCastControl() {
        FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        newParams.setMargins(0,0,0,120);
        view.setLayoutParams(newParams);
    }

    /**
     * Sets all four margins to zero, which undoes marginViewWhenDisplayCastControl.
     */
    private void reMoveMarginViewGoneCastControl() {
        FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        newParams.setMargins(0,0,0,0);
        view.setLayoutParams(newParams);
    }

    /**
     * Passed on to every adapter this fragment builds. checkIsSameSeriesWithChromeVod also calls
     * it directly when the chosen episode matches the VOD being cast.
     */
    public EpisodeSeriesFragment.OnItemEpisodeClickListener itemEpisodeClickListener = null;
    public void setItemEpisodeClickListener(EpisodeSeriesFragment.OnItemEpisodeClickListener itemEpisodeClickListener) {
        this.itemEpisodeClickListener = itemEpisodeClickListener;
    }
    /**
     * Only read by the click handler that updateInfoWithoutRelated installs.
     */
    public VodSeriesPagerAdapter.OnItemChannelClickListener onItemChannelClickListener = null;
    /**
     * onActivityCreated sets this to true, and the next onResume clears it and loads once. Later
     * resumes keep the pager that is already built.
     */
    boolean isFirstCreate = true;
    public void setOnItemChannelClickListener(VodSeriesPagerAdapter.OnItemChannelClickListener onItemChannelClickListener) {
        this.onItemChannelClickListener = onItemChannelClickListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in view so the margin methods and initView can reach the root later.
        view = inflater.inflate(R.layout.fragment_series_info, container, false);
        this.layoutInflater = inflater;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFirstCreate = true;
        initView(view);
        // The receiver is only registered in onResume, so a cast control that is already visible
        // when the view is created would otherwise never get its margin.
        if(ChromeCastManager.getInstance().isChromeCastState()) {
            if (navigationActivity.isCastControlVisible()) {
                marginViewWhenDisplayCastControl();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to be a NavigationActivity, or this cast fails. Its progress and
        // cast methods are used throughout.
        navigationActivity= (NavigationActivity) activity;
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so initView has already found the ViewPager and tab strip
        // that initData uses.
        if(isFirstCreate) {
            isFirstCreate = false;
            initData(mVod);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Must run before initData, because every adapter path calls setAdapter and setViewPager on
     * these two views.
     */
    public void initView(View parent) {
        mViewPagerVoddetail = (ViewPager) parent.findViewById(R.id.viewpagerSeries);
        viewPagerTab = (SmartTabLayout) parent.findViewById(R.id.viewpagertab);
    }
    public void setMarginForChromeCast(){
        ViewGroup.LayoutParams layoutParams = mViewPagerVoddetail.getLayoutParams();
    }

    /**
     * A null vod is ignored. The DetailUtil cache decides between building the pager at once and
     * fetching first, and both paths end with the second page selected.
     */
    public void initData(Vod vod) {
        if(vod == null) return;
        mVod = vod;
        // Null means nothing is cached for this id. A non-null list is used as it is, even an
        // empty one, and no request is made.
        ArrayList<Vod> vods = DetailUtil.getVodRalateContents(mVod.getId());
        if(vods == null) {
            RecommendLoader.getInstance().getRecommendRelatedVOD(mVod, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    // The fragment has been detached. Only the activity's progress is hidden, and
                    // the view work is skipped because child fragments and views no longer apply.
                    if (getActivity() == null) {
                        navigationActivity.hideProgress();
                        return;
                    }
                    if(object == null) {
                        hideProgress();
                        return;
                    }
                    ProgramList programList = (ProgramList) object;
                    // If the response has no data, no adapter is set and only the progress is
                    // hidden.
                    if(programList != null && programList.getData() != null && mVod != null) {
                        // Caching by id means a later initData for the same VOD takes the
                        // synchronous branch.
                        DetailUtil.addVodRelateContent(mVod.getId(), programList.getData());
                        mVodViewPagerAdapter = new VodSeriesPagerAdapter(programList.getData(),mVod, getChildFragmentManager());
                        mVodViewPagerAdapter.setItemChannelClickListener(new VodSeriesPagerAdapter.OnItemChannelClickListener() {
                            @Override
                            public void onItemClick(Vod vod) {
                                onClickRelateContent(vod);
                            }
                        });
                        mVodViewPagerAdapter.setItemEpisodeClickListener(itemEpisodeClickListener);
                        mViewPagerVoddetail.setAdapter(mVodViewPagerAdapter);
                        viewPagerTab.setViewPager(mViewPagerVoddetail);
                        // Opens the second page. ViewPager clamps the index, so an adapter with a
                        // single page stays on page 0.
                        mViewPagerVoddetail.setCurrentItem(1);
                    }
                    hideProgress();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null) {
                        navigationActivity.hideProgress();
                        return;
                    }
                    // Both failure callbacks still build the pager, with an empty related list, so
                    // the tabs for mVod itself appear.
                    updateInfoWithoutRelated();
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null) {
                        navigationActivity.hideProgress();
                        return;
                    }
                    updateInfoWithoutRelated();
                    hideProgress();
                }
            });
        }else {
            hideProgress();
            mVodViewPagerAdapter = new VodSeriesPagerAdapter(vods,mVod, getChildFragmentManager());
            mVodViewPagerAdapter.setItemChannelClickListener(new VodSeriesPagerAdapter.OnItemChannelClickListener() {
                @Override
                public void onItemClick(Vod vod) {
                    onClickRelateContent(vod);
                }
            });
            mVodViewPagerAdapter.setItemEpisodeClickListener(itemEpisodeClickListener);
            mViewPagerVoddetail.setAdapter(mVodViewPagerAdapter);
            viewPagerTab.setViewPager(mViewPagerVoddetail);
            mViewPagerVoddetail.setCurrentItem(1);
        }
    }

    /**
     * Does nothing until initData has created an adapter.
     */
    public void updateInfo(Vod vod) {
        if(mVodViewPagerAdapter != null) {
            mVodViewPagerAdapter.setCurrentVod(vod);
        }
    }

    /**
     * Works like the success path but with no related items. Its click handler also passes the
     * clicked VOD on to onItemChannelClickListener.
     */
    private void updateInfoWithoutRelated() {
        mVodViewPagerAdapter = new VodSeriesPagerAdapter(new ArrayList<Vod>(),mVod, getChildFragmentManager());
        mVodViewPagerAdapter.setItemChannelClickListener(new VodSeriesPagerAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(Vod vod) {
                onClickRelateContent(vod);
                onItemChannelClickListener.onItemClick(vod);
            }
        });
        mVodViewPagerAdapter.setItemEpisodeClickListener(itemEpisodeClickListener);
        mViewPagerVoddetail.setAdapter(mVodViewPagerAdapter);
        viewPagerTab.setViewPager(mViewPagerVoddetail);
        mViewPagerVoddetail.setCurrentItem(1);
    }


    /**
     * Without a network it shows the network dialog and stops. Otherwise MenuManager fetches the
     * VOD by program id and path. onFail and onError both hide the progress at once and again when
     * their dialog is dismissed.
     */
    public void onClickRelateContent(Vod vod) {
        //check network type
        NetworkUtil.NetworkType networkType = NetworkUtil.checkNetwork(getActivity());
        if(networkType == NetworkUtil.NetworkType.DISCONNECT){
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        MenuManager.getInstance().showVodDetail(vod.getProgram().getId(), vod.getPath(),new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod vod) {
                hideProgress();
                processRelatedVod(vod);
            }

            @Override
            public void onFail(int code) {
                if (getActivity() == null) {
                    navigationActivity.hideProgress();
                    return;
                }
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideProgress();
                    }
                });
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                if (getActivity() == null) {
                    navigationActivity.hideProgress();
                    return;
                }
                MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideProgress();
                    }
                });
                hideProgress();
            }

            @Override
            public void needLoading(boolean isNeedLoading) {

            }
        });
    }

    /**
     * The current mVod goes to DetailUtil.pushStack before it is overwritten. Casting a non-series
     * clears the overlay and then opens details. Casting a series goes through the same-series
     * check. Without casting, the details open directly.
     */
    private void processRelatedVod(Vod vod) {
        if(getActivity() == null) return;
        DetailUtil.pushStack(mVod);
        mVod = vod;
        if(ChromeCastManager.getInstance().isChromeCastState() && !mVod.isSeries()){
            navigationActivity.checkAndRemoveOverlayFragment();
            ((BaseActivity)getActivity()).goToVodDetail(mVod);
        }else if(ChromeCastManager.getInstance().isChromeCastState() && mVod.isSeries()){
            //it is series, check is the same series with chrome cast
           checkIsSameSeriesWithChromeVod(mVod);
        }else{
            ((BaseActivity)getActivity()).goToVodDetail(mVod);
        }
    }

    /**
     * The parameter shadows the field. listVods being null, a detached fragment, or a cast type
     * other than VOD each return without any navigation. A program id that matches the cast VOD's
     * id, ignoring case, plays through the episode listener, and any other result opens the detail
     * screen.
     */
    private void checkIsSameSeriesWithChromeVod(Vod mVod) {
        navigationActivity.getLastestSeries(mVod, new GetSeriesInfoListener() {
            @Override
            public void onComplete(Series series, ArrayList<Vod> listVods) {
                    if (getActivity() == null) return;
                    if(listVods == null){//finish get series
                        return;
                    }
                    if(ChromeCastManager.getInstance().getCastType() != ChromeCastManager.TYPE_VOD_CAST) return;
                    boolean isSameSeries = false;
                    Vod mChromeCastVod = ChromeCastManager.getInstance().getCastVod();
                    for (Vod vod: listVods){
                        if(vod.getProgram().getId().equalsIgnoreCase(mChromeCastVod.getProgram().getId())){
                            isSameSeries = true;
                            break;
                        }
                    }
                    if(isSameSeries){//same series play on mobile, on chromecast
                        itemEpisodeClickListener.onItemClick(mVod);
                    }else {
                        ((BaseActivity)getActivity()).goToVodDetail(mVod);
                    }

            }
        });

    }

}
