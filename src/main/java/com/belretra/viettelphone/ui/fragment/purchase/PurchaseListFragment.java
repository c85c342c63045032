/*
 * Shows the user's single-product purchases as a paged list, with each row linked to its video
 * once that video is known. setSrc must supply the first page before the view is created, and
 * onViewCreated fills two insertion-ordered maps from it: product id to purchase, and purchase to
 * Vod. When an idle scroll reaches the last row, PurchaseScrollCallback calls needLoading, which
 * fetches the next page; updateList then merges that page and attaches Vods from its program list.
 * The Adapter snapshots the purchase-to-Vod map for display. Tapping a row opens a detail dialog
 * that can navigate to the video.
 */
package com.belretra.viettelphone.ui.fragment.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.PurchaseDetailSingleDialog;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.PurchaseCheckLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramProductRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.Rs;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class PurchaseListFragment extends ListFragment implements ScrollCallback{

	public static final String CLASS_NAME = PurchaseListFragment.class.getName();
	private static final String TAG = "PurchaseListFragment";

	private Adapter mAdapter;
	NavigationActivity baseActivity;

	/**
	 * Finds a purchase by product id, so that Vods in later pages can be matched to purchases
	 * already loaded.
	 */
	private LinkedHashMap<String, Purchase> mProductPurchaseMap;
	/**
	 * Insertion order gives the row order; a value stays null until a Vod for that purchase is
	 * found.
	 */
	private LinkedHashMap<Purchase, Vod> mPurchaseProgramMap;

	public PurchaseListFragment() {
	}

	/**
	 * Offset of the last page loaded; it starts at 0 and moves forward only after a page loads
	 * successfully.
	 */
	private int mOffset = 0;
	private PurchaseListRes mPurchaseListRes = null;
	/**
	 * Set while a page request is in flight so that scrolling cannot start a second request; each
	 * callback of needLoading clears it.
	 */
	private boolean readMore = false;
	/**
	 * Total purchase count reported with the first page; it limits how far paging goes.
	 */
	private int totalSize = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a NavigationActivity, or this cast throws.
		baseActivity = (NavigationActivity) activity;
		mAdapter = new Adapter();

	}
	public void setSrc(PurchaseListRes resoure){
		this.mPurchaseListRes=resoure;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = getListView();
		list.setSelector(R.drawable.bg_default_selector);
		list.setDivider(new ColorDrawable(0xFF313131));
		list.setDividerHeight(1);
		// The fragment itself is the ScrollCallback, so reaching the bottom calls needLoading.
		list.setOnScrollListener(new PurchaseScrollCallback(this));
		setEmptyText("");
		((TextView)list.getEmptyView()).setTypeface(Rs.getFont(getString(R.string.font_M)));
		((TextView)list.getEmptyView()).setTextColor(getContext().getResources().getColor(R.color.white));
        setListAdapter(mAdapter);


        // Throws if setSrc was not called before the view was created.
        ArrayList<Purchase> purchaseList = mPurchaseListRes.getData();
		totalSize = mPurchaseListRes.getTotal();
		mOffset = 0;

		// With no data the maps are not created and the list stays empty.
		if (purchaseList == null) {
			return;
		}

		mProductPurchaseMap = new LinkedHashMap<String, Purchase>();
		mPurchaseProgramMap = new LinkedHashMap<Purchase, Vod>();

		StringBuilder sb = new StringBuilder();
		for (Purchase purchase : purchaseList) {
			// Keeps only purchases whose product type is exactly "single"; a null type is skipped.
			if (purchase.getProductType() == null || !purchase.getProductType().equals("single")) {
				continue;
			}

			mProductPurchaseMap.put(purchase.getProductId(), purchase);
			mPurchaseProgramMap.put(purchase, null);

			// Builds comma-prefixed ids such as ",A,B"; the string is only logged and checked for
			// emptiness.
			sb.append(",");
			sb.append(purchase.getProductId());
		}
		mAdapter.setData(mPurchaseProgramMap);
		Logger.d(TAG, "onViewCreated sb:" + sb);
		// Empty means no single purchase was found, so the empty message is shown instead of rows.
		if (sb.length() == 0) {
			setEmptyText(getString(R.string.empty_message_purchase_retail_list));
			return;
		}


	}
    private class PurchaseScrollCallback implements AbsListView.OnScrollListener {
		private int lastIdx = 0;
		private ScrollCallback mCallback = null;

        public PurchaseScrollCallback(ScrollCallback e) {
			mCallback = e;
        }

        public void onScrollStateChanged(AbsListView absListView, int i) {
			switch (i) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//what is the bottom item that is visible
					Logger.print(this,"onScrollStateChanged view.getLastVisiblePosition() : " + absListView.getLastVisiblePosition());
					Logger.print(this,"onScrollStateChanged lastIdx : " + lastIdx);
					Logger.print(this,"onScrollStateChanged readMore : " + readMore);
					Logger.print(this,"onScrollStateChanged totalSize : " + totalSize);

					// Example: 100 rows loaded, totalSize 250, last visible position 99, no
					// request pending, mOffset 0; then 99+1 == 100, 0 <= 250 and 250 > 100, so the
					// next page is requested.
					if ((absListView.getLastVisiblePosition() + 1  == lastIdx) && !readMore&&mOffset<=totalSize&&totalSize>lastIdx) {
							readMore=true;
							mCallback.needLoading();
					}


            }
        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Records the adapter's row count so that the idle check can tell when the last row is
			// visible.
			lastIdx = totalItemCount;
        }

    }


	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		showDetail(mAdapter.getItem(position));
	}

	private void showDetail(final Map.Entry<Purchase, Vod> entry) {
		final Purchase purchase = entry.getKey();
		final Vod vod = entry.getValue();
		final FragmentManager fm = getChildFragmentManager();

		// Dismisses any detail dialog already open, so only one is shown.
		DialogFragment df = (DialogFragment) fm.findFragmentByTag(PurchaseDetailSingleDialog.CLASS_NAME);
		if (df != null) {
			df.dismiss();
		}

		final PurchaseDetailSingleDialog dialog = new PurchaseDetailSingleDialog();
		dialog.setSrc(purchase, vod);

		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
					// Close needs no action of its own; the dismiss after the switch handles it.
					case R.id.btnClose: {
					} break;
					case R.id.btnMoreDetail: {
						// A known Vod is opened at once; otherwise the programs for the product
						// are fetched and the first one is opened.
						if (vod != null) {
							baseActivity.onFragmentVodInteraction(vod);
						}
						else {
							baseActivity.showProgress();
							ProgramLoader.getInstance().getProductPrograms(purchase.getProductId(), new WindmillCallback() {
								@Override
								public void onSuccess(Object object) {
									ProgramProductRes res = (ProgramProductRes) object;
									// An empty or null program list leads to no navigation.
									if (res.getData() != null && !res.getData().isEmpty()) {
										baseActivity.onFragmentVodInteraction(res.getData().get(0));
									}
								}

								@Override
								public void onFailure(Call call, Throwable t) {
									baseActivity.hideProgress();
									MainApp.showAlertDialogNetwork(baseActivity, fm, null);
								}

								@Override
								public void onError(ApiError error) {
									baseActivity.hideProgress();
									MainApp.showAlertDialog(baseActivity, fm, error);
								}
							});
						}

					} break;
					default:
						break;
				}
				// Runs for every button, even while the program fetch is still pending.
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});
		dialog.show(getChildFragmentManager(), PurchaseDetailSingleDialog.CLASS_NAME);
	}
	/**
	 * Merges a later page into the maps built by onViewCreated and then refreshes the adapter.
	 */
	private void updateList(final PurchaseListRes data){

		if (data.getData() == null || data.getData().isEmpty()) {
			// The empty text shows only when the list has no rows, so earlier pages stay visible.
			setEmptyText(getString(R.string.empty_message_purchase_retail_list));
			return;
		}

		for (Purchase purchase : data.getData()) {

			if (purchase.getProductType() == null || !purchase.getProductType().equals("single")) {
				continue;
			}

			mProductPurchaseMap.put(purchase.getProductId(), purchase);
			mPurchaseProgramMap.put(purchase, null);
		}
		// Links each Vod to the first of its products that matches a loaded purchase. Example:
		// products [P1, P9], where only P9 is known: P1 is skipped, P9's purchase gets the Vod,
		// and the break stops the search.
		for (Vod vod : data.getProgramList().getData()) {
			for (Product product : vod.getProduct()) {
				Logger.d(TAG,"11111111111111111111111111111111111");

				Purchase items = mProductPurchaseMap.get(product.getId());
				if (items == null) {
					continue;
				}
				// Replacing the value of an existing key keeps that entry's position in the
				// LinkedHashMap, so row order does not change.
				mPurchaseProgramMap.put(items, vod);
				break;
			}
		}

		// Rebuilds the adapter from the whole map, both old and new entries.
		mAdapter.setData(mPurchaseProgramMap);

	}
	private void showError(final ApiError thr) {
		setEmptyText(setErrorText(thr));
	}

	private String setErrorText(ApiError thr) {
		// Uses the message of the nested error object.
		return thr.getError().getMessage();
	}
	/**
	 * Loads the next page of purchases and shows a progress indicator until the request answers.
	 */
	public void needLoading() {
		baseActivity.showProgress();
		// request the next page, 100 purchases further on
		final int offset=mOffset+100;
		// mOffset changes only in onSuccess, so a failed page is requested again at the same
		// offset. Example: mOffset 0 requests 100; success sets mOffset to 100, and the next
		// request uses 200.
		PurchaseCheckLoader.getInstance().getPurchaseList(offset, true, new WindmillCallback() {
			@Override
			public void onSuccess(Object object) {
				baseActivity.hideProgress();
				mOffset =offset;
				// Clearing the flag lets a later idle scroll at the bottom trigger another load;
				// the failure and error paths clear it too.
				readMore=false;
				PurchaseListRes data =(PurchaseListRes) object;
				updateList(data);

			}

			@Override
			public void onFailure(Call call, Throwable t) {
				baseActivity.hideProgress();
				readMore=false;
				MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
			}

			@Override
			public void onError(ApiError error) {
				baseActivity.hideProgress();
				readMore=false;
				MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
			}
		});

	}


	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		ImageView imgSource;
		TextView title;
		TextView purchasedDate;
		TextView price;
		TextView txtStatus;
		LinearLayout layoutSource;
	}

	public class Adapter extends BaseAdapter {
		/**
		 * Entries copied from the map in insertion order, so a position maps to an index.
		 */
		List<Map.Entry<Purchase, Vod>> mData;
		/**
		 * Taken once in setData; every row's expiry is compared with this same instant until the
		 * next refresh.
		 */
		long currentTime;

		public void setData(LinkedHashMap<Purchase, Vod> data) {
			currentTime = System.currentTimeMillis();
			mData = new ArrayList<Map.Entry<Purchase, Vod>>(data.entrySet());
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero before the first setData.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Map.Entry<Purchase, Vod> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches views only for new rows; a recycled row reuses its holder from
			// the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_purchase_single, parent, false);
				holder = new ViewHolder();
				holder.imgSource = (ImageView) convertView.findViewById(R.id.imgSource);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.purchasedDate = (TextView) convertView.findViewById(R.id.purchased_date);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
				holder.layoutSource = (LinearLayout) convertView.findViewById(R.id.layoutSource);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map.Entry<Purchase, Vod> entry = getItem(position);
			Purchase item = entry.getKey();

			Vod vod = entry.getValue();

			// source information is not shown
			holder.imgSource.setVisibility(View.GONE);
			holder.layoutSource.setVisibility(View.GONE);

			// Uses the program title in the configured language when a Vod is linked, and the
			// product name otherwise.
			String title = vod != null ? vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE) : item.getProductName();
			holder.title.setText(title);

			String date = item.getCanceledDate();
			// A canceled date counts as missing when it is null, empty or the literal text "null";
			// only such purchases show the purchase date and price.
			if (date == null || date.length() <= 0 || "null".equals(date)) {
				holder.purchasedDate.setText(TextUtils.getDateString(item.getPurchasedDate(), "dd/MM/yyyy").toUpperCase());

				float price = item.getPaymentValue();
				Logger.d(TAG, "price : " + price);
				// A zero payment shows the free label instead of a number.
				if (price == 0) {
					holder.price.setText(getString(R.string.lock_free));
				}
				else {
					holder.price.setText(TextUtils.getNumberString(price));
				}
			} else {
				// Canceled purchases show no price.
				holder.price.setText("");
			}


			// The expire date is compared as a millisecond timestamp against the time captured in
			// setData.
			if (item.getExpireDate() < currentTime) {
				holder.txtStatus.setTextColor(getResources().getColor(R.color.wallet_red));
				holder.txtStatus.setText(getResources().getString(R.string.txtExpired));
			} else {
				holder.txtStatus.setTextColor(getResources().getColor(R.color.wallet_blue));
				holder.txtStatus.setText(getResources().getString(R.string.stillCanWatch));
			}
			return convertView;
		}
	}
}
