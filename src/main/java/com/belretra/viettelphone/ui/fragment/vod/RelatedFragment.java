/*
 * Builds a grid of up to six related Vod posters, three per row, inside a LinearLayout and
 * forwards a tap on any poster to the OnItemRelatedClickListener. newInstance stores the list and
 * listener before the fragment is attached; onCreateView inflates the layout and finds the
 * container; onActivityCreated then calls addRelateContent when the list has entries.
 * addRelateContent can be called again later with another list, since it clears the container
 * before building rows, but it needs onCreateView to have set the container first.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RelatedFragment
 */

public class RelatedFragment extends Fragment {
    private LinearLayout layoutContain;
    private final static String KEY_DATA = "data";
    ArrayList<Vod> listVod;
    private OnItemRelatedClickListener itemRelatedClickListener = null;

    public void setitemRelatedClickListener(OnItemRelatedClickListener itemRelatedClickListener) {
        this.itemRelatedClickListener = itemRelatedClickListener;
    }

    public static RelatedFragment newInstance(ArrayList<Vod> vodArrayList, OnItemRelatedClickListener listener) {
        RelatedFragment fragment = new RelatedFragment();
        fragment.setProgramList(vodArrayList);
        fragment.setitemRelatedClickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setProgramList(ArrayList<Vod> listVod) {
        this.listVod = listVod;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.related_fragment, container, false);
        layoutContain = (LinearLayout) v.findViewById(R.id.layoutRelateContent);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null or empty list skips the build and leaves the inflated container as it is.
        if (listVod != null && listVod.size() != 0) {
            addRelateContent(listVod);
        }
    }

    public void addRelateContent(ArrayList<Vod> listRelateContent) {
        // Clearing first makes repeated calls replace the grid instead of appending rows; for null
        // or empty input the container ends up empty.
        layoutContain.removeAllViews();
        if (listRelateContent == null || listRelateContent.isEmpty()) {
            return;
        }
        LinearLayout layoutTempt = null;

        // Usable width is the screen width minus two medium margins and two small margins, the
        // latter matching the two spacers between three posters. For example, scrWidth 1080,
        // mediumMargin 16 px and smallMargin 8 px give 1080 - 32 - 16 = 1032, itemWidth 344 and
        // itemHeight 344 * 296 / 212 = 480; multiplying before dividing keeps integer precision.
        int screenWidth = (int) WindmillConfiguration.scrWidth -
                (int) (2 * getResources().getDimension(R.dimen.mediumMargin))
                - (int) (2 * getResources().getDimension(R.dimen.smallMargin));
        int itemWidth = screenWidth / 3;
        int itemHeight = itemWidth * 296 / 212;

        int maxItem = 6;
        int size = listRelateContent.size();
        // Stops at six items or the list size, whichever is smaller; with four items the first row
        // is full and the second holds one poster.
        for (int i = 0; i < maxItem && i < size; i++) {
            final Vod vod = listRelateContent.get(i);

            // If move to right column then add new line and space to existing layout
            if (i % 3 == 0) {
                // Each new row goes into the container followed by a 1 px wide spacer of
                // medium-margin height, so rows are separated vertically and the last row also
                // gets one below it. Index 0 always lands here, so layoutTempt is set before the
                // branches below use it.
                layoutTempt = new LinearLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutTempt.setLayoutParams(params);
                layoutContain.addView(layoutTempt);
                View verticalSpace = new View(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams
                        (1,
                                (int) getResources().getDimension(R.dimen.mediumMargin));
                verticalSpace.setLayoutParams(params2);
                layoutContain.addView(verticalSpace);
            }
            if (i % 3 != 0) {
                // The second and third posters of a row get a small-margin-wide spacer before
                // them, the two gaps counted in the width calculation.
                View horizontalSpace = new View(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams
                        ((int) getResources().getDimension(R.dimen.smallMargin),
                                1);
                horizontalSpace.setLayoutParams(params2);
                layoutTempt.addView(horizontalSpace);
            }
            // A fixed pixel size with FIT_XY stretches every poster into the same 212:296 box
            // regardless of the image's own shape.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(vod);
            // The click hands over the Vod captured for this iteration, which is also stored as
            // the view's tag.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemRelatedClickListener.onItemClick(vod);
                }
            });
            layoutTempt.addView(imageView);
            // The poster is requested at the computed item size, with the default poster drawable
            // shown while loading and on error.
            String url = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", itemWidth, itemHeight);
            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(getResources().getDrawable(R.drawable.img_default_poster))
                    .error(getResources().getDrawable(R.drawable.img_default_poster))
                    .into(imageView);
        }
    }


    public interface OnItemRelatedClickListener {

        void onItemClick(Vod vod);
    }
}
