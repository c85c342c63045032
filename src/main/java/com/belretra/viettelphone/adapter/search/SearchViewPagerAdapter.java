/*
 * Pages the search screen between an optional recent-searches page and a top-keywords page.
 * isRecentVisible decides both getCount and which fragment getItem builds, and every change to it
 * calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, that call rebuilds
 * each page, so a visibility change swaps the page set at once. The first page is drawn narrower
 * than the pager by getPageWidth.
 */
package com.belretra.viettelphone.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Display;
import android.view.View;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelphone.ui.fragment.search.RecentSearchFragment;
import com.belretra.viettelphone.ui.fragment.search.TopKeyWordSearchFragment;

import java.util.ArrayList;

public class SearchViewPagerAdapter extends FragmentStatePagerAdapter {
    private WindmillCallback mCallback = null;
    private Context context;
    private static final int LEFT_FRAGMENT_PIXEL_WIDTH = 800;
    private boolean isRecentVisible;
    /**
     * Last non-empty history passed in; it is kept when a later call brings an empty or null list.
     */
    private ArrayList<String> listSearchHistory;


    public void setRecentVisible(boolean isRecentVisible) {
        this.isRecentVisible = isRecentVisible;
        notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored, leaving both the stored list and the visibility as they
     * were; a non-empty list also shows the recent page.
     */
    public void setSrcRecentFragment(ArrayList<String> listSearchHistory) {
        if (listSearchHistory == null || listSearchHistory.size() == 0) {
            return;
        }
        this.listSearchHistory = listSearchHistory;
        isRecentVisible = true;
        notifyDataSetChanged();
    }


    public SearchViewPagerAdapter(Context context, FragmentManager fm,
                                  WindmillCallback callback) {
        super(fm);
        mCallback = callback;
        this.context = context;
    }

    @Override
    public float getPageWidth(int position) {
        float width;
        if (position == 0) {
            // Requires the context given to the constructor to be an Activity, since it is cast to
            // reach the window manager.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            // Page 0 gets two thirds of scrWidth as a fraction of the display width: with both at
            // 1080 pixels, 720 / 1080 gives about 0.67. This holds for whichever page is first,
            // including the top-keywords page when it is the only page.
            width = WindmillConfiguration.scrWidth * 2 / 3;
            width = width / screenSize.x;
        } else {
            return super.getPageWidth(position);
        }
        return width;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // With recent visible, page 0 is the history page and page 1 is top keywords; otherwise
        // the single page is top keywords.
        if (isRecentVisible) {
            if (position == 0) {
                RecentSearchFragment recentSearchFragment = new RecentSearchFragment();
                recentSearchFragment.setCallback(mCallback);
                if (listSearchHistory != null) {
                    recentSearchFragment.setSrc(listSearchHistory);
                }
                // A click on the history fragment hides it: the count drops to 1 and all pages are
                // rebuilt.
                recentSearchFragment.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRecentVisible = false;
                        notifyDataSetChanged();
                    }
                });
                fragment = recentSearchFragment;
            } else {
                TopKeyWordSearchFragment topKeyWordSearchFragment = new TopKeyWordSearchFragment();
                topKeyWordSearchFragment.setCallback(mCallback);
                fragment = topKeyWordSearchFragment;
            }
        } else {
            TopKeyWordSearchFragment topKeyWordSearchFragment = new TopKeyWordSearchFragment();
            topKeyWordSearchFragment.setCallback(mCallback);
            fragment = topKeyWordSearchFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (isRecentVisible) return 2;
        return 1;
    }
}
