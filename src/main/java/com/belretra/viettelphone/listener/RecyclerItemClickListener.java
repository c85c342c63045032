package com.belretra.viettelphone.listener;

import android.view.View;

/**
 * Clicks on the items of a list.
 */
public class RecyclerItemClickListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }
}
