/*
 * Builds an expandable list whose groups are channel genres, all read live from the ChannelManager
 * singleton. Each genre has exactly one child row, and that row holds a grid of every channel in
 * the genre, drawn by CustomChannelGridAdapter. Tapping a channel other than the current one hands
 * its ChannelProduct to the WindmillCallback and redraws the grid. Group and child counts come
 * straight from the manager, so changes to its genre data show up on the next redraw.
 */
package com.belretra.viettelphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.customview.ExpandableHeightGridView;

import java.util.ArrayList;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private WindmillCallback callback;

    /**
     * The callback's onSuccess receives the ChannelProduct the user picks from any genre grid.
     */
    public CustomExpandableListAdapter(Context context, WindmillCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return ChannelManager.getInstance().getChannelChildInGroupByIndex(groupPosition,
                childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Only the inflated row is reused; the grid adapter and its click listener are rebuilt on
        // every call so the row shows the genre at groupPosition.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_exp, null);
        }
        final ArrayList<ChannelProduct> listChannelProduct = ChannelManager.getInstance()
                .getListChannelByGenresIndex(groupPosition);
        ExpandableHeightGridView mGridView = (ExpandableHeightGridView) convertView
                .findViewById(R.id.gridChannel);
        mGridView.setExpanded(true);
        // A new adapter is created on each bind, so the grid always reflects the manager's current
        // list for this genre.
        final CustomChannelGridAdapter adapter = new CustomChannelGridAdapter(context,
                listChannelProduct);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelProduct channelProduct = listChannelProduct.get(position);
                // The id match ignores case, so tapping the channel that is already current does
                // nothing. Otherwise the callback fires first and notifyDataSetChanged follows, so
                // the cells rebind and re-read the current channel id from ChannelManager for
                // their highlight.
                if (!channelProduct.getChannel().getId().equalsIgnoreCase(ChannelManager.getInstance().getCurrentChannelId())) {
                    callback.onSuccess(channelProduct);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per genre, because that single child is the grid that holds all of the
        // genre's channels.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ChannelManager.getInstance().getGenresByIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return ChannelManager.getInstance().getGenresCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The cast requires getGenresByIndex to return a String; any other type makes it throw.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_exp, null);
        }

        FontTextView lblListHeader = (FontTextView) convertView.findViewById(R.id.listTitle);
        lblListHeader.setText(headerTitle);
        ImageView imvDirection = (ImageView) convertView.findViewById(R.id.imv_direction);

        // An expanded group shows the collapse icon, and a collapsed one shows the expand icon.
        if (isExpanded) {
            imvDirection.setImageResource(R.drawable.btn_category_collapse);
        } else {
            imvDirection.setImageResource(R.drawable.btn_category_expand);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the genre list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
