/*
 * Shows a channel's programme schedule, or catch-up search results, as a list with a day filter
 * and per-row actions. setSrc or setDataSearch must configure the fragment before its view exists.
 * onActivityCreated then runs initView, which wires the list and starts either load (one channel's
 * schedule from ChannelLoader, optionally limited to the day picked in showFilterDialog) or
 * loadSearch (paged search results). Both paths pass through updateList or updateListSearch into
 * ScheduleAdapter.setList, which finds the programme airing now and scrolls to it. The adapter
 * picks one of four row layouts per item and sends button clicks back to onClick, with the
 * Schedule in each button's tag.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.ListDialog;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchScheduleCategory;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;

/**
 * The fragment is the click listener for every row button and header button. It is also the list's
 * scroll listener, which detects reaching the bottom, and a ScrollCallback whose needLoading
 * fetches the next search page.
 */
public class CatchupScheduleFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener, ScrollCallback {

    public static final String CLASS_NAME = CatchupScheduleFragment.class.getName();
    private static final String TAG = CatchupScheduleFragment.class.getSimpleName();

    private static final boolean FILTER_ENABLED = true;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. It is used both to test whether a start time falls
     * inside "today" and to step the filter dialog's entries one day apart.
     */
    public static final int A_DAY_TIME_IN_MILLIS = 1000 * 60 * 60 * 24;
    private ProgressDialogFragment pDialog = null;

    /**
     * In catch-up mode, programmes that ended less than two hours ago are removed or not playable,
     * and the filter offers only past days. Otherwise it also offers two coming days.
     */
    private boolean mIsCatchup;
    private boolean mShowIndexer;
    private ChannelProduct mChannelProduct;
    private ScheduleAdapter mAdapter;
    private ImageView mLogoView;
    private Target mLogoTarget;
    private TextView mChannelNameView;
    private TextView mChannelNumberView;
    private TextView catchUpChannelNum = null;
    private Button mFilterButton;
    private LinearLayout infoBar;

    private ListView listView;

    /**
     * 0 means all days. Otherwise it holds the start-of-day millis chosen in showFilterDialog;
     * load uses it as the since bound and the dialog uses it to preselect the matching entry.
     */
    private long mFilterOption;
    /**
     * Refreshed from TimeManager before lists and the filter dialog are built, so "today" labels
     * follow the current server day.
     */
    private long mTodayStartTimeInMillis;

    /**
     * Copied from the product in setSrc; bindView uses it to enable or disable the record button
     * for LEVEL3 users.
     */
    private boolean IsLiveRecord = false;

    private boolean isSearchMode = false;
    private SearchResultRes mSearchResultRes = null;
    /**
     * Search paging offset; needLoading advances it by 5 before each further search request.
     */
    private int mOffset = 0;
    /**
     * Item count last reported by onScroll, compared with the last visible position to detect that
     * the bottom of the list was reached.
     */
    private int lastIdx = 0;
    /**
     * Total hit count reported by the search category. Paging continues only while this exceeds
     * the number of rows shown.
     */
    private int totalSize = 0;
    /**
     * True while a search page is being fetched. It blocks further paging requests, tells
     * updateListSearch to restore the scroll position, and is cleared when the search succeeds.
     */
    private boolean readMore = false;
    private String mEntryPath;
    private ArrayList<Schedule> list;

    private RelativeLayout rootView;
    /**
     * Scroll direction, worked out in onScroll by comparing the first visible row with
     * mLastHeadItem, the first visible row at the previous callback.
     */
    private boolean mIsScrollUp;
    private int mLastHeadItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created on attach so it exists before initView hands it to the list. Its
        // setList touches listView, so it must not receive data before initView has run.
        mAdapter = new ScheduleAdapter(activity.getLayoutInflater());
    }

    /**
     * Must be called before the view is created, because initView reads the channel number and the
     * catch-up flag. The product must not be null, since its live-record flag is read here.
     */
    public void setSrc(ChannelProduct product, boolean isCatchup, boolean indexer) {
        mChannelProduct = product;
        mIsCatchup = isCatchup;
        IsLiveRecord = mChannelProduct.isIsLiveRecord();
        mShowIndexer = indexer;
        setTodayStartTimeInMillis();
    }

    /**
     * Switches to search mode. initView then hides the channel info bar and loads through
     * loadSearch instead of load, and needLoading pages further results.
     */
    public void setDataSearch(SearchResultRes searchResultRes, boolean isCatchup, boolean indexer) {
        mSearchResultRes = searchResultRes;
        isSearchMode = true;
        mIsCatchup = isCatchup;
        mShowIndexer = indexer;
    }

    /**
     * Reads only the "catchup" category of the response and returns with nothing changed when it
     * is missing or has no data. Categories of any type other than SearchScheduleCategory are
     * ignored.
     */
    private void updateListSearch(SearchResultRes res, boolean readMore) {
        // Captured before setList, which scrolls to the current programme, so that a paging load
        // can return the list to where the user was.
        int curSelect = listView.getFirstVisiblePosition();
        SearchCategoryBase searchCategoryBase = res.getSearchResult("catchup");
        if (searchCategoryBase == null || searchCategoryBase.getData() == null) return;

        if (searchCategoryBase instanceof SearchScheduleCategory) {
            totalSize = searchCategoryBase.getTotal();
            list = (ArrayList<Schedule>) searchCategoryBase.getData();
            Schedule[] schedules = list.toArray(new Schedule[list.size()]);
            if (schedules != null) {
                if (schedules.length > 0 && mIsCatchup) {
                    // Drop the first item while it is not yet available for catch-up
                    long timeStamp = TimeManager.getInstance().getServerCurrentTimeMillis();
                    // 2 * 3600 * 1000 = 7,200,000 ms. Example: with server time 20:00 the cut-off
                    // is 18:00, so a first item ending 18:30 is dropped and one ending 17:45 is
                    // kept. Only index 0 is tested.
                    if (schedules[0].getEnd() > timeStamp - 2 * 3600 * 1000) {
                        Schedule[] updated = new Schedule[schedules.length - 1];
                        System.arraycopy(schedules, 1, updated, 0, updated.length);
                        schedules = updated;
                    }
                }
                mAdapter.setList(schedules);
                // The saved position is restored only when the call came from paging or from the
                // first search load, both of which set readMore.
                if (readMore)
                    listView.setSelection(curSelect);
            } else {
                if (!isSearchMode)
                    setEmptyText(getString(R.string.empty_message_schedule));
            }
        }
    }

    public void setEmptyText(String text) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because view setup runs later, in onActivityCreated, rather
        // than here.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_catchup_schedule, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup waits until the activity exists, because initView casts it and starts loading
        // straight away.
        initView(rootView);
    }

    private void initView(View rootView) {


        infoBar = (LinearLayout) rootView.findViewById(R.id.info_bar);

        // Search results can come from many channels, so the single-channel info bar is hidden in
        // search mode.
        if (isSearchMode) {
            infoBar.setVisibility(View.GONE);
        } else {
            infoBar.setVisibility(View.VISIBLE);
        }

        mChannelNumberView = (TextView) rootView.findViewById(R.id.channel_number);
        catchUpChannelNum = (TextView) rootView.findViewById(R.id.catchUpChannelNum);
        mLogoView = (ImageView) rootView.findViewById(R.id.channel_logo);
        mChannelNameView = (TextView) rootView.findViewById(R.id.channel_name);
        mFilterButton = (Button) rootView.findViewById(R.id.filter_button);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        // Catch-up mode shows the channel number in its own view instead of the regular number
        // view.
        if (mIsCatchup && !isSearchMode) {
            mChannelNumberView.setVisibility(View.GONE);
            catchUpChannelNum.setVisibility(View.VISIBLE);
            catchUpChannelNum.setText(mChannelProduct.getChannelNumber());
        }

        mFilterButton.setVisibility(View.VISIBLE);
        mFilterButton.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.bg_default_selector);
        listView.setDivider(new ColorDrawable(0x80000000));
        listView.setDividerHeight(1);
        // Tapping anywhere on a row marks it checked and acts like its watch button. Rows without
        // a watch button give null from findViewById, which onCatchUpShowClicked ignores.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setCheckedIndex(position);
                ((NavigationActivity) getActivity()).hideAllKeyboard();
                View watchButton = view.findViewById(R.id.watch_button);
                onCatchUpShowClicked(watchButton != null && watchButton.isEnabled() ? watchButton : null);
            }
        });
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
        if (!isSearchMode)
            setEmptyText(getString(R.string.empty_message_schedule));

        if (mShowIndexer) {
            listView.setOnScrollListener(this);
        }


        // readMore is set before the first search request, so the first page restores the list
        // position just as later pages do.
        if (mSearchResultRes != null) {
            readMore = true;
            loadSearch(mSearchResultRes);
        } else {
            load();
        }

        if (! isSearchMode && mChannelProduct != null) {
            mChannelNumberView.setText(mChannelProduct.getChannelNumber());
            //Picture
            mLogoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mChannelNameView.setText("");
                    mLogoView.setImageBitmap(bitmap);
                    mLogoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mChannelNameView.setText(mChannelProduct.getChannel().getName(WindmillConfiguration.LANGUAGE));
                    mLogoView.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    mChannelNameView.setText(mChannelProduct.getChannel().getName(WindmillConfiguration.LANGUAGE));
                    mLogoView.setVisibility(View.GONE);
                }
            };
            Picasso.with(getContext()).load(PictureAPI.getInstance().getPictureUrl(mChannelProduct.getChannel().getId())).placeholder(R.drawable.icon_fxpoint).into(mLogoTarget);
        }
    }

    private void loadSearch(SearchResultRes res) {
        // The query and input route are taken from the original response, so every page repeats
        // the same search and only mOffset changes between calls.
        final String q = res.getParams().getQ();
        String input_route = res.getParams().getInput_route();
        SearchLoader.getInstance().getSearchResult(q, "catchup", input_route, mOffset, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                SearchResultRes res = (SearchResultRes) response;
                updateListSearch(res, readMore);
                // Cleared only on success, which lets scroll-driven paging request the next page
                // once this one has arrived.
                readMore = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                readMore = false;
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                readMore = false;
                setEmptyText(setErrorText(e));
                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), e);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "called onResume()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The day start is refreshed first so the adapter's "today" labels match the current server
     * day. Apart from that, the same first-item rule applies as on the search path.
     */
    private void updateList(ScheduleListRes res) {
        setTodayStartTimeInMillis();
        ArrayList<Schedule> scheduleList = res.getData();
        Schedule[] schedules = scheduleList.toArray(new Schedule[scheduleList.size()]);
        if (schedules != null) {
            if (schedules.length > 0 && mIsCatchup) {
                // Drop the first item while it is not yet available for catch-up
                long timeStamp = TimeManager.getInstance().getServerCurrentTimeMillis();
                if (schedules[0].getEnd() > timeStamp - 2 * 3600 * 1000) {
                    Schedule[] updated = new Schedule[schedules.length - 1];
                    System.arraycopy(schedules, 1, updated, 0, updated.length);
                    schedules = updated;
                }
            }
            mAdapter.setList(schedules);
        } else {
            if (! isSearchMode)
                setEmptyText(getString(R.string.empty_message_schedule));
        }
    }

    /**
     * Uses only the message of the nested error object from the API error.
     */
    private String setErrorText(ApiError e) {
        return e.getError().getMessage();
    }

    /**
     * Header buttons and every row button route here. Row buttons carry their Schedule in the view
     * tag that bindView sets.
     */
    @Override
    public void onClick(View view) {
        NavigationActivity activity = (NavigationActivity) getActivity();
        switch (view.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.filter_button:
                showFilterDialog();
                break;
            case R.id.tune_button:
                activity.hideAllKeyboard();
                showLive(null);
                break;
            case R.id.watch_button:
                activity.hideAllKeyboard();
                onCatchUpShowClicked(view);
                break;
            // rec_button exists only on the row airing now and record_button only on next and
            // future rows. The boolean tells requestRecording which one was pressed.
            case R.id.rec_button:
                requestRecording((Schedule) view.getTag(), true);
                break;
            case R.id.record_button:
                requestRecording((Schedule) view.getTag(), false);
                break;
            case R.id.reminder_button:
                onReminderClicked(view);
                break;
            default:
                break;
        }
    }

    /**
     * Login is checked first, so a logged-out user sees the pairing dialog even when the row has
     * no watch button. Playback receives the Schedule that bindView stored on the button.
     */
    private void onCatchUpShowClicked(View view) {
        if (! HandheldAuthorization.getInstance().isLogIn()) {
            showLoginPairingDialog(false);
            return;
        }
        // Rows without a watch button have nothing to play
        if (view == null) {
            return;
        }
        Schedule schedule = (Schedule) view.getTag();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.goToPlaybackFromCatchup(schedule);
    }

    /**
     * A click has already toggled the checkbox, so a logged-out user gets it unchecked again along
     * with the pairing dialog.
     */
    private void onReminderClicked(View view) {
        CheckBox reminderButton = (CheckBox) view;
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            showLoginPairingDialog(false);
            reminderButton.setChecked(false);
            return;
        }
        Schedule schedule = (Schedule) view.getTag();
    }

    private void requestRecording(Schedule schedule, boolean isRec) {
    }

    private void showCatchUp(Schedule schedule) {
    }

    private void showLive(Schedule schedule) {
        // LEVEL1 users are sent to the login pairing dialog instead.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
            return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is considered only when scrolling stops, the last visible position + 1 equals the
        // item count, no page is pending, and the server total exceeds the shown count. Example:
        // 20 rows, totalSize 35, last visible index 19 triggers needLoading.
        if (scrollState == SCROLL_STATE_IDLE) {
            if ((view.getLastVisiblePosition() + 1) == lastIdx)
                if (!readMore) {
                    if (mOffset <= totalSize && totalSize > lastIdx) {
                        readMore = true;
                        needLoading();
                    }
                }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the current item count for the bottom-of-list check in onScrollStateChanged.
        lastIdx = totalItemCount;
        if (isResumed()) {
            // The direction comes from comparing with the previous first visible row. An unchanged
            // first row keeps the last direction.
            if (mLastHeadItem < firstVisibleItem) {
                mIsScrollUp = false;
            } else if (mLastHeadItem > firstVisibleItem) {
                mIsScrollUp = true;
            }

            Schedule schedule = null;
            // Scrolling up looks at the top visible row; scrolling down looks at the bottom one.
            if (mIsScrollUp) {
                schedule = mAdapter.getItem(firstVisibleItem);
            } else {
                schedule = mAdapter.getItem(firstVisibleItem + visibleItemCount - 1);
            }

            if (schedule == null) {
                return;
            }

            long start = schedule.getStart();
            CharSequence title;
            // A start time counts as today when it lies in [today start, today start +
            // 86,400,000). Anything else is formatted as a weekday and day/month in upper case.
            if (mTodayStartTimeInMillis <= start && start < mTodayStartTimeInMillis + A_DAY_TIME_IN_MILLIS) {
                title = getString(R.string.today);
            } else {
                title = TextUtils.getDateString(start, "EEE dd/MM").toUpperCase();
            }

            mLastHeadItem = firstVisibleItem;
        }
    }

    /**
     * Builds one "All" entry plus one entry per day, each holding a start-of-day timestamp. The
     * chosen entry becomes mFilterOption and triggers load.
     */
    private void showFilterDialog() {
        Logger.d(TAG, "called showFilterDialog()");
        setTodayStartTimeInMillis();
        int CATCHUPDURATIONDAYS = 7;
        // Catch-up lists only past days; the plain schedule adds two coming days.
        int futureDays = mIsCatchup ? 0 : 2;
        // TimeZone.getTimeZone returns GMT, whose raw offset is 0, for an ID it does not know, so
        // a zero offset falls back to a fixed GMT+07 zone.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
        if (timeZone.getRawOffset() == 0) {
            timeZone = TimeZone.getTimeZone("GMT+07");
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(TimeManager.getInstance().getServerCurrentTimeMillis());
        // Truncates the server's current time to midnight of its date in that zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();
        // "All" entry, the past days, today and, outside catch-up, the coming days
        int DURATIONDAYS = CATCHUPDURATIONDAYS + futureDays + 2;
        final Long[] times = new Long[DURATIONDAYS];
        final String[] dateStrings = new String[times.length];
        int selectedIndex = 0;


        for (int i = 0; i < times.length; i++) {
            int index;

            // Entry 0 is always "All" with time 0, which matches the default mFilterOption.
            if (i == 0) {
                index = i;
                times[index] = 0L;
                dateStrings[index] = getString(R.string.vod_all);
            } else {
                // Schedule mode writes backwards. With 11 entries, i=1 lands at index 10 (seven
                // days ago), i=8 at index 3 (today) and i=10 at index 1 (two days ahead).
                index = DURATIONDAYS - i;
                Logger.d(TAG, "i = " + i + "listLength : " + DURATIONDAYS + " ," + "listLength - i=" + index);
                // Catch-up fills indexes in order going back in time: index 1 is today and index 8
                // is seven days ago.
                if (mIsCatchup) {
                    times[i] = todayStart - (i - 1) * A_DAY_TIME_IN_MILLIS;
                    index = i;
                } else {
                    // Filled from the end so the latest day comes first
                    times[index] = todayStart + (i - 7 - 1) * A_DAY_TIME_IN_MILLIS;
                }

                // The entry equal to today's midnight is labelled "today"; the others get an
                // upper-case weekday and day/month.
                if (times[index] == todayStart) {
                    dateStrings[index] = getString(R.string.today);
                } else {
                    dateStrings[index] = TextUtils.getDateString(times[index], "EEE dd/MM").toUpperCase();
                }
            }
            // Preselects the entry whose time equals the current filter. With no filter, 0 matches
            // "All" at index 0.
            if (mFilterOption == times[index]) {
                selectedIndex = index;
            }
        }
        final ListDialog dialog = new ListDialog();
        Bundle args = new Bundle();
        args.putStringArray(ListDialog.PARAM_ITEMS, dateStrings);
        args.putInt(ListDialog.PARAM_SELECTED_INDEX, selectedIndex);
        dialog.setArguments(args);
        final int finalSelectedIndex = selectedIndex;
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the entry that is already selected only closes the dialog. Any other
                // entry stores its day start, relabels the button and reloads.
                if (finalSelectedIndex != position) {
                    mFilterOption = times[position];
                    mFilterButton.setText(dateStrings[position]);
                    load();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ListDialog.CLASS_NAME);
    }

    /**
     * Called by setSrc, updateList and showFilterDialog so that day-based labels and tests use the
     * current server day.
     */
    private void setTodayStartTimeInMillis() {
        mTodayStartTimeInMillis = TimeManager.getInstance().getTodayStartTimeMills();
    }

    /**
     * Does nothing without a channel product and channel, which is always the case in search mode.
     */
    public void load() {
        if (mChannelProduct == null) {
            return;
        }
        Channel channel = mChannelProduct.getChannel();
        if (channel == null) {
            return;
        }

        Logger.d(TAG, "called load()");

        // A bound of -1 is passed unchanged to getScheduleList when no limit applies on that side.
        long since = -1;
        long until = -1;

        // Catch-up without a day filter asks only for programmes up to two hours before server
        // time.
        if (mIsCatchup) {
            until = TimeManager.getInstance().getServerCurrentTimeMillis() - 2 * 3600 * 1000;
        }
        // Example: a filter of day D gives since = D 00:00 and until = D 23:59:59.999. For
        // catch-up on today at 10:00, until is capped to 08:00.
        if (mFilterOption != 0) {
            since = mFilterOption;
            until = since + A_DAY_TIME_IN_MILLIS - 1;
            if (mIsCatchup) {
                until = Math.min(until, TimeManager.getInstance().getServerCurrentTimeMillis() - 2 * 3600 * 1000);
            }
        }
        Logger.d(TAG, "since:" + since);
        Logger.d(TAG, "until:" + until);
        // Requests up to 100 schedules for the channel within the bounds.
        ChannelLoader.getInstance().getScheduleList(channel.getId(), since, until, 100, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                ScheduleListRes res = (ScheduleListRes) response;
                updateList(res);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                // Transport failures show the network alert; API errors show an alert built from
                // the error.
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), e);
            }
        });
    }

    @Override
    public void needLoading() {
        if (isSearchMode) {
            mOffset = mOffset +5;
            loadSearch(mSearchResultRes);
        }

    }

    /**
     * One holder type serves all four row layouts. Each layout fills only the views it has and
     * leaves the rest null, which bindView checks for most fields.
     */
    public static class ViewHolder {
        View watchButton;
        View tuneButton;
        View recordButton;
        CheckBox reminderButton;
        TextView title;
        TextView startTime;
        TextView endTime;
        TextView date;
        TextView synopsis;
        ImageView imvLogo;
        TextView txtNumberDate;
        TextView txtNumber;
        View selectView;
        ProgressBar progress;
        View detail;
        ImageView definitionIcon;
    }

    private class ScheduleAdapter extends SimpleListAdapter<Schedule> {

        private static final int VIEW_TYPE_PAST = 0;
        private static final int VIEW_TYPE_NOW = 1;
        private static final int VIEW_TYPE_NEXT = 2;
        private static final int VIEW_TYPE_FUTURE = 3;
        /**
         * Shared start/end formatter; its time zone is set again on every bind.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        /**
         * Index of the programme airing now by server time, or -1 when none is. setList computes
         * it and getItemViewType uses it.
         */
        private int mCurrentProgramIndex;
        /**
         * The row whose select highlight is shown; -1 means none.
         */
        private int mCheckedIndex = -1;

        public ScheduleAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: if the current programme runs 10:00–11:00, a row starting 11:00 is NEXT,
            // one ending 09:30 is PAST and one starting 12:00 is FUTURE. With no current
            // programme, server time is the reference instead.
            if (mCurrentProgramIndex == position) {
                return VIEW_TYPE_NOW;
            }

            Schedule schedule = getItem(position);
            long time = mCurrentProgramIndex < 0 ? TimeManager.getInstance().getServerCurrentTimeMillis() : getItem(mCurrentProgramIndex).getEnd();
            if (schedule.getStart() == time) {
                return VIEW_TYPE_NEXT;
            } else if (schedule.getEnd() < time) {
                return VIEW_TYPE_PAST;
            } else {
                return VIEW_TYPE_FUTURE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view;
            if (type == VIEW_TYPE_PAST) {
                view = getPastView(position, convertView, parent);
            } else if (type == VIEW_TYPE_NOW) {
                view = getNowView(position, convertView, parent);
            } else if (type == VIEW_TYPE_NEXT) {
                view = getNextView(position, convertView, parent);
            } else {
                view = getFutureView(position, convertView, parent);
            }
            return view;
        }

        private View getPastView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A layout is inflated and its holder built only for a new view; a recycled view
            // brings its holder in its tag.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_schedule_past, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.program_title);
                holder.startTime = (TextView) view.findViewById(R.id.start_time);
                holder.endTime = (TextView) view.findViewById(R.id.end_time);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.synopsis = (TextView) view.findViewById(R.id.promgram_synopsis);
                holder.definitionIcon = (ImageView) view.findViewById(R.id.hd);
                holder.detail = view.findViewById(R.id.program_detail);
                holder.watchButton = view.findViewById(R.id.watch_button);
                holder.watchButton.setOnClickListener(CatchupScheduleFragment.this);
                // Set to null so bindView skips the record controls on past rows.
                holder.recordButton = null;
                holder.imvLogo = (ImageView) view.findViewById(R.id.imvLogo);
                holder.txtNumber = (TextView) view.findViewById(R.id.txtNumber);
                holder.txtNumberDate = (TextView) view.findViewById(R.id.txtNumberDate);
                holder.selectView = view.findViewById(R.id.selectView);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            bindView(position, holder);
            return view;
        }

        private View getNowView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_schedule_now, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.program_title);
                holder.startTime = (TextView) view.findViewById(R.id.start_time);
                holder.endTime = (TextView) view.findViewById(R.id.end_time);
                holder.synopsis = (TextView) view.findViewById(R.id.promgram_synopsis);
                holder.progress = (ProgressBar) view.findViewById(R.id.time_progress);
                holder.definitionIcon = (ImageView) view.findViewById(R.id.hd);
                holder.detail = view.findViewById(R.id.program_detail);
                holder.tuneButton = view.findViewById(R.id.tune_button);
                holder.tuneButton.setOnClickListener(CatchupScheduleFragment.this);
                // rec_button gets no listener here; bindView attaches or removes it through
                // setBtnEnable for LEVEL3 users.
                holder.recordButton = view.findViewById(R.id.rec_button);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            bindView(position, holder);
            return view;
        }

        private View getNextView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_schedule_next, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.program_title);
                holder.startTime = (TextView) view.findViewById(R.id.start_time);
                holder.endTime = (TextView) view.findViewById(R.id.end_time);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.synopsis = (TextView) view.findViewById(R.id.promgram_synopsis);
                holder.definitionIcon = (ImageView) view.findViewById(R.id.hd);
                holder.detail = view.findViewById(R.id.program_detail);
                holder.reminderButton = (CheckBox) view.findViewById(R.id.reminder_button);
                holder.recordButton = view.findViewById(R.id.record_button);
                holder.reminderButton.setOnClickListener(CatchupScheduleFragment.this);
                holder.recordButton.setOnClickListener(CatchupScheduleFragment.this);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            bindView(position, holder);

            return view;
        }

        private View getFutureView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_schedule_future, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.program_title);
                holder.startTime = (TextView) view.findViewById(R.id.start_time);
                holder.endTime = (TextView) view.findViewById(R.id.end_time);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.synopsis = (TextView) view.findViewById(R.id.promgram_synopsis);
                holder.definitionIcon = (ImageView) view.findViewById(R.id.hd);
                holder.detail = view.findViewById(R.id.program_detail);
                holder.reminderButton = (CheckBox) view.findViewById(R.id.reminder_button);
                holder.recordButton = view.findViewById(R.id.record_button);
                holder.reminderButton.setOnClickListener(CatchupScheduleFragment.this);
                holder.recordButton.setOnClickListener(CatchupScheduleFragment.this);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            bindView(position, holder);

            return view;
        }

        /**
         * A disabled button loses its listener and is dimmed to 20% alpha. Enabling reattaches the
         * fragment as listener and restores full opacity.
         */
        private void setBtnEnable(View view, boolean enable) {
            if (enable) {
                view.setEnabled(true);
                view.setOnClickListener(CatchupScheduleFragment.this);
                view.setAlpha(1f);
                view.setClickable(true);
            } else {
                view.setEnabled(false);
                view.setOnClickListener(null);
                view.setAlpha(0.2f);
                view.setClickable(false);
            }
        }

        private void bindView(int position, ViewHolder holder) {
            Schedule schedule = getItem(position);
            // May be null when ChannelManager does not know the channel; the number text is then
            // left as it was.
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());

            Logger.d(TAG, "schedule.getPid()     :   "+schedule.getPid() );
            holder.title.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
            Logger.d(TAG, "schedule.getStart() : " + schedule.getStart());
            Logger.d(TAG, "schedule.getEnd() : " + schedule.getEnd());

            // Same GMT+07 fallback as the filter dialog, so row times and day filters use one
            // zone.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
            if (timeZone.getRawOffset() == 0) {
                timeZone = TimeZone.getTimeZone("GMT+07");
            }

            sdf.setTimeZone(timeZone);

            holder.startTime.setText(sdf.format(new Date(schedule.getStart())));
            holder.endTime.setText(sdf.format(new Date(schedule.getEnd())));
            if (holder.date != null) {
                long start = schedule.getStart();
                CharSequence title;
                if (mTodayStartTimeInMillis <= start && start < mTodayStartTimeInMillis + A_DAY_TIME_IN_MILLIS) {
                    title = getString(R.string.today);
                } else {
                    title = TextUtils.getDateString(start, "EEE dd/MM").toUpperCase();
                }
                holder.date.setText(title);
            }

            if (position == mCheckedIndex) {
                if (holder.selectView != null)
                    holder.selectView.setVisibility(View.VISIBLE);
                holder.detail.setVisibility(View.GONE);
            } else {
                if (holder.selectView != null)
                    holder.selectView.setVisibility(View.GONE);
                holder.detail.setVisibility(View.GONE);
            }

            holder.definitionIcon.setVisibility(schedule.isHd() ? View.VISIBLE : View.INVISIBLE);
            long now = TimeManager.getInstance().getServerCurrentTimeMillis();
            if (holder.progress != null) {
                long start = schedule.getStart();
                long end = schedule.getEnd();
                // Millisecond spans cast to int; a three-hour programme gives 10,800,000, well
                // inside int range. Only the current row has a progress bar.
                holder.progress.setMax((int) (end - start));
                holder.progress.setProgress((int) (now - start));
            }
            if (holder.recordButton != null) {
                // The record button is shown only to LEVEL3 users and is clickable only when the
                // channel allows live recording.
                if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                    setBtnEnable(holder.recordButton, IsLiveRecord);
                    holder.recordButton.setTag(schedule);
                    holder.recordButton.setVisibility(View.VISIBLE);
                } else {
                    holder.recordButton.setVisibility(View.INVISIBLE);
                }


            }
            if (holder.reminderButton != null) {
                holder.reminderButton.setTag(schedule);
            }

            if (holder.watchButton != null) {
                String channelId = schedule.getChannel().getId();
                ChannelProduct channel = ChannelManager.getInstance().getChannel(channelId);
                // Watch is enabled only when the channel is known, has a catch-up duration, and
                // the programme ended more than two hours ago. Example: at 20:00, a show ending
                // 17:59 is enabled and one ending 18:30 is not.
                boolean enable = channel != null && channel.getCatchUpDuration() > 0;
                enable = enable && (schedule.getEnd() < now - 2 * 3600 * 1000);
                holder.watchButton.setEnabled(enable);
                holder.watchButton.setTag(schedule);
            }
            if (holder.tuneButton != null) {
                holder.tuneButton.setTag(schedule);
            }

            if (holder.imvLogo != null) {
                Picasso.with(getContext()).load(PictureAPI.getInstance().getPictureUrl(schedule.getChannel().getId())).placeholder(R.drawable.icon_fxpoint).into(holder.imvLogo);
            }

            if (holder.txtNumber != null) {
                if (channelProduct != null)
                    holder.txtNumber.setText(channelProduct.getChannelNumber());
            }

            if (holder.txtNumberDate != null) {
                // The header label is derived from the start_time string, parsed with an ISO-style
                // pattern that carries a zone offset.
                holder.txtNumberDate.setText(getTitleForHeaderFromSection(TimeUtil.getLongTime(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ"),getContext()));
            }
        }

        /**
         * Finds the programme airing now, sets the checked row to it, stores the list and scrolls
         * near it.
         */
        @Override
        public void setList(Schedule[] list) {
            Logger.d(TAG, "called setList()");

            long now = TimeManager.getInstance().getServerCurrentTimeMillis();
            mCurrentProgramIndex = -1;
            for (int idx = 0; idx < list.length; idx++) {
                Schedule schedule = list[idx];
                // The first schedule with start <= now <= end wins; null entries are skipped.
                if (schedule != null && schedule.getStart() <= now && now <= schedule.getEnd()) {
                    Logger.d(TAG, "mCurrentProgramIndex: start time" + schedule.getStart() + " " + schedule.getTitle());
                    Logger.d(TAG, "mCurrentProgramIndex:" + idx);
                    mCurrentProgramIndex = idx;
                    break;
                }
            }
            Logger.d(TAG, "mCurrentProgramIndex:" + mCurrentProgramIndex);
            // Scrolls to one row above the current programme so the previous one stays visible.
            // Example: current index 5 scrolls to 4; index 0 or -1 scrolls to the top.
            listView.setSelection(Math.max(mCurrentProgramIndex - 1, 0));
            mCheckedIndex = Math.max(mCurrentProgramIndex, -1);
            listView.setItemChecked(mCheckedIndex, true);
            super.setList(list);
            // Repeated after the superclass has stored the new list, so the position applies to
            // the new data.
            listView.setSelection(Math.max(mCurrentProgramIndex - 1, 0));
        }


        /**
         * Triggers a rebind so the highlight shows only on the newly tapped row.
         */
        public void setCheckedIndex(int index) {
            mCheckedIndex = index;
            notifyDataSetChanged();
        }
    }
}
