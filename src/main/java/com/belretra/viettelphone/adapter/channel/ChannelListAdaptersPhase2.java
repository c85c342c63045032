/*
 * Shows one row for each channel in ChannelManager's channel list whose id matches, ignoring case,
 * a channel in the supplied schedule list. The rows follow the channel manager's order, not the
 * schedule order. The constructor and setListSchedule build myChannelList (the rows) and hashMap
 * (channel to schedule). onBindViewHolder then fills each row from that map and has the holder
 * attach click handlers that report to the listener or call MyContentManager. Delete mode only
 * toggles the delete icon on every row.
 */
package com.belretra.viettelphone.adapter.channel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class ChannelListAdaptersPhase2 extends RecyclerView.Adapter<ChannelListAdaptersPhase2.HolderItem> {

    /**
     * The Z accepts a numeric zone offset such as +0700. Start and end times are parsed with this
     * pattern both for display and for the progress bar.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Cap used by convertScheduletitle: a 30-character title becomes its first 25 characters plus
     * "...", 28 characters in all.
     */
    private static final int LIMIT_LENGHT = 25;
    private ArrayList<Schedule> scheduleList;
    private OnItemClickListener listener;
    private Context context;
    /**
     * Read on every bind, so flipping it through setIsdeleteMode must be followed by a full
     * refresh, which that setter does.
     */
    private boolean isdeleteMode = false;
    private boolean isLogin;

    public boolean isdeleteMode() {
        return isdeleteMode;
    }

    public void setIsdeleteMode(boolean isdeleteMode) {
        this.isdeleteMode = isdeleteMode;
        notifyDataSetChanged();
    }

    /**
     * Rows of the adapter; getItemCount and onBindViewHolder index this list, not scheduleList.
     */
    ArrayList<ChannelProduct> myChannelList;
    /**
     * hashMap is created once and never cleared, so entries from earlier schedule lists stay until
     * a later matching channel overwrites them.
     */
    HashMap<ChannelProduct, Schedule> hashMap;

    public ChannelListAdaptersPhase2(ArrayList<Schedule> scheduleList, boolean isLogin, boolean isdeleteMode, OnItemClickListener listener) {
        this.scheduleList = scheduleList;
        this.listener = listener;
        this.isLogin = isLogin;
        this.isdeleteMode = isdeleteMode;
        // scheduleList must be assigned before this call, because initMyChannelList stores entries
        // from the field while looping over the parameter.
        initMyChannelList(scheduleList);

    }

    /**
     * For each channel, the first schedule with the same channel id wins and the inner loop stops
     * there. Channels with no matching schedule, and null entries on either side, get no row. With
     * 50 channels and 10 schedules this performs up to 500 id comparisons.
     */
    private void initMyChannelList(ArrayList<Schedule> scheduleList) {
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        ArrayList<ChannelProduct> lst = ChannelManager.getInstance().getChannelList();
        myChannelList = new ArrayList<>();
        for (int i = 0; i < lst.size(); i++) {
            if (lst.get(i) != null && lst.get(i).getChannel() != null) {
                for (int j = 0; j < scheduleList.size(); j++) {
                    if (scheduleList.get(j) != null && scheduleList.get(j).getChannel() != null) {
                        if (lst.get(i).getChannel().getId().equalsIgnoreCase(scheduleList.get(j).getChannel().getId())) {
                            hashMap.put(lst.get(i), this.scheduleList.get(j));
                            myChannelList.add(lst.get(i));
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Removes only the first row whose id matches, ignoring case, and refreshes only when a row
     * was removed. The channel's hashMap entry is left in place.
     */
    public void updateAfterRemoving(String id) {
        for (int i = 0; i < myChannelList.size(); i++) {
            if (myChannelList.get(i).getChannel().getId().equalsIgnoreCase(id)) {
                myChannelList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public ArrayList<Schedule> getScheduleList() {
        return scheduleList;
    }

    /**
     * Indexes scheduleList directly, so a position here is not the same as an adapter row
     * position. Out-of-range positions and a null list give null, though a negative position still
     * reaches get().
     */
    public Schedule getItem(int position) {
        return (scheduleList != null && position < scheduleList.size()) ? scheduleList.get(position) : null;
    }

    /**
     * Rebuilds the rows from the new list, then redraws everything.
     */
    public void setListSchedule(ArrayList<Schedule> schedules) {
        this.scheduleList = schedules;
        initMyChannelList(schedules);
        notifyDataSetChanged();
    }

    @Override
    public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is kept here because both fill methods use it for resources and Picasso, so they
        // depend on a holder having been created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel_list_p2, parent, false);
        return new HolderItem(view);
    }

    @Override
    public void onBindViewHolder(HolderItem holder, int position) {
        if (myChannelList == null || hashMap == null) {
            return;
        }
        // The lookup key is the ChannelProduct itself, so it relies on ChannelProduct's equals and
        // hashCode.
        Schedule item = hashMap.get(myChannelList.get(position));
        if (item == null) {
            gotoChannelWithoutScheduleView(holder, position, myChannelList.get(position), item);
        } else {
            gotoChannelHaveScheduleView(holder, position, myChannelList.get(position), item);
        }
        // Click handlers are attached after the visual fill, on every bind, which replaces any
        // handlers left from a recycled row.
        holder.bind(myChannelList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return myChannelList != null ? myChannelList.size() : 0;
    }

    private void gotoChannelWithoutScheduleView(HolderItem holder, int position, ChannelProduct channelProduct, Schedule schedule) {
        // With no schedule, the row shows a placeholder message, a fixed 00:00-00:00 time and a
        // half-filled bar (50 of 100).
        holder.txt_channel_name.setText(context.getResources().getString(R.string.empty_message_program));
        String time = "00:00" + "-" + "00:00";
        holder.txt_channel_time.setText(time);

        // The banner is keyed by channel id, and the placeholder drawable shows until Picasso
        // loads it or when loading fails.
        String banner = PictureAPI.getInstance().getBanner(channelProduct.getChannel().getId());
        Picasso.with(context).load(banner).placeholder(R.drawable.promotion_default).into(holder.imv_channel_icon);
        holder.txt_channel_number.setText(channelProduct.getChannelNumber());
        boolean isLike = isLogin;
        holder.imv_channel_age.setVisibility(View.GONE);

        holder.seekBar.setMax(100);
        holder.seekBar.setProgress(50);
        if (isdeleteMode) {
            holder.imv_channel_delete.setVisibility(View.VISIBLE);
        } else {
            holder.imv_channel_delete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The input is parsed with TIME_FORMAT and only HH:mm is kept.
     */
    private void gotoChannelHaveScheduleView(HolderItem holder, int position, ChannelProduct channelProduct, Schedule schedule) {
        // For example, a programme from 10:00 to 11:00 is shown as "10:00-11:00".
        holder.txt_channel_name.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
        String start = TimeUtil.changeDateStringFormat(schedule.getStart_time(), TIME_FORMAT, "HH:mm");
        String end = TimeUtil.changeDateStringFormat(schedule.getEnd_time(), TIME_FORMAT, "HH:mm");
        String time = start + "-" + end;
        holder.txt_channel_time.setText(time);

        String banner = PictureAPI.getInstance().getBanner(schedule.getChannel().getId());
        Picasso.with(context).load(banner).placeholder(R.drawable.promotion_default).into(holder.imv_channel_icon);
        holder.txt_channel_number.setText(channelProduct.getChannelNumber());
        // HD icon visibility depends only on schedule.isHd(); both login branches set it the same
        // way.
        if (isLogin) {
            if (schedule.isHd()) {
                holder.imv_channel_hd.setVisibility(View.VISIBLE);
            } else {
                holder.imv_channel_hd.setVisibility(View.INVISIBLE);
            }
        } else {
            if (schedule.isHd()) {
                holder.imv_channel_hd.setVisibility(View.VISIBLE);
            } else {
                holder.imv_channel_hd.setVisibility(View.INVISIBLE);
            }
        }
        holder.imv_channel_age.setVisibility(View.GONE);
        // Max is fixed at 100, so getProgress's percentage maps straight onto the bar. ProgressBar
        // clamps values above the max, so a finished programme shows a full bar.
        int progress = getProgress(schedule.getStart_time(), schedule.getEnd_time());
        holder.seekBar.setMax(100);
        holder.seekBar.setProgress(progress);
        if (isdeleteMode) {
            holder.imv_channel_delete.setVisibility(View.VISIBLE);
        } else {
            holder.imv_channel_delete.setVisibility(View.INVISIBLE);
        }

    }

    private String convertScheduletitle(String title) {
        return (title.length() > LIMIT_LENGHT) ? title.substring(0, LIMIT_LENGHT) + "..." : title;
    }

    // Percentage of the programme already elapsed, never below 10
    private int getProgress(String starttime, String endTime) {

        // Both times go through TIME_FORMAT, and elapsed time is measured against the device
        // clock.
        long start = TimeUtil.getLongTime(starttime, TIME_FORMAT);
        long end = TimeUtil.getLongTime(endTime, TIME_FORMAT);
        long intervalStart = new Date().getTime() - start;
        // For example, with a start at 10:00, an end at 11:00 and the time now at 10:15, the
        // result is 100*15/60 = 25. The value goes above 100 after the end and below 0 before the
        // start, which is raised to 10. Equal start and end times also give 10.
        int result = (end == start) ? 0 : (int) (100 * intervalStart / (end - start));
        if (result < 10) {
            result = 10;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so they shift when a row is removed.
        return position;
    }


    /**
     * Looks up all child views once per holder. After that, each bind only sets their content and
     * listeners.
     */
    class HolderItem extends RecyclerView.ViewHolder {

        ImageView imv_channel_icon, imv_channel_delete, imv_channel_hd, imv_channel_age,txt_watching_now;
        FontTextView txt_channel_name, txt_channel_time, txt_channel_number;
        ProgressBar seekBar;
        Space viewSpace;
        RelativeLayout title_layout,layoutLike;

        @TargetApi(21)
        HolderItem(View itemView) {
            super(itemView);
            imv_channel_icon = (ImageView) itemView.findViewById(R.id.imv_channel_icon);
            txt_channel_name = (FontTextView) itemView.findViewById(R.id.txt_channel_name);
            txt_channel_time = (FontTextView) itemView.findViewById(R.id.txt_channel_time);
            imv_channel_delete = (ImageView) itemView.findViewById(R.id.imv_channel_delete);

            txt_channel_number = (FontTextView) itemView.findViewById(R.id.txt_channel_number);
            imv_channel_age = (ImageView) itemView.findViewById(R.id.imv_list_age);
            imv_channel_hd = (ImageView) itemView.findViewById(R.id.imv_list_hd);
            seekBar = (ProgressBar) itemView.findViewById(R.id.custom_seek_bar);
            // Tinting uses API 21 methods, so it runs only on Lollipop and later. The @TargetApi
            // above only silences the lint check and does not guard the calls.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                seekBar.setProgressTintList(ColorStateList.valueOf(0xFF01E6EB));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
            }

            // Squashes the bar vertically to a third of its laid-out height without changing its
            // layout size.
            seekBar.setScaleY(0.33f);

            title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
            viewSpace = (Space) itemView.findViewById(R.id.viewSpace);
            layoutLike = (RelativeLayout) itemView.findViewById(R.id.layout_like);
            txt_watching_now = (ImageView)itemView.findViewById(R.id.txt_now_watching);
            // Progress bar is display-only; swallow touches
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch event, so the bar's progress cannot be
                    // dragged.
                    return true;
                }
            });

        }


        /**
         * The schedule is read from hashMap when the row is bound and captured by the click
         * handler, so a click reports the schedule as of the last bind.
         */
        private void bind(final ChannelProduct product, final OnItemClickListener listener, int position) {
            final Schedule item = ChannelListAdaptersPhase2.this.hashMap.get(product);
            // The spacer is shown only above the first row.
            viewSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            title_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product, item);
                }
            });
            layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles membership: a channel already in ChannelManager is deleted through
                    // MyContentManager, otherwise it is added.
                    if(ChannelManager.getInstance().contains(product.getChannel().getId())){
                        ArrayList<String> lst = new ArrayList<>();
                        lst.add(product.getChannel().getId());
                        MyContentManager.getInstance().deleteMyChannels(lst, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                // A successful delete only redraws the rows; myChannelList and
                                // hashMap are not changed here.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(ApiError error) {

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        });
                    }else{
                        MyContentManager.getInstance().addMyChannel(product.getChannel(), new WindmillCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(ApiError error) {

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        });
                    }
                }
            });
            imv_channel_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter does not change its own lists here. updateAfterRemoving is the
                    // method that drops a row by id.
                    listener.onDeleteChannelClick(product);
                }
            });
        }
    }

    /**
     * onItemClick gets the channel and the schedule captured at bind time, which can be null when
     * the map has none. onDeleteChannelClick gets only the channel.
     */
    public interface OnItemClickListener {
        void onItemClick(ChannelProduct product, Schedule schedule);

        void onDeleteChannelClick(ChannelProduct channelProduct);
    }
}
