/*
 * Item decoration that puts a bottom gap under every item in a RecyclerView. The gap comes from
 * the wallet_rental_padding dimension.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belretra.viettelphone.R;

public class PaddingForAdditional extends RecyclerView.ItemDecoration {
    private int space;
    private int space_poster;

    public PaddingForAdditional(Context mContext) {
        // getDimension returns pixels as a float, and the int cast drops the fraction.
        space_poster = (int) mContext.getResources().getDimension(R.dimen.wallet_rental_padding);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space_poster;
    }
}
