/*
 * Lists the VOD items returned by UserDataLoader.getMyContents for one of four category tabs and
 * one of four sort orders, in a multi-select RecyclerView. Tab clicks and spinner picks both go
 * through updateViewTab, which highlights the tab, clears the selection and reloads the list. Row
 * clicks change the adapter's set of selected positions, and updateView then redraws the "selected
 * / total" counter, the action buttons and the select-all box. The selected items can be deleted
 * through MyContentManager and the list reloaded, or passed to the host activity for playback. A
 * local broadcast receiver, active between onResume and onPause, shifts the layout when the cast
 * control bar appears or hides.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.widget.FontCheckBox;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The host activity must be a NavigationActivity, because onAttach casts to it and the receiver
 * and cast code call its methods.
 */
public class PlayListFragment extends ProfileBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Tab indexes match the order of mListView, listTextView and listImageView, and getMyVod maps
	 * each one to a category string.
	 */
	final public static int TAB_GENERAL = 0;
	final public static int TAB_KID = 1;
	final public static int TAB_MUSIC = 2;
	final public static int TAB_CLIP = 3;

	/**
	 * These sort keys are sent to the server as they stand, and their order matches both sortList
	 * and the spinner labels.
	 */
	final public static String STR_NEWSEST = "newest";
	final public static String STR_OLDEST = "oldest";
	final public static String STR_A2Z = "char_asc";
	final public static String STR_Z2A = "char_desc";

	final public static String TAB_NUMBER = "TAB_NUMBER";
	/**
	 * This is one of the TAB_* values. It comes from the TAB_NUMBER argument when one is given and
	 * otherwise defaults to TAB_GENERAL.
	 */
	private int mCurrentTab = 0;
	private String mCurrentSort = "";

	/**
	 * This holds the last non-null list returned by the server and is the source of the total
	 * shown in txt_total.
	 */
	private ArrayList<Vod> mListMyProgram = new ArrayList<>();
	private ArrayList<View> mListView;

	private View view;

	private ImageView underGeneral, underKid, underMusic, underClip;
	private View generalView, kidView, musicView, clipView, layoutSelectAll, layout_button;
	private PlaylistAdapter playlistAdapter;
	private RecyclerView recyclePlaylist;
	private Spinner playlistSpinner;
	private FontCheckBox iconSelect;
	private Button btndelete, btnPlay;

	private TextView txt_number;
	private TextView txt_total;
	/**
	 * Each index lines up with a spinner label. For example, index 2 pairs the label "A ~ Z" with
	 * the key "char_asc".
	 */
	ArrayList<String> sortList = new ArrayList<>();
	private boolean isSelectMode;

	/**
	 * updateTitle caches these two counts so that updateButton and updateSelectAllCheckBox can
	 * read them afterwards.
	 */
	private int vodCount;
	private int totalVod;

	public  boolean isSelectMode() {
		return isSelectMode;
	}

	public void setSelectMode(boolean selectMode) {
		isSelectMode = selectMode;
	}

	private LocalBroadcastManager mBroadcastManager;
	NavigationActivity navigationActivity;

	TextView txtGeneral;
	TextView txtKid;
	TextView txtMusic;
	TextView txtClip;

	ImageView imvGeneral;
	ImageView imvKid;
	ImageView imvMusic;
	ImageView imvClip;

	ArrayList<TextView> listTextView;
	ArrayList<ImageView> listImageView;

	private static final int LIMIT_LENGHT = 20;


	/**
	 * Moves the fragment's root view out of the way of the cast control bar, or back again, when
	 * the activity broadcasts that the bar changed.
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
		}};

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while the fragment is resumed, so margin changes made
		// while it is paused are handled by the check at the end of onActivityCreated.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CAST_CONTROL_GONE");
		intentFilter.addAction("CAST_CONTROL_VISIBLE");
		mBroadcastManager.registerReceiver(mReceiver, intentFilter);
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
		navigationActivity = (NavigationActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.playlist_fragment, container, false);

		// onResume needs this manager, so it is fetched here, before the fragment is resumed.
		mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);

		return view;
	}

	/**
	 * The order of steps matters here. initView and initAllTabView fill the view lists that
	 * setFocusTab indexes, and the adapter must exist before updateView reads its selection count.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			mCurrentTab = getArguments().getInt(TAB_NUMBER);
		}

		mCurrentSort = STR_NEWSEST;

		initToolbar(view);
		initView(view);
		initAllTabView(view);

		setFocusTab(mCurrentTab);

		initRecycleViewListVod(view);
		initCustomSpinner(view);

		updateView();

		// If the cast bar was already showing before this fragment registered its receiver, the
		// visibility broadcast has been missed, so the margin is applied here.
		if (ChromeCastManager.getInstance().isChromeCastState() && navigationActivity.isCastControlVisible()) {
			navigationActivity.marginViewWhenDisplayCastControl(view);
		}
	}

	private void initRecycleViewListVod(View view) {
		recyclePlaylist = (RecyclerView) view.findViewById(R.id.recycle_playlist);
		// Nested scrolling is turned off so the list scrolls with its parent and does not scroll
		// on its own.
		recyclePlaylist.setNestedScrollingEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		playlistAdapter = new PlaylistAdapter();
		// A row click toggles that position in the selection, and the counter, buttons and
		// select-all box are then refreshed.
		playlistAdapter.setItemClickListener(new PlaylistAdapter.OnItemClickListenerSetting() {
			@Override
			public void onClick(int position) {
				playlistAdapter.setSelectedPosition(position);
				updateView();
			}
		});
		recyclePlaylist.setAdapter(playlistAdapter);
		recyclePlaylist.setLayoutManager(layoutManager);

		// The first load sends a null sort key, and the spinner listener reloads later with an
		// explicit key.
		getMyVod(mCurrentTab, null);
	}

	/**
	 * updateTitle must run first, since it recomputes vodCount and totalVod, which the other two
	 * steps compare.
	 */
	private void updateView() {
		updateTitle();
		updateButton();
		updateSelectAllCheckBox();
	}

	/**
	 * updateView still counts from mListMyProgram, so the counters are then forced to zero and the
	 * text is rewritten to read "0 / 0".
	 */
	private void updateEmptyView() {
		playlistAdapter.setSrc(new ArrayList<Vod>());
		updateView();
		vodCount = 0;
		totalVod = 0;
		txt_number.setText(vodCount + " / ");
		txt_total.setText(totalVod + "");
		iconSelect.setChecked(false);
	}

	private void updateTitle() {
		vodCount = playlistAdapter.getNumOfSelectedVod();
		totalVod = mListMyProgram.size();
		txt_number.setText(vodCount + " / ");
		txt_total.setText(totalVod + "");
	}

	private void updateButton() {
		if (vodCount > 0) {
			layout_button.setVisibility(View.VISIBLE);
		} else {
			layout_button.setVisibility(View.GONE);
		}
	}

	private void updateSelectAllCheckBox() {
		if (vodCount == totalVod && totalVod != 0) {
			iconSelect.setChecked(true);
		} else {
			iconSelect.setChecked(false);
		}
	}

	/**
	 * Maps the tab index to a category name and fetches the first page (offset 0) of the user's
	 * contents. Each callback path refreshes the adapter and the views.
	 */
	private void getMyVod(int tab, String sort) {
		String category = "";
		switch (tab) {
			case TAB_GENERAL:
				category = "OTHERS";
				break;
			case TAB_KID:
				category = "KIDS";
				break;
			case TAB_MUSIC:
				category = "MUSIC";
				break;
			case TAB_CLIP:
				category = "CLIP";
				break;
		}

		UserDataLoader.getInstance().getMyContents(0, category, sort, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					playlistAdapter.setSrc(new ArrayList<Vod>());
					updateView();
					return;
				}
				ArrayList<Vod> data = ((ProgramList) result).getData();
				// A null data list keeps the previous list in the adapter, and only a non-null
				// list replaces mListMyProgram.
				if (data != null) {
					mListMyProgram = data;
					playlistAdapter.setSrc(mListMyProgram);
					updateView();
				}
				hideProgress();
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				String error = getActivity() != null ? getActivity().getResources().getString(R.string.error_h1001) : null;
				// Both failure paths empty the list and zero the counters, so no items from the
				// previous tab stay visible.
				updateEmptyView();
				hideProgress();
			}

			@Override
			public void onError(ApiError error) {
				updateEmptyView();
				hideProgress();
			}
		});
	}

	private void initToolbar(View view) {
		TextView txtTitle = (TextView) view.findViewById(R.id.txtMyContentActivity);
		txtTitle.setText("Playlist");

		ImageButton btnBack = (ImageButton) view.findViewById(R.id.btn_back_channel_activity);
		btnBack.setOnClickListener(this);
	}

	/**
	 * The spinner's listener set here is replaced later by the one in initCustomSpinner, which
	 * runs after this method in onActivityCreated.
	 */
	private void initView(View view) {
		playlistSpinner = (Spinner) view.findViewById(R.id.playlist_spinner);
		playlistSpinner.setOnItemSelectedListener(this);
		playlistSpinner.setBackgroundColor(0x00ffffff);

		generalView = view.findViewById(R.id.generalview);
		kidView = view.findViewById(R.id.kidview);
		musicView = view.findViewById(R.id.musicview);
		clipView = view.findViewById(R.id.clipview);

		layout_button = view.findViewById(R.id.layout_button);

		mListView = new ArrayList<>();
		mListView.add(generalView);
		mListView.add(kidView);
		mListView.add(musicView);
		mListView.add(clipView);

		generalView.setOnClickListener(this);
		kidView.setOnClickListener(this);
		musicView.setOnClickListener(this);
		clipView.setOnClickListener(this);

		layoutSelectAll = view.findViewById(R.id.layout_selectall);
		layoutSelectAll.setOnClickListener(this);
		iconSelect = (FontCheckBox) view.findViewById(R.id.icon_select);
		btndelete = (Button) view.findViewById(R.id.btndelete);
		btnPlay = (Button) view.findViewById(R.id.btnplay);
		btndelete.setOnClickListener(this);
		btnPlay.setOnClickListener(this);

		txt_total = (TextView) view.findViewById(R.id.txt_total);
		txt_number = (TextView) view.findViewById(R.id.txt_number);

		// This order must match the labels in initCustomSpinner, because the spinner's index is
		// used to look up the sort key here.
		sortList.add(STR_NEWSEST);
		sortList.add(STR_OLDEST);
		sortList.add(STR_A2Z);
		sortList.add(STR_Z2A);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.generalview:
				updateViewTab(TAB_GENERAL, mCurrentSort);
				break;
			case R.id.kidview:
				updateViewTab(TAB_KID, mCurrentSort);
				break;
			case R.id.musicview:
				updateViewTab(TAB_MUSIC, mCurrentSort);
				break;
			case R.id.clipview:
				updateViewTab(TAB_CLIP, mCurrentSort);
				break;
			// If every row is already selected, the selection is cleared; otherwise all rows are
			// selected. The box is then toggled, and updateView sets it again from the counts (for
			// example, checked when 3 of 3 are selected).
			case R.id.layout_selectall:
				if (iconSelect.isChecked()) {
					playlistAdapter.removeAllPosition();
				} else {
					playlistAdapter.selectAllPosition();
				}
				iconSelect.setChecked(!iconSelect.isChecked());
				updateView();
				break;
			case R.id.btndelete:
				deletePlaylist(playlistAdapter.getListSelectID());
				break;
			case R.id.btnplay:
				playListSelectedVod();
				break;
			case R.id.btn_back_channel_activity:
				backListener.onClickBack();
				break;
		}
	}

	/**
	 * Returns true as soon as any location in any product of the VOD is marked encrypted. Products
	 * with a null location list are skipped.
	 */
	private boolean checkEncryption(Vod vod) {
		for (Product i : vod.getProduct()) {
			ArrayList<Location> locations = i.getLocations();
			if (locations == null)
				continue;
			for (Location l : locations) {
				if (l.isEncryption())
					return true;
			}
		}
		return false;
	}

	/**
	 * Closes any overlay fragment, stores the selected VODs as the watch list with the first one
	 * as the current item, and starts playback of that first item.
	 */
	private void playListSelectedVod() {
		if (((NavigationActivity) getActivity()).checkOverlayFragment() != null) {
			((NavigationActivity) getActivity()).removeOverlayFragment();
		}
		ArrayList<Vod> vodList = playlistAdapter.getListSelectVod();
		if (vodList == null || vodList.isEmpty())
			return;
		MyContentManager.getInstance().setListWatching(vodList);
		MyContentManager.getInstance().setCurrentPlayVod(vodList.get(0));
		EntryPathLogImpl.getInstance().setSubPath("VC_OTT");
		((GlobalActivity) getActivity()).goToPlaybackFromVod(vodList.get(0), true, true, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				Vod vod = (Vod) result;
				//check encryptionSource
				if (ChromeCastManager.getInstance().isChromeCastState() && checkEncryption(vod)) {
					navigationActivity.showEncryptionPopUp();
					return;
				}
				//castControl
				ChromeCastManager.getInstance().setCastVod(vod, 0L, true);
				mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	/**
	 * The selection is cleared before the reload, because selections are stored as row positions
	 * and would point to the wrong items in the new list.
	 */
	private void updateViewTab(int mode, String sort) {
		setFocusTab(mode);
		playlistAdapter.removeAllPosition();
		getMyVod(mode, sort);
		mCurrentTab = mode;
	}

	private void deletePlaylist(ArrayList<String> listID) {
		if (listID == null || listID.size() == 0)
			return;
		showProgress();
		// The titles are read before the request, because the reload on success clears the
		// selection they come from.
		final String title = playlistAdapter.getListSelectTitle();
		MyContentManager.getInstance().deleteMycontents(listID, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				hideProgress();
				String message = getString(R.string.noti_delete_playlist, title);
				MainApp.getToast(getActivity(), null, message, false).show();
				// Reloads the same tab and sort so the deleted items disappear and the counters
				// reset.
				updateViewTab(mCurrentTab, mCurrentSort);
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
					}
				});
				hideProgress();
			}

			@Override
			public void onError(ApiError error) {
				MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
					}
				});
				hideProgress();
			}
		});
	}

	// Resets all tab views to the normal colors, then highlights the given one
	private void changeSelectViewBackground(View selectedView) {
		for (View tabView : mListView) {
			tabView.setBackgroundColor(0xff131822);
			int childCount = ((ViewGroup) selectedView).getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = ((ViewGroup) tabView).getChildAt(i);
				if (child instanceof TextView) {
					((TextView) child).setTextColor(0xffffffff);
				}
			}
		}
		selectedView.setBackgroundColor(0xfffffc06);
		ViewGroup group = (ViewGroup) selectedView;
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(0xff000000);
			}
		}
	}

	/**
	 * Caches the row's title, duration, genre, availability label and poster views so binding does
	 * not search the view tree again.
	 */
	static class HolderItem extends RecyclerView.ViewHolder {
		FontTextView txt_title;
		FontTextView txt_duration;
		FontTextView txt_type;
		FontTextView txt_watchable;
		ImageView icon_poster;

		private HolderItem(View itemView) {
			super(itemView);
			txt_title = (FontTextView) itemView.findViewById(R.id.txt_title);
			txt_duration = (FontTextView) itemView.findViewById(R.id.txt_duration);
			txt_type = (FontTextView) itemView.findViewById(R.id.txt_type);
			txt_watchable = (FontTextView) itemView.findViewById(R.id.txt_watcheable);
			icon_poster = (ImageView) itemView.findViewById(R.id.icon_poster);

		}
	}

	/**
	 * Selection is kept as a list of row positions, not item IDs. Whenever the list is replaced,
	 * the caller must clear it with removeAllPosition.
	 */
	private static class PlaylistAdapter extends RecyclerView.Adapter<HolderItem> {

		private interface OnItemClickListenerSetting {
			void onClick(int position);
		}

		private OnItemClickListenerSetting itemClickListener;

		private void setItemClickListener(OnItemClickListenerSetting listener) {
			itemClickListener = listener;
		}

		private ArrayList<Vod> list;
		private Context context;
		/**
		 * Each position appears at most once here; setSelectedPosition and selectAllPosition both
		 * check contains before adding.
		 */
		private ArrayList<Integer> listSelect = new ArrayList<>();

		public void setSrc(ArrayList<Vod> src) {
			list = src;
			notifyDataSetChanged();
		}

		public int getNumOfSelectedVod() {
			return listSelect.size();
		}

		@Override
		public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
			// The context is saved here because onBindViewHolder uses it for resources, Picasso
			// and the availability check.
			context = parent.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
			return new HolderItem(view);
		}

		@Override
		public void onBindViewHolder(HolderItem holderItem, final int position) {
			final Vod myProgram = list.get(position);
			String previewImageTemp = "";
			//set title text and ageImage
			String titleText = myProgram.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
			// When the "single" product has an age image name, that name is added to the title as
			// an HTML img tag. The ImageGetter below then resolves it as a drawable resource with
			// the same name in this app's package.
			Product product = myProgram.getProduct("single");
			if (product != null) {
				previewImageTemp = product.getImgAgeSourceName();
			}
			String finalText = "";
			if (!previewImageTemp.isEmpty()) {
				previewImageTemp = "<img src=\"" + previewImageTemp + "\">";
				finalText = titleText + "  " + previewImageTemp;
			} else {
				finalText = titleText;
			}
			holderItem.txt_title.setText(Html.fromHtml(finalText, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String imageName) {
					int imageResource = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
					Drawable drawable = context.getResources().getDrawable(imageResource);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				}
			}, null));

			String time = DetailUtil.getTimeDurationVN(myProgram.getProgram().getDisplay_runtime());
			if (time != null) {
				holderItem.txt_duration.setText(time);
				holderItem.txt_duration.setVisibility(View.VISIBLE);
			} else {
				holderItem.txt_duration.setVisibility(View.GONE);
			}

			//set genres
			String genres = DetailUtil.getGenres(myProgram.getProgram().getGenres());
			holderItem.txt_type.setText(genres);

			//get banner uri
			PictureAPI.getInstance().getBanner(myProgram.getId());
			String sourceUrl = DetailUtil.getPosterUrl(myProgram.getProgram().getId(), "poster");

			//set banner image view
			Picasso.with(context).load(sourceUrl).placeholder(R.mipmap.bg_default_recom_vod).into(holderItem.icon_poster);

			// The click handler captures the position given at bind time, and the fragment's
			// listener toggles that index.
			holderItem.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onClick(position);
				}
			});

			if (listSelect.contains(position)) {
				holderItem.itemView.setBackgroundColor(0xff1d222a);
			} else {
				holderItem.itemView.setBackgroundColor(0x00000000);
			}

			//set button play status
			if (context instanceof GlobalActivity) {
				final int status = ((GlobalActivity) context).checkAvailable(myProgram, false);
				if (status > 1) {
					holderItem.txt_watchable.setText(context.getResources().getString(R.string.availabletowatch));
					holderItem.txt_watchable.setTextColor(0xff00c1bc);
				} else {
					holderItem.txt_watchable.setText(context.getResources().getString(R.string.needtopurchase));
					holderItem.txt_watchable.setTextColor(0xffff606c);
				}
			}
		}

		/**
		 * Toggles one position. The loop looks for the index of the matching entry and calls
		 * remove(int index) on it, because calling remove with an int would remove by index, not
		 * by value.
		 */
		public void setSelectedPosition(int position) {
			if (listSelect.contains(position)) {
				for (int i = 0; i < listSelect.size(); i++) {
					if (listSelect.get(i) == position) {
						listSelect.remove(i);
						break;
					}
				}
			} else {
				listSelect.add(position);
			}
			notifyDataSetChanged();
		}

		/**
		 * Adds every row index from 0 to size minus 1 that is not already selected, so calling it
		 * twice adds nothing new.
		 */
		public void selectAllPosition() {

			if (list == null || list.isEmpty())
				return;

			for (int i = 0; i < list.size(); i++) {
				if (!listSelect.contains(i)) {
					listSelect.add(i);
				}
			}
			notifyDataSetChanged();
		}

		public void removeAllPosition() {
			listSelect.clear();
			notifyDataSetChanged();
		}

		public ArrayList<String> getListSelectID() {
			ArrayList<String> listID = new ArrayList<>();
			for (int number : listSelect) {
				listID.add(list.get(number).getProgram().getId());
			}
			return listID;
		}

		/**
		 * Joins the selected titles with commas and drops the final comma; for example, "A," and
		 * "B," become "A,B". The caller only invokes this when at least one row is selected.
		 */
		public String getListSelectTitle() {
			String title = "";
			for (int number : listSelect) {
				title += list.get(number).getProgram().getTitle(WindmillConfiguration.LANGUAGE) + ",";
			}
			title = title.substring(0, title.length() - 1);
			return title;
		}

		public ArrayList<Vod> getListSelectVod() {
			ArrayList<Vod> vodList = new ArrayList<>();
			for (int number : listSelect) {
				vodList.add(list.get(number));
			}
			return vodList;
		}


		@Override
		public int getItemCount() {
			return list == null ? 0 : list.size();
		}

		private String convertScheduletitle(String scheduleTitle) {
			if (scheduleTitle.length() > LIMIT_LENGHT) {
				String subTemp = scheduleTitle.substring(0, LIMIT_LENGHT) + "...";
				return subTemp;
			} else {
				return scheduleTitle;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * This drop-down shows the four sort labels. mode is the selected index, and it controls both
	 * the closed label and the check mark.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private ArrayList<String> labels;
		private final Context activity;
		private int mode = 0;

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
			notifyDataSetChanged();
		}

		public CustomSpinnerAdapter(Context context, ArrayList<String> labels) {
			this.labels = labels;
			activity = context;
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Closed state of the spinner: always shows the selected label
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt;

			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_spinner_top, parent, false);
			}

			txt = (TextView) convertView.findViewById(R.id.text_top);
			txt.setText(labels.get(mode));
			return convertView;
		}

		// Rows of the opened drop-down list
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			TextView txt;
			ImageView img;
			View sub;

			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_spinner, parent, false);
			}

			txt = (TextView) convertView.findViewById(R.id.text);

			img = (ImageView) convertView.findViewById(R.id.imv_select);

			sub = convertView.findViewById(R.id.line);
			// The separator line is hidden under the last row only; for example, with four labels
			// it is hidden at position 3.
			if (position == (labels.size() - 1)) {
				((View) sub).setVisibility(View.INVISIBLE);
			} else {
				((View) sub).setVisibility(View.VISIBLE);
			}

			txt.setText(labels.get(position));
			if (position == mode) {
				img.setVisibility(View.VISIBLE);
			} else
				img.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Each selection updates mCurrentSort from the matching sortList entry, moves the check mark
	 * with setMode and reloads the current tab with that sort.
	 */
	private void initCustomSpinner(View v) {
		Spinner spinner = (Spinner) v.findViewById(R.id.playlist_spinner);
		final ArrayList<String> labels = new ArrayList<>();
		labels.add("Mới nhất");
		labels.add("Cũ nhất");
		labels.add("A ~ Z");
		labels.add("Z ~ A");

		final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), labels);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				mCurrentSort = sortList.get(i);

				final String item = labels.get(i);
				adapter.setMode(i);
				updateViewTab(mCurrentTab, mCurrentSort);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void initAllTabView(View view) {
		txtGeneral = (TextView) view.findViewById(R.id.txt_general);
		txtKid = (TextView) view.findViewById(R.id.txt_kid);
		txtMusic = (TextView) view.findViewById(R.id.txt_music);
		txtClip = (TextView) view.findViewById(R.id.txt_clip);

		imvGeneral = (ImageView) view.findViewById(R.id.btn_general);
		imvKid = (ImageView) view.findViewById(R.id.btn_kid);
		imvMusic = (ImageView) view.findViewById(R.id.btn_music);
		imvClip = (ImageView) view.findViewById(R.id.btn_clip);

		listTextView = new ArrayList<>();
		listTextView.add(txtGeneral);
		listTextView.add(txtKid);
		listTextView.add(txtMusic);
		listTextView.add(txtClip);

		listImageView = new ArrayList<>();
		listImageView.add(imvGeneral);
		listImageView.add(imvKid);
		listImageView.add(imvMusic);
		listImageView.add(imvClip);
	}

	/**
	 * Tab indexes 0 to 3 are assumed here. The focused tab gets opaque white text and a visible
	 * marker image, and every other tab gets half-transparent white text and a hidden marker.
	 */
	private void setFocusTab(int index) {

		for (int i = 0; i < 4; i++) {
			if (i != index) {
				listTextView.get(i).setTextColor(0x80ffffff);
				listImageView.get(i).setVisibility(View.GONE);
			} else {
				listTextView.get(i).setTextColor(0xffffffff);
				listImageView.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

}
