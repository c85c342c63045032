/*
 * Child row holder for an expandable navigation menu that looks up the menu text view and the item
 * layout once, so the adapter can fill and style them on each bind.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.NavigationMenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelphone.R;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

public class SubmenuHolder extends ChildViewHolder {
    public LinearLayout layoutItem;
    public TextView menuTxt;

    public SubmenuHolder(View itemView) {
        super(itemView);
        menuTxt = (TextView) itemView.findViewById(R.id.menuTxt);
        layoutItem = (LinearLayout) itemView.findViewById(R.id.layoutItem);
    }
}
