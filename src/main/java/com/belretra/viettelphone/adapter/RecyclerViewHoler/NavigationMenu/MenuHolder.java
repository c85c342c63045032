package com.belretra.viettelphone.adapter.RecyclerViewHoler.NavigationMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelphone.R;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.squareup.picasso.Target;

/**
 * Parent row of the expandable navigation menu: its name, icon, expand button, title row and the
 * logout button; logoTarget keeps the icon's Picasso target alive while it loads.
 */
public class MenuHolder extends ParentViewHolder {
    public TextView menuTxt;
    public ImageView menuIcon;
    public View btnExpanded;
    public LinearLayout btnLogout;
    public LinearLayout layoutTitle;
    public Target logoTarget;

    public MenuHolder(View itemView) {
        super(itemView);
        menuTxt = (TextView) itemView.findViewById(R.id.menuTxt);
        menuIcon = (ImageView) itemView.findViewById(R.id.menuIcon);
        btnExpanded = itemView.findViewById(R.id.btnExpand);
        btnLogout = (LinearLayout) itemView.findViewById(R.id.btnLogout);
        layoutTitle = (LinearLayout) itemView.findViewById(R.id.layoutTitle);
    }
}
