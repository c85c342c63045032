/*
 * Item decoration that sets only the left offset of each poster: adapter position 0 gets the
 * border margin, and every other position gets the gap between posters.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belretra.viettelphone.R;

public class PaddingForVodLand extends RecyclerView.ItemDecoration {
    private int space;
    private int space_poster;

    public PaddingForVodLand(Context context) {
        space = (int) context.getResources().getDimension(R.dimen.posterMarginBorder);
        space_poster = (int) context.getResources().getDimension(R.dimen.posterSpace);;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Any view that is not at position 0 gets the inter-poster gap, including NO_POSITION
        // (-1), which RecyclerView returns for a view being removed.
        if (position == 0) {
            outRect.left = space;
        }else{
            outRect.left = space_poster;
        }
    }
}
