/*
 * Shows a wallet's top-up history for one calendar month, with the wallet's top-up and bonus
 * balances, in a paged list and a month picker. setSrc supplies the first result and month before
 * the view is built. onCreateView then renders that result through updateList. Choosing another
 * month in the spinner recomputes since/until and reloads from offset 0 with initData. Reaching
 * the list's end asks needLoading for the next page of 100 rows, which updateList appends to the
 * shared mList before the adapter gets a fresh array copy.
 */
package com.belretra.viettelphone.ui.fragment.purchase;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.VWalletLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.TopupHistory.HistoryData;
import com.belretra.viettelottcommons.resource.TopupHistory.HistoryData.Source;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.WindDataConverter;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Acts as its own ScrollCallback, so the scroll listener's end-of-list signal comes back to
 * needLoading.
 */
public class TopupHistoryFragment extends BaseFragment implements ScrollCallback {
    private static final String TAG = "TopupHistoryFragment";
    /**
     * Offset of the last page that loaded; requests step it in pages of 100.
     */
    private int mOffset = 0;
    private Adapter mAdapter;
    /**
     * Lets the spinner's first, layout-driven selection callback pass without starting a reload.
     */
    private boolean isFirstLoad = true;
    /**
     * Rows gathered across all loaded pages of the current month; initData clears it and
     * updateList appends to it.
     */
    private ArrayList<HistoryData> mList;
    public static final String CLASS_NAME = TopupHistoryFragment.class.getName();
    public static final String TYPE = CLASS_NAME + ".TYPE";
    TextView txtVWalletBalance;
    TextView txtVWalletBonus;
    TextView emptyTextview;
    TextView txtTimeRange;
    Spinner spinnerCustom;
    ListView listView;
    /**
     * True while a next-page request is pending, so further idle scroll events do not start a
     * second one; updateList sets it back to false.
     */
    private boolean readMore = false;
    /**
     * Compared with the row count in the scroll check; the end-of-list load needs it to exceed the
     * rows already listed.
     */
    private int totalSize = 0;
    TopupHistory topupHistory;
    /**
     * since and until hold epoch milliseconds bounding the current month, and every history
     * request uses them.
     */
    long since;
    long until;
    private Calendar currentCalendar;
    /**
     * Keys are zero-based Calendar.MONTH values, so key 0 maps to the label for month 1 and key 11
     * to month 12.
     */
    public HashMap<Integer, String> mapMonth;


    /**
     * Must run before onCreateView, which passes topupHistory straight to updateList and reads its
     * data and wallet.
     */
    public void setSrc(TopupHistory topupHistory, Calendar calendar) {
        this.topupHistory = topupHistory;
        this.currentCalendar = calendar;
        since = getBeginingOfMonth(calendar).getTime();
        until = getEndOfMonth(calendar).getTime();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAdapter = new Adapter(activity.getLayoutInflater());
        mapMonth = new HashMap<>();
        // Builds the twelve month labels that both spinner views read.
        for(int i = 0 ; i < 12 ; i++){
            mapMonth.put(i, "Tháng "+(i+1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_topup_history, container, false);
        txtVWalletBalance = (TextView) view.findViewById(R.id.txtVWalletBalance);
        txtVWalletBonus = (TextView) view.findViewById(R.id.txtVWalletBonus);
        emptyTextview = (TextView) view.findViewById(R.id.emptyTextview);
        txtTimeRange = (TextView) view.findViewById(R.id.txtTimeRange);
        spinnerCustom = (Spinner) view.findViewById(R.id.spinner);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setSelector(R.drawable.bg_default_selector);
        listView.setDivider(new ColorDrawable(0xff313131));
        listView.setDividerHeight(1);
        // The scroll listener only tracks the row count and calls back into needLoading; the
        // paging state lives in this fragment.
        listView.setOnScrollListener(new PurchaseScrollCallback(this));
        setEmptyText("");
        listView.setAdapter(mAdapter);
        setListShown(true);
        // The time range is set before the first render so the header matches the month of the
        // result passed to setSrc.
        updateTimeRange();
        initSpinner();
        updateList(topupHistory);
        return view;
    }

    /**
     * Offers this month and the two months before it, always taken from the current clock rather
     * than from currentCalendar.
     */
    public void initSpinner() {
        spinnerCustom.setBackgroundColor(0xffffff);
        Calendar thisMonth = Calendar.getInstance();
        final Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        final Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        ArrayList<Calendar> dataset = new ArrayList<Calendar>();
        dataset.add(thisMonth);
        dataset.add(lastMonth);
        dataset.add(twoMonthsAgo);
        // Mode 0 marks the first entry, this month, as selected.
        final CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(0, getActivity(), dataset);
        spinnerCustom.setAdapter(customSpinnerAdapter);
        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Spinner reports a selection once its adapter is laid out, so the first event
                // only forces index 0 and does not reload the data already shown by setSrc.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    spinnerCustom.setSelection(0);
                    customSpinnerAdapter.setMode(0);
                } else {
                    customSpinnerAdapter.setMode(position);
                    Calendar calendar = customSpinnerAdapter.getItem(position);
                    // Only the month field is compared; a reload happens only when it differs. The
                    // three offered months are consecutive, so their month values never collide.
                    if (calendar.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH)) {
                        currentCalendar = calendar;
                        updateTimeRange();
                        initData();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Turns scroll events into one needLoading call when the user stops at the bottom of the list.
     */
    private class PurchaseScrollCallback implements AbsListView.OnScrollListener {
        private ScrollCallback mCallback = null;
        private int lastIdx = 0;

        public PurchaseScrollCallback(ScrollCallback cb) {
            mCallback = cb;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                Logger.print(this, "onScrollStateChanged view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
                Logger.print(this, "onScrollStateChanged lastIdx : " + lastIdx);
                Logger.print(this, "onScrollStateChanged readMore : " + readMore);
                Logger.print(this, "onScrollStateChanged totalSize : " + totalSize);
                // Loads only when the list is idle, the last visible row is the last row, no load
                // is pending, and more rows are reported than are listed. For example, with 100
                // rows listed, the last visible position must be 99.
                if (view.getLastVisiblePosition() + 1 == lastIdx
                        && !readMore && mOffset <= totalSize && totalSize > lastIdx) {
                    readMore = true;
                    mCallback.needLoading();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Remembers the adapter's row count so that onScrollStateChanged can tell when the
            // last row is visible.
            lastIdx = totalItemCount;
        }

    }

    /**
     * Reloads the current month from the first page. The list and adapter are emptied first, so
     * stale rows from the previous month do not stay visible while the request runs.
     */
    public void initData() {
        showProgress();
        if (currentCalendar == null) {
            currentCalendar = Calendar.getInstance();
        }
        mOffset = 0;
        if (mList != null) {
            mList.clear();
        }
        mAdapter.setList(null);
        int limit = 100;
        // since and until must already be current; the spinner path calls updateTimeRange just
        // before this.
        VWalletLoader.getInstance().getTopupHistory(since, until, mOffset, limit, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                // The response can arrive after the fragment has left its activity, and touching
                // the views then would fail, so it is dropped.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                TopupHistory topupHistory = (TopupHistory) object;
                updateList(topupHistory);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
            }
        });
    }

    /**
     * Copies year and month from cal onto the present time, then moves to day 1 at 00:00:00.000.
     */
    public Date getBeginingOfMonth(Calendar cal) {
        // get the current month
        // and set day to first day which will be 1
        Calendar resultDate = Calendar.getInstance();
        resultDate.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        resultDate.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        // getActualMinimum and getActualMaximum are read from cal, so the day bounds follow the
        // chosen month's length.
        resultDate.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
        setTimeToBeginningOfDay(resultDate);
        return resultDate.getTime();
    }

    /**
     * For a 30-day month the result is day 30 at 23:59:59.999; for a 31-day month it is day 31.
     */
    public Date getEndOfMonth(Calendar cal) {
        Calendar resultDate = Calendar.getInstance();
        resultDate.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        resultDate.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        resultDate.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        setTimeToEndofDay(resultDate);
        return resultDate.getTime();
    }

    private static void setTimeToBeginningOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void setTimeToEndofDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Recomputes since and until from currentCalendar and shows them as "start - end". If no month
     * has been chosen yet, it falls back to the current month.
     */
    public void updateTimeRange() {
        if (currentCalendar == null) {
            currentCalendar = Calendar.getInstance();
        }
        since = getBeginingOfMonth(currentCalendar).getTime();
        until = getEndOfMonth(currentCalendar).getTime();
        String txt1 = TextUtils.getDateString(since, WindDataConverter.FORMAT_DATE_PURCHASE);
        String txt2 = TextUtils.getDateString(until, WindDataConverter.FORMAT_DATE_PURCHASE);
        txtTimeRange.setText(txt1 + " - " + txt2);
    }

    /**
     * Requests the page after the one last loaded, for the same since/until range.
     */
    @Override
    public void needLoading() {
        showProgress();
        // With mOffset at 0 after the first page, this asks for rows 100 to 199.
        final int offset = mOffset + 100;
        int limit = 100;
        mOffset = 0;
        VWalletLoader.getInstance().getTopupHistory(since, until, offset, limit, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                TopupHistory topupHistory = (TopupHistory) object;
                // The offset is kept only when the page arrives, so a failed request does not
                // advance it.
                mOffset = offset;
                updateList(topupHistory);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
            }
        });

    }

    /**
     * Switches between the list and the empty-message view; exactly one of them is visible.
     */
    public void setListShown(boolean shown) {
        if (shown) {
            listView.setVisibility(View.VISIBLE);
            emptyTextview.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyTextview.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyText(String s) {
        emptyTextview.setText(s);
    }

    /**
     * Updates the balance header from every response and appends that response's rows to mList.
     * Because it only appends, a fresh month relies on initData having cleared mList first.
     */
    private void updateList(TopupHistory topupHistory) {
        setListShown(true);
        ArrayList<HistoryData> orders = topupHistory.getData();
        // Balances come from the latest response, so they are replaced on every page.
        txtVWalletBalance.setText(TextUtils.getNumberString(topupHistory.getWallet().getTopup()));
        txtVWalletBonus.setText(TextUtils.getNumberString(topupHistory.getWallet().getBonus()));
        if (mList == null) {
            mList = new ArrayList<HistoryData>();
        }
        // only entries with a named source are shown
        for (HistoryData order : orders) {
            if (order.getSource() != null && order.getSource().getDisplay_name() != null
                    && !order.getSource().getDisplay_name().isEmpty()) {
                mList.add(order);
            }
        }
        // The adapter gets a new array built from the whole of mList each time, not just the new
        // rows.
        if (mList != null && !mList.isEmpty()) {
            mAdapter.setList(mList.toArray(new HistoryData[mList.size()]));
        } else {
            setEmptyText(getString(R.string.empty_message_purchase_list));
        }
        // Clearing the flag here lets the next end-of-list scroll request another page.
        readMore = false;
    }

    /**
     * Renders one history row per HistoryData, reusing recycled views through ViewHolder.
     */
    public class Adapter extends SimpleListAdapter<HistoryData> {

        public Adapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_purchase, parent, false);
                holder = new ViewHolder();
                holder.imgSource = (ImageView) convertView.findViewById(R.id.imgSource);
                holder.bar = (ImageView) convertView.findViewById(R.id.bar);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.purchasedDate = (TextView) convertView.findViewById(R.id.purchased_date);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.priceType = (TextView) convertView.findViewById(R.id.price_type);
                holder.monthly = (TextView) convertView.findViewById(R.id.monthly);
                holder.saLayout = (RelativeLayout) convertView.findViewById(R.id.saLayout);
                holder.cancelLayout = (LinearLayout) convertView.findViewById(R.id.cancelLayout);
                holder.notCancelLayout = (LinearLayout) convertView.findViewById(R.id.notCancelLayout);
                holder.layoutSource = (LinearLayout) convertView.findViewById(R.id.layoutSource);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every item here passed the filter in updateList, so source is non-null and has a
            // non-empty display name.
            HistoryData order = (HistoryData) getItem(position);
            Source source = order.getSource();
            holder.imgSource.setVisibility(View.VISIBLE);
            holder.layoutSource.setVisibility(View.VISIBLE);
            // Only a request_from of exactly "tv" gets the TV icon; any other value gets the app
            // icon.
            if (order.getRequest_from().equals("tv")) {
                holder.imgSource.setImageResource(R.drawable.icon_topup_tv);
            } else
                holder.imgSource.setImageResource(R.drawable.icon_topup_app);
            holder.cancelLayout.setVisibility(View.GONE);
            // For a source named X with a top-up of 50000, the title reads "[X] " plus the number
            // string for 50000, then " VNĐ".
            holder.title.setText("[" + source.getDisplay_name() + "] " + TextUtils.getNumberString(order.getWallet().getTopup()) + " VNĐ");
            holder.purchasedDate.setText(order.getDateDisplay());
            holder.priceType.setText(order.getHourDisplay());
            return convertView;
        }

    }

    /**
     * Stored as the row's tag so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        ImageView bar;
        ImageView imgSource;
        TextView title;
        TextView purchasedDate;
        TextView price;
        TextView priceType;
        TextView monthly;
        RelativeLayout saLayout = null;
        LinearLayout cancelLayout = null;
        LinearLayout notCancelLayout = null;
        LinearLayout layoutSource = null;
    }

    /**
     * Backs the month spinner: the closed view shows the selected month, and the open list shows
     * all entries with a mark on the selected one.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private ArrayList<Calendar> asr;
        private final Context activity;
        /**
         * Index of the selected entry in asr. The closed view and the selection mark both read it,
         * so it must stay between 0 and the entry count minus 1.
         */
        private int mode = 0;

        public int getMode() {
            return mode;
        }

        /**
         * Notifying the adapter redraws the closed view and the selection mark with the new index.
         */
        public void setMode(int mode) {
            this.mode = mode;
            this.notifyDataSetChanged();
        }

        public CustomSpinnerAdapter(int mode, Context context, ArrayList<Calendar> asr) {
            this.asr = asr;
            activity = context;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Calendar getItem(int i) {
            return asr.get(i);
        }


        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View row = inflater.inflate(R.layout.item_spinner_top, viewgroup, false);
                view = row;
            }

            // the closed spinner always shows the selected month
            TextView textView = (TextView) view.findViewById(R.id.text_top);
            // Reading asr.get(mode) instead of the i argument makes every closed view show the
            // selected month.
            Calendar calendar = asr.get(mode);
            textView.setText(mapMonth.get(calendar.get(Calendar.MONTH)));

            return view;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View row = inflater.inflate(R.layout.item_spinner, viewgroup, false);
                view = row;
            }

            TextView textView = (TextView) view.findViewById(R.id.text);
            ImageView imv_select = (ImageView) view.findViewById(R.id.imv_select);
            View line = view.findViewById(R.id.line);
            // The divider line is hidden only under the last dropdown row.
            if (i == asr.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            Calendar calendar = asr.get(i);
            textView.setText(mapMonth.get(calendar.get(Calendar.MONTH)));
            // With mode 1, only the second row (last month) shows the selection mark.
            imv_select.setVisibility(i != mode ? View.GONE : View.VISIBLE);
            return view;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the positions, which stay stable because asr is never changed after
            // construction.
            return (long) i;
        }

    }
}
