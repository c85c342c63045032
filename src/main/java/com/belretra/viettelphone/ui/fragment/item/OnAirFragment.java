/*
 * Shows a grid of live channels, three per row, each with its logo, channel number, current
 * program title and a bar for how far that program has run. The host passes the click listener
 * through newInstance and the channel list through setListChannelProduct. onActivityCreated hands
 * the list to a ChannelAdapter, and onResume makes it rebind every row. Each rebind re-reads
 * titles and progress from the ChannelManager schedule map. Row taps reach the
 * OnItemChannelClickListener through HolderItem.bind.
 */
package com.belretra.viettelphone.ui.fragment.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OnAirFragment extends Fragment {
    private View view;
    /**
     * The number of grid columns.
     */
    public static final int NUMBER_ITEM = 3;
    /**
     * The pattern used by TimeUtil in getProgress to parse schedule start and end times.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private OnItemChannelClickListener itemChannelClickListener = null;
    /**
     * Entries are plain Objects; onBindViewHolder draws only the ones that are ChannelProduct.
     */
    ArrayList<Object> listChannelProduct;

    public void setItemChannelClickListener(OnItemChannelClickListener itemClickListener) {
        this.itemChannelClickListener = itemClickListener;
    }

    NavigationActivity navigationActivity;

    public static OnAirFragment newInstance(OnItemChannelClickListener itemClickListener) {
        OnAirFragment fragmentFirst = new OnAirFragment();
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
        // The list is set with setListChannelProduct before this runs; when it is missing (for
        // example after the fragment is recreated) the adapter keeps its empty list.
        recycleView = (RecyclerView) view.findViewById(R.id.recycler_channel);
        channelAdater = new ChannelAdapter();
        if (listChannelProduct != null) {
            channelAdater.setListChannelProduct(listChannelProduct);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), NUMBER_ITEM);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(channelAdater);
    }

    private RecyclerView recycleView;


    ChannelAdapter channelAdater;

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding every row re-reads the schedule map and the current clock, so titles and
        // progress bars move on between visits.
        channelAdater.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity or this cast throws; the adapter uses its
        // resources for the empty-program text.
        navigationActivity = (NavigationActivity) activity;
    }

    /**
     * get progress
     */

    private int getProgress(String startTime, String endTime) {

        long startTimeLong = TimeUtil.getLongTime(startTime, TIME_FORMAT);
        long endTimeLong = TimeUtil.getLongTime(endTime, TIME_FORMAT);
        long curTime = new Date().getTime();

        // Gives the percent of the program elapsed, from the parsed start and end times and the
        // current clock. Start 10:00, end 11:00 and now 10:30 give 100 * 30 min / 60 min = 50.
        // Multiplying by 100L first keeps the arithmetic in long.
        int res = (int) (100L * (curTime - startTimeLong) / (endTimeLong - startTimeLong));

        // Values below 10, including negative ones before the start, are raised to 10 so the bar
        // always shows something. For example, now 10:03 gives 5, which becomes 10. There is no
        // upper cap, so a program past its end gives more than 100.
        return res < 10 ? 10 : res;
    }

    public interface OnItemChannelClickListener {
        void onItemClick(ChannelProduct channelProduct);
    }


    static class HolderItem extends RecyclerView.ViewHolder {
        ImageView imv_channel;
        FontTextView txtChannelTitle;
        FontTextView numberChannel;
        ProgressBar seek_bar_channel;

        HolderItem(View itemView) {
            super(itemView);
            imv_channel = (ImageView) itemView.findViewById(R.id.imvChannelLogo);
            txtChannelTitle = (FontTextView) itemView.findViewById(R.id.txtChannelTitle);
            numberChannel = (FontTextView) itemView.findViewById(R.id.numberChannel);
            seek_bar_channel = (ProgressBar) itemView.findViewById(R.id.seek_bar_channel);

            // Tints are applied only on API 21 and up, where these ProgressBar setters exist;
            // older devices keep the theme colours.
            if (Build.VERSION.SDK_INT >= 21) {
                seek_bar_channel.setProgressTintList(ColorStateList.valueOf(0xFF01E6EB));
                seek_bar_channel.setProgressBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
            }
            // Shrinks the bar to a third of its height.
            seek_bar_channel.setScaleY(0.33f);
            // Consuming every touch keeps the bar display-only, and touches on it don't reach the
            // row's click listener.
            seek_bar_channel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        /**
         * The whole row is the click target; a null listener makes taps do nothing.
         */
        private void bind(final ChannelProduct channelProduct, final OnItemChannelClickListener itemClickListener, int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(channelProduct);
                    }
                }
            });
        }
    }

    private class ChannelAdapter extends RecyclerView.Adapter<HolderItem> {
        Context context;
        private View.OnClickListener mCallback = null;
        /**
         * Starts as an empty list, so getItemCount is 0 until a list is set. The setter stores the
         * caller's list itself, so later changes to it show after notifyDataSetChanged.
         */
        private ArrayList<Object> listChannelProduct = new ArrayList<>();

        public void setListChannelProduct(ArrayList<Object> listChannelProduct) {
            this.listChannelProduct = listChannelProduct;
        }


        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is kept here and reused by onBindViewHolder for Picasso.
            context = parent.getContext();
            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(R.layout.item_onair, parent, false);
            return new HolderItem(view);
        }

        @Override
        public void onBindViewHolder(HolderItem holder, int position) {

            PictureAPI pictureAPI = PictureAPI.getInstance();
            Object obj = listChannelProduct.get(position);
            // Entries that are not ChannelProduct, null included, return without touching the
            // holder.
            if (!(obj instanceof ChannelProduct)) {
                return;
            }
            ChannelProduct channelProduct = (ChannelProduct) obj;
            if (channelProduct == null) {
                return;
            }
            final String imgUrl = pictureAPI.getBanner(channelProduct.getChannel().getId());

            holder.numberChannel.setText(channelProduct.getChannelNumber());

            Picasso.with(context).load(imgUrl).placeholder(R.drawable.promotion_default)
                    .into(holder.imv_channel);

            holder.bind(channelProduct, itemChannelClickListener, position);
            // Progress is reset to 50 on every bind so a recycled row doesn't keep the previous
            // channel's value. It stays at 50 when there is no schedule map or no schedule for
            // this channel.
            holder.seek_bar_channel.setMax(100);
            holder.seek_bar_channel.setProgress(50);
            // The schedule map is keyed by ChannelProduct, so lookups depend on that class's
            // equals and hashCode.
            final HashMap<ChannelProduct, Schedule> scheduleHashMap = ChannelManager.getInstance().getHashMap();
            if (scheduleHashMap != null) {
                Schedule schedule = scheduleHashMap.get(channelProduct);

                if (schedule == null) {//not have content
                    // A channel with no schedule entry shows the empty-program string instead of a
                    // title.
                    holder.txtChannelTitle.setText(navigationActivity.
                            getResources().getString(R.string.empty_message_program));
                } else {
                    holder.txtChannelTitle.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
                }

                int progress = 50;
                if (schedule != null) {
                    progress = getProgress(schedule.getStart_time(), schedule.getEnd_time());
                }
                holder.seek_bar_channel.setProgress(progress);
            } else {//not have content
                holder.txtChannelTitle.setText(navigationActivity.getResources().getString(R.string.empty_message_program));
            }
        }

        @Override
        public int getItemCount() {
            return listChannelProduct.size();
        }
    }
}
