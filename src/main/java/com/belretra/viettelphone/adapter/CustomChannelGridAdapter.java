/*
 * Fills a grid with one cell per ChannelProduct from a list supplied at construction, showing a
 * banner image and the channel number. The cell whose channel id matches ChannelManager's current
 * channel gets the selected background. Since that check reads the singleton on every bind,
 * calling notifyDataSetChanged after the current channel changes is enough to move the highlight.
 */
package com.belretra.viettelphone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomChannelGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<ChannelProduct> listData;

    public CustomChannelGridAdapter(Context context,
                                    List<ChannelProduct> listData) {

        this.context = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // listData is used as given, with no null check, so the list passed to the constructor
        // must not be null.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so attributes that depend on a parent in the layout's root
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.grid_item_cate_channel, null);
            holder = new ViewHolder();
            holder.channelLogo = (ImageView) convertView
                    .findViewById(R.id.imv_logo);
            holder.txtChannelNumber = (FontTextView) convertView.findViewById(R.id.txt_number);
            holder.background = (ImageView) convertView.findViewById(R.id.bg_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelProduct channel = listData.get(position);
        String url = PictureAPI.getInstance().getBanner(channel.getChannel().getId());
        Picasso.with(context).load(url).placeholder(R.drawable.promotion_default)
                .into(holder.channelLogo);
        // The number is converted to a String before it is passed to setText.
        holder.txtChannelNumber.setText(channel.getNumber() + "");

        // TextUtils.equals does not throw on null: two null ids count as a match, and the
        // comparison is case-sensitive.
        if (TextUtils.equals(ChannelManager.getInstance().getCurrentChannelId(), channel.getChannel().getId())) {
            holder.background.setImageResource(R.drawable.bg_s_category_option_sel);
        } else {
            holder.background.setImageResource(R.drawable.bg_s_category_option);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView channelLogo;
        ImageView background;
        FontTextView txtChannelNumber;
    }
}
