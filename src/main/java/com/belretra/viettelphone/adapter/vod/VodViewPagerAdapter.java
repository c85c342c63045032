/*
 * Builds the tabs of a single-video detail pager: related content always, plus trailer and photo
 * tabs when WindmillConfiguration.isTrailerPhotoEnable is set. The related list arrives later
 * through setRelatedContentSrc, and the setters trigger a rebuild of every tab because
 * getItemPosition returns POSITION_NONE. The trailer and photo fragments receive the Vod through
 * setVod after construction, and their URL clicks are ignored.
 */
package com.belretra.viettelphone.adapter.vod;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.PhotoList;
import com.belretra.viettelottcommons.resource.response.TrailerList;
import com.belretra.viettelphone.ui.fragment.vod.PhotoFragment;
import com.belretra.viettelphone.ui.fragment.vod.RelatedFragment;
import com.belretra.viettelphone.ui.fragment.vod.TrailerFragment;

import java.util.ArrayList;

public class VodViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab count when trailer and photo are off: only the related tab.
     */
    private static final int NUMBER = 1;
    /**
     * Tab count when trailer and photo are on: related, trailer and photo.
     */
    private static final int NUMBER_ALL = 3;
    private ArrayList<Vod> listVod;

    private Vod mVod;
    private PhotoList mPhotoList;
    private TrailerList mTrailerList;
    private OnItemChannelClickListener itemChannelClickListener = null;

    /**
     * listVod stays null until setRelatedContentSrc runs, so a related tab built before then gets
     * a null list.
     */
    public VodViewPagerAdapter(Vod mVod, FragmentManager fm, OnItemChannelClickListener itemChannelClickListener) {
        super(fm);
        this.itemChannelClickListener = itemChannelClickListener;
        this.mVod = mVod;
    }

    public void setRelatedContentSrc(ArrayList<Vod> listVod) {
        // A null argument becomes an empty list, so listVod is never null after this call.
        if (listVod == null) {
            this.listVod = new ArrayList<>();
        } else {
            this.listVod = listVod;
        }
        // The rebuild is skipped for an empty result, so an empty or null list leaves the current
        // tabs as they are until another setter triggers a rebuild.
        if (!this.listVod.isEmpty()) {
            notifyDataSetChanged();
        }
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
                fragment = RelatedFragment.newInstance(listVod, new RelatedFragment.OnItemRelatedClickListener() {
                    @Override
                    public void onItemClick(Vod vod) {
                        // Relies on the constructor's listener being non-null.
                        itemChannelClickListener.onItemClick(vod);
                    }
                });
                break;
            case 1:
                // URL clicks are discarded, and the fragment gets mVod through setVod right after
                // creation.
                fragment = TrailerFragment.newInstance(new TrailerFragment.OnItemChannelClickListener() {
                    @Override
                    public void onItemClick(String url) {
                    }
                });
                ((TrailerFragment) fragment).setVod(mVod);
                break;
            case 2:
                fragment = PhotoFragment.newInstance(new PhotoFragment.OnItemChannelClickListener() {
                    @Override
                    public void onItemClick(String url) {

                    }
                });
                ((PhotoFragment) fragment).setVod(mVod);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return "Nội dung liên quan" ;
            case 1:
                return "Trailer";
            case 2:
                return "Ảnh";
        }
        return super.getPageTitle(position);
    }


    @Override
    public int getCount() {
        // The flag is read on every call, so the tab count follows its value whenever the pager
        // asks.
        return (WindmillConfiguration.isTrailerPhotoEnable) ? NUMBER_ALL : NUMBER;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every tab to be recreated on each notifyDataSetChanged so it picks up new data.
        return POSITION_NONE;
    }

    public interface OnItemChannelClickListener {
        void onItemClick(Vod vod);
    }


}
