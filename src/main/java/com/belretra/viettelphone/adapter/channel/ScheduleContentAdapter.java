/*
 * Feeds a pinned-section ListView with a channel's schedule, grouping airings by the yyyy-MM-dd
 * part of their start time. generateDataset flattens the held list of Schedule items into the
 * ArrayAdapter's own rows, putting a synthetic SECTION row before each new day followed by that
 * day's ITEM rows, and also keeps the section rows in listScheduleSection for a day picker.
 * getView styles each item by its airing state from ScheduleUtil and by modeDisplay, isCatchUp,
 * the current catch-up schedule and reservations. holder.bind then attaches a click handler only
 * when the row's icon ended up visible. Section headers are labelled relative to today by
 * comparing day and month strings.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.customview.PinnedSectionListView;
import com.belretra.viettelphone.util.ScheduleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScheduleContentAdapter extends ArrayAdapter<Schedule> implements
        PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Start and end times are parsed with this pattern, where Z takes a numeric offset such as
     * +0700; the day part and the clock part are reformatted out of it for section keys and row
     * times.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private int modeDisplay;
    private ArrayList<Schedule> listChannelProduct;
    private Context mContext;
    private boolean isCatchUp;
    private Schedule currentCatchUpSchedule;
    /**
     * Holds one synthetic SECTION Schedule per day group and is rebuilt by every generateDataset
     * call; getListScheduleSection hands out this same list object, not a copy.
     */
    private ArrayList<Schedule> listScheduleSection = new ArrayList<>();
    /**
     * The order must start at Sunday, because the title methods index it with Calendar.DAY_OF_WEEK
     * minus one.
     */
    private int[] stringDayOfWeek = new int[] {
            R.string.str_sunday, R.string.str_monday, R.string.str_tuesday,
            R.string.str_wednesday, R.string.str_thursday, R.string.str_friday, R.string.str_saturday
    };
    private OnItemClickListener listener;
    /**
     * These four constants index the days array and also serve as case labels in
     * getTitleForHeaderFromSection, where TOMORROW and DAY_LATER match day offsets 2 and 3.
     */
    private static final int DAY_AGO = 0;
    private static final int YESTERDAY = DAY_AGO + 1;
    private static final int TOMORROW = YESTERDAY + 1;
    private static final int DAY_LATER = TOMORROW + 1;
    private static final int[] days = {R.string.str_day_ago, R.string.str_yesterday,
            R.string.str_tomorrow, R.string.str_day_after};

    /**
     * Copies the given items into the held list, which the constructor may share with the caller,
     * then rebuilds. Existing rows are cleared first (generateDataset(true)).
     */
    public void updateData(ArrayList<Schedule> listChannelProduct) {
        // The null branch covers a constructor call given a null list; otherwise the held list is
        // emptied in place and keeps the same object.
        if (this.listChannelProduct == null) {
            this.listChannelProduct = new ArrayList<>();
        } else {
            this.listChannelProduct.clear();
        }
        this.listChannelProduct.addAll(listChannelProduct);
        generateDataset(true);
        notifyDataSetChanged();
    }

    public ScheduleContentAdapter(Context context, ArrayList<Schedule> listChannelProduct,
                                  boolean isCatchUp, int resource, OnItemClickListener listener) {
        // The resource id only reaches ArrayAdapter; getView always inflates item_schedule_detaill
        // itself.
        super(context, resource);
        mContext = context;
        this.listChannelProduct = listChannelProduct;
        // No rows exist yet, so nothing is cleared; generateDataset reads only the list, so it can
        // run before listener and isCatchUp are set.
        generateDataset(false);
        this.listener = listener;
        this.isCatchUp = isCatchUp;
        this.modeDisplay = 0;
    }

    /**
     * Merges new schedules into the held list: add true puts them before the existing ones, false
     * after them. The held list must be non-null, because it is copied and cleared in place; the
     * whole adapter is then rebuilt.
     */
    public void setSrc(ArrayList<Schedule> listChannelProduct, boolean add) {
        ArrayList<Schedule> temp = new ArrayList<>();
        // The copy is needed because the held list is cleared next and its old contents are
        // re-added around the new ones.
        temp.addAll(this.listChannelProduct);
        this.listChannelProduct.clear();
        if (add) {
            this.listChannelProduct.addAll(listChannelProduct);
            this.listChannelProduct.addAll(temp);
        } else {
            this.listChannelProduct.addAll(temp);
            this.listChannelProduct.addAll(listChannelProduct);
        }
        generateDataset(true);
        notifyDataSetChanged();
    }

    public boolean isHasData() {
        if (this.listChannelProduct == null || this.listChannelProduct.isEmpty()) {
            return false;
        }
        return true;
    }

    public void setCurrentCatchUp(Schedule currentCatchUp) {
        this.currentCatchUpSchedule = currentCatchUp;
    }

    /**
     * Mode Display = 0: List All
     * Mode Display = 1: List Catch Up
     */
    public void setModeDisplay(int modeDisplay) {
        this.modeDisplay = modeDisplay;
    }

    public ArrayList<Schedule> getAllScheduleCatchup() {
        // Returns null rather than an empty list when no list is held; otherwise it returns a new
        // list separate from the held one.
        if (listChannelProduct == null) {
            return null;
        }
        ArrayList<Schedule> lists = new ArrayList<>();
        for (Schedule schedule : listChannelProduct) {
            // BEFORE_PLAYING from getNowPlayingState marks an airing already over; only those are
            // collected for catch-up.
            if (ScheduleUtil.getNowPlayingState(schedule.getStart_time(),
                    schedule.getEnd_time()) == ScheduleUtil.BEFORE_PLAYING) {
                lists.add(schedule);
            }
        }
        return lists;
    }

    private void generateDataset(boolean clear) {
        if (clear) {
            // clear() empties the ArrayAdapter's rows, not listChannelProduct; the constructor
            // passes false because no rows have been added yet.
            clear();
        }
        listScheduleSection.clear();
        // With no items, both the rows and listScheduleSection stay empty, so getListSectionTitle
        // returns no titles.
        if (listChannelProduct == null || listChannelProduct.isEmpty()) {
            return;
        }
        // The first item always opens a section, which is added to listScheduleSection like
        // every later day change, so the picker titles include the first day.
        String currentSection = getSectionHeader(listChannelProduct.get(0));
        Schedule scheduleSection = new Schedule(currentSection);
        scheduleSection.setType(Schedule.SECTION);
        listScheduleSection.add(scheduleSection);
        add(scheduleSection);
        // The loop starts at index 0 again, so the first item matches the section just opened and
        // is added after it as an ITEM.
        int size = listChannelProduct.size();
        for (int i = 0; i < size; i++) {
            Schedule item = listChannelProduct.get(i);
            // Only the current section is compared, so items from one day that are not adjacent in
            // the list open a second section for that day.
            if (isSameDay(item, currentSection)) {
                // setType writes into the given Schedule objects themselves, so they carry the
                // ITEM mark outside the adapter too.
                item.setType(Schedule.ITEM);
                add(item);
            } else {
                currentSection = getSectionHeader(listChannelProduct.get(i));
                Schedule section = new Schedule(currentSection);
                section.setType(Schedule.SECTION);
                // listScheduleSection is cleared at the start of each regeneration, so every
                // setSrc call records each section once.
                listScheduleSection.add(section);
                add(section);
                item.setType(Schedule.ITEM);
                add(item);
            }
        }
    }

    private boolean isSameDay(Schedule item, String currentSection) {
        String day = getSectionHeader(item);
        // The strings compared are yyyy-MM-dd digits, so ignoring case changes nothing here.
        if (day.equalsIgnoreCase(currentSection)) {
            return true;
        }
        return false;
    }

    private String getSectionHeader(Schedule schedule) {
        // Keeps only the date part of the start time; this string is both the section key and the
        // header that isCurrentSchedule and the title methods parse later.
        return TimeUtil.changeDateStringFormat(schedule.getStart_time(), TIME_FORMAT, "yyyy-MM-dd");
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull final ViewGroup parent) {
        ScheduleHolder holder;
        // Standard convertView recycling: the holder is created once per inflated row and stored
        // as its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_schedule_detaill, parent, false);
            holder = new ScheduleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleHolder) convertView.getTag();
        }

        final Schedule item = getItem(position);
        if (item != null) {
            // Each state method sets every view it touches, because a recycled row keeps the
            // previous row's visibilities and colors.
            if (item.getType() == Schedule.ITEM) {
                holder.txt_Time.setVisibility(View.VISIBLE);
                holder.imv_schedule.setVisibility(View.VISIBLE);
                String timeSchedule = TimeUtil.changeDateStringFormat(item.getStart_time(), TIME_FORMAT, "HH:mm");
                holder.txt_Time.setText(timeSchedule);
                holder.txt_Name.setText(item.getTitle(WindmillConfiguration.LANGUAGE));
                // States handled: IS_PLAYING airing now, BEFORE_PLAYING already aired (catch-up),
                // BEFORE_CATCH_UP_PLAYING aired but routed to the no-catch-up layout; any other
                // value is treated as upcoming.
                int playingState = ScheduleUtil.getNowPlayingState(item.getStart_time(), item.getEnd_time());
                if (playingState == ScheduleUtil.IS_PLAYING) {
                    getViewIsPlaying(holder, item, parent, convertView);
                } else if (playingState == ScheduleUtil.BEFORE_PLAYING) {
                    getViewBeforePlaying(holder, item, parent, convertView);
                } else if (playingState == ScheduleUtil.BEFORE_CATCH_UP_PLAYING) {
                    getViewBeforeNoCatchUpPlaying(holder, item, parent, convertView);
                } else {
                    getViewAfterPlaying(holder, item, parent, convertView);
                }
            } else if (item.getType() == Schedule.SECTION) {
                getViewSection(holder, item, parent, convertView);
            }
        }

        // bind must run after the state method, since it checks the imv_schedule visibility those
        // methods set to decide whether to attach a click handler.
        holder.bind(item, listener);
        return convertView;
    }

    private void getViewIsPlaying(ScheduleHolder holder, Schedule item,
                                  ViewGroup parent, View convertView) {
        // An airing row gets a highlighted time and a progress bar filled by getProgress, and its
        // action icon is hidden so that bind attaches no handler.
        holder.imv_schedule_now.setVisibility(View.VISIBLE);
        holder.prb_loading.setVisibility(View.VISIBLE);
        holder.prb_loading.setProgress(getProgress(item.getStart_time(), item.getEnd_time()));
        holder.prb_loading.getProgressDrawable().setColorFilter(0xFFFFB422, PorterDuff.Mode.SRC_IN);
        holder.imv_schedule.setVisibility(View.INVISIBLE);
        holder.layout_button.setVisibility(View.INVISIBLE);
        holder.layout_section.setVisibility(View.GONE);
        holder.v_line.setVisibility(View.INVISIBLE);
        holder.txt_Time.setTextColor(0xFFFFB422);
        convertView.setBackgroundColor(0xFF121822);
        holder.txt_detail_suffix.setVisibility(View.GONE);
        holder.imv_schedule.setImageResource(R.mipmap.icon_list_alarm_off);
        holder.txt_remider.setVisibility(View.GONE);
        holder.txt_Name.setTextColor(0xFFFFFFFF);
    }

    private void getViewBeforePlaying(final ScheduleHolder holder,
                                      final Schedule eschedule, ViewGroup parent, View convertView) {
        // The catch-up icon and its button appear only in list-all mode on a catch-up channel;
        // otherwise the icon is INVISIBLE and bind attaches no handler.
        if (isCatchUp && modeDisplay == 0) {
            holder.imv_schedule.setImageResource(R.mipmap.icon_list_catchup);
            holder.imv_schedule.setVisibility(View.VISIBLE);
            holder.layout_button.setVisibility(View.VISIBLE);
        } else {
            holder.imv_schedule.setVisibility(View.INVISIBLE);
            holder.layout_button.setVisibility(View.INVISIBLE);
        }

        holder.layout_section.setVisibility(View.GONE);
        holder.v_line.setVisibility(View.VISIBLE);
        holder.imv_schedule_now.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        holder.txt_Time.setTextColor(0x66FFFFFF);
        convertView.setBackgroundColor(0xFF121822);
        holder.txt_remider.setVisibility(View.GONE);
        holder.txt_Name.setTextColor(Color.WHITE);
        holder.txt_detail_suffix.setVisibility(View.GONE);
        // In catch-up mode, the schedule whose id matches currentCatchUpSchedule gets the
        // watch-now icon and a tinted progress bar, while every other aired row is dimmed; getId
        // must be non-null for this comparison.
        if (currentCatchUpSchedule != null && modeDisplay == 1) {
            if (eschedule.getId().equalsIgnoreCase(currentCatchUpSchedule.getId())) {
                holder.imv_schedule_now.setVisibility(View.VISIBLE);
                holder.imv_schedule_now.setImageResource(R.drawable.icon_watch_now);
                holder.prb_loading.setVisibility(View.VISIBLE);
                holder.prb_loading.getProgressDrawable().setColorFilter(0xFF8E4F30,
                        PorterDuff.Mode.SRC_IN);
                holder.txt_Name.setTextColor(Color.WHITE);
                holder.txt_Time.setTextColor(0xFFFF4200);
            } else {
                holder.txt_Name.setTextColor(0x64FFFFFF);
            }
        }
    }

    private void getViewBeforeNoCatchUpPlaying(final ScheduleHolder holder,
                                               final Schedule eschedule, ViewGroup parent, View convertView) {
        // Looks like an aired row with catch-up off: the icon is hidden so no click handler is
        // attached, the time is dimmed and the title is white.
        holder.imv_schedule.setVisibility(View.INVISIBLE);
        holder.layout_button.setVisibility(View.INVISIBLE);
        holder.layout_section.setVisibility(View.GONE);
        holder.imv_schedule_now.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        convertView.setBackgroundColor(0xFF121822);
        holder.txt_Time.setTextColor(0x66FFFFFF);
        holder.v_line.setVisibility(View.VISIBLE);
        holder.txt_detail_suffix.setVisibility(View.GONE);
        holder.imv_schedule.setImageResource(R.mipmap.icon_list_alarm_off);
        holder.txt_remider.setVisibility(View.GONE);
        holder.txt_Name.setTextColor(Color.WHITE);
    }

    private void getViewAfterPlaying(final ScheduleHolder holder,
                                     final Schedule eschedule, ViewGroup parent, View convertView) {
        // Reservations are looked up by schedule id. A reserved upcoming airing shows the alarm-on
        // icon and a countdown; when 12 hours or more remain, getRemainTimeReminder returns Over12
        // and the countdown is hidden.
        if (ReservationManager.get().contains(eschedule.getId())) {
            holder.imv_schedule.setImageResource(R.drawable.icon_list_alarm_on);
            holder.txt_remider.setVisibility(View.VISIBLE);
            String time = getRemainTimeReminder(eschedule.getStart_time());
            if (time.equalsIgnoreCase("Over12")) {
                holder.txt_remider.setVisibility(View.GONE);
            } else {
                holder.txt_remider.setText(time);
            }
        } else {
            holder.imv_schedule.setImageResource(R.mipmap.icon_list_alarm_off);
            holder.txt_remider.setVisibility(View.GONE);
        }
        holder.layout_section.setVisibility(View.GONE);
        holder.txt_detail_suffix.setVisibility(View.GONE);
        // The icon is always visible on upcoming rows, so bind attaches a handler, which reports
        // action 10 while the airing has not ended.
        holder.imv_schedule.setVisibility(View.VISIBLE);
        holder.layout_button.setVisibility(View.VISIBLE);
        holder.imv_schedule_now.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        convertView.setBackgroundColor(0xFF070B11);
        holder.txt_Time.setTextColor(0x66FFFFFF);
        holder.v_line.setVisibility(View.VISIBLE);
        holder.txt_Name.setTextColor(0x64FFFFFF);
    }

    public ArrayList<Schedule> getListScheduleSection() {
        return listScheduleSection;
    }

    /**
     * Produces one picker title per section row, in list order, each built from that section's
     * yyyy-MM-dd header.
     */
    public ArrayList<String> getListSectionTitle() {
        ArrayList<Schedule> listScheduleSection = getListScheduleSection();
        ArrayList<String> listTitle = new ArrayList<>();
        for (Schedule item : listScheduleSection) {
            listTitle.add(getTitleForHeaderForPicker(item.getHeader()));
        }
        return listTitle;
    }

    /**
     * The replacement list becomes the one generateDataset clears and refills on the next rebuild.
     */
    public void setListScheduleSection(ArrayList<Schedule> listScheduleSection) {
        this.listScheduleSection = listScheduleSection;
    }

    /**
     * Section rows reuse the item layout: the item views are hidden, layout_section is shown, text
     * sizes switch to section_textsize and the row height is forced to 35dp.
     */
    private void getViewSection(ScheduleHolder holder, Schedule schedule, ViewGroup parent, View convertView) {
        holder.imv_schedule.setVisibility(View.GONE);
        holder.layout_button.setVisibility(View.GONE);
        holder.txt_Time.setVisibility(View.GONE);
        holder.layout_title.setVisibility(View.GONE);
        holder.layout_section.setVisibility(View.VISIBLE);
        holder.txt_detail_suffix.setVisibility(View.VISIBLE);
        holder.txt_Name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.section_textsize));
        holder.txt_detail_suffix.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.section_textsize));
        getTitleForHeaderFromSection(holder, schedule.getHeader());
        holder.v_line.setVisibility(View.GONE);
        holder.prb_loading.setVisibility(View.GONE);
        parent.getContext().getResources().getDisplayMetrics();
        // applyDimension converts 35dp to pixels with the display density, so at density 2 the row
        // is 70px tall.
        convertView.getLayoutParams().height = (int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
        convertView.requestLayout();
        // Today's header is highlighted only in list-all mode, and in catch-up mode every header
        // is dimmed; a modeDisplay other than 0 or 1 leaves the colors the recycled row already
        // had.
        if (isCurrentSchedule(schedule) && modeDisplay == 0) {
            convertView.setBackgroundColor(0xFF00F3ED);
            holder.txt_Name.setTextColor(0xFFFFFFFF);
            holder.txt_Time.setTextColor(0xFFFFFFFF);
            holder.txt_detail_suffix.setTextColor(0xFFFFFFFF);
            holder.v_line.setVisibility(View.GONE);
        } else if (modeDisplay == 1) {
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.main_header));
            holder.txt_Name.setTextColor(0x64FFFFFF);
            holder.txt_Time.setTextColor(0x64FFFFFF);
            holder.txt_detail_suffix.setTextColor(0x64FFFFFF);
            holder.v_line.setVisibility(View.VISIBLE);
        } else if (modeDisplay == 0) {
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.main_header));
            holder.txt_Name.setTextColor(0xFFFFFFFF);
            holder.txt_Time.setTextColor(0xFFFFFFFF);
            holder.txt_detail_suffix.setTextColor(0xFFFFFFFF);
            holder.v_line.setVisibility(View.GONE);
        }
        holder.imv_schedule_now.setVisibility(View.GONE);
    }

    public int setSelectedChannel(String scheduleId) {
        // Returns an index into the held list, not an adapter position, because adapter rows also
        // include section rows; returns -1 when nothing matches or no list is held.
        if (listChannelProduct == null) return -1;
        int count = listChannelProduct.size();
        for (int i = 0; i < count; i++) {
            if (listChannelProduct.get(i).getId().equalsIgnoreCase(scheduleId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares only month and day, so a header from the same day in another year also counts as
     * today.
     */
    private boolean isCurrentSchedule(Schedule schedule) {
        Date currentDate = new Date();
        Date headerDate = TimeUtil.getDate(schedule.getHeader(), "yyyy-MM-dd");
        String stringCurrentDate = TimeUtil.dateToString(currentDate, "MM-dd");
        String stringHeader = TimeUtil.dateToString(headerDate, "MM-dd");
        return stringCurrentDate.equalsIgnoreCase(stringHeader);
    }

    private void getTitleForHeaderFromSection(ScheduleHolder holder, String date) {
        new SimpleDateFormat("EEEE");
        Date currentDate = new Date();
        Date headerDate = TimeUtil.getDate(date, "yyyy-MM-dd");
        String stringCurrentDate = TimeUtil.dateToString(currentDate, "dd.MM");
        String dateMonth = TimeUtil.dateToString(headerDate, "dd.MM");
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Sunday header gives
        // index 0.
        Calendar cal = dateToCalendar(headerDate);
        String dayOfWeek = mContext.getResources().getString(stringDayOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1]);
        // Today is detected by equal dd.MM strings before the offset lookup, so offset 0 never
        // reaches the switch.
        if (stringCurrentDate.equalsIgnoreCase(dateMonth)) {
            holder.txt_detail_name_section.setText(dayOfWeek + " "
                    + mContext.getResources().getString(R.string.str_day) + " " + dateMonth);
            holder.txt_detail_suffix_section.setText(" (" + mContext.getResources().getString(R.string.today) + ")");
            return;
        }
        // The offset from getNumberOfDay picks the suffix: -1 gives yesterday, 1 gives tomorrow,
        // and -7 to -2 print a positive count with days[DAY_AGO]. Offsets 2 and 3, and 4, which
        // getNumberOfDay returns for any date outside its range, print the count with
        // days[DAY_LATER], so 3 produces " (3 " plus that string.
        int typeDay = getNumberOfDay(headerDate);
        switch (typeDay) {
            case -1:
                holder.txt_detail_name_section.setText(dayOfWeek + " "
                        + mContext.getResources().getString(R.string.str_day) + " " + dateMonth);
                holder.txt_detail_suffix_section.setText(" (" + mContext.getResources().getString(days[YESTERDAY]) + ")");
                break;
            case TOMORROW:
            case DAY_LATER:
            case DAY_LATER + 1:
                holder.txt_detail_name_section.setText(dayOfWeek + " "
                        + mContext.getResources().getString(R.string.str_day) + " " + dateMonth);
                holder.txt_detail_suffix_section.setText(" (" + typeDay + " " + mContext.getResources().getString(days[DAY_LATER]) + ")");
                break;
            case 1:
                holder.txt_detail_name_section.setText(dayOfWeek + " "
                        + mContext.getResources().getString(R.string.str_day) + " " + dateMonth);
                holder.txt_detail_suffix_section.setText(" (" + mContext.getResources().getString(days[TOMORROW]) + ")");
                break;
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
                // The offset is negated so that a date three days back prints 3 rather than -3.
                typeDay = -typeDay;
                holder.txt_detail_name_section.setText(dayOfWeek + " "
                        + mContext.getResources().getString(R.string.str_day) + " " + dateMonth);
                holder.txt_detail_suffix_section.setText(" (" + typeDay + " " + mContext.getResources().getString(days[DAY_AGO]) + ")");
                break;
        }
    }

    /**
     * A picker title reads day.month and then the weekday, with the today string appended for the
     * current day; like the header check, the dd.MM comparison ignores the year.
     */
    private String getTitleForHeaderForPicker(String date) {
        new SimpleDateFormat("EEEE");
        Date currentDate = new Date();
        Date headerDate = TimeUtil.getDate(date, "yyyy-MM-dd");
        String stringCurrentDate = TimeUtil.dateToString(currentDate, "dd.MM");
        String dateMonth = TimeUtil.dateToString(headerDate, "dd.MM");
        Calendar cal = dateToCalendar(headerDate);
        String dayOfWeek = mContext.getResources().getString(stringDayOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1]);
        if (stringCurrentDate.equalsIgnoreCase(dateMonth)) {
            return dateMonth + " " + dayOfWeek + " " + mContext.getResources().getString(R.string.today);
        } else {
            return dateMonth + " " + dayOfWeek;
        }
    }

    /**
     * Labels dates two days back, one day back, one day ahead and two days ahead as DAY_AGO,
     * YESTERDAY, TOMORROW and DAY_LATER by moving one Calendar to -2, then -1, +1 and +2 days; any
     * other date gives -1.
     */
    private int getTypeDay(Date date) {
        String dateMonth = TimeUtil.dateToString(date, "dd.MM");
        Calendar subCal = Calendar.getInstance();
        subCal.add(Calendar.DAY_OF_YEAR, -2);
        String subDay = TimeUtil.dateToString(subCal.getTime(), "dd.MM");
        if (dateMonth.equalsIgnoreCase(subDay)) {
            return DAY_AGO;
        }

        subCal.add(Calendar.DAY_OF_YEAR, 1);
        subDay = TimeUtil.dateToString(subCal.getTime(), "dd.MM");
        if (dateMonth.equalsIgnoreCase(subDay)) {
            return YESTERDAY;
        }

        subCal.add(Calendar.DAY_OF_YEAR, 2);
        subDay = TimeUtil.dateToString(subCal.getTime(), "dd.MM");
        if (dateMonth.equalsIgnoreCase(subDay)) {
            return TOMORROW;
        }

        subCal.add(Calendar.DAY_OF_YEAR, 1);
        subDay = TimeUtil.dateToString(subCal.getTime(), "dd.MM");
        if (dateMonth.equalsIgnoreCase(subDay)) {
            return DAY_LATER;
        }
        return -1;
    }

    // Offset in days from today (-7..3); any other date gives 4
    private int getNumberOfDay(Date date) {
        String dateMonth = TimeUtil.dateToString(date, "dd.MM");
        Calendar subCal = Calendar.getInstance();
        // check is DAY_AGO
        int start = -7;
        // The calendar starts seven days back and each loop step moves it one day forward, so step
        // i tests offset i + 1, from -6 up to 3 when i stops below DAY_LATER.
        subCal.add(Calendar.DAY_OF_YEAR, start);
        String subDay = TimeUtil.dateToString(subCal.getTime(), "dd.MM");
        if (dateMonth.equalsIgnoreCase(subDay)) {
            return start;
        }

        for (int i = start; i < DAY_LATER; i++) {
            subCal.add(Calendar.DAY_OF_YEAR, 1);
            subDay = TimeUtil.dateToString(subCal.getTime(), "dd.MM");
            if (dateMonth.equalsIgnoreCase(subDay)) {
                return i + 1;
            }
        }

        return DAY_LATER + 1;
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * The Schedule type is returned unchanged, so ListView recycling needs ITEM and SECTION to be
     * 0 and 1 in some order, matching getViewTypeCount; a null item falls back to 0.
     */
    @Override
    public int getItemViewType(int position) {
        Schedule item = getItem(position);
        if (item != null) {
            return item.getType();
        }
        return 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Section rows are the pinned ones.
        return viewType == Schedule.SECTION;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class ScheduleHolder extends RecyclerView.ViewHolder {
        FontTextView txt_Time;
        FontTextView txt_Name;
        FontTextView txt_detail_name_section;
        FontTextView txt_detail_suffix_section;
        ImageView imv_schedule;
        ImageView imv_schedule_now;
        ProgressBar prb_loading;
        FontTextView txt_remider;
        View v_line;
        FontTextView txt_detail_suffix;
        RelativeLayout layout_title;
        LinearLayout layout_button;
        LinearLayout layout_section;

        ScheduleHolder(View itemView) {
            super(itemView);
            txt_Time = (FontTextView) itemView.findViewById(R.id.txt_detail_time);
            txt_Name = (FontTextView) itemView.findViewById(R.id.txt_detail_name);
            txt_detail_name_section = (FontTextView) itemView.findViewById(R.id.txt_detail_name_section);
            txt_detail_suffix_section = (FontTextView) itemView.findViewById(R.id.txt_detail_suffix_section);
            imv_schedule = (ImageView) itemView.findViewById(R.id.imv_detail);
            imv_schedule_now = (ImageView) itemView.findViewById(R.id.imv_schedule_now);
            prb_loading = (ProgressBar) itemView.findViewById(R.id.prb_schedule_loading);
            // Halves the drawn height of the progress bar; the scale is set once per inflated row.
            prb_loading.setScaleY((float) 0.5);
            txt_remider = (FontTextView) itemView.findViewById(R.id.txt_remider);
            v_line = itemView.findViewById(R.id.v_line);
            txt_detail_suffix = (FontTextView) itemView.findViewById(R.id.txt_detail_suffix);
            layout_title = (RelativeLayout) itemView.findViewById(R.id.layout_title);
            layout_button = (LinearLayout) itemView.findViewById(R.id.layout_button);
            layout_section = (LinearLayout) itemView.findViewById(R.id.layout_section);
        }

        /**
         * A handler is attached only when the state method left imv_schedule visible. It reads the
         * airing state at click time and reports 11 for an aired airing and 10 otherwise, so a row
         * drawn as upcoming whose airing has since ended reports 11.
         */
        private void bind(final Schedule item, final OnItemClickListener listener) {
            if (imv_schedule.getVisibility() == View.VISIBLE) {
                layout_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int playingState = ScheduleUtil.getNowPlayingState(item.getStart_time(), item.getEnd_time());
                        if (playingState == ScheduleUtil.BEFORE_PLAYING) {
                            listener.onSchedule(item, 11);
                        } else {
                            listener.onSchedule(item, 10);
                        }
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onSchedule(Schedule item, int action);
        void onItemClick(Schedule item);
    }

    // Get auto update progress schedule
    private int getProgress(String startTime, String endTime) {
        long start = TimeUtil.getLongTime(startTime, TIME_FORMAT);
        long end = TimeUtil.getLongTime(endTime, TIME_FORMAT);
        Date currentDate = new Date();
        long current = currentDate.getTime();
        // Percent of the airing elapsed. E.g. start 20:00, end 21:00, now 20:15 gives 15 min * 100
        // / 60 min = 25. Values below 10 are raised to 10 so a just-started bar still shows;
        // nothing caps values above 100, and equal start and end times give 10.
        int progress = end == start ? 0 : (int) ((current - start) * 100 / (end - start));
        return progress < 10 ? 10 : progress;
    }

    /**
     * Formats the time until the start as HH:mm; for example, 2 h 5 min gives 02:05, because
     * minutes are taken modulo 60 after toMinutes. Twelve hours or more return the marker Over12,
     * which getViewAfterPlaying checks.
     */
    private String getRemainTimeReminder(String startTime) {
        Date currentDate = new Date();
        long startReminder = TimeUtil.getLongTime(startTime, TIME_FORMAT);
        long diff = startReminder - currentDate.getTime();
        long hour = TimeUnit.MILLISECONDS.toHours(diff);
        String strHour = hour < 10 ? "0" + hour : hour + "";
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1);
        String strMinutes = minutes < 10 ? "0" + minutes : minutes + "";
        String result = strHour + ":" + strMinutes;
        if (hour >= 12) {
            result = "Over12";
        }
        return result;
    }
}
