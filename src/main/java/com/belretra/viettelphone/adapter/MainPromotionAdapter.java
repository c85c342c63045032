/*
 * Pages through up to five promotion items, creating one MainPromotionFragment per page with the
 * shared click listener and that page's campaign object. setSrc replaces the source list and
 * refreshes the pager.
 */
package com.belretra.viettelphone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.fragment.item.MainPromotionFragment;

import java.util.ArrayList;

public class MainPromotionAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Object> mSrc = null;

    private View.OnClickListener mCallback = null;

    public MainPromotionAdapter(FragmentManager fm, View.OnClickListener clickListener) {
        super(fm);
        mCallback = clickListener;
    }

    public void setSrc(Object src) {
        // src must be an ArrayList or null; any other type makes this cast throw.
        mSrc = (ArrayList<Object>)src;
        notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {

        // With a null or empty source, a fragment holding an empty Vod is returned rather than
        // null.
        if (mSrc == null || mSrc.size() == 0) {
            MainPromotionFragment fragment = MainPromotionFragment.newInstance(mCallback);
            fragment.setCampaignData(new Vod());
            return fragment;
        }

        int max = 5;
        if (mSrc.size() < max) {
            max = mSrc.size();
        }

        MainPromotionFragment fragment = MainPromotionFragment.newInstance(mCallback);
        // Pages are shifted back by one and wrap around: with five or more items, position 0 shows
        // item 4 and position 2 shows item 1; with three items, position 0 shows item 2.
        Object obj = mSrc.get((position + max - 1) % max);
        fragment.setCampaignData(obj);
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

        if (mSrc.size() < 5) {
            return mSrc.size();
        } else {
            return 5;
        }
    }

}
