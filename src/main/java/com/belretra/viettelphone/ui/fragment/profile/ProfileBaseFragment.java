/*
 * Hosts the profile screens in frame_mycontent by swapping child fragments through the activity's
 * support FragmentManager, and builds day labels for schedule section headers. getInstance lazily
 * creates one instance, and the tag list and back listener are static, so every instance shares
 * them. Each navigation that calls updateTag appends to listTag, and its size decides whether
 * slide animations play and whether isRoot reports the root screen; clearTag resets it. While the
 * fragment is attached, the host NavigationActivity's slide menu is locked, and it is unlocked on
 * detach.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ProgramLandListAdapterPhase2;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.purchase.PurchaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProfileBaseFragment extends BaseFragment {


    /**
     * Created in getInstance and never reset in this class, so every getInstance call returns the
     * same fragment object.
     */
    private static ProfileBaseFragment baseFragment = null;

    public static final int TAB_GENERAL = 0;
    /**
     * Tab indices run from 0 to 3 and reach PlayListFragment under the TAB_NUMBER key.
     */
    public static final int TAB_KId = TAB_GENERAL + 1;
    public static final int TAB_MUSIC = TAB_KId + 1;
    public static final int TAB_CLIP = TAB_MUSIC + 1;
    public static final String TAB_NUMBER = "TAB_NUMBER";

    private static int SCROLL_DELAY = 2 * 1000;
    private static int SCROLL_DURATION = 500;

    public boolean isCharging;

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public static ProfileBaseFragment getInstance() {
        if (baseFragment == null) {
            baseFragment = new ProfileBaseFragment();
        }
        return baseFragment;
    }

    public interface onClickBackListener {
        void onClickBack();
    }


    NavigationActivity profileActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity or the cast throws ClassCastException; the menu
        // stays locked until onDetach.
        profileActivity = (NavigationActivity) activity;
        profileActivity.lockSlideMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        profileActivity.unlockSlideMenu();
        profileActivity = null;
    }

    public static onClickBackListener backListener;

    public void setBackListener(onClickBackListener backListener) {
        // Writes the static field, so one listener is shared by all instances and each call
        // replaces it.
        this.backListener = backListener;
    }


    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.my_content_fragment, container, false);
    }

    /**
     * Static, so the navigation history outlives any one instance until clearTag empties it.
     */
    public static ArrayList<String> listTag = new ArrayList<String>();
    private String currentTag;

    public void gotoFragment(Fragment frag, String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // With an empty listTag, the first screen appears without the slide animation.
        if (listTag.size() >= 1) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        ft.addToBackStack(null);
        ft.replace(R.id.frame_mycontent, frag, tag);
        // Recording the tag is what makes isRoot return false once a second screen has been
        // opened.
        ProfileBaseFragment.updateTag(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Runs the same transaction as gotoFragment but leaves listTag untouched, so this screen does
     * not affect isRoot or the animation check.
     */
    public void gotoFragmentWithoutUpdateTag(Fragment frag, String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (listTag.size() >= 1) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        ft.addToBackStack(null);
        ft.replace(R.id.frame_mycontent, frag, tag);
        ft.commitAllowingStateLoss();
    }


    public static void updateTag(String tag) {

        listTag.add(tag);
    }

    public static boolean isRoot() {
        // True for zero or one recorded tag, for example after only the first screen was opened.
        return !(listTag.size() > 1);
    }


    public static void clearTag() {
        if (listTag != null) {
            listTag.clear();
        }
    }

    public void gotoPlayListFragment(int tab) {
        PlayListFragment fragment = new PlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_NUMBER, tab);
        fragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        // Unlike the other navigation methods, this replace is not added to the back stack, and
        // commit() throws IllegalStateException if the activity has already saved its state.
        ft.replace(R.id.frame_mycontent, fragment, ProfileFragment.TAG_PLAYLIST);
        ProfileBaseFragment.updateTag(ProfileFragment.TAG_PLAYLIST);
        ft.commit();
    }

    public void gotoPaymentHistoryFragment(boolean isShowChargingHistory) {
        PurchaseFragment fragment = new PurchaseFragment();
        fragment.setShowHeader(true);
        fragment.setShowTopupHistory(isShowChargingHistory);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        ft.addToBackStack(null);
        ft.replace(R.id.frame_mycontent, fragment, ProfileFragment.TAG_PAYMENT_HISTORY);
        ProfileBaseFragment.updateTag(ProfileFragment.TAG_PAYMENT_HISTORY);
        ft.commit();
    }

    private ProgramLandListAdapterPhase2 programLandListAdapter;

    /**
     * This class reads only index 2, str_tomorrow.
     */
    private static final int[] days = {R.string.str_day_ago, R.string.str_yesterday, R.string.str_tomorrow, R.string.str_day_after};


    private int[] stringDayOfWeek = {R.string.str_sundayNormal, R.string.str_mondayNormal, R.string.str_tuesdayNormal, R.string.str_wednesdayNormal,
            R.string.str_thursdayNormal, R.string.str_fridayNormal, R.string.str_saturdayNormal};

    @Override
    public String getTitleForHeaderFromSection(long section_startTime, Context t) {
        // The time is formatted to text and parsed back with a date-only pattern, so dateToCompare
        // falls at the start of that day.
        String CurrentDate = TimeUtil.getTime(section_startTime, "yyyy-MM-dd'T'HH:mm:ssZ");
        Date presentDate = new Date();
        Date dateToCompare = TimeUtil.getDate(CurrentDate, "yyyy-MM-dd");
        String presentDateString = TimeUtil.dateToString(presentDate, "dd.MM");
        String dateToCompareString = TimeUtil.dateToString(dateToCompare, "dd.MM");
        Calendar calendar = dateToCalendar(dateToCompare);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // stringDayOfWeek, which starts at Sunday.
        int x = calendar.get(Calendar.DAY_OF_WEEK);
        String nameOfDay = t.getResources().getString(stringDayOfWeek[x - 1]);

        // Dates match by day and month only; the year is ignored.
        if (presentDateString.equalsIgnoreCase(dateToCompareString))
            return t.getResources().getString(R.string.todayNormal);
        else {
            // Offsets -7 and -4 to -1 return an empty title, 1 returns str_tomorrow and 2 to 4
            // return str_day. Because getNumberOfDay returns 4 for any date outside -7..3, a date
            // ten days ahead also gets str_day, while -6 and -5 fall through to the final empty
            // return.
            switch (getNumberOfDay(dateToCompare)) {
                case -7: {
                    return "";
                }
                case -2:
                case -3:
                case -4: {
                    return "";
                }
                case -1: {
                    return "";
                }
                case 1: {
                    return t.getResources().getString(days[2]);
                }
                case 2:
                case 3:
                case 4: {
                    return t.getResources().getString(R.string.str_day);
                }
            }
        }
        return "";
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }


    // Day offset of the given date from today in the range -7..3, or 4 when no day in that range matches.
    private int getNumberOfDay(Date dateToCompare) {
        // Steps a calendar forward from seven days ago, one day at a time for ten steps, comparing
        // dd.MM text. For the day after tomorrow the match comes at i = 8, giving 8 - 7 + 1 = 2.
        Calendar presentDay = Calendar.getInstance();
        String dateToCompareString = TimeUtil.dateToString(dateToCompare, "dd.MM");
        presentDay.add(Calendar.DAY_OF_YEAR, -7);
        Date date = presentDay.getTime();
        String presentDateString = TimeUtil.dateToString(date, "dd.MM");
        if (dateToCompareString.equalsIgnoreCase(presentDateString)) {
            return -7;
        } else {
            int i = 0;
            while (i < 10) {
                presentDay.add(Calendar.DAY_OF_YEAR, 1);
                date = presentDay.getTime();
                presentDateString = TimeUtil.dateToString(date, "dd.MM");
                if (dateToCompareString.equalsIgnoreCase(presentDateString)) {
                    return i - 7 + 1;
                }
                i++;
            }
        }
        return 4;
    }

}
