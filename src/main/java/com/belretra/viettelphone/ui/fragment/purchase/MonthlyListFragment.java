/*
 * Shows a user's purchase records in a paged list, opens a detail dialog for a tapped row, and
 * sends automatic-renewal changes to the server. Data arrives either from a response handed in
 * through setSrc before the view exists, or from initData and needLoading, which fetch pages
 * through PurchaseCheckLoader. Each successful load ends in updateList, which takes the list
 * delivered by the response's filterPurchaseList callback and hands it to the row Adapter. Paging
 * is driven by PurchaseScrollCallback: when the list comes to rest with its last row visible, it
 * calls needLoading. The shared readMore flag keeps a second load from starting until the previous
 * one has delivered or failed, and mOffset and totalSize feed that same scroll check. doRenewal
 * reloads the list from offset zero once the server accepts a change.
 */
package com.belretra.viettelphone.ui.fragment.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.PurchaseDetailWalletDialog;
import com.belretra.viettelottcommons.dialog.RenewalConfirmDialog;
import com.belretra.viettelottcommons.loader.PurchaseCheckLoader;
import com.belretra.viettelottcommons.loader.PurchaseLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.Rs;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.WindDataConverter;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.ui.activity.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Implements ScrollCallback itself so the scroll listener created in onViewCreated can call back
 * into needLoading.
 */
public class MonthlyListFragment extends ListFragment implements ScrollCallback {

    private static final String TAG = MonthlyListFragment.class.getSimpleName();

    public static final String CLASS_NAME = MonthlyListFragment.class.getName();
    public static final String TYPE = MonthlyListFragment.class.getName() + ".TYPE";

    /**
     * Host activity captured in onAttach and used to show and hide progress around network calls;
     * any hosting activity must be a BaseActivity or the cast in onAttach throws.
     */
    BaseActivity baseActivity;
    /**
     * Offset of the most recently fetched page; it changes only after a fetch succeeds, so a
     * failed needLoading retries the same next offset.
     */
    private int mOffset = 0;

    /**
     * Last list delivered by updateList; initData clears it and refreshes the adapter before
     * reloading.
     */
    private ArrayList<Purchase> mList;
    private PurchaseListRes mPurchaseListRes = null;
    private Adapter mAdapter;

    /**
     * True while a next-page load is in flight; it blocks the scroll listener from requesting
     * another page and is cleared when the load fails or its filtered result arrives.
     */
    private boolean readMore = false;
    /**
     * Total number of purchases reported by the injected response; the scroll check stops
     * requesting pages once the shown row count reaches it.
     */
    private int totalSize = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        baseActivity = (BaseActivity) activity;

        // Created on attach so it already exists when onViewCreated binds it and when updateList
        // fills it.
        mAdapter = new Adapter(activity.getLayoutInflater());
    }

    /**
     * Stores the response for onViewCreated, which is the only place it is read; setting it after
     * the view exists has no visible effect until the view is recreated.
     */
    public void setSrc(PurchaseListRes result) {
        mPurchaseListRes = result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();
        lv.setSelector(R.drawable.bg_default_selector);
        lv.setDivider(new ColorDrawable(0xFF313131));
        lv.setDividerHeight(1);

        // Passing this fragment as the callback means reaching the end of the list calls
        // needLoading below.
        lv.setOnScrollListener(new PurchaseScrollCallback(this));

        // ListFragment's internal empty view id
        View emptyView = view.findViewById(0x00ff0001);
        // If the internal id lookup does not yield a TextView, the lookup falls back to whatever
        // empty view the list holds; only a TextView found either way gets white text.
        TextView tv = null;
        if (emptyView instanceof TextView) {
            tv = (TextView) emptyView;
        }
        if (tv == null) {
            emptyView = (View) getListView().getEmptyView();
            if (emptyView instanceof TextView) {
                tv = (TextView) emptyView;
            }
        }
        if (tv != null) {
            tv.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        // Blank empty text keeps a message from showing before data arrives; updateList sets the
        // real empty message when the filtered result is null.
        setEmptyText("");

        TextView emptyview = (TextView) lv.getEmptyView();
        emptyview.setTypeface(Rs.getFont(getString(R.string.font_M)));

        setListAdapter(mAdapter);
        // Hides the list behind the ListFragment progress indicator; only updateList shows it
        // again, so with no injected response, or null data in it, the indicator stays until a
        // load succeeds.
        setListShown(false);

        if (mPurchaseListRes == null) {
            return;
        }

        ArrayList<Purchase> listPurchase = mPurchaseListRes.getData();
        totalSize = mPurchaseListRes.getTotal();
        // The injected response counts as the first page, so paging starts from offset 0 and
        // needLoading next asks for offset 100.
        mOffset = 0;

        if (listPurchase == null) return;

        updateList(mPurchaseListRes);
    }

    /**
     * Reloads from the first page: it clears the current rows at once so stale entries vanish,
     * then fetches offset 0 and, on success, stores that offset and passes the response to
     * updateList. A failure or API error only hides progress and clears readMore, which leaves the
     * list empty.
     */
    public void initData() {
        if (mList != null) {
            mList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        int offset = 0;
        PurchaseCheckLoader.getInstance().getPurchaseList(offset, false, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                baseActivity.hideProgress();
                mOffset = offset;
                PurchaseListRes result = (PurchaseListRes) obj;
                updateList(result);
            }

            @Override
            public void onFailure(Call call, Throwable ex) {
                baseActivity.hideProgress();
                readMore = false;
            }

            @Override
            public void onError(ApiError error) {
                baseActivity.hideProgress();
                readMore = false;
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id) {
        super.onListItemClick(listview, v, position, id);
        showDetail(mAdapter.getItem(position));
    }

    /**
     * Dismisses any detail dialog still attached under the same tag, so only one is open at a
     * time. Pressing the dialog's cancel-subscription button sends the renewal change at once
     * through doRenewal, without the confirm step in showRenewalConfirm; any button click closes
     * the dialog.
     */
    private void showDetail(final Purchase purchase) {
        DialogFragment prev = (DialogFragment) getChildFragmentManager().findFragmentByTag(PurchaseDetailWalletDialog.CLASS_NAME);
        if (prev != null) {
            prev.dismiss();
        }

        final PurchaseDetailWalletDialog dialog = new PurchaseDetailWalletDialog();
        dialog.setSrc(purchase, null, false, false);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btnCancelSubscription) {
                    doRenewal(purchase);
                }

                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.show(getChildFragmentManager(), PurchaseDetailWalletDialog.CLASS_NAME);
    }

    /**
     * Asks for confirmation before changing a subscription's renewal. The dialog's flag comes from
     * the purchase's change status: "F" gives true and any other value gives false, e.g. status
     * "F" leads to setSrc(name, true). Only the confirm button calls doRenewal; cancel and every
     * other click just dismiss.
     */
    public void showRenewalConfirm(Purchase mPurchase) {
        DialogFragment prev = (DialogFragment) getChildFragmentManager().findFragmentByTag(RenewalConfirmDialog.CLASS_NAME);
        if (prev != null) {
            prev.dismiss();
        }

        final RenewalConfirmDialog dialog = new RenewalConfirmDialog();
        boolean booleanRenewal;

        if (mPurchase.getChangeStatus().equals("F")) {
            booleanRenewal = true;
        } else {
            booleanRenewal = false;
        }

        dialog.setSrc(mPurchase.getProductName(), booleanRenewal);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == R.id.btnCancel) {

                } else if (id == R.id.btnConfirm) {
                    doRenewal(mPurchase);
                }

                dialog.dismiss();
            }
        });

        dialog.show(getChildFragmentManager(), RenewalConfirmDialog.CLASS_NAME);
    }

    /**
     * Sends the renewal change for one purchase, passing its id and current change status, with
     * progress shown for the whole call. On success the list is reloaded from offset 0 through
     * initData so the new state shows. A transport failure shows the network alert, and an API
     * error shows that error in an alert.
     */
    public void doRenewal(final Purchase purchase) {
        baseActivity.showProgress();

        purchase.getChangeStatus();

        PurchaseLoader.getInstance().automaticRenewal(purchase.getId(), purchase.getChangeStatus(),new WindmillCallback() {

            @Override
            public void onSuccess(Object obj) {
                baseActivity.hideProgress();

                initData();

            }

            @Override
            public void onFailure(Call call, Throwable ex) {
                baseActivity.hideProgress();
                App.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                baseActivity.hideProgress();
                App.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
            }
        });
    }

    /**
     * Binds each Purchase to an item_purchase row, reusing rows through a ViewHolder stored in the
     * row's tag so findViewById runs only when a row is first inflated.
     */
    public class Adapter extends SimpleListAdapter<Purchase> {
        public Adapter(LayoutInflater inflater) {
            super(inflater);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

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
                holder.txtState = (TextView) convertView.findViewById(R.id.txtState);
                holder.saLayout = (RelativeLayout) convertView.findViewById(R.id.saLayout);
                holder.cancelLayout = (LinearLayout) convertView.findViewById(R.id.cancelLayout);
                holder.notCancelLayout = (LinearLayout) convertView.findViewById(R.id.notCancelLayout);
                holder.layoutSource = (LinearLayout) convertView.findViewById(R.id.layoutSource);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so each branch below sets the visibility of the views it touches
            // instead of relying on inflated defaults.
            Purchase purchase = getItem(position);

            // Users at LEVEL3 get a reduced row: no subscription state and no source, and a
            // canceled record shows a canceled label in place of its date and price.
            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                holder.saLayout.setVisibility(View.GONE);
                purchase.getCClass();

                purchase.getSource();
                holder.imgSource.setVisibility(View.GONE);
                holder.layoutSource.setVisibility(View.GONE);
                holder.title.setText(purchase.getProductName());
                String canceledDate = purchase.getCanceledDate();
                // A canceled date counts only when it is non-null, non-empty and not the literal
                // text "null"; e.g. "" or "null" fall through to the date-and-price display.
                if (canceledDate != null && canceledDate.length() > 0 && !canceledDate.equals("null")) {
                    holder.purchasedDate.setText(R.string.purchase_canceled);

                    holder.price.setText("");
                    holder.priceType.setVisibility(View.GONE);

                } else {
                    // Date
                    holder.purchasedDate.setText(TextUtils.getDateString(purchase.getPurchasedDate(), "dd/MM/yyyy").toUpperCase());

                    // Price
                    holder.priceType.setVisibility(View.VISIBLE);

                    float rent = purchase.getPaymentValue();
                    Logger.d(TAG, "price : " + rent);
                    // A payment value of exactly 0 shows the free label with no price type; any
                    // other value is formatted as a number next to the price type.
                    if (rent == 0) {
                        holder.price.setText(getString(R.string.lock_free));
                        holder.priceType.setVisibility(View.GONE);
                    } else {
                        holder.price.setText(TextUtils.getNumberString(rent));
                        holder.priceType.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                holder.imgSource.setVisibility(View.GONE);
                holder.title.setText(purchase.getProductName());
                purchase.getCanceledDate();
                // A row counts as monthly only when its class value is 1 and it is cancelable;
                // e.g. class 1 without being cancelable gives false.
                boolean monthly = false;
                int cClass = purchase.getCClass();
                if (cClass == 1 && purchase.isCanCelable()) {
                    monthly = true;
                }
                holder.priceType.setVisibility(View.VISIBLE);

                float rent = purchase.getPaymentValue();
                Logger.d(TAG, "price : " + rent);
                // The row shows as free, with date, price type and bar hidden, when the payment is
                // 0 or when a non-monthly purchase's product type is "fpackage". E.g. a cancelable
                // class-1 "fpackage" worth 5000 is monthly, so it still shows its price and date.
                if (rent == 0 || ((!monthly & purchase.getProduct().getType().equals("fpackage")))) {
                    holder.price.setText(getString(R.string.lock_free));
                    holder.priceType.setVisibility(View.GONE);
                    holder.purchasedDate.setVisibility(View.GONE);
                    holder.bar.setVisibility(View.GONE);

                } else {
                    holder.price.setText(TextUtils.getNumberString(rent));
                    holder.priceType.setVisibility(View.VISIBLE);
                    holder.purchasedDate.setVisibility(View.VISIBLE);
                    holder.bar.setVisibility(View.VISIBLE);

                    holder.purchasedDate.setText(TextUtils.getDateString(purchase.getPurchasedDate(), WindDataConverter.FORMAT_DATE_PURCHASE).toUpperCase());
                }

                // The subscription state block appears only for cancelable purchases, in red when
                // already canceled and in blue while still subscribed.
                if (purchase.isCanCelable()) {
                    holder.saLayout.setVisibility(View.VISIBLE);
                    if (purchase.isCanceled()) {
                        holder.txtState.setText(getString(R.string.status_cancel));
                        holder.txtState.setTextColor(getResources().getColor(R.color.wallet_red));
                    } else {
                        holder.txtState.setText(getString(R.string.status_subcribe));
                        holder.txtState.setTextColor(getResources().getColor(R.color.wallet_blue));
                    }
                } else {
                    holder.saLayout.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views; it is filled once per inflated row and kept as that row's tag.
     */
    public static class ViewHolder {
        ImageView imgSource;
        ImageView bar;
        TextView title;
        TextView purchasedDate;
        TextView price;
        TextView priceType;
        TextView monthly;
        TextView txtState;

        RelativeLayout saLayout = null;
        LinearLayout cancelLayout = null;
        LinearLayout notCancelLayout = null;
        LinearLayout layoutSource = null;
    }

    /**
     * Yes/no message dialog that starts a cancel flow: the yes button opens the input dialog in
     * showPurchaseCancelConfirmDialog, and every click dismisses this one.
     */
    private void showPurchaseCancelDialog(final Purchase purchase) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE,
                getString(R.string.purchase_cancel_title));
        args.putString(MessageDialog.PARAM_MESSAGE,
                getString(R.string.purchase_cancel_message));
        args.putString(MessageDialog.PARAM_BUTTON_1,
                getString(R.string.yes));
        args.putString(MessageDialog.PARAM_BUTTON_2,
                getString(R.string.no));
        dialog.setArguments(args);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.button1) {
                    showPurchaseCancelConfirmDialog(purchase);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Input dialog whose field is set to masked text through the password variation flag; any
     * button only hides the keyboard and closes the dialog.
     */
    private void showPurchaseCancelConfirmDialog(final Purchase purchase) {
        final InputBoxDialog dialog = new InputBoxDialog();

        Bundle args = new Bundle();
        args.putString(InputBoxDialog.PARAM_TITLE,
                getString(R.string.purchase_cancel_confirm_title));
        args.putString(InputBoxDialog.PARAM_MESSAGE,
                getString(R.string.purchase_cancel_confirm_message));
        args.putString(InputBoxDialog.PARAM_BUTTON_1,
                getString(R.string.enter));
        args.putString(InputBoxDialog.PARAM_BUTTON_2,
                getString(R.string.cancel));
        args.putInt(InputBoxDialog.PARAM_INPUT_TYPE,
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        dialog.setArguments(args);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
                dialog.hideKeyboard();
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), InputBoxDialog.CLASS_NAME);
    }

    /**
     * Completion message naming the product. Dismissing it, by OK or otherwise, asks the parent
     * fragment to refresh, so this fragment must be nested in a PurchaseFragment or the cast
     * throws.
     */
    private void showPurchaseCancelCompleteDialog(final Purchase purchase) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE,
                getString(R.string.purchase_cancel_title));
        args.putString(MessageDialog.PARAM_MESSAGE_NAME,
                purchase.getProductName());
        args.putString(MessageDialog.PARAM_MESSAGE,
                getString(R.string.purchase_cancel_complete_message));
        args.putString(MessageDialog.PARAM_BUTTON_1,
                getString(R.string.ok));
        dialog.setArguments(args);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((PurchaseFragment) getParentFragment()).refresh();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Requests the next page when scrolling comes to rest at the end of the list.
     */
    private class PurchaseScrollCallback implements AbsListView.OnScrollListener {

        /**
         * Item count seen in the latest onScroll call; it is compared with the last visible
         * position once scrolling stops.
         */
        private int lastIdx = 0;
        private ScrollCallback mCallback = null;

        public PurchaseScrollCallback(ScrollCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Logger.print(this, "onScrollStateChanged view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
                Logger.print(this, "onScrollStateChanged lastIdx : " + lastIdx);
                Logger.print(this, "onScrollStateChanged readMore : " + readMore);

                Logger.print(this, "onScrollStateChanged totalSize : " + totalSize);

                // Loads more only when the last row is visible, no load is running, the offset has
                // not passed the total, and the total exceeds the rows shown. E.g. 100 rows, total
                // 250, last visible position 99: 99 + 1 == 100, 0 <= 250 and 250 > 100, so a page
                // is requested; with a total of 100 the last test fails.
                if (view.getLastVisiblePosition() + 1 == lastIdx
                        && !readMore
                        && mOffset <= totalSize
                        && totalSize > lastIdx) {
                    // Set before the call so another idle event during the request cannot ask for
                    // the same page again.
                    readMore = true;
                    mCallback.needLoading();
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.lastIdx = totalItemCount;
        }
    }

    /**
     * Fetches the page after the current one with a fixed step of 100. mOffset moves only on
     * success: from 0, a success sets it to 100 and the next call asks for 200, while a failure
     * leaves it at 0 and clears readMore so scrolling can retry.
     */
    @Override
    public void needLoading() {
        baseActivity.showProgress();
        final int offset = mOffset + 100;
        PurchaseCheckLoader.getInstance().getPurchaseList(offset, false, new WindmillCallback() {


            @Override
            public void onSuccess(Object obj) {
                baseActivity.hideProgress();
                mOffset = offset;
                PurchaseListRes result = (PurchaseListRes) obj;
                updateList(result);
            }

            @Override
            public void onFailure(Call call, Throwable ex) {
                baseActivity.hideProgress();
                readMore = false;
            }

            @Override
            public void onError(ApiError error) {
                baseActivity.hideProgress();
                readMore = false;
            }
        });
    }

    /**
     * Shows the list and passes the response through its filterPurchaseList callback. A non-null
     * result becomes mList and goes to the adapter as an array; a null result sets the empty-list
     * message instead. readMore is cleared only on this success path.
     */
    private void updateList(PurchaseListRes response) {
        setListShown(true);

        response.filterPurchaseList(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    mList = (ArrayList<Purchase>) obj;
                    mAdapter.setList(mList.toArray(new Purchase[mList.size()]));

                } else {
                    setEmptyText(getString(R.string.empty_message_purchase_list));
                }
                readMore = false;
            }

            @Override
            public void onFailure(Call call, Throwable ex) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }
}
