/*
 * Shows only channel logos in a grid of four per row, with no titles or progress. The host
 * supplies the click listener through newInstance and the channel list through
 * setListChannelProduct. onActivityCreated wraps the list in a ChannelAdapter and attaches it to
 * the RecyclerView with a GridLayoutManager. A tap on a logo is passed on to the listener as the
 * tapped ChannelProduct.
 */
package com.belretra.viettelphone.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnAirFragmentTypeB extends Fragment {
    private View view;
    /**
     * The number of grid columns.
     */
    public static final int NUMBER_ITEM = 4;
    private OnItemChannelClickListener itemChannelClickListener = null;
    ArrayList<Object> listChannelProduct;

    public void setItemChannelClickListener(OnItemChannelClickListener itemClickListener) {
        this.itemChannelClickListener = itemClickListener;
    }
    public static OnAirFragmentTypeB newInstance(OnItemChannelClickListener itemClickListener) {
        OnAirFragmentTypeB fragmentFirst = new OnAirFragmentTypeB();
        fragmentFirst.setItemChannelClickListener(itemClickListener);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListChannelProduct(ArrayList<Object> temp) {
        this.listChannelProduct = temp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.item_fragment_mychannel, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recycleView = (RecyclerView) view.findViewById(R.id.recycler_channel);
        channelAdater = new ChannelAdapter();
        // The fragment's list is handed over as is, so it must be set before onActivityCreated
        // runs. Every entry must be a ChannelProduct, because onBindViewHolder casts each one
        // without checking.
        channelAdater.setListChannelProduct(listChannelProduct);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), NUMBER_ITEM);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(channelAdater);
    }

    private RecyclerView recycleView;


    ChannelAdapter channelAdater;

    static class HolderItem extends RecyclerView.ViewHolder {
        ImageView imv_channel;
        HolderItem(View itemView) {
            super(itemView);
            imv_channel = (ImageView) itemView.findViewById(R.id.imvChannelLogo);
        }

        private void bind(final ChannelProduct channelProduct, final OnItemChannelClickListener itemClickListener, int index) {
            // Only the logo image, not the whole row, takes the tap; it calls the listener given
            // to newInstance.
            imv_channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(channelProduct);
                }
            });
        }
    }

    private class ChannelAdapter extends RecyclerView.Adapter<HolderItem> {
        Context context;
        private View.OnClickListener mCallback = null;
        /**
         * Replaced by the fragment's list in onActivityCreated, so this empty default is used only
         * until then.
         */
        private ArrayList<Object> listChannelProduct = new ArrayList<>();

        public void setListChannelProduct(ArrayList<Object> listChannelProduct) {
            this.listChannelProduct = listChannelProduct;
        }


        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is kept for the Picasso calls in onBindViewHolder.
            context = parent.getContext();
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Reuses the same row layout as OnAirFragment, but HolderItem binds only its logo
            // image.
            View view = mInflater.inflate(R.layout.item_onair, parent, false);
            return new HolderItem(view);
        }

        @Override
        public void onBindViewHolder(HolderItem holder, int position) {

            PictureAPI pictureAPI = PictureAPI.getInstance();
            // The logo URL is the banner picture for the channel's id, loaded with the shared
            // promotion placeholder while it downloads.
            final String imgUrl = pictureAPI.getBanner(((ChannelProduct) listChannelProduct.get(position)).getChannel().getId());

            Picasso.with(context).load(imgUrl).placeholder(R.drawable.promotion_default)
                    .into(holder.imv_channel);

            holder.bind((ChannelProduct) listChannelProduct.get(position), itemChannelClickListener, position);
        }

        @Override
        public int getItemCount() {
            return listChannelProduct.size();
        }
    }

    public interface OnItemChannelClickListener {
        void onItemClick(ChannelProduct channelProduct);
    }
}
