/*
 * Lists the user's reservations in a RecyclerView and lets them multi-select and delete entries.
 * onCreateView fetches the list through ReservationManager and hands it to ReserveAdapter, which
 * keeps the reservations plus the positions the user has selected. Row taps reach the fragment
 * through OnItemClickListenerSetting, which toggles the selection and calls updateView to refresh
 * the counter, the delete bar and the select-all box. Delete passes the selected reservations to
 * ReservationManager.createList and then reloads the list. While resumed, a local broadcast
 * receiver shifts the root view's margins as the cast control appears or disappears.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontCheckBox;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class ReserveFragment extends ProfileBaseFragment implements View.OnClickListener {
    RecyclerView reserveRecycleView;
    ReserveAdapter reserveAdapter;
    private FontCheckBox imvSelect;
    private View layoutSelectAll;
    private Button btndelete;
    private View layout_button;
    private TextView txtNumber, txtSelect;
    /**
     * Maximum number of title characters the adapter shows before cutting the title and appending
     * "...".
     */
    private static final int LIMIT_LENGHT = 20;
    private boolean isSelectMode;
    /**
     * Selected count cached by updateTitle so updateButton can read it afterwards.
     */
    private int vodCount;
    private int totalVod;
    View view;
    private LocalBroadcastManager mBroadcastManager;
    NavigationActivity navigationActivity;
    ProfileFragment profileFragment;

    ArrayList<Reservation> listReservation = new ArrayList<>();

    /**
     * Applies to the root view the same margin changes that onActivityCreated makes, so the layout
     * follows the cast control when it is shown or hidden later.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity.reMoveMarginViewGoneCastControl(view);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(view);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is only registered between onResume and onPause, so broadcasts sent while
        // the fragment is paused are not seen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");
        mBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast must succeed because the receiver and onActivityCreated call NavigationActivity
        // methods; mBroadcastManager must be set here before onResume registers the receiver.
        navigationActivity = (NavigationActivity) activity;
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reserve_fragment, container, false);
        initToolbar(view);
        imvSelect = (FontCheckBox) view.findViewById(R.id.icon_select);
        imvSelect.setChecked(false);

        reserveRecycleView = (RecyclerView) view.findViewById(R.id.recycle_reserve);
        reserveRecycleView.setNestedScrollingEnabled(false);
        txtNumber = (TextView)view.findViewById(R.id.txt_number);
        txtSelect = (FontTextView)view.findViewById(R.id.txtSelect);
        layoutSelectAll = view.findViewById(R.id.layout_selectall);
        layoutSelectAll.setOnClickListener(this);

        layout_button = view.findViewById(R.id.layout_button);
        btndelete = (Button)view.findViewById(R.id.btndelete);
        btndelete.setOnClickListener(this);

        // The layout manager and adapter are attached to the RecyclerView only once the first
        // fetch succeeds; both failure callbacks are empty, so on failure the list stays without
        // an adapter.
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        reserveAdapter = new ReserveAdapter();
        reserveAdapter.setItemClickListener(new ReserveAdapter.OnItemClickListenerSetting() {
            @Override
            public void onClick(int position) {
                // The adapter toggles the tapped position, then updateView recomputes the counter,
                // delete bar and select-all state from the new selection.
                reserveAdapter.setSelectedPosition(position);
                updateView();
            }
        });
        getReserveList(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                listReservation =getArrayListFromArray(data);
                reserveAdapter.setSrc(listReservation);
                reserveRecycleView.setAdapter(reserveAdapter);
                reserveRecycleView.setLayoutManager(manager);
                updateView();
            }

            @Override
            public void onFailure(Call call, Throwable error) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver only reacts to later broadcasts, so a cast control already visible when the
        // view is built gets its margin here.
        if (ChromeCastManager.getInstance().isChromeCastState() && navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(view);
        }
    }

    /**
     * Casts the callback payload to Reservation[] and copies it element by element; a null payload
     * gives null instead of an empty list.
     */
    private ArrayList<Reservation> getArrayListFromArray(Object object){
        if(object!=null){
            ArrayList<Reservation> list= new ArrayList<>();
            Reservation[] listReserv = (Reservation[])object;
            if(listReserv!=null){
                for(int i=0;i<listReserv.length;i++){
                    list.add(listReserv[i]);
                }
            }
           return list;
        }
        return null;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }

    private void initToolbar(View v){
        TextView txtTitle = (TextView) v.findViewById(R.id.txtMyContentActivity);
        txtTitle.setText(getResources().getString(R.string.reserveTitle));

        ImageButton backBtn = (ImageButton) v.findViewById(R.id.btn_back_channel_activity);
        backBtn.setOnClickListener(this);

    }

    /**
     * Writes the checked count into txtNumber and "/" plus the total into txtSelect.
     */
    private void updateSelectView(int checkedNum, int allNum){
        txtNumber.setText("" + checkedNum);
        txtSelect.setText("/" + allNum);
    }

    private void getReserveList(final WindmillCallback callback){
        // Results arrive asynchronously through the WindmillCallback; callers update the adapter
        // and the views inside onSuccess.
        ReservationManager.get().getReservationsWithoutAlarm(callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back_channel_activity:backListener.onClickBack();
                break;
            case R.id.btndelete:
                // The selection is cleared right away and the list refetched, which hides the
                // delete bar at once; cancelReservation triggers another reload once the server
                // accepts the request.
                cancelReservation(reserveAdapter.getListSelectReservation());
                notifiChangeReserveList();
                updateView();
                break;
            case R.id.layout_selectall:
                // With no rows there is nothing to toggle, so the checkbox is left untouched.
                if(reserveAdapter.getItemCount()==0){
                    return;
                }
                if(imvSelect.isChecked()){
                    reserveAdapter.removeAllPosition();
                }else{
                    reserveAdapter.selectAllPosition();
                }
                // The box is toggled here, but updateView then recomputes it from the selected and
                // total counts, so the final state follows the adapter.
                imvSelect.setChecked(!imvSelect.isChecked());
                updateView();
                break;
        }
    }
private void notifiChangeReserveList(){
    // Selection is stored as row positions, so it must be cleared before the list is replaced;
    // otherwise old indices would point at different reservations or past the end of the new list.
    reserveAdapter.removeAllPosition();
    getReserveList(new WindmillCallback() {
        @Override
        public void onSuccess(Object data) {
            listReservation =getArrayListFromArray(data);
            reserveAdapter.setSrc(listReservation);
            reserveAdapter.notifyDataSetChanged();
            updateView();
        }

        @Override
        public void onFailure(Call call, Throwable error) {

        }

        @Override
        public void onError(ApiError error) {

        }
    });
}
    private void updateView(){
        // Order matters: updateTitle stores vodCount, which updateButton reads next.
        updateTitle();
        updateButton();
        updateSelectAllCheckBox();
    }

    private void updateTitle(){
        vodCount=reserveAdapter.getNumOfSelectedReservation();
        totalVod=listReservation.size();
            // The selected count goes into txtSelect and " / total" into txtNumber, e.g. 2 of 5
            // rows shows "2" and " / 5".
            txtSelect.setText(vodCount + "");
            txtNumber.setText(" / " + totalVod);

    }

    private void updateButton(){
        if(vodCount>0){
            layout_button.setVisibility(View.VISIBLE);
        }else{
            layout_button.setVisibility(View.GONE);
        }
    }

    private void updateSelectAllCheckBox(){
        // Compares the selected count with the row count; an empty list has 0 of 0 selected, so
        // the box shows checked.
        if(reserveAdapter.getItemCount()==reserveAdapter.getNumOfSelectedReservation()){
            imvSelect.setChecked(true);
        }else{
            imvSelect.setChecked(false);
        }
    }

    private void cancelReservation( ArrayList<Reservation> list){
        // The progress indicator stays up until any one of the three callbacks fires; only success
        // reloads the list.
        showProgress();
        ReservationManager.get().createList(null, list, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                hideProgress();
                notifiChangeReserveList();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
            }
        });
    }


    /**
     * Looks up each child view of the item_reserve row once per holder, so binding only sets
     * values.
     */
    static class HolderItem extends RecyclerView.ViewHolder {
        FontTextView txt_title;
        FontTextView txt_day;
        FontTextView txt_hour;
        FontTextView txt_number;
        ImageView icon_age;
        ImageView icon_hd;
        ImageView icon_logo;
        FontButtonView txt_remainTime;
        ImageView icon_right;
        private HolderItem(View itemView) {
            super(itemView);
            txt_title = (FontTextView) itemView.findViewById(R.id.coming_up_title);
            txt_number = (FontTextView) itemView.findViewById(R.id.txt_number);
            txt_day = (FontTextView) itemView.findViewById(R.id.coming_up_day);
            txt_hour = (FontTextView) itemView.findViewById(R.id.coming_up_hour);
            icon_age = (ImageView) itemView.findViewById(R.id.icon_all);
            icon_hd = (ImageView) itemView.findViewById(R.id.icon_hd);
            icon_logo = (ImageView) itemView.findViewById(R.id.icon_logo);
            txt_remainTime = (FontButtonView) itemView.findViewById(R.id.remaintime);
            icon_right = (ImageView) itemView.findViewById(R.id.icon_right);
        }
    }

    /**
     * Holds the reservations given through setSrc and a list of selected row indexes kept in the
     * order they were chosen; callers must clear the selection whenever the source list changes.
     */
    private static class ReserveAdapter extends RecyclerView.Adapter<HolderItem>{
        private ArrayList<Reservation> list;
        private ArrayList<Integer> listSelect = new ArrayList<>();
        private Context context;
        private OnItemClickListenerSetting itemClickListener;

        private void setItemClickListener(OnItemClickListenerSetting itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
        public void setSrc(ArrayList<Reservation> list){
            this.list=list;
            notifyDataSetChanged();
        }

        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Saved for onBindViewHolder, which uses it for Picasso and resource strings; a holder
            // is always created before it is bound, so the field is set by then.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_reserve, parent, false);
            HolderItem holder= new HolderItem(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(HolderItem holder, final int position) {
           Reservation reservation = list.get(position);
            holder.txt_title.setText(convertScheduletitle(list.get(position).getTitle(WindmillConfiguration.LANGUAGE)));
            holder.txt_day.setText(getTitleForHeaderFromSection(reservation.getStartTime(), context));
            String startTime = TimeUtil.getTime(reservation.getStartTime(), "HH:mm");
            String endTime = TimeUtil.getTime(reservation.getEndTime(), "HH:mm");
            holder.txt_hour.setText(startTime+"-"+endTime);

            // Rows whose start time has passed show the arrow icon; upcoming ones show the time
            // left until they start.
            if (isCurrentReservation(reservation.getStartTime())) {
                holder.icon_right.setVisibility(View.VISIBLE);
                holder.txt_remainTime.setVisibility(View.GONE);
            }else {
                holder.icon_right.setVisibility(View.GONE);
                holder.txt_remainTime.setVisibility(View.VISIBLE);
                String remainTime = getRemainTimeReminderString(reservation.getStartTime());
                holder.txt_remainTime.setText(""+remainTime);
            }

            String url = PictureAPI.getInstance().getBanner(reservation.getChannelId());
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.drawable.promotion_default)
                    .into(holder.icon_logo);
                ChannelProduct channel = ChannelManager.getInstance().getChannel(reservation.getChannelId());
                holder.txt_number.setText(channel.getChannelNumber());

            // The listener captures the position as it was at bind time and reports it to the
            // fragment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(position);
                }
            });

            if (listSelect.contains(position)) {
                // Selected rows get an opaque dark background; all others are reset to transparent
                // because recycled views may keep an earlier colour.
                holder.itemView.setBackgroundColor(0xff1d222a);
            }else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        @Override
        public int getItemCount() {
            return list==null ? 0:list.size();
        }

        /**
         * For example, a 25-character title becomes its first 20 characters plus "...", while a
         * title of exactly 20 characters is returned unchanged.
         */
        private String convertScheduletitle(String title){
            String result = title;
            if(title.length() > LIMIT_LENGHT){
                result = title.substring(0,LIMIT_LENGHT)+ "...";
            }
            return result;
        }

        public  int getNumOfSelectedReservation(){
            return listSelect.size();
        }

        private boolean isCurrentReservation(long reservationStartTime) {
            // True only once the current time is strictly after the start; at the exact start
            // instant the row still counts as upcoming.
            long currentTime = new Date().getTime();
            long calcCurrent = currentTime - reservationStartTime;
            if (calcCurrent > 0) {
                return true;
            }

            return false;
        }

        private String getRemainTimeReminderString(long reservationStartTime) {
            // For example, a start 2 h 5 min away gives diff 7,500,000 ms, so hours is 2, padded
            // to "02", and minutes is 125 % 60 = 5, not padded, giving "02h 5m".
            long diff =  reservationStartTime - new Date().getTime();

            long hours    = TimeUnit.MILLISECONDS.toHours(diff);

            String strHours = (hours < 10) ? "0"+hours : ""+hours;
            String strMins = ""+(TimeUnit.MILLISECONDS.toMinutes(diff) % 60);

            return strHours + "h " + strMins + "m";
        }

        private  interface OnItemClickListenerSetting {
            void onClick(int position);
        }

        public void setSelectedPosition(int position){
            // Toggles the position: the loop compares unboxed ints and removes by index, so the
            // Integer element itself is removed, not the entry at that index.
            if(listSelect.contains(position)){
                for(int i=0;i<listSelect.size();i++){
                    if(listSelect.get(i)==position){
                        listSelect.remove(i);
                        break;
                    }
                }
            }else{
                listSelect.add(position);
            }
            notifyDataSetChanged();
        }
        public void selectAllPosition(){
            // Only missing indexes are added, so positions already selected are not listed twice.
            for(int i=0;i<list.size();i++){
                if(!listSelect.contains(i)){
                    listSelect.add(i);
                }
            }
            notifyDataSetChanged();
        }
        public void removeAllPosition(){
            listSelect.clear();
            notifyDataSetChanged();
        }

        /**
         * Maps each selected position to that reservation's channel ID, in selection order; a
         * channel can appear more than once.
         */
        public ArrayList<String> getListSelectID(){
            ArrayList<String> list = new ArrayList<>();
            for(int i=0;i<listSelect.size();i++){
                list.add(this.list.get(listSelect.get(i)).getChannelId());
            }
            return list;
        }

        public ArrayList<Reservation> getListSelectReservation(){
            ArrayList<Reservation> list = new ArrayList<>();
            // Collects the selected reservations in the order the user picked them; this is the
            // list that is sent for cancellation.
            for(int i=0;i<listSelect.size();i++){
                list.add(this.list.get(listSelect.get(i)));
            }
            return list;
        }

        public String getTitleForHeaderFromSection(long timelong, Context context) {

            // Converts the timestamp to a string and back with a "yyyy-MM-dd" pattern to get a
            // Date for the start day.
            String timeString = TimeUtil.getTime(timelong, "yyyy-MM-dd'T'HH:mm:ssZ");

            Date tn = new Date();
            Date startDate = TimeUtil.getDate(timeString, "yyyy-MM-dd");
            String today = TimeUtil.dateToString(tn, "dd.MM");
            // Day and month only, so today is matched regardless of year.
            String yesterday = TimeUtil.dateToString(startDate, "dd.MM");
            String dayOfWeek = "";
            Calendar cal = dateToCalendar(startDate);
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
            // stringDayOfWeek, which is ordered from Sunday.
            dayOfWeek = context.getResources().getString(stringDayOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            if (today.equalsIgnoreCase(yesterday)) {
                return context.getResources().getString(R.string.todayNormal);

            } else {
                // Offset 0 cannot reach here because the same day was caught above; 1 gives the
                // tomorrow string, 2 to 4 give "dd.MM(weekday)", and past days (-7 to -1) fall to
                // the empty default.
                int num = getNumberOfDay(startDate);

                switch (num) {
                    case 1:
                        return context.getResources().getString(R.string.str_tomorrowNormal
                        );
                    case 2:
                    case 3:
                    case 4:
                        // Offset 4 also covers any date more than three days away, since
                        // getNumberOfDay returns 4 when nothing matches, e.g. a reservation 10
                        // days ahead still shows "dd.MM(weekday)".
                        return yesterday + "(" + dayOfWeek + ")";
                    default:
                        return "";
                }
            }
        }

        /**
         * Only the length of days is read here; it caps the forward search in getNumberOfDay at an
         * offset of 3.
         */
        private static final int[] days = {R.string.str_day_ago, R.string.str_yesterday , R.string.str_tomorrow , R.string.str_day_after};
        private int[] stringDayOfWeek = {R.string.str_sunday,R.string.str_monday,R.string.str_tuesday,R.string.str_wednesday,R.string.str_thursday,R.string.str_friday,R.string.str_saturday};

        public static Calendar dateToCalendar(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        }

        // Day offset of the date from today (-7..3), or 4 when it is outside that range
        private int getNumberOfDay(Date startDate) {
            // Dates are compared as "dd.MM" strings, so the same day in another year also matches.
            String strDate = TimeUtil.dateToString(startDate, "dd.MM");
            Calendar cal = Calendar.getInstance();
            int beforeDay = -7;
            cal.add(Calendar.DATE, beforeDay);
            if (strDate.equalsIgnoreCase(TimeUtil.dateToString(cal.getTime(), "dd.MM"))) {
                return beforeDay;
            }
            beforeDay += 1;
            // Steps the calendar one day at a time from -6 to 3; if the loop finishes without a
            // match, beforeDay has reached 4.
            while (beforeDay <= (days.length - 1)) {
                cal.add(Calendar.DATE, 1);
                if (strDate.equalsIgnoreCase(TimeUtil.dateToString(cal.getTime(), "dd.MM"))) {
                    return beforeDay;
                }
                beforeDay += 1;
            }
            return beforeDay;
        }

    }
}
