/*
 * Hosts the home screen as a RecyclerView of program sections driven by HomeProgramAdapter, and
 * routes taps from its rows to playback, category, search or menu navigation in the host
 * NavigationActivity. The view is inflated in onCreateView and wired up in onActivityCreated.
 * onResume then either fetches the campaign group through CampaignLoader, with this fragment as
 * the callback, or refreshes the cached group, and it also refreshes the resume rows. A local
 * broadcast receiver is registered in onResume and unregistered in onPause and onDestroy; it adds
 * or removes the cast-control margin on the root view. Banner impressions are logged once per id
 * through sendLogCallback.
 */
package com.belretra.viettelphone.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.CampaignLoader;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.CollectLogManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.HomeProgramAdapter;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit2.Call;

public class HomeFragment extends BaseFragment implements WindmillCallback,
		TextView.OnEditorActionListener, View.OnClickListener {
	public static final String CLASS_NAME = HomeFragment.class.getName();
	/**
	 * Shared across all instances and incremented each time any instance finishes
	 * onActivityCreated.
	 */
	public static int displayCount = 0;
	private static final String TAG = "HomeFragment";

	RecyclerView homeProgramListView;

	private LocalBroadcastManager mBroadcastManager;

	NavigationActivity baseActivity;
	/**
	 * Campaign package ids sent to CampaignLoader; initView appends the home hot-movie package.
	 */
	private ArrayList<String> pid = new ArrayList<String>();
	private View convertView;
	private HomeProgramAdapter homeProgramAdapter = null;
	/**
	 * Handles local cast broadcasts by adding or removing the cast-control margin on the root
	 * view. On a connect broadcast with no cast type set, it asks the activity to reload the
	 * last-seen media.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CAST_CONTROL_GONE".equals(action)) {
				baseActivity.reMoveMarginViewGoneCastControl(convertView);
			} else if ("CAST_CONTROL_VISIBLE".equals(action)) {
				baseActivity.marginViewWhenDisplayCastControl(convertView);
			} else if("CAST_CONNECT".equals(action)) {
				if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.NONE_TYPE ) {
					baseActivity.reloadChromeCastLastSeenFromMedia();
				}

			}
		}
	};
	/**
	 * Passed to the adapter to report ad impressions. The result is turned into a mid string and
	 * sent only if MyContentManager's impression map lacks that mid; the mid is then stored, so
	 * repeated callbacks for the same banner send one log. A null result sends nothing.
	 */
	private WindmillCallback sendLogCallback = new WindmillCallback() {
		@Override
		public void onSuccess(Object resultObj) {
			String mid = resultObj+"";
			if(resultObj!=null && !MyContentManager.getInstance().getHashMidAndBotImpression().containsKey(mid) ) {
				sendLog(mid);
				Logger.print("TAG","TAG OnBannerChangeListener onPageSelected mid and bot ");
				MyContentManager.getInstance().getHashMidAndBotImpression().put(mid,true);

			}
		}

		@Override
		public void onFailure(Call call, Throwable t) {

		}

		@Override
		public void onError(ApiError apiError) {

		}
	};

	protected final String BUNDLE_KEYWORD = "keyword";
	
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();

		return fragment;
	}

	public HomeFragment() {
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in convertView because initView, the receiver and onActivityCreated all
		// use it for margins and lookups.
		convertView = inflater.inflate(R.layout.fragment_home, container, false);

		return convertView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		displayCount++;	
		initView(convertView);

		// The receiver is registered only in onResume, so a cast control already visible at this
		// point is handled here directly.
		if (ChromeCastManager.getInstance().isChromeCastState() && baseActivity.isCastControlVisible()) {
			baseActivity.marginViewWhenDisplayCastControl(convertView);
		}
	}

	private void initView(View rootView) {
		homeProgramListView = (RecyclerView) rootView.findViewById(R.id.homeListView);
		if (homeProgramAdapter == null) {
			getChildFragmentManager();
		}
		// A new adapter is built on each call and bound to the child fragment manager, so its
		// nested pages belong to this fragment; this fragment acts as both the click listener and
		// the editor-action listener.
		homeProgramAdapter = new HomeProgramAdapter(getChildFragmentManager(), homeProgramListView, mListener, this, this, sendLogCallback);

		homeProgramAdapter.setOnItemChannelOnAirClickListener(new OnAirFragment.OnItemChannelClickListener() {
			@Override
			public void onItemClick(ChannelProduct item) {
				// While casting, a channel that fails the activity's encryption check shows a
				// pop-up instead of playing; otherwise the bottom bar is hidden and channel
				// playback starts.
				if (ChromeCastManager.getInstance().isChromeCastState() && item != null
						&& baseActivity.checkChromeCastEncryption(item.getChannel().getId())) {
					baseActivity.showEncryptionPopUp();
				} else {
					baseActivity.hideBottomBar();
					baseActivity.checkAndGoToChannelPlayback(item, null);
				}
			}
		});

		homeProgramListView.setAdapter(homeProgramAdapter);
		homeProgramListView.setLayoutManager(new LinearLayoutManager(baseActivity));
		pid.add("package.campaign://OTT.MAIN.HOTMOVIE");
	}

	private void sendLog(String mid) {
		// A null mid is ignored; otherwise the ad log is sent through PlaybackLoader.
		if(mid==null) return;
		PlaybackLoader.getInstance().sendAdsLogs(mid);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBroadcastManager.unregisterReceiver(mReceiver);
		Logger.print("TAG", "TAG HomeFragment ondestroy ");
	}

	@Override
	public void onPause() {
		super.onPause();
		mBroadcastManager.unregisterReceiver(mReceiver);
		// Pausing turns off home-fragment impression logging in MyContentManager and detaches the
		// adapter's page-change listener; onResume turns logging back on.
		MyContentManager.getInstance().enableSendLogHomeFragment(false);
		if(homeProgramAdapter!=null) homeProgramAdapter.removeOnPageChangeListener();
		Logger.print("TAG","TAG HomeFragment onPause ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.print("TAG","TAG HomeFragment onResume ");
		MyContentManager.getInstance().enableSendLogHomeFragment(true);
		// With no cached campaign group, it is fetched, and onSuccess later refreshes the list;
		// with a cached group, the display is refreshed and the adapter notified at once.
		// homeProgramAdapter must already exist, which onActivityCreated ensures before onResume.
		if(CampaignLoader.getInstance().getCampaignGroupResOrigin()==null) CampaignLoader.getInstance().getCampaignGroup(pid, this);
		else {
			CampaignLoader.getInstance().refreshCampainGroupDisplay();
			homeProgramAdapter.notifyDataSetChanged();
		}
		refreshResume();
		// The receiver is registered again on each resume, matching the unregister in onPause.
		IntentFilter intent = new IntentFilter();
		intent.addAction("CAST_CONTROL_GONE");
		intent.addAction("CAST_CONTROL_VISIBLE");
		mBroadcastManager.registerReceiver(mReceiver, intent);
	}
	
	public void refreshData() {
		// Always fetches a new campaign group, whether or not one is cached; the result arrives in
		// onSuccess.
		CampaignLoader.getInstance().getCampaignGroup(pid, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a NavigationActivity; the activity reference and the broadcast manager
		// are set here so every later callback can use them.
		baseActivity = (NavigationActivity)activity;
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void removeOldFragment(FragmentManager fragmentManager) {
		// Uses reflection to set the mAdded and mActive fields on the fragment manager's runtime
		// class to null; a missing field or denied access is rethrown as an unchecked exception.
		try {
			// FragmentManagerImpl.mAdded
			Field mAddedField = fragmentManager.getClass().getDeclaredField(
					"mAdded");
			mAddedField.setAccessible(true);
			mAddedField.set(fragmentManager, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		try {
			// FragmentManagerImpl.mActive
			Field mActiveField = fragmentManager.getClass().getDeclaredField(
					"mActive");
			mActiveField.setAccessible(true);
			mActiveField.set(fragmentManager, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onSuccess(Object apiResponse) {
		// Progress and the log stopwatch are stopped for every response; only a CampaignGroupRes
		// refreshes the list and the recommended-channel row.
		baseActivity.hideProgress();
		CollectLogManager.get().stopWatch();
		if (apiResponse instanceof CampaignGroupRes) {
			Logger.print(this, "call onSuccess CampaignGroupRes");
			homeProgramAdapter.notifyDataSetChanged();
			refreshRCMChannel();
		}
	}
	
	public void refreshResume() {
		homeProgramAdapter.refreshResume();
	}
	
	public void refreshRCMChannel() {
		homeProgramAdapter.refreshRecommendChannel();
	}

	public void refreshPromotion(){
		homeProgramAdapter.refreshHomePromotion();
	}

	@Override
	public void onFailure(Call call, Throwable throwable) {
		// Progress is hidden through the activity reference kept from onAttach before the detach
		// check, so it clears even after the fragment has left its activity; the network alert is
		// shown only while attached.
		baseActivity.hideProgress();
		CollectLogManager.get().stopWatch();
		if (getActivity() == null) {
			return;
		}
		MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
	}

	@Override
	public void onError(ApiError err) {
		MainApp.showAlertDialog(getContext(), getChildFragmentManager(), err);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnMore) {
			// A CHANNEL_ACTIVITY tag opens the channel screen; any other tag is passed to the
			// listener as a menu target.
			if(v.getTag().equals(("CHANNEL_ACTIVITY"))){
				baseActivity.hideBottomBar();
				baseActivity.gotoChannelActivity(1);
				baseActivity.hideBottomBar();
			} else {
				mListener.onFragmentMenuInteraction(v.getTag());
			}


		}else if (v.getId() == R.id.id_vodList) {
			// The row's tag decides the action: a Vod plays directly, a Category is first resolved
			// to a Vod, and a TrendingItem logs its click URL before playing.
			Object vod = v.getTag();
			if (vod instanceof Vod)
				mListener.onFragmentVodInteraction((Vod) vod);
			else if(vod instanceof Category){
				Category category = (Category) vod;
				showProgress();
				// Fetches the category's VODs and plays the first entry; an empty or missing
				// result shows the cannot-watch alert instead.
				ProgramLoader.getInstance().getCategoryVod(category.getId(), 0, 1, new WindmillCallback() {

					@Override
					public void onSuccess(Object resultObj) {
						// Once the fragment has detached, progress is hidden through the cached
						// activity and nothing else is shown.
						if (getActivity() == null) {
							baseActivity.hideProgress();
							return;
						}
						ProgramList programList = (ProgramList) resultObj;
						if (programList == null || programList.getData() == null || programList.getData().isEmpty()) {
							MainApp.showAlertDialog(getContext(),
									getChildFragmentManager(), "",
									getString(R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {

										}
									});
						} else {
							Vod vod = programList.getData().get(0);
							mListener.onFragmentVodInteraction(vod);
						} 
						hideProgress();
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						if (getActivity() == null) {
							baseActivity.hideProgress();
							return;
						}
						MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
						hideProgress();
					}

					@Override
					public void onError(ApiError apiError) {
						if (getActivity() == null) {
							baseActivity.hideProgress();
							return;
						}
						MainApp.showAlertDialog(getContext(), getChildFragmentManager(), apiError);
						hideProgress();
					}
				});

			}
			else if (vod instanceof TrendingItem)
			{

				RecommendLoader.getInstance().sendRecommendLog(((TrendingItem) vod).getClickUrl());
				playRecommendation((TrendingItem) vod);
			}
		}
		else if (v.getId() == R.id.searchLayout){
		}
		else if (v.getId() == R.id.btnSearchBottom){
			// The search buttons and the close icon all start a search with the text in their tag.
			startSearch(v.getTag().toString());
		}else if (v.getId() == R.id.search_bottom){
			startSearch(v.getTag().toString());
		}else if (v.getId() == R.id.imv_search_close){
			startSearch(v.getTag().toString());
		} else if (v.getId() == R.id.btnMoreBecauseWatch) {
			mListener.onFragmentMenuInteraction(v.getTag());
		} else if (v.getId() == R.id.btnMoreTopPic) {
			mListener.onFragmentMenuInteraction(v.getTag());
		} else if (v.getId() == R.id.btnMoreTrending) {
			mListener.onFragmentMenuInteraction(v.getTag());
		} else if (v.getId() == R.id.btnMoreBecauseWatchTypeA
				|| v.getId() == R.id.btnMoreBecauseWatchTypeB
				|| v.getId() == R.id.btnMoreBecauseWatchTypeC) {
			mListener.onFragmentMenuInteraction(v.getTag());
		}
	}

	/**
	 * Returns the value of the first property whose key matches case-insensitively, or an empty
	 * string if none does; for example, properties (Title, A) and (title, B) with key TITLE give
	 * A.
	 */
	private String getItemProperties(TrendingItem trendingItem, String key) {
		String _value = "";
		for (TrendingParam _param : trendingItem.getProperties()) {
			if (_param.getKey().equalsIgnoreCase(key)) {
				_value = _param.getValue();
				break;
			}
		}
		return _value;
	}
	
	protected void startSearch(String query) {

		// Any overlay is handled first: a playing player is minimized if it is not already, and a
		// stopped player or any other overlay is removed. The search screen then opens with the
		// query.
		Fragment lastFragment = checkOverlayFragment();
		if (lastFragment != null) {
			if (lastFragment instanceof BasePlayerFragment) {
				BasePlayerFragment playerFragment = (BasePlayerFragment) lastFragment;
				if (playerFragment.isPlaying()) {
					if (!playerFragment.isMinimized()) {
						playerFragment.minimize();
					}
				} else {
					((NavigationActivity)getActivity()).removeOverlayFragment();
				}
			} else {
				((NavigationActivity)getActivity()).removeOverlayFragment();
			}
		}
		((NavigationActivity)getActivity()).setupSearchFragment(query, null);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action with non-blank text is forwarded, after trimming: "  news " sends
		// "news", while spaces alone send nothing. Returning true consumes every editor action,
		// including non-search ones.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String queryKeyword = v.getText().toString().trim();
			if (!"".equals(queryKeyword)) {
				mListener.onFragmentSearchKeyword(queryKeyword);
			}

		}
		return true;
	}

}
