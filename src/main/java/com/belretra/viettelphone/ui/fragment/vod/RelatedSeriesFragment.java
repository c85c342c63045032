/*
 * Lays out up to six related Vod posters in rows of three and reports a tap on a poster to the
 * OnItemRelatedClickListener with that Vod. The list and listener arrive through newInstance;
 * onCreateView only inflates and keeps the root view, and onActivityCreated looks up the row
 * container from it before building the grid. A later call to addRelateContent rebuilds the grid
 * from scratch and depends on onActivityCreated having already found the container.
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
 * RelatedSeriesFragment
 */

public class RelatedSeriesFragment extends Fragment {
    private LinearLayout layoutContain;
    private final static String KEY_DATA = "data";
    ArrayList<Vod> listVod;
    private OnItemRelatedClickListener itemRelatedClickListener = null;

    public void setitemRelatedClickListener(OnItemRelatedClickListener itemRelatedClickListener) {
        this.itemRelatedClickListener = itemRelatedClickListener;
    }

    /**
     * Root view saved by onCreateView so onActivityCreated can find the container in it.
     */
    private View view;

    public static RelatedSeriesFragment newInstance(ArrayList<Vod> vodArrayList, OnItemRelatedClickListener listener) {
        RelatedSeriesFragment fragment = new RelatedSeriesFragment();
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

        view = inflater.inflate(R.layout.related_fragment, container, false);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The container must be resolved before addRelateContent, which clears it as its first
        // step.
        layoutContain = (LinearLayout) view.findViewById(R.id.layoutRelateContent);
        if (listVod != null && listVod.size() != 0) {
            addRelateContent(listVod);
        }
    }

    public void addRelateContent(ArrayList<Vod> listRelateContent) {
        // Removing old views first means a new list replaces the previous rows rather than adding
        // beneath them; null or empty input leaves the container empty.
        layoutContain.removeAllViews();
        if (listRelateContent == null || listRelateContent.isEmpty()) {
            return;
        }
        LinearLayout layoutTempt = null;

        // Three posters and two small gaps share the width left after two medium margins; for
        // example scrWidth 720, mediumMargin 12 px and smallMargin 6 px give 720 - 24 - 12 = 684,
        // itemWidth 228 and itemHeight 228 * 296 / 212 = 318.
        int screenWidth = (int) WindmillConfiguration.scrWidth -
                (int) (2 * getResources().getDimension(R.dimen.mediumMargin))
                - (int) (2 * getResources().getDimension(R.dimen.smallMargin));
        int itemWidth = screenWidth / 3;
        int itemHeight = itemWidth * 296 / 212;

        int maxItem = 6;
        int size = listRelateContent.size();
        // At most six posters, so at most two full rows; a list of seven still shows only the
        // first six.
        for (int i = 0; i < maxItem && i < size; i++) {
            final Vod vod = listRelateContent.get(i);

            // If move to right column then add new line and space to existing layout
            if (i % 3 == 0) {
                // Starting a row at index 0 or 3 adds the row and then a 1 px wide, medium-margin
                // tall spacer beneath it in the container; index 0 guarantees layoutTempt exists
                // for the later appends.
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
                // Indices 1, 2, 4 and 5 are preceded by a small-margin spacer inside their row.
                View horizontalSpace = new View(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams
                        ((int) getResources().getDimension(R.dimen.smallMargin),
                                1);
                horizontalSpace.setLayoutParams(params2);
                layoutTempt.addView(horizontalSpace);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The captured final Vod is the only link between this image view and its item, since
            // no tag is set on the view.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemRelatedClickListener.onItemClick(vod);
                }
            });
            layoutTempt.addView(imageView);
            // The poster URL uses the Vod's program id at the exact pixel size of the slot, with
            // the default poster drawable while loading and on error.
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
