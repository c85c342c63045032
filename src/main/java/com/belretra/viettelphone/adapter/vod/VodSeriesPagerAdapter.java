/*
 * Supplies the three tabs of a series detail pager: an about page, an episode list and a
 * related-content list. The adapter holds the current Vod and related list, and each setter
 * replaces its field and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, every such call makes the pager discard its fragments and rebuild them through
 * getItem, which reads the fields as they are at that moment. Episode clicks pass through a
 * wrapper to whichever episode listener is set when the click happens, and related-item clicks go
 * to the channel listener.
 */
package com.belretra.viettelphone.adapter.vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.PhotoList;
import com.belretra.viettelottcommons.resource.response.TrailerList;
import com.belretra.viettelphone.ui.fragment.vod.AboutSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.RelatedSeriesFragment;

import java.util.ArrayList;

public class VodSeriesPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed tab count; getItem and getPageTitle handle exactly positions 0 to 2.
     */
    private static final int NUMBER = 3;
    private ArrayList<Vod> listVod;

    private Vod mVod;
    private OnItemChannelClickListener itemChannelClickListener = null;
    /**
     * Read when a click arrives rather than when the fragment is built, so setting it after the
     * tabs exist still takes effect.
     */
    public EpisodeSeriesFragment.OnItemEpisodeClickListener itemEpisodeClickListener = null;
    private TrailerList mTrailerList;
    private PhotoList mPhotoList;

    public VodSeriesPagerAdapter(ArrayList<Vod> listVod, Vod vod, FragmentManager fm) {
        super(fm);
        this.mVod = vod;
        this.listVod = listVod;
    }

    public VodSeriesPagerAdapter(ArrayList<Vod> listVod, Vod vod, FragmentManager fm, OnItemChannelClickListener itemChannelClickListener) {
        super(fm);
        this.mVod = vod;
        this.listVod = listVod;
        this.itemChannelClickListener = itemChannelClickListener;
    }

    public void setItemChannelClickListener(OnItemChannelClickListener itemChannelClickListener) {
        this.itemChannelClickListener = itemChannelClickListener;
    }

    public void setItemEpisodeClickListener(EpisodeSeriesFragment.OnItemEpisodeClickListener itemEpisodeClickListener) {
        this.itemEpisodeClickListener = itemEpisodeClickListener;
    }

    /**
     * Each setter below triggers a full rebuild of all three tabs, because getItemPosition returns
     * POSITION_NONE.
     */
    public void setCurrentVod(Vod vod) {
        this.mVod = vod;
        notifyDataSetChanged();
    }

    public void setRelatedContentSrc(ArrayList<Vod> listVod) {
        this.listVod = listVod;
        notifyDataSetChanged();
    }

    public void setTrailerSrc(TrailerList trailerList) {
        mTrailerList = trailerList;
        notifyDataSetChanged();
    }

    public void setPhotoSrc(PhotoList photoList) {
        mPhotoList = photoList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {

            case 0:
                fragment = new AboutSeriesFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable(AboutSeriesFragment.ABOUT_SERIES, mVod);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new EpisodeSeriesFragment();
                Bundle bundle1 = new Bundle();
                // The episode tab receives the Vod under the literal key "VOD", unlike the about
                // tab, which uses its fragment's constant.
                bundle1.putParcelable("VOD", mVod);
                fragment.setArguments(bundle1);
                ((EpisodeSeriesFragment) fragment).setItemEpisodeClickListener(new EpisodeSeriesFragment.OnItemEpisodeClickListener() {
                    @Override
                    public void onItemClick(Vod vod) {
                        if (itemEpisodeClickListener != null) {
                            itemEpisodeClickListener.onItemClick(vod);
                        }
                    }
                });
                break;

            case 2:
                fragment = RelatedSeriesFragment.newInstance(listVod, new RelatedSeriesFragment.OnItemRelatedClickListener() {
                    @Override
                    public void onItemClick(Vod vod) {
                        // There is no null check, so itemChannelClickListener must be set through
                        // the four-argument constructor or the setter before a related item is
                        // clicked.
                        itemChannelClickListener.onItemClick(vod);
                    }
                });
                return fragment;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return "Thông tin phim";
            case 1:
                return "Danh sách tập" ;
            case 2:
                return "Nội dung liên quan";
        }
        // Positions outside 0 to 2 fall back to the base adapter's title.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return NUMBER;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing fragment as stale, so notifyDataSetChanged recreates
        // each tab with the latest mVod and listVod; returning a fixed position would leave the
        // tabs showing old data.
        return POSITION_NONE;
    }

    /**
     * Receives the Vod chosen in the related tab.
     */
    public interface OnItemChannelClickListener {
        void onItemClick(Vod vod);
    }

}
