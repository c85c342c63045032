/*
 * Shows a list of channels as RecyclerView items, each with its channel number and a banner image
 * that Picasso loads from the PictureAPI banner URL. Two markers are kept apart: selectedPos, the
 * highlighted item owned by this adapter, and ChannelManager's current channel id, shown as the
 * now indicator. When no current id is set, the constructor seeds it from the first channel. The
 * highlight moves through setSelectedChannel or through a tap, and either path redraws the old and
 * the new position so the highlight passes from one item to the other.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ScheduleTitleAdapter extends RecyclerView.Adapter<ScheduleTitleAdapter.ViewHolderItem> {

    private Context context;
    private ArrayList<ChannelProduct> listChannel;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted item; it starts at 0, so the first item is highlighted before any
     * selection is made.
     */
    private int selectedPos = 0;

    public void updateData(ArrayList<ChannelProduct> data) {
        // Copying first matters when data is the same list object as listChannel, because clear
        // would otherwise empty it before addAll runs.
        ArrayList<ChannelProduct> copy = new ArrayList<ChannelProduct>(data);
        if (listChannel == null)
            listChannel = new ArrayList<ChannelProduct>();
        else {
            listChannel.clear();
        }
        listChannel.addAll(copy);
        notifyDataSetChanged();
    }

    public ScheduleTitleAdapter(ArrayList<ChannelProduct> listChannel, OnItemClickListener listener) {
        this.listChannel = listChannel;
        this.listener = listener;
        // Only a missing current id is replaced; an existing one is left alone even if it is not
        // in this list.
        if (ChannelManager.getInstance().getCurrentChannelId() == null) {
            if (this.listChannel != null && this.listChannel.size() > 0)
                ChannelManager.getInstance().setCurrentChannelId(this.listChannel.get(0).getChannel().getId());
        }
    }

    /**
     * Matches ids case-insensitively and stops at the first hit. With no match, selectedPos keeps
     * its old value and is returned unchanged. The old position is notified first so its highlight
     * gets redrawn off.
     */
    public int setSelectedChannel(String chanelId) {
        notifyItemChanged(selectedPos);
        for (int i = 0; i < listChannel.size(); i++) {
            if (listChannel.get(i).getChannel().getId().equalsIgnoreCase(chanelId)) {
                selectedPos = i;
                notifyItemChanged(selectedPos);
                break;
            }
        }

        return selectedPos;
    }

    @Override
    public ScheduleTitleAdapter.ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recycle_schedule_title, parent, false);
        return new ScheduleTitleAdapter.ViewHolderItem(itemView, context);
    }

    @Override
    public void onBindViewHolder(ScheduleTitleAdapter.ViewHolderItem holder, final int position) {

        final ChannelProduct item = listChannel.get(position);
        holder.txt_Number.setText(item.getChannelNumber());

        String url = PictureAPI.getInstance().getBanner(item.getChannel().getId());

        // The promotion placeholder shows until the banner arrives.
        Picasso.with(context).load(url).placeholder(R.drawable.promotion_default).into(holder.imv_Schedule_Title);

        holder.bind(item, listener, position);

        // Setting the selected state lets any state-list drawables in the item layout react to the
        // highlight.
        holder.itemView.setSelected(selectedPos == position);

        // The highlighted item shows its number in opaque white and its selection marker. Other
        // items hide the marker and use white at 0x80 alpha, about half transparent.
        if (selectedPos == position) {
            holder.imvSelected.setVisibility(View.VISIBLE);
            holder.txt_Number.setTextColor(0xFFFFFFFF);
        } else {
            holder.imvSelected.setVisibility(View.GONE);
            holder.txt_Number.setTextColor(0x80FFFFFF);
        }

        // TextUtils.equals accepts null, so when no current id is set the now indicator is just
        // hidden.
        if (TextUtils.equals(ChannelManager.getInstance().getCurrentChannelId(), item.getChannel().getId())) {
            holder.imvNow.setVisibility(View.VISIBLE);
        } else {
            holder.imvNow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return listChannel == null ? 0 : listChannel.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {

        FontTextView txt_Number;
        ImageView imv_Schedule_Title, imvNow;
        View imvSelected;
        Context context;

        ViewHolderItem(View item, Context context) {
            super(item);
            this.txt_Number = (FontTextView) item.findViewById(R.id.txt_channel_number);
            this.imv_Schedule_Title = (ImageView) item.findViewById(R.id.imv_schedule_title);
            this.imvSelected = item.findViewById(R.id.selected);
            this.imvNow = (ImageView) item.findViewById(R.id.imvNow);
            this.context = context;
        }

        private void bind(final ChannelProduct item, final OnItemClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Compares the holder's position at tap time, so tapping the item that is
                    // already highlighted neither redraws nor reaches the listener. The listener
                    // still receives the position captured when the item was bound.
                    if (selectedPos == getLayoutPosition()) return;

                    notifyItemChanged(selectedPos);
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ChannelProduct item, int position);
    }

    private class LogoTarget implements Target {
        private ImageView posterBanner = null;

        private LogoTarget(ImageView posterBanner) {
            this.posterBanner = posterBanner;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Logger.print(this, "LogoTarget onBitmapFailed");
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Logger.print(this, "LogoTarget loaded");
            posterBanner.setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Logger.print(this, "LogoTarget onPrepareLoad");
        }
    }
}
