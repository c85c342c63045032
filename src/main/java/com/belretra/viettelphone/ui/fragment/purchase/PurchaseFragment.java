/*
 * Shows a three-tab purchase screen for VOD purchases, monthly purchases and top-up history, and
 * swaps a child fragment into content_frame for the selected tab. A tab click goes through
 * changeTab, which restyles the tab titles and underlines, then either fetches the purchase list
 * through PurchaseCheckLoader or fetches the current month's top-up history through VWalletLoader.
 * The shared isLoading flag is set before each request and cleared in every callback, and it
 * blocks new loads and tab clicks while a request is in flight. mCheckedId records the selected
 * tab, and refresh reuses it. setShowHeader and setShowTopupHistory take effect only if called
 * before onCreateView, which reads them once.
 */
package com.belretra.viettelphone.ui.fragment.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.PurchaseCheckLoader;
import com.belretra.viettelottcommons.loader.PurchaseLoader;
import com.belretra.viettelottcommons.loader.VWalletLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class PurchaseFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    public static final String CLASS_NAME = PurchaseFragment.class.getName();
    private static final String TAG = PurchaseFragment.class.getSimpleName();

    private PurchaseLoader mMonthlyPurchaseLoader;
    private PurchaseLoader mSinglePurchaseLoader;

    private Purchase[] mData;

    /**
     * Maps each tab view id to the class name of the child fragment built for it; showFragment
     * looks up the purchase tabs here by id.
     */
    private static final HashMap<Integer, String> sTypeMap = new HashMap<>();

    private RelativeLayout tabVod, tabMonthly, tabTopup;
    /**
     * True from the moment a purchase-list or top-up request starts until any of its callbacks
     * runs.
     */
    private boolean isLoading;
    /**
     * Id of the selected tab view; it starts at 0, so the first tab chosen in onCreateView never
     * counts as already selected.
     */
    private int mCheckedId;
    public boolean isShowHeader;
    private boolean isShowTopupHistory;

    static {
        sTypeMap.put(R.id.tab_VOD, PurchaseListFragment.CLASS_NAME);
        sTypeMap.put(R.id.tab_monthly, MonthlyListFragment.CLASS_NAME);
        sTypeMap.put(R.id.tab_topup, TopupHistoryFragment.CLASS_NAME);
    }

    public void setShowHeader(boolean isShowHeader) {
        this.isShowHeader = isShowHeader;
    }

    public void setShowTopupHistory(boolean isShowTopupHistory) {
        this.isShowTopupHistory = isShowTopupHistory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);

        tabVod = (RelativeLayout) view.findViewById(R.id.tab_VOD);
        tabMonthly = (RelativeLayout) view.findViewById(R.id.tab_monthly);
        tabTopup = (RelativeLayout) view.findViewById(R.id.tab_topup);

        // The header stays visible only when setShowHeader(true) was called before the view was
        // built.
        if (!isShowHeader) {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }

        init(view);

        // Picks the opening tab: top-up when requested, otherwise monthly, so the VOD tab is never
        // the initial one.
        if(isShowTopupHistory) {
            changeTab(R.id.tab_topup);
        } else {
            changeTab(R.id.tab_monthly);
        }

        return view;
    }
    /**
     * Sets the tab captions and wires all three tabs to the same click listener, which tells them
     * apart by view id.
     */
    public void init(View v){
        ((TextView)tabVod.findViewById(R.id.tabTitle)).setText(getString(R.string.vod_purchase));
        ((TextView)tabMonthly.findViewById(R.id.tabTitle)).setText(getString(R.string.monthly_purchase));
        ((TextView)tabTopup.findViewById(R.id.tabTitle)).setText(getString(R.string.topup_tab));

        tabVod.setOnClickListener(onTabClick);
        tabMonthly.setOnClickListener(onTabClick);
        tabTopup.setOnClickListener(onTabClick);

    }

    public View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkedId = v.getId();
            // Re-clicking the selected tab does nothing, and a different tab is ignored while a
            // request is still running.
            if(checkedId != mCheckedId){
                if(isLoading) return;
                changeTab(checkedId);
            }
        }
    };

    /**
     * Records the new tab first, then highlights it in white with a visible underline and dims the
     * other two to white50 with hidden underlines.
     */
    public void changeTab(int checkedId){
        mCheckedId = checkedId;
        switch (checkedId){
            case R.id.tab_VOD:
                ((TextView)tabVod.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white));
                tabVod.findViewById(R.id.underTab).setVisibility(View.VISIBLE);
                ((TextView)tabMonthly.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                tabMonthly.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);
                ((TextView)tabTopup.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                tabTopup.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);
                break;
            case R.id.tab_monthly:
                ((TextView)tabVod.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                tabVod.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);
                ((TextView)tabTopup.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                tabTopup.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);
                ((TextView)tabMonthly.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white));
                tabMonthly.findViewById(R.id.underTab).setVisibility(View.VISIBLE);
                break;
            case R.id.tab_topup:
                ((TextView)tabVod.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                tabVod.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);
                ((TextView)tabMonthly.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                tabMonthly.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);
                ((TextView)tabTopup.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white));
                tabTopup.findViewById(R.id.underTab).setVisibility(View.VISIBLE);
                break;
        }

        // The top-up tab loads wallet history; both other tabs load the purchase list and differ
        // only in the VOD flag passed to the loader.
        if(checkedId != R.id.tab_topup) {
            loadChecked(checkedId);
        } else {
            showTopupHistory();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, final int checkedId) {
        Logger.d(TAG, "" + checkedId);
        // Unlike changeTab, this path does not restyle the tab views; it only triggers the load.
        if (checkedId == mCheckedId) return;
        if (isLoading) return;

        if (checkedId != R.id.tab_topup) {
            loadChecked(checkedId);
        } else {
            // vwallet load topup history
            mCheckedId = checkedId;
            showTopupHistory();
        }
    }

    public void loadChecked(final int checkedId) {
        // A second call while a request runs returns before mCheckedId changes, so the selected id
        // still matches the content being loaded.
        if (isLoading) return;

        Logger.d(TAG, "called loadChecked()");

        mCheckedId = checkedId;

        showProgress();
        isLoading = true;
        // Passes true only for the VOD tab, so the monthly tab requests with false.
        PurchaseCheckLoader.getInstance().getPurchaseList(
                0, (checkedId == R.id.tab_VOD), new WindmillCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                        PurchaseListRes purchaseListRes = (PurchaseListRes) obj;
                        purchaseListRes.getSummary();

                        // Uses the checkedId captured when the request started, not mCheckedId, to
                        // choose PurchaseListFragment or MonthlyListFragment.
                        showFragment(sTypeMap.get(checkedId), purchaseListRes);

                        hideProgress();
                        // The flag is cleared only after the child fragment is shown, so tab
                        // clicks stay blocked until the new content is in place.
                        isLoading = false;
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        // On failure the previous child fragment stays on screen; only an alert
                        // dialog is added.
                        MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
                        isLoading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
                        isLoading = false;
                    }
                });
    }

    public void showTopupHistory() {
        if (isLoading) return;

        showProgress();
        isLoading = true;

        // The same Calendar sets the request bounds and is handed to TopupHistoryFragment, so the
        // list and its header refer to the same month.
        final Calendar calendar = Calendar.getInstance();
        final long startTime = getBeginingOfMonth(calendar).getTime();
        final long endTime = getEndOfMonth(calendar).getTime();
        VWalletLoader.getInstance().getTopupHistory(
                startTime, endTime, 0, 100, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Progress and the flag are cleared before the attach check, so a response
                        // that arrives after detaching does not leave the loading state stuck on.
                        hideProgress();
                        isLoading = false;

                        if(getActivity() == null || !isAdded()) {
                            return; // discard history when the fragment is not attached.
                        }

                        // A null result leaves whatever child fragment was shown before.
                        if(obj == null) return;

                        TopupHistory history = (TopupHistory)obj;

                        FragmentManager fm = getChildFragmentManager();

                        TopupHistoryFragment fragment = (TopupHistoryFragment) Fragment.instantiate(getActivity(), TopupHistoryFragment.CLASS_NAME);
                        fragment.setSrc(history, calendar);

                        fm.beginTransaction()
                                .replace(R.id.content_frame, fragment)
                                .commit();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Failures and API errors only end the loading state; unlike the
                        // purchase-list path, no dialog is shown.
                        hideProgress();
                        isLoading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        isLoading = false;
                    }
                });
    }

    /**
     * Builds a new Calendar in the default time zone and copies only the year and month from the
     * base. The fields are resolved when getTime runs, so setting the day after the month is safe.
     * For a base anywhere in a 30-day month, the result is day 1 of that month at 00:00:00.000.
     */
    public Date getBeginingOfMonth(Calendar baseCalendar) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, baseCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, baseCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        setTimeToBeginningOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * Picks the month's real last day, for example 28 or 29 for February and 30 for a 30-day
     * month. The time is then reset to 00:00:00.000, so the result is the start of that last day,
     * not its end.
     */
    public Date getEndOfMonth(Calendar baseCalendar) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, baseCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, baseCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setTimeToBeginningOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * Clears every time-of-day field down to milliseconds, so only the date part of the Calendar
     * remains.
     */
    private static void setTimeToBeginningOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Any className other than PurchaseListFragment's is cast to MonthlyListFragment, so the name
     * must be one of those two and must not be null. replace removes the previous child from
     * content_frame.
     */
    private void showFragment(String className, PurchaseListRes purchaseListRes) {
        Logger.d(TAG, "called showFragment()");
        Logger.d(TAG, className + "");
        FragmentManager fm = getChildFragmentManager();
        if(className.equals(PurchaseListFragment.CLASS_NAME)){
            PurchaseListFragment fragment = (PurchaseListFragment) Fragment.instantiate(getActivity(), className);
            fragment.setSrc(purchaseListRes);

            fm.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        } else {
            MonthlyListFragment fragment = (MonthlyListFragment) Fragment.instantiate(getActivity(), className);
            fragment.setSrc(purchaseListRes);

            fm.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only while the fragment is resumed. It neither checks nor sets isLoading, so it can
     * overlap a request started from a tab switch.
     */
    public void refresh() {
        if (!isResumed()) return;

        showProgress();
        PurchaseCheckLoader.getInstance().getPurchaseList(0, (mCheckedId == R.id.tab_VOD), new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                PurchaseListRes purchaseListRes = (PurchaseListRes) obj;
                purchaseListRes.getSummary();

                // Reads mCheckedId when the response arrives rather than when the request was
                // made, so the fragment built follows the tab selected at that moment.
                showFragment(sTypeMap.get(mCheckedId), purchaseListRes);

                hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
            }
        });
    }

}
