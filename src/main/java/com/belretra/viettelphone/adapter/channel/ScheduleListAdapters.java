/*
 * Binds a list of programme schedules into RecyclerView rows, each showing the start time as HH:mm
 * and the title in WindmillConfiguration.LANGUAGE. On every bind, ScheduleUtil.getNowPlayingState
 * picks one of four layouts. These are a live row with an elapsed-time bar, two kinds of past row,
 * or an upcoming row whose alarm icon and countdown depend on whether ReservationManager holds the
 * schedule id. The holder's bind runs last. It wires row taps to onItemClick and, only when the
 * side icon ended up visible, icon taps to onSchedule. Times are compared with the device clock at
 * bind time, so a row reflects the moment it was last bound.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScheduleListAdapters extends RecyclerView.Adapter<ScheduleListAdapters.ScheduleHolder> {

    private Context context;
    private ArrayList<Schedule> scheduleList;
    private OnItemClickListener listener;
    /**
     * Pattern of the schedule start and end strings, with a numeric zone offset at the end; used
     * both to reformat start times for display and to turn start and end into milliseconds.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final int LIMIT_LENGHT = 25;

    public ArrayList<Schedule> getScheduleList() {
        return scheduleList;
    }

    /**
     * Returns null instead of throwing when no list is set or the position is at or past the end
     * of the list.
     */
    public Schedule getItem(int position) {
        if (scheduleList != null && position < scheduleList.size())
            return scheduleList.get(position);
        else
            return null;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then redraws every row.
     */
    public void setListSchedule(ArrayList<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
        notifyDataSetChanged();
    }

    public ScheduleListAdapters(ArrayList<Schedule> scheduleList, OnItemClickListener listener) {
        this.scheduleList = scheduleList;
        this.listener = listener;
    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        this.context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_schedule_detaill, parent, false);
        return new ScheduleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder, int position) {
        Schedule schedule = scheduleList.get(position);
        // A recycled holder may still have its time or icon hidden from an earlier state, so both
        // are made visible here before the state method below settles their final visibility.
        holder.txt_Time.setVisibility(View.VISIBLE);
        holder.imv_schedule.setVisibility(View.VISIBLE);
        // Keeps only the hour and minute of the start string for display.
        String startTime = TimeUtil.changeDateStringFormat(schedule.getStart_time(),
                TIME_FORMAT, "HH:mm");
        holder.txt_Time.setText(startTime);

        holder.txt_Name.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));

        // IS_PLAYING means playing now, BEFORE_PLAYING and BEFORE_CATCH_UP_PLAYING are two kinds of
        // past row, and any other value falls through to the upcoming layout.
        int state = ScheduleUtil.getNowPlayingState(schedule.getStart_time(), schedule.getEnd_time());
        if (state == ScheduleUtil.IS_PLAYING) {
            getViewIsPlaying(holder, schedule);
        } else if (state == ScheduleUtil.BEFORE_PLAYING) {
            getViewBeforePlaying(holder);
        } else if (state == ScheduleUtil.BEFORE_CATCH_UP_PLAYING) {
            getViewBeforeNoCatchUpPlaying(holder);
        } else {
            getViewAfterPlaying(holder, schedule);
        }
        // Must run after the state method: bind attaches the icon listener only while imv_schedule
        // is visible, and the live and no-catch-up layouts hide it.
        holder.bind(schedule, listener, position);
    }

    private void getViewIsPlaying(ScheduleHolder holder, Schedule schedule) {
        holder.imv_schedule_now.setVisibility(View.VISIBLE);
        holder.prb_loading.setVisibility(View.VISIBLE);
        holder.prb_loading.setProgress(getProgress(schedule.getStart_time(), schedule.getEnd_time()));
        // Tints the bar's progress drawable amber with SRC_IN, so only the pixels the drawable
        // already paints take the color.
        holder.prb_loading.getProgressDrawable().setColorFilter(0xffffb423, PorterDuff.Mode.SRC_IN);
        // The live row hides the side icon and the divider, so bind attaches no icon tap listener
        // to it.
        holder.imv_schedule.setVisibility(View.INVISIBLE);
        holder.v_line.setVisibility(View.INVISIBLE);
        holder.txt_Time.setTextColor(0xffffb423);
        holder.itemView.setBackgroundColor(0xff242424);
        holder.imv_schedule.setImageResource(R.mipmap.icon_list_alarm_off);
        holder.txt_remider.setVisibility(View.GONE);
    }

    private void getViewBeforePlaying(ScheduleHolder holder) {
        holder.imv_schedule.setImageResource(R.mipmap.icon_list_catchup);
        holder.imv_schedule.setVisibility(View.VISIBLE);
        holder.v_line.setVisibility(View.VISIBLE);
        holder.imv_schedule_now.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        holder.txt_Time.setTextColor(0xffa6a6a6);
        holder.itemView.setBackgroundColor(0xff242424);
        holder.txt_remider.setVisibility(View.GONE);
    }

    private void getViewBeforeNoCatchUpPlaying(ScheduleHolder holder) {
        holder.imv_schedule.setVisibility(View.INVISIBLE);
        holder.imv_schedule_now.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        holder.itemView.setBackgroundColor(0xff242424);
        holder.txt_Time.setTextColor(0xffa6a6a6);
        holder.v_line.setVisibility(View.VISIBLE);
        holder.imv_schedule.setImageResource(R.mipmap.icon_list_alarm_off);
        holder.txt_remider.setVisibility(View.GONE);
    }

    private void getViewAfterPlaying(ScheduleHolder holder, Schedule schedule) {
        // A reserved upcoming show gets the alarm-on icon plus a countdown to its start; an
        // unreserved one gets the alarm-off icon and no reminder text.
        if (ReservationManager.get().contains(schedule.getId())) {
            holder.imv_schedule.setImageResource(R.drawable.icon_list_alarm_on);
            holder.txt_remider.setVisibility(View.VISIBLE);
            String showremindertime = getRemainTimeReminder(schedule.getStart_time());
            holder.txt_remider.setText(showremindertime);
        }else {
            holder.imv_schedule.setImageResource(R.mipmap.icon_list_alarm_off);
            holder.txt_remider.setVisibility(View.GONE);
        }

        holder.imv_schedule.setVisibility(View.VISIBLE);
        holder.imv_schedule_now.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        holder.itemView.setBackgroundColor(0xff2f2f2f);
        holder.txt_Time.setTextColor(0xffa6a6a6);
        holder.v_line.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the time left until startTime as hours and minutes, zero-padding each part below 10.
     * For example, 3 h 7 min ahead gives "03:07". Hours are not wrapped at 24, so 27 h 5 min ahead
     * gives "27:05".
     */
    private String getRemainTimeReminder(String startTime) {

        Date current = new Date();
        long milis = TimeUtil.getLongTime(startTime, TIME_FORMAT) - current.getTime();
        long hour = TimeUnit.MILLISECONDS.toHours(milis);
        String h = (hour < 10) ? "0" + hour : hour + "";
        // Modulo 60 keeps only the minutes beyond the whole hours already counted above.
        long minute = TimeUnit.MILLISECONDS.toMinutes(milis) % 60;
        String m = (minute < 10) ? "0" + minute : minute + "";
        return h + ":" + m;
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once per inflated layout, so later binds reuse them without
     * searching the view tree again.
     */
    class ScheduleHolder extends RecyclerView.ViewHolder {
        FontTextView txt_Time, txt_Name, txt_remider;
        ImageView imv_schedule, imv_schedule_now;
        ProgressBar prb_loading;
        View v_line;

        ScheduleHolder(View itemView) {
            super(itemView);
            txt_Time = (FontTextView) itemView.findViewById(R.id.txt_detail_time);
            txt_Name = (FontTextView) itemView.findViewById(R.id.txt_detail_name);
            imv_schedule = (ImageView) itemView.findViewById(R.id.imv_detail);
            imv_schedule_now = (ImageView) itemView.findViewById(R.id.imv_schedule_now);
            prb_loading = (ProgressBar) itemView.findViewById(R.id.prb_schedule_loading);
            txt_remider = (FontTextView) itemView.findViewById(R.id.txt_remider);
            v_line = itemView.findViewById(R.id.v_line);
        }

        private void bind(final Schedule item, final OnItemClickListener listener, final int pos) {

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
            // Rows whose icon the state method left invisible or gone get no icon listener here.
            if(imv_schedule.getVisibility() == View.VISIBLE) {
                imv_schedule.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The state is recomputed at tap time rather than taken from bind. A show
                        // that has turned into a catch-up row since binding therefore sends 11,
                        // and every other state sends 10.
                        int state = ScheduleUtil.getNowPlayingState(item.getStart_time(), item.getEnd_time());
                        if(state == ScheduleUtil.BEFORE_PLAYING){
                            listener.onSchedule(item, 11);
                        }else{
                            listener.onSchedule(item, 10);
                        }
                    }
                });
            }
        }
    }

    private String convertScheduletitle(String tittle) {
        if (tittle.length() > LIMIT_LENGHT) {
            tittle = tittle.substring(0, LIMIT_LENGHT) + "...";
        }
        return tittle;
    }


    /**
     * Percent of the slot elapsed, for example start 10:00, end 11:00, now 10:30 gives 50. Values
     * under 10 are raised to 10 so the bar is always visible. Equal start and end times give 10.
     */
    private int getProgress(String stringStartTime, String stringEndTime) {
        long startTime = TimeUtil.getLongTime(stringStartTime, TIME_FORMAT);
        long endTime = TimeUtil.getLongTime(stringEndTime, TIME_FORMAT);
        Date current = new Date();
        long currentTime = current.getTime();
        // Long integer math before the cast truncates the result. For example, 20 minutes into a
        // 60 minute slot gives 20 * 100 / 60 = 33.
        int progress = endTime == startTime ? 0 : (int) ((currentTime - startTime) * 100 / (endTime - startTime));

        return progress < 10 ? 10 : progress;
    }

    /**
     * The second argument of onSchedule is the 10 or 11 code from the icon tap, not a row
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(Schedule item);
        void onSchedule(Schedule item, int pos);
    }
}
