/*
 * Shows one MyChannelFragment per entry in the source list, passing each page its entry and the
 * current delete mode. Item and delete clicks from the pages are forwarded to the
 * OnItemChannelClickListener held by the adapter. Changing the source or the delete mode calls
 * notifyDataSetChanged, and getItemPosition makes every page be rebuilt with the new state.
 */
package com.belretra.viettelphone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.ui.fragment.profile.MyChannelFragment;

import java.util.ArrayList;

public class MyChannelAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Object> mSrc = null;

    private View.OnClickListener mCallback = null;
    private boolean modedelete = false;
    private OnItemChannelClickListener itemChannelClickListener = null;

    public MyChannelAdapter(FragmentManager fm, OnItemChannelClickListener baseFragment) {
        super(fm);
        itemChannelClickListener = baseFragment;
    }

    public void setItemChannelClickListener(OnItemChannelClickListener item) {
        this.itemChannelClickListener = item;

    }

    public void setSrc(Object src) {
        mSrc = (ArrayList<Object>) src;
        notifyDataSetChanged();
    }

    public void setdeleteMode(boolean mode) {
        modedelete = mode;
        notifyDataSetChanged();
    }

    public boolean getdeleteMode() {
        return modedelete;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {

        if (mSrc == null) {
            return null;
        }

        // The anonymous listener reads itemChannelClickListener each time it is called, so a
        // listener set later through setItemChannelClickListener also reaches pages that already
        // exist.
        MyChannelFragment fragment = MyChannelFragment.newInstance(new MyChannelFragment.OnItemChannelClickListener() {
            @Override
            public void onItemClick(ChannelProduct channelproduct, Schedule schedule) {
                itemChannelClickListener.onItemClick(channelproduct, schedule);
            }

            @Override
            public void onDeleteChannelClick(ChannelProduct channelProduct) {
                itemChannelClickListener.onDeleteChannelClick(channelProduct);
            }
        });
        Object obj = mSrc.get(position);
        // The delete mode is read when the page is created, so a change reaches a page only when
        // it is rebuilt.
        fragment.setListSchedule(obj, modedelete);
        return fragment;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        if (mSrc == null) {
            return 0;
        }
        return mSrc.size();

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every page as gone on
        // notifyDataSetChanged, so pages are recreated through getItem with the new source and
        // delete mode.
        return POSITION_NONE;
    }

    public interface OnItemChannelClickListener {
        void onItemClick(ChannelProduct channelproduct, Schedule schedule);

        void onDeleteChannelClick(ChannelProduct channelProduct);
    }

}
