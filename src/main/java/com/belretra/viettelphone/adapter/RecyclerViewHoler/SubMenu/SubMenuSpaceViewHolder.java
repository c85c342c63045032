/*
 * Holder for a plain spacer row in the submenu list, with no views to look up and no binding
 * logic.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.SubMenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SubMenuSpaceViewHolder extends RecyclerView.ViewHolder {

    public SubMenuSpaceViewHolder(View itemView) {
        super(itemView);
    }
}
