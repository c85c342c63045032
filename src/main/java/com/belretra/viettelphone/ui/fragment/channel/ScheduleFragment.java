/*
 * Shows a horizontal strip of channels above a sectioned list of programme schedules for the
 * selected channel, and turns taps on schedule rows into live playback, catch-up playback or
 * reminder bookings. Startup runs getChannel, then initHashMapChannelAndId, then initTitleAdapter,
 * then getChannelSchedule, which finally builds the content list in initContentAdapter. Selecting
 * a channel, either in the strip or from outside through the sendChannelId methods, resets
 * channelID and reloads a two-day window. Scrolling the list to either end loads one more day and
 * merges it through updateChannelScheduleTime. The fields channelID, hashMapChannel, listSchedule,
 * isCatchUp and the two adapters are shared across all of these steps.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.DateWheelDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.ScheduleContentAdapter;
import com.belretra.viettelphone.adapter.channel.ScheduleTitleAdapter;
import com.belretra.viettelphone.playback.fragment.live.ChannelHelper;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.PinnedSectionListView;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.util.ScheduleUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class ScheduleFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; the child views below are looked up from it once.
     */
    private View view;
    private ScheduleTitleAdapter scheduleTitleAdapter;
    private RecyclerView recyclerTitle;
    private PinnedSectionListView listviewSchedule;
    private ScheduleContentAdapter scheduleAdapter;
    /**
     * Adapter position of the selected channel in the horizontal strip. It is compared with the
     * strip's visible range to decide whether the floating channel number is shown.
     */
    private int itemSelectedPostion;
    private OnViewpagerUpdateListener viewpagerListener;
    private FontTextView txtChannelNumber;
    /**
     * Channel list that backs the title adapter; its first entry is the channel selected by
     * default.
     */
    private ArrayList<ChannelProduct> listChannelProduct;
    /**
     * Maps a channel id to its Channel so the catch-up flag and product lookups can be done by id.
     * It is rebuilt whenever the channel list is reloaded.
     */
    private HashMap<String, Channel> hashMapChannel;
    private String channelID;
    /**
     * Schedules of the last two-day load; replaced on every getChannelSchedule success.
     */
    private ArrayList<Schedule> listSchedule;
    private String itemChannelNumber;
    /**
     * Catch-up flag of the current channel, read before each schedule load; it gates catch-up
     * playback for past programmes.
     */
    private boolean isCatchUp;
    public OnClickScheduleItem onClickScheduleItem;
    NavigationActivity navigationActivity;
    /**
     * First and last visible strip positions, refreshed on each strip click and scroll-state
     * change.
     */
    private int endPostion;
    private int startPostion = 0;


    public void setOnClickScheduleItem(OnClickScheduleItem onClickScheduleItem) {
        this.onClickScheduleItem = onClickScheduleItem;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the host is a NavigationActivity; progress, picker dialogs and
        // display metrics all go through this reference.
        navigationActivity = (NavigationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_schedule, container, false);
        recyclerTitle = (RecyclerView) view.findViewById(R.id.recycler_horizontal);
        txtChannelNumber = (FontTextView) view.findViewById(R.id.txt_channel_number_floating);
        txtChannelNumber.setVisibility(View.GONE);
        listviewSchedule = (PinnedSectionListView) view.findViewById(R.id.list_schedule);
        // The floating number starts hidden and is only shown once a selected channel scrolls out
        // of the strip.
        listviewSchedule.setShadowVisible(false);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView, so the activity is attached before
        // getActivity is used to build the layout manager.
        getChannel();
    }

    public void notifidataChange() {
        // Refreshes only after the schedule list exists and ChannelManager reports cached data;
        // otherwise nothing has been built yet to refresh.
        if (ChannelManager.getInstance().checkData()) {
            if (scheduleAdapter != null) {
                if (scheduleTitleAdapter != null) {
                    scheduleTitleAdapter.updateData(ChannelManager.getInstance().getChannelList());
                }
                if (scheduleAdapter != null) {
                    scheduleAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    public void notifidataTitleChange() {
        if (ChannelManager.getInstance().checkData()) {
            if (scheduleTitleAdapter != null) {
                scheduleTitleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches to a channel chosen outside the strip: it reloads its schedule, marks it in the
     * strip, hides the floating number and centres the strip on it.
     */
    public void sendChannelIdTOScheduleFragment(String channelId) {
        try {
            navigationActivity.hideProgress();
            channelID = channelId;
            getChannelSchedule(channelID);
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(hashMapChannel.get(channelID).getId());
            itemSelectedPostion = scheduleTitleAdapter.setSelectedChannel(channelID);
            if (channelProduct != null) {
                setChannelNumberVisibleState(false, channelProduct.getChannelNumber());
                alignCenterListChannel(itemSelectedPostion);
            }
        } catch (Exception e) {
            Log.e("Channel Error", "Channel Error: " + e.getMessage());
        }
    }

    /**
     * Same selection as above but without reloading the schedule. It returns early while the
     * channel map is still unbuilt, although channelID has already been stored by then.
     */
    public void sendChannelIdTOScheduleFragmentNO_GetSchedule(String channelId) {
        channelID = channelId;
        if (hashMapChannel == null) {
            return;
        }
        ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(hashMapChannel.get(channelID).getId());
        itemSelectedPostion = scheduleTitleAdapter.setSelectedChannel(channelID);
        if (channelProduct != null) {
            setChannelNumberVisibleState(false, channelProduct.getChannelNumber());
            alignCenterListChannel(itemSelectedPostion);
        }
    }

    /**
     * The parameter is an adapter position, not a channel number. The offset puts the left edge of
     * a 72dp-wide item at half the screen width minus half its width, so it is centred. Example: a
     * width of 1080 px at density 3 gives 540 - 108 = 432 px.
     */
    private void alignCenterListChannel(int channelNumber) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        navigationActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        float itemWidth = displayMetrics.density;
        int offsetToCenter = (int) (width / 2 - 72 * itemWidth / 2);
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerTitle.getLayoutManager();
        mLayoutManager.scrollToPositionWithOffset(channelNumber, offsetToCenter);
    }

    /**
     * Stores the number even when hiding it, so scroll callbacks can later show it with the right
     * text. When hidden the view is INVISIBLE, so it keeps its layout space.
     */
    private void setChannelNumberVisibleState(boolean state, String channelNumber) {
        itemChannelNumber = channelNumber;
        txtChannelNumber.setText(itemChannelNumber);
        if (state) {
            txtChannelNumber.setVisibility(View.VISIBLE);
        } else {
            txtChannelNumber.setVisibility(View.INVISIBLE);
        }
    }

    public void setViewPagerUpdateListener(OnViewpagerUpdateListener listener) {
        viewpagerListener = listener;
    }

    private void getChannel() {
        // Uses the cached channel list when ChannelManager has one; otherwise it fetches
        // asynchronously and continues the same setup in onSuccess. Failures only hide progress,
        // so the strip stays empty.
        if (ChannelManager.getInstance().checkData()) {
            listChannelProduct = ChannelManager.getInstance().getChannelList();
            initHashMapChannelAndId(listChannelProduct);
            initTitleAdapter();
        } else {
            ChannelManager.getInstance().getChannels(new ChannelManager.OnChannelCallback() {
                @Override
                public void onSuccess(ArrayList<ChannelProduct> channelProducts) {
                    listChannelProduct = channelProducts;
                    initHashMapChannelAndId(listChannelProduct);
                    initTitleAdapter();
                }

                @Override
                public void onFail(int resultCode) {
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                }

                @Override
                public void needLoading(boolean isLoading) {

                }
            });
        }
    }

    private void getChannelSchedule(final String channelId) {
        // A channel id of "0" is never loaded.
        if (channelId.equalsIgnoreCase("0")) return;
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        long st = startTime.getTimeInMillis();
        // endTime is the same Calendar object as startTime, not a copy, so st must be read before
        // the date is moved. The window runs from today 00:00:00.000 to tomorrow 23:59:59 plus 59
        // ms. Example: called at 14:30 on the 5th, st is the 5th at 00:00 and et is the 6th at
        // 23:59:59.059.
        Calendar endTime = startTime;
        endTime.add(Calendar.DAY_OF_YEAR, 1);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        endTime.set(Calendar.MILLISECOND, 59);
        long et = endTime.getTimeInMillis();
        // Throws if channelId is not a key of hashMapChannel.
        this.isCatchUp = hashMapChannel.get(channelId).getCatchUpState();
        ChannelLoader.getInstance().getScheduleList(channelId, st, et, 10000, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                // The response may arrive after the fragment is detached or the activity is
                // closing; building adapters then would use a null context.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!channelId.equals(channelID)) {
                    return;
                }
                ScheduleListRes scheduleRes = (ScheduleListRes) object;
                listSchedule = scheduleRes.getData();
                // A new content adapter is built on each load, which also resets the scroll
                // position to the now-playing row.
                initContentAdapter();
                hideProgress();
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
     * Loads one day next to the current list and merges it. The passed calendar is modified in
     * place and set to that day's 00:00:00.000 and 23:59:59 plus 59 ms.
     */
    private void updateChannelScheduleTime(final String channelId, Calendar calendar, final boolean dayBefore) {
        if (channelId.equalsIgnoreCase("0")) return;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long st = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 59);
        long et = calendar.getTimeInMillis();
        showProgress();
        ChannelLoader.getInstance().getScheduleList(channelId, st, et, 10000, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!channelId.equals(channelID)) {
                    hideProgress();
                    return;
                }
                ScheduleListRes scheduleRes = (ScheduleListRes) object;
                ArrayList<Schedule> listSchedule = scheduleRes.getData();
                // The new position is computed after setSrc, so getCount holds the merged row
                // count. Prepending 30 rows gives row 25, just above the old first rows. Appending
                // 30 rows to 40 gives the old row count, at the seam.
                int scrollPosition;
                scheduleAdapter.setSrc(listSchedule, dayBefore);
                if (dayBefore) {
                    scrollPosition = listSchedule.size() - 5;
                } else {
                    scrollPosition = scheduleAdapter.getCount() - listSchedule.size();
                }
                // A negative result, seen when the new day has fewer than five rows, is
                // clamped to 1 rather than 0. The first visible row is then not position 0, which
                // is the condition onScroll uses to load the previous day.
                if (scrollPosition < 0) {
                    scrollPosition = 1;
                }
                listviewSchedule.setSelection(scrollPosition);
                hideProgress();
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
     * Clears and refills the map on each reload, so stale channels do not survive. A later
     * duplicate id overwrites an earlier one.
     */
    private void initHashMapChannelAndId(ArrayList<ChannelProduct> channelProducts) {
        if (hashMapChannel == null) {
            hashMapChannel = new HashMap<>();
        } else {
            hashMapChannel.clear();
        }
        for (int i = 0; i < channelProducts.size(); i++) {
            Channel channel = channelProducts.get(i).getChannel();
            hashMapChannel.put(channel.getId(), channel);
        }
    }

    private void initTitleAdapter() {
        // A new layout manager is created on every call, while the click listener below reads the
        // one currently attached to the strip.
        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        // The adapter and the selection (the first channel unless one was already chosen) are
        // created only once; listChannelProduct must hold at least one entry or get(0) throws.
        if (scheduleTitleAdapter == null) {
            if (channelID == null || !hashMapChannel.containsKey(channelID)) {
                channelID = listChannelProduct.get(0).getChannel().getId();
            }
            endPostion = horizontalLayoutManagaer.findLastVisibleItemPosition();
            scheduleTitleAdapter = new ScheduleTitleAdapter(listChannelProduct, new ScheduleTitleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ChannelProduct channelProduct, int position) {
                    // Clicks are ignored until the first schedule load has built the content list.
                    if (scheduleAdapter == null) {
                        return;
                    }
                    itemSelectedPostion = position;
                    itemChannelNumber = channelProduct.getChannelNumber();
                    LinearLayoutManager titleLayoutManager = (LinearLayoutManager) recyclerTitle.getLayoutManager();
                    startPostion = titleLayoutManager.findFirstVisibleItemPosition();
                    endPostion = titleLayoutManager.findLastVisibleItemPosition();
                    // The floating number is shown when the tapped channel lies outside the
                    // visible strip range.
                    if (getChannelNumberVisibleState(itemSelectedPostion, startPostion, endPostion)) {
                        setChannelNumberVisibleState(true, itemChannelNumber);
                    } else {
                        setChannelNumberVisibleState(false, itemChannelNumber);
                    }
                    channelID = channelProduct.getChannel().getId();
                    getChannelSchedule(channelID);
                    alignCenterListChannel(position);
                    // notify scheduleAdapter data changed
                    scheduleAdapter.notifyDataSetChanged();
                    // update Viewpager
                    viewpagerListener.updateViewpager();
                }
            });
            itemSelectedPostion = scheduleTitleAdapter.setSelectedChannel(channelID);
            itemChannelNumber = listChannelProduct.get(itemSelectedPostion).getChannelNumber();
        }
        // The layout manager and adapter are attached again on every call; each call also adds one
        // more scroll listener.
        recyclerTitle.setLayoutManager(horizontalLayoutManagaer);
        recyclerTitle.setAdapter(scheduleTitleAdapter);
        recyclerTitle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On each scroll-state change the visible range is re-read, and the floating
                // number is shown only while the selected channel is off-screen.
                startPostion = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                endPostion = horizontalLayoutManagaer.findLastVisibleItemPosition();
                if (getChannelNumberVisibleState(itemSelectedPostion, startPostion, endPostion)) {
                    setChannelNumberVisibleState(true, itemChannelNumber);
                } else {
                    setChannelNumberVisibleState(false, itemChannelNumber);
                }
            }
        });
        // Loads the schedule for channelID, which is the chosen or else the first channel on the
        // first call.
        getChannelSchedule(channelID);
    }

    private void initContentAdapter() {
        // Row view clicks come in through this listener, while whole-row taps come in through the
        // ListView listener below; both apply the same rules.
        scheduleAdapter = new ScheduleContentAdapter(getActivity(), listSchedule, isCatchUp, R.layout.item_schedule_detaill, new ScheduleContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Schedule item) {
                // Rows with a header are date section titles; tapping one opens a date picker and
                // jumps to the chosen section.
                if (item.getHeader() != null) {
                    ((NavigationActivity) getActivity()).showPickerDialog(scheduleAdapter.getListSectionTitle(), new DateWheelDialog.onPickerClickListener() {
                        @Override
                        public void onPickerClickListener(int position) {
                            listviewSchedule.setSelection(getScrollDatePosition(listSchedule, position));
                        }
                    });
                } else {
                    // IS_PLAYING means the programme is airing now and plays live. BEFORE_PLAYING
                    // plays as catch-up only when the channel supports it. Any other state is
                    // ignored.
                    int nowPlayingState = ScheduleUtil.getNowPlayingState(item.getStart_time(), item.getEnd_time());
                    if (nowPlayingState == ScheduleUtil.IS_PLAYING) {
                        // Live
                        onClickScheduleItem.onClickSchedule(item, false);
                    } else if (nowPlayingState == ScheduleUtil.BEFORE_PLAYING && isCatchUp) {
                        // CatchUp
                        GlobalInfo.setListSchedule(scheduleAdapter.getAllScheduleCatchup());
                        onClickScheduleItem.onClickSchedule(item, true);
                    }
                }
            }

            @Override
            public void onSchedule(Schedule scheduleItem, int state) {
                // 10: reminder, 11: catch-up
                if (state == 10) {
                    // Reminders book or cancel through onReminderClicked, then refresh this
                    // adapter.
                    onReminderClicked(scheduleItem, scheduleAdapter);
                } else if (state == 11) {
                    GlobalInfo.setListSchedule(scheduleAdapter.getAllScheduleCatchup());
                    onClickScheduleItem.onClickSchedule(scheduleItem, true);
                }
            }
        });

        // The scroll listener is attached before the adapter, so edge loading is active from the
        // first layout.
        listviewSchedule.setOnScrollListener(onScrollScheduleListener);
        listviewSchedule.setAdapter(scheduleAdapter);
        // Opens with the now-playing row about four rows below the top. See getScrollPosition for
        // the numbers.
        listviewSchedule.setSelection(getScrollPosition(listSchedule) - 4);
        listviewSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Schedule item = scheduleAdapter.getItem(position);
                // A null onClickScheduleItem throws on live or catch-up taps, so the host must set
                // it before the list is used.
                if (item.getHeader() != null) {
                    ((NavigationActivity) getActivity()).showPickerDialog(scheduleAdapter.getListSectionTitle(), new DateWheelDialog.onPickerClickListener() {
                        @Override
                        public void onPickerClickListener(int position) {
                            listviewSchedule.setSelection(getScrollDatePosition(listSchedule, position));
                        }
                    });
                } else {
                    int nowPlayingState = ScheduleUtil.getNowPlayingState(item.getStart_time(), item.getEnd_time());
                    if (nowPlayingState == ScheduleUtil.IS_PLAYING) {
                        // Live
                        onClickScheduleItem.onClickSchedule(item, false);
                    } else if (nowPlayingState == ScheduleUtil.BEFORE_PLAYING && isCatchUp) {
                        // CatchUp
                        GlobalInfo.setListSchedule(scheduleAdapter.getAllScheduleCatchup());
                        onClickScheduleItem.onClickSchedule(item, true);
                    }
                }
            }
        });
    }

    // Scroll schedule listener
    AbsListView.OnScrollListener onScrollScheduleListener = new AbsListView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // Fires on every scroll frame. isValidLoadData filters repeat calls, so a single request
        // is made each time the list reaches an end.
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
            // load event data after/before day
            if (!isValidLoadData(view.getFirstVisiblePosition(), view.getLastVisiblePosition(), totalItemCount))
                return;
            // At the top, position 1 is used instead of 0, which at the top is the pinned date
            // section row, to find the earliest programme. The previous day is requested unless
            // ChannelHelper reports that item as the first schedule.
            if (view.getFirstVisiblePosition() == 0) {
                Schedule schedule = (Schedule) view.getItemAtPosition(1);
                if (!ChannelHelper.isBeginSchedule(schedule)) {
                    try {
                        reloadAndUpdateDayBefore(schedule);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (view.getLastVisiblePosition() == totalItemCount - 1) {
                Schedule schedule = (Schedule) view.getItemAtPosition(view.getLastVisiblePosition());
                if (!ChannelHelper.isEndSchedule(schedule)) {
                    try {
                        reloadAndUpdateDayAfter(schedule);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // check valid load data before/after day
    private int preFirstPostion = -1;
    private int preLastPostion = -1;

    /**
     * Returns false only when the list sits at position 0 with the same first position as the
     * previous call, or at the last row with the same last position as before. Example: first at 0
     * after being at 2 is valid; the next callback, still at 0, is not. The stored positions are
     * updated on every call.
     */
    private boolean isValidLoadData(int firstVisiblePosition, int lastVisiblePosition, int totalItemCount) {
        boolean valid = ((preFirstPostion != firstVisiblePosition) || firstVisiblePosition != 0)
                && ((preLastPostion != lastVisiblePosition) || lastVisiblePosition != totalItemCount - 1);
        preFirstPostion = firstVisiblePosition;
        preLastPostion = lastVisiblePosition;
        return valid;
    }

    /**
     * ChannelHelper derives the calendar of the day after this schedule; the request then appends
     * rows.
     */
    private void reloadAndUpdateDayAfter(Schedule schedule) throws ParseException {
        Calendar calendar = ChannelHelper.getCalendarAfter(schedule);
        updateChannelScheduleTime(schedule.getChannel().getId(), calendar, false);
    }

    /**
     * Mirrors the above for the day before, which prepends rows and sets dayBefore.
     */
    private void reloadAndUpdateDayBefore(Schedule schedule) throws ParseException {
        Calendar calendar = ChannelHelper.getCalendarBefore(schedule);
        updateChannelScheduleTime(schedule.getChannel().getId(), calendar, true);
    }

    private void onReminderClicked(final Schedule schedule, final ScheduleContentAdapter adapter) {
        // Guests are sent to the login/pairing dialog instead of booking.
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
            return;
        }

        Channel channel = schedule.getChannel();
        ChannelProduct ch = ChannelManager.getInstance().getChannel(channel.getId());
        String playType = schedule.isHd() ? getString(R.string.hd) : getString(R.string.sd);
        // The service id is parsed as an int, so a non-numeric value throws NumberFormatException.
        // ch must be non-null for this channel id.
        final Reservation reservation = new Reservation(channel.getId(), schedule.getId(), Integer.parseInt(ch.getService_id()), 0, schedule.getTitle(),
                playType, schedule.getStart(), schedule.getEnd());
        // A schedule that is already reserved is sent as the second argument with a null first
        // one; its success toast is the cancellation notice.
        if (ReservationManager.get().contains(schedule.getId())) {
            ReservationManager.get().create(null, reservation, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    String title = getString(R.string.schedule_reminder_button);
                    String message = getString(R.string.noti_canceled_watch, reservation.getTitle(WindmillConfiguration.LANGUAGE));
                    MainApp.getToast(getActivity(), title, message, false).show();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError e) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        } else {
            // Another reservation with the same start time triggers the overlap popup instead of a
            // direct booking.
            Reservation dupItem = ReservationManager.get().duplicatedItem(reservation.getStartTime());
            if (dupItem != null) {
                showDuplicatePopup(dupItem, reservation, adapter);
            } else {
                // A new booking passes the reservation first and null second. Errors are ignored,
                // so the row keeps its old state.
                ReservationManager.get().create(reservation, null, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        String title = getString(R.string.schedule_reminder_button);
                        String message = getString(R.string.noti_reserved_watch, reservation.getTitle(WindmillConfiguration.LANGUAGE));
                        MainApp.getToast(getActivity(), title, message, false).show();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError e) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Asks whether to replace the overlapping reservation. Yes passes the new item with the old
     * one, and the adapter refreshes on success. Either button closes the dialog.
     */
    public void showDuplicatePopup(final Reservation oldItem, final Reservation newItem, final ScheduleContentAdapter adapter) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, getString(R.string.overlapped_popup_title));
        args.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.overlapped_popup_desc,
                oldItem.getTitle(WindmillConfiguration.LANGUAGE)));
        args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        dialog.setArguments(args);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    ReservationManager.get().create(newItem, oldItem, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ApiError e) {
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                        }
                    });
                } else if (v.getId() == R.id.button2) {
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Scans from the last row down to index 1 for the programme airing now; index 0 is never
     * checked. A match above 4 is returned as is, otherwise 4 is added. After the caller subtracts
     * 4: a match at 12 selects 8, a match at 3 selects 3, and no match among 30 rows gives 20 then
     * 16.
     */
    private int getScrollPosition(ArrayList<Schedule> SchedulesTemp) {
        int mScrollPosition = SchedulesTemp.size();

        for (int i = mScrollPosition - 1; i > 0; i--) {
            if (getNowPlayingState(SchedulesTemp.get(i).getStart_time(), SchedulesTemp.get(i).getEnd_time())) {
                if (i > 4) {
                    mScrollPosition = i;
                } else {
                    mScrollPosition = i + 4;
                }
                return mScrollPosition;
            }
        }
        return mScrollPosition - 10;
    }

    /**
     * Looks up the picked section's header text, then scans adapter rows from the last row down
     * to 0 for a row with the same header, ignoring case. If none matches, it returns the adapter
     * row count - 10.
     */
    private int getScrollDatePosition(ArrayList<Schedule> SchedulesTemp, int position) {
        int mScrollPosition = scheduleAdapter.getCount();
        String dateTitle = ((Schedule) scheduleAdapter.getListScheduleSection().get(position)).getHeader();
        for (int i = mScrollPosition - 1; i >= 0; i--) {
            String header = scheduleAdapter.getItem(i).getHeader();
            if (header != null) {
                if (header.equalsIgnoreCase(dateTitle)) {
                    mScrollPosition = i;
                    return mScrollPosition;
                }
            }
        }
        return mScrollPosition - 10;

    }

    //get playing state.
    public boolean getNowPlayingState(String st, String et) {
        long startTime = TimeUtil.getLongTime(st, "yyyy-MM-dd'T'HH:mm:ssZ");
        long endTime = TimeUtil.getLongTime(et, "yyyy-MM-dd'T'HH:mm:ssZ");
        long nowTime = new Date().getTime();
        if (nowTime >= startTime && nowTime <= endTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the selected position lies outside the first to last visible range.
     * Example: visible 3 to 7 and selected 10 gives true, which shows the floating number.
     */
    private boolean getChannelNumberVisibleState(int itemSelectedPostion, int mFirstVisibleItem,
                                                 int mLastVisibleItem) {
        if (mFirstVisibleItem > itemSelectedPostion || mLastVisibleItem < itemSelectedPostion) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called after a strip click has started loading the new channel's schedule; the listener must
     * be set before the first click.
     */
    public interface OnViewpagerUpdateListener {
        void updateViewpager();
    }

    protected ProgressDialogFragment pDialog = null;

    /**
     * The flag is true for catch-up playback of a past programme and false for live.
     */
    public interface OnClickScheduleItem {
        void onClickSchedule(Schedule schedule, boolean isCathUp);
    }
}
