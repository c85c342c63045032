/*
 * Builds the search screen's tab pages for a ViewPager from a list of TabInfo entries, picking a
 * fragment type by page position and handing it that tab's args. Page titles and page count come
 * straight from the same tab list. setPrimaryItem tracks which page is in front and tells pages
 * that implement OnForegroundChangeListener when they gain or lose that place. getItemPosition
 * makes every data change rebuild all pages through getItem.
 */
package com.belretra.viettelphone.adapter.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.SearchVodFragment;
import com.belretra.viettelphone.ui.fragment.channel.CatchupScheduleFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.program.SearchProgramFragment;
import com.belretra.viettelphone.widget.tab.TabInfo;

import java.util.List;

public class TabsSearchPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list itself is kept, so changes the caller makes to it show up in titles, count
     * and pages after the next notifyDataSetChanged.
     */
    private List<TabInfo> mTabs = null;
    /**
     * Last page object passed to setPrimaryItem; it is null until the first call, so the first
     * page only gets a foreground-true call.
     */
    private Object mPrimaryItem;
    private Context context = null;

    /**
     * Pages may implement this: setPrimaryItem calls it with true when a page becomes the front
     * page and with false when it stops being so.
     */
    public interface OnForegroundChangeListener {
        void onForegroundChange(boolean foreground);
    }

    public TabsSearchPagerAdapter(final Context context, final FragmentManager supportFragmentManager, final List<TabInfo> mTabs) {
        super(supportFragmentManager);
        this.context = context;
        this.mTabs = mTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTag();
    }

    @Override
    public int getCount() {
        return this.mTabs.size();
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        // Position picks the fragment type: 0, 88 and 89 give a VOD search page with the tab's tag
        // id as its category, 1 gives a catch-up schedule page, 2 a program search page and 3 a
        // channel list.
        switch (position) {
            case 1: {
                CatchupScheduleFragment tempFragment = (CatchupScheduleFragment) Fragment.instantiate(context, CatchupScheduleFragment.CLASS_NAME);
                tempFragment.setDataSearch(mTabs.get(position).getArgs(), true ,false);
                fragment = tempFragment;
                break;
            }
            case 88:
            case 89:
            case 0: {
                // The category travels in the arguments bundle given to instantiate, while the
                // tab's args are passed through a setter call on the new instance.
                Bundle bundle = new Bundle();
                bundle.putString("category", mTabs.get(position).getTagId());
                SearchVodFragment tempFragment = (SearchVodFragment) Fragment.instantiate(context,
                        SearchVodFragment.CLASS_NAME, bundle);
                tempFragment.setCurrentMenu(mTabs.get(position).getArgs());
                fragment = tempFragment;
                Logger.print(this, "index :" + position + ", category : " + mTabs.get(position).getTagId() );
                break;
            }

            case 2: {
                SearchProgramFragment tempFragment = (SearchProgramFragment) Fragment.instantiate(context, SearchProgramFragment.CLASS_NAME);

                tempFragment.setSrc(mTabs.get(position).getArgs());

                fragment = tempFragment;
                break;
            }
            case 3: {
                ChannelListFragment tempFragment = (ChannelListFragment) Fragment.instantiate(context, ChannelListFragment.CLASS_NAME);
                tempFragment.setSrc(mTabs.get(position).getArgs());
                tempFragment.setOnChannelSelected(new ChannelListFragment.OnChannelSelected() {
                    @Override
                    public void onSelect(ChannelProduct product, Schedule schedule) {
                        // Assumes the adapter was built with a NavigationActivity as its context;
                        // the keyboard is hidden before channel playback starts.
                        NavigationActivity activity = (NavigationActivity) context;
                        activity.hideAllKeyboard();
                        activity.checkAndGoToChannelPlayback(product, null);
                    }
                });

                fragment = tempFragment;
                break;
            }
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // ViewPager calls this repeatedly for the same page, so listeners run only when the front
        // page changes; the new page is told first, then the old one.
        if (!object.equals(mPrimaryItem)) {
            if (object instanceof OnForegroundChangeListener) {
                ((OnForegroundChangeListener) object).onForegroundChange(true);
            }

            if (mPrimaryItem instanceof OnForegroundChangeListener) {
                ((OnForegroundChangeListener) mPrimaryItem).onForegroundChange(false);
            }
        }

        mPrimaryItem = object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop all current pages and rebuild them
        // from getItem with the current tab list.
        return POSITION_NONE;
    }
}
