/*
 * Base fragment that ties screens to their host activity and supplies shared helpers. On attach it
 * keeps the host as baseActivity, cast to BaseActivity, and also as mListener when the host
 * implements OnFragmentInteractionListener; onDetach clears only mListener. Progress requests
 * reach the host only when it is a GlobalActivity. The pairing dialog, VOD-detail frame lookups
 * and playRecommendation go through getActivity() or baseActivity, so they need an attached
 * fragment. playRecommendation fetches the VOD named by a trending item's ITEM_VALUE through
 * MenuManager and hands it to baseActivity.processVod; the date helpers build HH:mm countdowns and
 * day-relative section headers.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeA;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeB;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailBaseFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 */
public class BaseFragment extends Fragment {

    /**
     * Null unless the host context implements OnFragmentInteractionListener, and null again after
     * onDetach, so callers must check it.
     */
    protected OnFragmentInteractionListener mListener;
    /**
     * Set by the cast in onAttach(Activity); playRecommendation's callbacks and
     * showLoginPairingDialog dereference it.
     */
    BaseActivity baseActivity;


    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing when the fragment is detached or the host is not a GlobalActivity; hideProgress
     * follows the same rule.
     */
    protected void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).showProgress();
        }
    }

    protected void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).hideProgress();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosting this fragment in an activity that is not a BaseActivity makes this cast throw
        // ClassCastException.
        baseActivity = (BaseActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Parses startTime with a zone offset and formats the time left until it as two-digit hours
     * and minutes. Example: 2 h 5 min ahead gives 7,500,000 ms, so 2 hours becomes "02" and 125 %
     * 60 = 5 minutes becomes "05", giving "02:05". Hours are not wrapped at 24, so 30 hours gives
     * "30:00", and leftover seconds are truncated, so 59 s left gives "00:00".
     */
    public String getRemainTimeReminder(String startTime) {
        Date dateNow = new Date();
        long longStartTime = TimeUtil.getLongTime(startTime, "yyyy-MM-dd'T'HH:mm:ssZ");
        long differenceTime = longStartTime - dateNow.getTime();
        long reminderHour = TimeUnit.MILLISECONDS.toHours(differenceTime);
        String hour = ((reminderHour < 10) ? "0" : "") + reminderHour;
        long reminderMinute = TimeUnit.MILLISECONDS.toMinutes(differenceTime) % 60;
        String minute = ((reminderMinute < 10) ? "0" : "") + reminderMinute;
        return hour + ":" + minute;
    }

    /**
     * Same countdown as the String overload, but startTime is already epoch milliseconds.
     */
    public String getRemainTimeReminder(long startTime) {
        Date dateNow = new Date();
        long differenceTime = startTime - dateNow.getTime();
        long reminderHour = TimeUnit.MILLISECONDS.toHours(differenceTime);
        String hour = ((reminderHour < 10) ? "0" : "") + reminderHour;
        long reminderMinute = TimeUnit.MILLISECONDS.toMinutes(differenceTime) % 60;
        String minute = ((reminderMinute < 10) ? "0" : "") + reminderMinute;
        return hour + ":" + minute;
    }

    /**
     * Switches the host to portrait, then shows a LoginPairingFragment whose PARAM_PAIRING_ONLY
     * argument carries isPairingOnly. The finish callback removes that same instance through the
     * captured FragmentManager.
     */
    public void showLoginPairingDialog(boolean isPairingOnly) {
        baseActivity.changeToPortraitScreen();
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(fragment).commit();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", isPairingOnly);
        fragment.setArguments(bundle);
        // Any fragment already under this tag is removed in the same transaction that adds the new
        // one, so at most one pairing fragment stays under the tag.
        Fragment prev = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) ft.remove(prev);
        ft.add(fragment, LoginPairingFragment.CLASS_NAME);
        ft.commit();
    }




    /**
     * Writes the same program id and category path into the static fields of both detail
     * activities and of VodDetailBaseFragment, so all three hold the same values.
     */
    private void setProgramAndCategoryForDetail(String programId, Path categoryPath) {
        VodDetailActivityTypeB.programId = programId;
        VodDetailActivityTypeB.categoryPath = categoryPath;

        VodDetailActivityTypeA.programId = programId;
        VodDetailActivityTypeA.categoryPath = categoryPath;

        VodDetailBaseFragment.programId = programId;
        VodDetailBaseFragment.categoryPath = categoryPath;
    }


    /**
     * Removes whatever sits in vodDetailFrame and finishes the removal before returning. API 24+
     * uses commitNow; older versions commit and then flush with executePendingTransactions.
     */
    public void removeVodDetailFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame));
        if (Build.VERSION.SDK_INT >= 24) fragmentTransaction.commitNow();
        else {
            fragmentTransaction.commit();
            fm.executePendingTransactions();
        }
    }
    /**
     * Returns the fragment in overlayFrame, or null if the frame is empty; unlike
     * checkVodDetailFragment it does not guard against a detached fragment.
     */
    public Fragment checkOverlayFragment() {
        return getActivity().getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
    }

    public Fragment checkVodDetailFragment() {
        if (getActivity() != null) {
            return getActivity().getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame);
        } else {
            return null;
        }
    }


    /**
     * Does nothing here; subclasses can override it.
     */
    public void showReservedDialog(Reservation reservation) {

    }

    /**
     * Sends an Intent that carries only the action intentname, so only receivers registered with
     * LocalBroadcastManager in this process get it.
     */
    public void sendBroad(Context context, String intentname) {
        Intent intent = new Intent(intentname);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so the order must stay Sunday first: Sunday (1) maps to
     * index 0 and Saturday (7) to index 6.
     */
    private int stringDayOfWeek[] = {
            R.string.str_sundayNormal,
            R.string.str_mondayNormal,
            R.string.str_tuesdayNormal,
            R.string.str_wednesdayNormal,
            R.string.str_thursday,
            R.string.str_fridayNormal,
            R.string.str_saturdayNormal,
    };
    /**
     * Builds a section header for time. It returns "today" when the day and month match today,
     * "yesterday" for offset -1 and "tomorrow" for offset 1, and "dd.MM(weekday)" otherwise.
     * Example: with today 10.05 and time on 12.05, getNumberOfDay returns 2, so the result is
     * "12.05(" plus the weekday string + ")".
     */
    public String getTitleForHeaderFromSection(long time, Context context) {
        String startTimeReminder = TimeUtil.getTime(time, "yyyy-MM-dd'T'HH:mm:ssZ");
        Date today = new Date();
        // A format-and-parse round trip reduces the timestamp to its calendar day; tomorrow holds
        // that day whatever its offset from today.
        Date tomorrow=TimeUtil.getDate(startTimeReminder,"yyyy-MM-dd");

        String strToday=TimeUtil.dateToString(today, "dd.MM");
        String strTomorrow=TimeUtil.dateToString(tomorrow, "dd.MM");

        Calendar calendar=dateToCalendar(tomorrow);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
        String getStringWeek=context.getResources().getString(stringDayOfWeek[dayOfWeek]);

        // Only day and month are compared, so a date exactly a year away also counts as today.
        if(strToday.equalsIgnoreCase(strTomorrow)){
            return context.getResources().getString(R.string.todayNormal);
        }else{
            int numberOfDay=getNumberOfDay(tomorrow);
            if(numberOfDay==-1){
                return context.getResources().getString(R.string.str_yesterdayNormal);
            }else{
                switch (numberOfDay){
                    case 1:
                        return context.getResources().getString(R.string.str_tomorrowNormal);

                    default:
                        return strTomorrow+"("+getStringWeek+")";

                }

            }
        }


    }
    /**
     * Uses Calendar.getInstance, so the result follows the default time zone and locale.
     */
    public static Calendar dateToCalendar(Date date){
        Calendar localCal = Calendar.getInstance();
        localCal.setTime(date);
        return localCal;
    }
    /*
    * Day offset of the given date from today (-7..3), matched by day and month:
    * -1: yesterday, 0: today, 1: tomorrow; 4 if outside that range.
* */
    private int getNumberOfDay(Date tomorrow){

        // Comparison uses only "dd.MM", so the time of day in c and tomorrow does not matter.
        String sttoday=TimeUtil.dateToString(tomorrow, "dd.MM");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -7);
        String stryesterdayFromSevenDay=TimeUtil.dateToString(c.getTime(), "dd.MM");
        if(sttoday.equalsIgnoreCase(stryesterdayFromSevenDay)){
            return -7;
        }else{
            // c starts 7 days back. Each pass moves it forward one day and returns i + 1, covering
            // -6..3. Example: a date two days ahead matches when i = 1, when c is today + 2, and 2
            // is returned.
            for(int i=-7;i<3;i++){
                c.add(Calendar.DAY_OF_YEAR, 1);
                String strday=TimeUtil.dateToString(c.getTime(), "dd.MM");
                if(sttoday.equalsIgnoreCase(strday)){
                    return i+1;
                }
            }
            return 4;

        }
    }
    /**
     * Returns the value of the first basis param whose key equals basisKey ignoring case. The
     * result is "" when trendingItem is null or no key matches.
     */
    public String getItemBasis(TrendingItem trendingItem, String basisKey) {
        if (trendingItem == null) {
            return "";
        }
        List<TrendingParam> params = trendingItem.getBasisInfo().getBasisList();
        String valueofBasis = "";
        for (TrendingParam param : params) {
            if (param.getKey().equalsIgnoreCase(basisKey)) {
                valueofBasis = param.getValue();
                break;
            }
        }

        return valueofBasis;

    }
    /**
     * Does nothing unless the item has a non-empty ITEM_VALUE. Otherwise it shows progress and
     * asks MenuManager for that VOD's detail, with no category path. Each result callback except
     * needLoading hides progress.
     */
    public void playRecommendation(TrendingItem trendingItem) {
        String item_value = getItemBasis(trendingItem, "ITEM_VALUE");
        if(item_value !=null && !item_value.equalsIgnoreCase("")){
            showProgress();
            MenuManager.getInstance().showVodDetail(item_value, null, new MenuManager.OnVodDetailListener() {

                @Override
                public void onSuccess(Vod vod) {
                    hideProgress();
                    // A finishing activity gets no VOD, so processVod never runs on a closing
                    // screen.
                    if (!baseActivity.isFinishing()){
                        baseActivity.processVod(vod);
                    }
                }

                // Failure and error callbacks hide the progress spinner and show an alert.
                @Override
                public void onFail(int error_code) {
                    hideProgress();
                    // The error code is not used; every failure shows the generic network alert.
                    MainApp.showAlertDialogNetwork(baseActivity, baseActivity.getSupportFragmentManager(), null);
                }

                @Override
                public void needLoading(boolean needLoading) {

                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    // The alert is built from the ApiError returned by the API.
                    MainApp.showAlertDialog(baseActivity, baseActivity.getSupportFragmentManager(), error);
                }

            });
        }
    }

}
