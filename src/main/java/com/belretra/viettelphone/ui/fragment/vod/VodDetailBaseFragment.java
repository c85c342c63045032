/*
 * Loads one VOD's details through MenuManager and then swaps the detail area to match the result.
 * The load uses the static programId and categoryPath, so callers must set them before this
 * fragment's activity is created. onCreateView keeps the context for error dialogs, and
 * onActivityCreated reads the DETAIL_MODE argument and starts the load. A series replaces this
 * fragment with a SeriesPlayFragment in the overlay frame. Any other VOD goes into vodDetailFrame
 * as a type A or type B fragment, chosen by mode. The target fragment's own static ids are copied
 * over as it is committed.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

public class VodDetailBaseFragment extends BaseFragment {

    /**
     * These mode values are public, static and not final, so reassigning them changes which modes
     * updateFragment recognises.
     */
    public static int MODE_NO_POSTER = 101;
    public static int MODE_DETAIL_TYPE_A = 102;
    public static int MODE_DETAIL_TYPE_B = 103;

    private int mode = MODE_DETAIL_TYPE_A;

    /**
     * Shared by every instance, so the last value set applies to every load that follows.
     */
    public static String programId;
    public static Path categoryPath;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without DETAIL_MODE set mode
            // to 0; updateFragment then matches neither branch and only hides the progress.
            mode = getArguments().getInt("DETAIL_MODE");
        }
        initVodetailType();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * VOD Detail Type loading
     */
    public void initVodetailType() {
        showProgress();
        MenuManager.getInstance().showVodDetail(programId, categoryPath, new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod s) {
                // A result that arrives after the activity is gone or finishing is dropped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (s.isSeries()) {
                        // The series keeps the category path it was opened from, so the series
                        // player gets it together with the VOD.
                        s.setPath(categoryPath);
                        updateFragmentSeries(s);
                    } else {
                        updateFragment(mode, s);
                    }
                }
            }

            @Override
            public void onFail(int i) {
                if (getActivity() != null) {
                    MainApp.showAlertDialogNetwork(mContext, getActivity().getSupportFragmentManager(), new DialogInterface
                            .OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
                // The progress is hidden even when no activity remains to show the dialog.
                hideProgress();
            }

            @Override
            public void onError(ApiError apiError) {
                if (getActivity() != null) {
                    MainApp.showAlertDialog(mContext, getActivity().getSupportFragmentManager(), apiError, new DialogInterface
                            .OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
                hideProgress();

            }

            @Override
            public void needLoading(boolean b) {

            }

        });
    }

    /**
     * @param mode detail view type
     * @param vod  VOD resource
     */
    private void updateFragment(int mode, Vod vod) {
        // commit only schedules the replace, so the static ids set just after it are in place
        // before the new fragment's lifecycle runs.
        FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
        if (mode == MODE_DETAIL_TYPE_A) {
            fragmentManager.replace(R.id.vodDetailFrame, new VodDetailActivityTypeA()).commit();
            VodDetailActivityTypeA.programId = programId;
            VodDetailActivityTypeA.categoryPath = categoryPath;
        } else if (mode == MODE_DETAIL_TYPE_B) {
            // Only type B is tagged with its class name, so only that fragment can be looked up
            // later by tag.
            fragmentManager.replace(R.id.vodDetailFrame, new VodDetailActivityTypeB(), VodDetailActivityTypeB.class.getName()).commit();
            VodDetailActivityTypeB.programId = programId;
            VodDetailActivityTypeB.categoryPath = categoryPath;
        }

        hideProgress();
    }

    private void updateFragmentSeries(Vod vod) {
        // Hidden first: the removal below detaches this fragment, after which hideProgress finds
        // no activity.
        hideProgress();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();

        // The removal runs at once, with commitNow on API 24 and above or with commit then
        // executePendingTransactions below that, so it is finished before the series fragment is
        // added.
        tran.remove(fm.findFragmentById(R.id.vodDetailFrame));
        if (Build.VERSION.SDK_INT >= 24) {
            tran.commitNow();
        } else {
            tran.commit();
            fm.executePendingTransactions();
        }

        // The manager fetched before the removal is reused for the second transaction.
        tran = fm.beginTransaction();
        SeriesPlayFragment seriesPlayFragment = new SeriesPlayFragment();
        SeriesPlayFragment.programId = programId;
        SeriesPlayFragment.categoryPath = categoryPath;
        // The loaded VOD is handed over directly, so the series player does not fetch it again.
        seriesPlayFragment.setmVod(vod);
        tran.replace(R.id.overlayFrame, seriesPlayFragment).commit();
    }
}
