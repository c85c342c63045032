/*
 * Shows TV channels as rows in a RecyclerView, in one of two modes kept in modeFind. In normal
 * mode there is one row per channel from ChannelManager, and each row's current programme comes
 * from a map built by matching channel ids against the schedule list. In search mode there is one
 * row per schedule, and its channel is looked up in ChannelManager. Binding fills the title, time
 * range, banner, number, watching-now badge, favourite artwork, HD badge and progress bar. The
 * holder then wires taps to the listener and toggles favourites through MyContentManager, which
 * broadcasts "CHANGE_LIKE" and redraws all rows. The channel-to-schedule map must be rebuilt
 * whenever schedules change, and context is only set once the first holder is created.
 */
package com.belretra.viettelphone.adapter.channel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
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
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class ChannelListAdapters extends RecyclerView.Adapter<ChannelListAdapters.HolderItem> {

    /**
     * Assigned only in onCreateViewHolder from the parent, so it is null until the first holder
     * exists; the bind helpers and the favourite callbacks all read it.
     */
    private Context context;
    /**
     * Row source in normal mode; reloaded from ChannelManager each time the map is rebuilt or
     * updateChannelList runs.
     */
    private ArrayList<ChannelProduct> channelList;
    /**
     * Row source in search mode; stays null after the second constructor until setListSchedule
     * supplies a list.
     */
    private ArrayList<Schedule> scheduleList;
    private OnItemClickListener listener;
    /**
     * MODE_VISIBLE shows the schedule button on every row; any other value hides it.
     */
    private int modeDisplay;
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final int LIMIT_LENGHT = 25;
    /**
     * When false, hearts and covers are always drawn in the off state, whatever ChannelManager
     * holds.
     */
    private boolean isLogin;
    private String selectedChannelId;
    /**
     * MODE_VISIBLE and MODE_INVISIBLE are values for modeDisplay.
     */
    public static final int MODE_VISIBLE = 0;
    public static final int MODE_INVISIBLE = 1;
    /**
     * MODE_SEARCH and MODE_NORMAL are values for modeFind; only MODE_NORMAL is tested, so any
     * other value acts as search.
     */
    public static final int MODE_SEARCH = 2;
    public static final int MODE_NORMAL = 3;
    /**
     * Pairs each channel product with its matching schedule; it is null when either list was
     * missing at the last rebuild.
     */
    HashMap<ChannelProduct, Schedule> hashMap;
    private int modeFind;


    /**
     * Looks only at the channel list, so it ignores the mode and whether any schedules are loaded.
     */
    public boolean isHasData() {
        if (channelList == null || channelList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reloads channels without rebuilding the map or notifying; channels added since the last
     * rebuild have no map entry and bind as rows without a schedule.
     */
    public void updateChannelList() {
        channelList = ChannelManager.getInstance().getChannelList();
    }

    /**
     * scheduleList must be assigned before the map is built, because
     * initHashMapChannelProductAndSchedule reads it.
     */
    public ChannelListAdapters(ArrayList<Schedule> list, boolean isLogin, OnItemClickListener listener) {
        super();
        this.scheduleList = list;
        this.listener = listener;
        modeDisplay = MODE_VISIBLE;
        this.isLogin = isLogin;
        hashMap = initHashMapChannelProductAndSchedule();
        modeFind = MODE_NORMAL;
    }

    /**
     * For each channel, scans the schedules and keeps the first one whose channel id matches
     * ignoring case, then breaks, so later schedules for the same channel are dropped. For
     * example, channels A and B with schedules [b1, b2] both for B give {B: b1}; A gets no entry,
     * so a lookup returns null and its row shows without a schedule. As a side effect it reloads
     * channelList.
     */
    public HashMap<ChannelProduct, Schedule> initHashMapChannelProductAndSchedule() {
        // A raw map, returned as the typed map declared by the method.
        HashMap hashMap = new HashMap();
        channelList = ChannelManager.getInstance().getChannelList();
        if (channelList != null && scheduleList != null) {
            for (int i = 0; i < channelList.size(); i++) {
                if(channelList.get(i) != null && channelList.get(i).getChannel() != null) {
                    for (int j = 0; j < scheduleList.size(); j++) {
                        if(scheduleList.get(j) != null && scheduleList.get(j).getChannel() != null) {
                            if (channelList.get(i).getChannel().getId().equalsIgnoreCase(scheduleList.get(j).getChannel().getId())) {
                                hashMap.put(channelList.get(i), scheduleList.get(j));
                                break;
                            }
                            if (j == scheduleList.size()) {
                                hashMap.put(channelList.get(i), null);
                            }
                        }
                    }
                }
            }
        } else {
            // A null result leaves hashMap null, and onBindViewHolder then fills no normal-mode
            // row.
            return null;
        }
        return hashMap;
    }

    /**
     * Does not notify; the caller must refresh, since getItemCount and onBindViewHolder both
     * switch on this mode.
     */
    public void setSearchMode(int searchMode) {
        modeFind = searchMode;
    }

    /**
     * scheduleList is not set here, so the map comes back null and normal-mode rows stay unfilled
     * until setListSchedule is called.
     */
    public ChannelListAdapters(boolean isLogin, int modeVisible, OnItemClickListener listener1) {
        super();
        this.listener = listener1;
        this.modeDisplay = modeVisible;
        this.isLogin = isLogin;
        hashMap = initHashMapChannelProductAndSchedule();
        modeFind = MODE_NORMAL;
    }

    public ArrayList<Schedule> getScheduleList() {
        return scheduleList;
    }

    /**
     * Takes effect at the next bind; no refresh is triggered here.
     */
    public void setModeVisible(int mode) {
        modeDisplay = mode;
    }

    public void setSelectedChannelId(String selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
    }

    /**
     * Indexes scheduleList, which lines up with row positions only in search mode; in normal mode
     * rows follow channelList instead.
     */
    public Schedule getItem(int position) {
        return scheduleList != null && position < scheduleList.size() ? scheduleList.get(position) : null;
    }

    /**
     * The map is rebuilt before notifying, so rows rebound by notifyDataSetChanged see the new
     * pairings and the reloaded channel list.
     */
    public void setListSchedule(ArrayList<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
        this.hashMap = initHashMapChannelProductAndSchedule();
        notifyDataSetChanged();
    }

    @Override
    public ChannelListAdapters.HolderItem onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // This is where the adapter-wide context is captured, before any bind can use it.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.item_channel_list, parent, false);
        final ChannelListAdapters.HolderItem holderItem = new ChannelListAdapters.HolderItem(view);
        return holderItem;
    }

    @Override
    public void onBindViewHolder(final ChannelListAdapters.HolderItem holder, final int position) {
        // The guard checks channelList and the map in normal mode only; search rows follow
        // scheduleList.
        if (modeFind != MODE_NORMAL || (channelList != null && hashMap != null && !channelList.isEmpty() && position < channelList.size())) {
            // In search mode this stays null and is not used; the search branch takes its schedule
            // from scheduleList.
            final Schedule schedule = modeFind == MODE_NORMAL ? hashMap.get(channelList.get(position)) : null;
            if (modeFind == MODE_NORMAL) {
                if (schedule == null) {
                    // A null value means the channel had no matching schedule at the last map
                    // rebuild.
                    gotoChannelWithoutScheduleView(holder, position, channelList.get(position), schedule);
                } else {
                    gotoChannelHaveScheduleView(holder, position, channelList.get(position), schedule);
                }
                // Runs after the view helper so click handlers are attached to a fully filled row.
                holder.bind(channelList.get(position), listener, position);
            } else {
                if(scheduleList != null && scheduleList.get(position) != null) {
                    gotoChannelInSearchMode(holder, position, scheduleList.get(position));
                    // The channel for a search row is found by the schedule's channel id, so the
                    // click handlers get the ChannelManager product, not the schedule.
                    holder.bind(ChannelManager.getInstance().getChannel(scheduleList.get(position).getChannel().getId()), listener, position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the same list that onBindViewHolder indexes in each mode, so positions stay in
        // range.
        if (modeFind == MODE_NORMAL) {
            return channelList != null ? channelList.size() : 0;
        }
        return scheduleList != null ? scheduleList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same channel gets a different id whenever rows
        // shift.
        return position;
    }

    /**
     * A non-static inner class, so bind reads the adapter's modeFind, hashMap, scheduleList and
     * context at bind time.
     */
    class HolderItem extends RecyclerView.ViewHolder {
        ImageView imv_channel_icon;
        FontTextView txt_channel_name;
        FontTextView txt_channel_time;
        ImageView imv_channel_schedule;
        ImageView imv_channel_heart;
        ImageView imv_bg_channel;
        FontTextView txt_channel_number;
        ImageView imv_channel_age;
        ImageView imv_channel_hd;
        ProgressBar seekBar;
        Space viewSpace;
        ImageView txt_watching_now;

        /**
         * Created lazily on the first successful favourite change, using the adapter's context.
         */
        LocalBroadcastManager mBroadcastManager;
        /**
         * The annotation lets the Lollipop tint calls compile; the SDK check below keeps them from
         * running on older versions.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        HolderItem(View itemView) {
            super(itemView);
            imv_channel_icon = (ImageView) itemView.findViewById(R.id.imv_channel_icon);
            txt_channel_name = (FontTextView) itemView.findViewById(R.id.txt_channel_name);
            txt_channel_time = (FontTextView) itemView.findViewById(R.id.txt_channel_time);
            imv_channel_schedule = (ImageView) itemView.findViewById(R.id.imv_channel_schedule);
            imv_channel_heart = (ImageView) itemView.findViewById(R.id.imv_channel_heart);
            imv_bg_channel = (ImageView) itemView.findViewById(R.id.imv_bg_channel_icon);
            txt_channel_number = (FontTextView) itemView.findViewById(R.id.txt_channel_number);
            imv_channel_age = (ImageView) itemView.findViewById(R.id.imv_list_age);
            imv_channel_hd = (ImageView) itemView.findViewById(R.id.imv_list_hd);
            seekBar = (ProgressBar) itemView.findViewById(R.id.custom_seek_bar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekBar.setProgressTintList(ColorStateList.valueOf(0xff01e6eb));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xffffffff));
            }
            // Draws the bar at a third of its laid-out height.
            seekBar.setScaleY(0.33f);
            title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
            viewSpace = (Space) itemView.findViewById(R.id.viewSpace);
            layoutLike = (RelativeLayout)itemView.findViewById(R.id.layout_like);
            txt_watching_now = (ImageView)itemView.findViewById(R.id.txt_now_watching);
            // the progress bar only displays the programme position and must not react to touches
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        RelativeLayout title_layout;
        RelativeLayout layoutLike;

        /**
         * Looks up the schedule from the same source onBindViewHolder used and captures it in the
         * title click handler. A tap therefore reports the schedule as it was at bind time, not at
         * tap time.
         */
        private void bind(final ChannelProduct product, final OnItemClickListener listener, final int position) {
            final Schedule schedule = modeFind == MODE_NORMAL? hashMap.get(product) : scheduleList.get(position);
            // The spacer appears only above the first row.
            viewSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            title_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product, schedule);
                }
            });
            layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Membership in ChannelManager decides the toggle: a channel already in the
                    // favourites is removed, otherwise it is added.
                    if (ChannelManager.getInstance().contains(product.getChannel().getId())) {
                        ArrayList<String> channelIds = new ArrayList<String>();
                        channelIds.add(product.getChannel().getId());
                        // The delete call takes a list of ids; here it always holds exactly one.
                        MyContentManager.getInstance().deleteMyChannels(channelIds, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                if (mBroadcastManager == null) {
                                    mBroadcastManager = LocalBroadcastManager.getInstance(context);
                                }
                                // Other components learn of the change through the "CHANGE_LIKE"
                                // broadcast; the full refresh redraws every heart from
                                // ChannelManager.contains.
                                mBroadcastManager.sendBroadcast(new Intent("CHANGE_LIKE"));
                                notifyDataSetChanged();
                            }

                            // Delete errors and failures are dropped silently, so the heart keeps
                            // its current state.
                            @Override
                            public void onError(ApiError error) {
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                            }
                        });
                    } else {
                        MyContentManager.getInstance().addMyChannel(product.getChannel(), new WindmillCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                if (mBroadcastManager == null) {
                                    mBroadcastManager = LocalBroadcastManager.getInstance(context);
                                }
                                mBroadcastManager.sendBroadcast(new Intent("CHANGE_LIKE"));
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(ApiError error) {
                                // Only add errors reach the listener, through onOverChannelLike;
                                // network failures below are dropped.
                                listener.onOverChannelLike(error);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                            }
                        });
                    }
                }
            });
            imv_channel_schedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes only the product; the schedule captured above is not sent here.
                    listener.onChannelScheduleClick(product);
                }
            });
        }
    }

    /**
     * Fills a row for a channel with no current programme: a placeholder title, a fixed
     * "00:00-00:00" time, no HD badge and the bar held at half.
     */
    private void gotoChannelWithoutScheduleView(HolderItem holder, int position, ChannelProduct channel, Schedule schedule) {
        holder.txt_channel_name.setText(context.getResources().getString(R.string.empty_message_program));
        String time = "00:00" + "-" + "00:00";
        holder.txt_channel_time.setText(time);
        // The banner URL is keyed by channel id; Picasso shows the default promotion drawable
        // until it loads.
        String urlBanner = PictureAPI.getInstance().getBanner(channel.getChannel().getId());
        Picasso.with(context).load(urlBanner).placeholder(R.drawable.promotion_default).into(holder.imv_channel_icon);
        holder.txt_channel_number.setText(channel.getChannelNumber());
        String currentChannelId = ChannelManager.getInstance().getCurrentChannelId();
        // The badge shows when the current id is the same reference as the channel's id, or when
        // the two are equal ignoring case.
        if (currentChannelId == channel.getChannel().getId()
                || (currentChannelId != null && currentChannelId.equalsIgnoreCase(channel.getChannel().getId()))) {
            holder.txt_watching_now.setVisibility(View.VISIBLE);
        }else {
            holder.txt_watching_now.setVisibility(View.GONE);
        }

        if (isLogin) {
            if (ChannelManager.getInstance().contains(channel.getChannel().getId())) {
                holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_on);
                holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_on);
            } else {
                holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_off);
                holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_off);
            }
        }else {
            holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_off);
            holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_off);
        }

        // Every bind hides the age badge in all three row kinds.
        holder.imv_channel_age.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between HD and non-HD rows.
        holder.imv_channel_hd.setVisibility(View.INVISIBLE);
        // A fixed 50 of 100, because there are no start and end times to measure against.
        holder.seekBar.setMax(100);
        holder.seekBar.setProgress(50);
        if (modeDisplay == MODE_VISIBLE) {
            holder.imv_channel_schedule.setVisibility(View.VISIBLE);
        } else {
            holder.imv_channel_schedule.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a normal-mode row from the channel's paired schedule: a localised title, times
     * reformatted to HH:mm, and progress computed from the start and end times.
     */
    private void gotoChannelHaveScheduleView(HolderItem holder, int position, ChannelProduct channel, Schedule schedule) {
        String name = schedule.getTitle(WindmillConfiguration.LANGUAGE);
        holder.txt_channel_name.setText(name);
        String startTime = TimeUtil.changeDateStringFormat(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String endTime = TimeUtil.changeDateStringFormat(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String time = startTime + "-" + endTime;
        holder.txt_channel_time.setText(time);
        // The banner uses the schedule's channel id, which matched the channel's id ignoring case
        // when the map was built.
        String urlBanner = PictureAPI.getInstance().getBanner(schedule.getChannel().getId());
        Picasso.with(context).load(urlBanner).placeholder(R.drawable.promotion_default).into(holder.imv_channel_icon);
        holder.txt_channel_number.setText(channel.getChannelNumber());
        Logger.print("TAG", "getPlayableChannel channelListAdapter "+ChannelManager.getInstance().getCurrentChannelId());
        // Unlike the no-schedule row, this compares ignoring case directly on the manager's
        // current channel id, and a null current id never matches.
        if (channel.getChannel().getId().equalsIgnoreCase(ChannelManager.getInstance().getCurrentChannelId())) {
            holder.txt_watching_now.setVisibility(View.VISIBLE);
        } else {
            holder.txt_watching_now.setVisibility(View.GONE);
        }
        if (isLogin) {
            // The favourite check uses the schedule's channel id here, while the no-schedule row
            // uses the product's.
            if (ChannelManager.getInstance().contains(schedule.getChannel().getId())) {
                holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_on);
                holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_on);
            } else {
                holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_off);
                holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_off);
            }
            // Both login branches set the HD badge the same way, from the schedule alone.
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
            holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_off);
            holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_off);
        }

        holder.imv_channel_age.setVisibility(View.GONE);

        // getProgress returns at least 10, so even an unstarted programme shows a sliver on the
        // bar.
        int progress = getProgress(schedule.getStart_time(), schedule.getEnd_time());
        holder.seekBar.setMax(100);
        holder.seekBar.setProgress(progress);
        if (modeDisplay == MODE_VISIBLE) {
            holder.imv_channel_schedule.setVisibility(View.VISIBLE);
        } else {
            holder.imv_channel_schedule.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a search row from a schedule alone: the channel product comes from ChannelManager by
     * the schedule's channel id, and the watching-now badge is always hidden.
     */
    private void gotoChannelInSearchMode(HolderItem holder, int position, Schedule schedule) {
        if (schedule == null)
            return;
        String name = schedule.getTitle(WindmillConfiguration.LANGUAGE);
        holder.txt_channel_name.setText(name);
        // This product is used for the channel number only.
        ChannelProduct channel = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        String startTime = TimeUtil.changeDateStringFormat(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String endTime = TimeUtil.changeDateStringFormat(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String time = startTime + "-" + endTime;
        holder.txt_channel_time.setText(time);
        String urlBanner = PictureAPI.getInstance().getBanner(schedule.getChannel().getId());
        Picasso.with(context).load(urlBanner).placeholder(R.drawable.promotion_default).into(holder.imv_channel_icon);
        holder.txt_channel_number.setText(channel.getChannelNumber());
        holder.txt_watching_now.setVisibility(View.GONE);
        if (isLogin) {
            if (ChannelManager.getInstance().contains(schedule.getChannel().getId())) {
                holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_on);
                holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_on);
            } else {
                holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_off);
                holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_off);
            }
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
            holder.imv_channel_heart.setImageResource(R.mipmap.btn_favor_off);
            holder.imv_bg_channel.setImageResource(R.mipmap.thumb_cover_favor_off);
        }

        holder.imv_channel_age.setVisibility(View.GONE);

        int progress = getProgress(schedule.getStart_time(), schedule.getEnd_time());
        holder.seekBar.setMax(100);
        holder.seekBar.setProgress(progress);
        if (modeDisplay == MODE_VISIBLE) {
            holder.imv_channel_schedule.setVisibility(View.VISIBLE);
        } else {
            holder.imv_channel_schedule.setVisibility(View.GONE);
        }
    }

    // CONVERT NAME IF NAME OVER LIMIT_LENGHT
    private String convertScheduletitle(String name) {
        // A 30-character title becomes its first 25 characters plus "...", 28 in all; titles of 25
        // or fewer characters come back unchanged.
        return name.length() > LIMIT_LENGHT ? name.substring(0, LIMIT_LENGHT) + "..." : name;
    }

    // GET PROGRESSBAR SCH
    private int getProgress(String mStartTime, String mEndTime) {

        // Both times are parsed with TIME_FORMAT, the same pattern the bind helpers use to
        // reformat times for display.
        long startTime = TimeUtil.getLongTime(mStartTime, TIME_FORMAT);
        long endTime = TimeUtil.getLongTime(mEndTime, TIME_FORMAT);
        long currentTime = new Date().getTime();
        // Elapsed share of the programme as a percentage. Multiplying by 100 in long arithmetic
        // before dividing keeps precision, and equal times give 0 to avoid dividing by zero. For
        // example, a programme from 20:00 to 21:00 at 20:15 gives 100 × 15 / 60 = 25. Past the end
        // the value exceeds 100, and ProgressBar caps it at the max of 100.
        int totalSeconds = endTime == startTime ? 0 : (int) (100L * (currentTime - startTime) / (endTime - startTime));
        // Any value under 10, including negative values before the programme has started and equal
        // start and end times, is raised to 10. This keeps a visible sliver of progress on every
        // row.
        if(totalSeconds < 10){
            totalSeconds = 10;
        }
        return totalSeconds;

    }

    /**
     * Title taps call onItemClick, the schedule button calls onChannelScheduleClick, and a
     * rejected favourite add calls onOverChannelLike.
     */
    public interface OnItemClickListener {
        void onItemClick(ChannelProduct product, Schedule schedule);

        void onChannelScheduleClick(ChannelProduct product);

        void onOverChannelLike(ApiError error);
    }

    /**
     * A Picasso target that puts a loaded bitmap into the given ImageView; failure and prepare
     * only log, so the view keeps whatever it showed before.
     */
    private class BannerTarget implements Target {

        private ImageView posterBanner = null;

        public BannerTarget(ImageView imv_banner) {
            posterBanner = imv_banner;
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            Logger.print(this, "ChannelList onBitmapFailed");
        }

        @Override
        public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
            Logger.print(this, "ChannelList loaded");
            // The bitmap is set only on success; no placeholder or error image is applied by this
            // target.
            posterBanner.setImageBitmap(arg0);
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {
            Logger.print(this, "ChannelList onPrepareLoad");
        }

    }
}
