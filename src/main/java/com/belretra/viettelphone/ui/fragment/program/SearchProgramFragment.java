/*
 * Lists the schedule (TV program) hits of a search and lets the user act on each row: play the
 * channel live, watch a catch-up copy, set or cancel a reminder, or toggle the channel as a
 * favourite. A caller hands in an earlier search response through setSrc. When the view is
 * created, its query and input route are re-sent for the "schedule" category, and each answer
 * replaces the adapter's rows. Scrolling to the last row while idle raises the offset by 5 and
 * asks again. Reminder and favourite actions go through the shared channel, reservation and
 * content managers; after a change the adapter is redrawn so the icons match the managers' state.
 */
package com.belretra.viettelphone.ui.fragment.program;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchScheduleCategory;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class SearchProgramFragment extends ListFragment implements
		View.OnClickListener, ScrollCallback, AbsListView.OnScrollListener {
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final int A_DAY_TIME_IN_MILLIS = 24 * 60 * 60 * 1000;
	public static final String CLASS_NAME = SearchProgramFragment.class
			.getName();
	public static final String PARAM_ENTRY_PATH = "PARAM_ENTRY_PATH";
	public static final String PARAM_SEARCH = "PARAM_SEARCH";
	private static final String TAG = SearchProgramFragment.class
			.getSimpleName();
	private FragmentActivity mActivity;
	/**
	 * Source of the query text and input route for every page request; loadSearch does nothing
	 * while it is null.
	 */
	private SearchResultRes mSearchResultRes = null;
	/**
	 * Local midnight of the day the fragment was attached, set in setTodayStartTimeInMillis.
	 */
	private long mTodayStartTimeInMillis;

	/**
	 * Offset sent with each search request; it starts at 0 and needLoading adds 5 per page.
	 */
	private int mOffset = 0;

	private ProgramAdapter mAdapter;
	/**
	 * Total row count as last reported by onScroll; the paging check compares it with the last
	 * visible position and with totalSize.
	 */
	private int lastIdx = 0;
	/**
	 * Total number of schedule hits the server reports, taken from the latest response.
	 */
	private int totalSize = 0;
	/**
	 * True while a page request is in flight; it blocks further paging from onScrollStateChanged
	 * and tells updateList to restore the scroll position.
	 */
	private boolean readMore = false;
	private ProgressDialogFragment pDialog = null;

	private ListView listView;
	private ArrayList<Schedule> list;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the back button, which calls onBackPressed on it.
		mActivity = (FragmentActivity) activity;

		// The adapter is built here rather than in onViewCreated because it only needs the
		// activity's inflater. It must exist before onViewCreated attaches it to the list.
		mAdapter = new ProgramAdapter(activity.getLayoutInflater());
		setTodayStartTimeInMillis();
	}

	@Override
	@SuppressLint("WrongViewCast")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns ListFragment's stock layout, which is what makes getListView and setListShown
		// work in onViewCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.drawable.bg_default_selector);
		listView.setDividerHeight(1);

		setListAdapter(mAdapter);

		// Row callbacks from the adapter. A row tap marks the row as selected and opens live
		// playback of the schedule's channel. An alarm tap goes through the same reminder flow as
		// the reminder button.
		mAdapter.setCallback(new onItemClickAdapter() {
			@Override
			public void onItemSearchClick(Schedule sche, int position) {
				mAdapter.setSelected(position);
				((NavigationActivity) getActivity()).hideAllKeyboard();
				((BaseActivity) getActivity())
						.checkAndGoToChannelPlayback(ChannelManager
								.getInstance().getChannel(
										sche.getChannel().getId()), null);

			}

			@Override
			public void onLikeClick(Schedule sche) {

			}

			@Override
			public void onAlarmClick(View view) {
				onReminderClicked(view);
			}
		});
		mAdapter.setButtonListener(this);
		listView.setOnScrollListener(this);

		// The list is shown at once, with the progress dialog on top, until the first search
		// answer arrives or fails.
		setListShown(true);
		showProgress();
		loadSearch();
	}

	private void loadSearch() {
		if (mSearchResultRes != null) {
			// Set before the request, so a scroll-triggered reload cannot start a second request
			// while this one runs.
			readMore = true;

			String q = mSearchResultRes.getParams().getQ();
			String input_route = mSearchResultRes.getParams().getInput_route();

			// Always asks only for the "schedule" category, at the current mOffset, reusing the
			// parameters of the response given to setSrc.
			SearchLoader.getInstance().getSearchResult(q, "schedule",
					input_route, mOffset, new WindmillCallback() {
						@Override
						public void onSuccess(Object response) {
							hideProgress();
							// This local variable shadows the field, so the field keeps the
							// original parameters for later pages.
							SearchResultRes mSearchResultRes = (SearchResultRes) response;
							updateList(mSearchResultRes);
							// onFailure and onError reset readMore too, so a later scroll can ask
							// again.
							readMore = false;
						}

						@Override
						public void onFailure(Call call, Throwable t) {
							hideProgress();
							readMore = false;
						}

						@Override
						public void onError(ApiError error) {
							hideProgress();
							readMore = false;
						}
					});
		}

	}

	/**
	 * Must be called before the view is created, because onViewCreated starts the first load with
	 * whatever is stored here.
	 */
	public void setSrc(SearchResultRes mSearchResultRes) {
		this.mSearchResultRes = mSearchResultRes;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void updateList(SearchResultRes res) {

		// Skips the update when the response has no schedule category, when the category has no
		// data, or when it is not a SearchScheduleCategory.
		SearchCategoryBase mData = res.getSearchResult("schedule");
		if (mData == null || mData.getData() == null || !(mData instanceof SearchScheduleCategory))
			return;
		
		// Read before the adapter is replaced, so a paged reload can scroll back to the same first
		// row afterwards.
		int saveIndexListViewScroll = listView.getFirstVisiblePosition();

		SearchScheduleCategory mSearchScheduleCategory = (SearchScheduleCategory) mData;

		totalSize = mData.getTotal();
		list = mSearchScheduleCategory.getData();
		Schedule[] array = list.toArray(new Schedule[list.size()]);

		if (array != null) {
			// The adapter gets only this response's schedules, replacing the rows it had before.
			mAdapter.setList(array);
			if (readMore) {
				setSelection(saveIndexListViewScroll);
			}
			setListShown(true);
		}

	}

	private String setErrorText(ApiError error) {
		return error.getError().getMessage();
	}

	/**
	 * Shows LoginPairingFragment as a child fragment with no container. Any earlier instance under
	 * the same tag is removed first, so only one is ever attached. The fragment removes itself
	 * through the finish callback.
	 */
	private void showLoginPairingDialog(boolean pairingOnly) {
		Logger.d(TAG, "called showLoginPairingDialog()-pairingOnly : "
				+ pairingOnly);

		final FragmentManager fm = getChildFragmentManager();

		final LoginPairingFragment fragment = new LoginPairingFragment();
		fragment.setFinishCallback(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				ft.commit();
			}
		});

		Bundle bundle = new Bundle();
		// Read by LoginPairingFragment; every caller in this class passes false.
		bundle.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
		fragment.setArguments(bundle);

		Fragment oldFragment = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
		FragmentTransaction ft = fm.beginTransaction();
		if (oldFragment != null) {
			ft.remove(oldFragment);
		}
		ft.add(fragment, LoginPairingFragment.CLASS_NAME);
		ft.commit();
	}


	@Override
	public void onClick(View v) {
		NavigationActivity activity = (NavigationActivity) getActivity();
		switch (v.getId()) {
		case R.id.back_button:
			mActivity.onBackPressed();
			break;
		case R.id.reminder_button:
			onReminderClicked(v);
			break;
		case R.id.watch_button:
			activity.hideAllKeyboard();
			onCatchUpShowClicked((Schedule) v.getTag());
			break;
		case R.id.tune_button:
			activity.hideAllKeyboard();
			showLive((Schedule) v.getTag());
			break;
		}
	}

	private boolean isLocked(Schedule program) {
		return false;
	}

	private void showPurchaseDataPackageDialog(Product product) {

	}

	private void showCatchUp(Schedule program) {

	}

	/**
	 * Opens catch-up playback of the schedule through the hosting BaseActivity.
	 */
	private void onCatchUpShowClicked(Schedule program) {
		((BaseActivity) getActivity()).goToPlaybackFromCatchup(program);
	}

	/**
	 * Loads the channel list and then retries onReminderClicked with the same view. On network
	 * failure or an API error it shows an alert instead, and either way it hides the progress
	 * dialog it opened.
	 */
	private void checkChannelList(final View v) {
		showProgress();
		ChannelManager.getInstance().intChannelList(new WindmillCallback() {
			@Override
			public void onSuccess(Object response) {
				onReminderClicked(v);
				hideProgress();
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				MainApp.showAlertDialogNetwork(getContext(),
						getActivity().getSupportFragmentManager(),
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
				hideProgress();
			}

			@Override
			public void onError(ApiError error) {
				MainApp.showAlertDialog(getContext(),
						getActivity().getSupportFragmentManager(), error,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
				hideProgress();
			}
		});
	}

	/**
	 * Same as the one-argument form, but it also forwards success, failure or error to the given
	 * callback. On success the callback gets null.
	 */
	private void checkChannelList(final View v, final WindmillCallback callback) {
		showProgress();
		ChannelManager.getInstance().intChannelList(new WindmillCallback() {
			@Override
			public void onSuccess(Object response) {
				onReminderClicked(v);
				callback.onSuccess(null);
				hideProgress();
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				MainApp.showAlertDialogNetwork(getContext(),
						getActivity().getSupportFragmentManager(),
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
				callback.onFailure(call, t);
				hideProgress();
			}

			@Override
			public void onError(ApiError error) {
				MainApp.showAlertDialog(getContext(), getActivity()
						.getSupportFragmentManager(), error,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
				callback.onError(error);
				hideProgress();
			}
		});
	}

	/** After an alert on a reminder, the list is drawn again so its button shows the saved state. */
	private final DialogInterface.OnDismissListener mRedrawOnDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Toggles a reminder for the schedule tagged on v. The channel list must be loaded first,
	 * because the reservation needs the channel's service id. Next the user must be logged in.
	 * Then an existing reservation for the schedule is cancelled, or a new one is created unless
	 * it clashes with one at the same start time.
	 */
	private void onReminderClicked(final View v) {

		if (!ChannelManager.getInstance().isChannelListInitted()) {
			// checkChannelList calls back into this method once the list loads, so the click is
			// handled after the wait.
			checkChannelList(v);
			return;
		} else {
			if (!HandheldAuthorization.getInstance().isLogIn()) {
				showLoginPairingDialog(false);
				return;
			}
		}

		// The tag is set by the adapter, both on the reminder CheckBox and on the alarm layout
		// just before onAlarmClick.
		final Schedule schedule = (Schedule) v.getTag();
		if (!HandheldAuthorization.getInstance().isLogIn()) {
			hideProgress();
			showLoginPairingDialog(false);
			return;
		}

		final Channel channel = schedule.getChannel();
		final ChannelProduct channelProduct = ChannelManager.getInstance()
				.getChannel(channel.getId());
		if (channelProduct == null) {
			mAdapter.notifyDataSetChanged();
			return;
		}

		// Label stored with the reservation: the HD or SD string, depending on the schedule.
		final String qualityLabel = schedule.isHd() ? getString(R.string.hd)
				: getString(R.string.sd);

		// Integer.parseInt throws NumberFormatException when the channel's service id is not a
		// decimal number. A channel missing from the loaded channel list has already returned
		// above.
		final int serviceId = Integer.parseInt(channelProduct.getService_id());
		final Reservation r = new Reservation(channel.getId(),
				schedule.getId(), serviceId, 0, schedule.getTitle(),
				qualityLabel, schedule.getStart(), schedule.getEnd());

		boolean contained = ReservationManager.get().contains(schedule.getId());
		if (contained) {
			// With a null first argument and the reservation second, create is used to remove the
			// reminder; on success the "cancelled" toast is shown and the rows are redrawn.
			ReservationManager.get().create(null, r, new WindmillCallback() {
				@Override
				public void onSuccess(Object response) {
					String title = getString(R.string.schedule_reminder_button);
					String message = getString(R.string.noti_canceled_watch,
							r.getTitle(WindmillConfiguration.LANGUAGE));
					MainApp.getToast(getActivity(), title, message, false)
							.show();
					mAdapter.notifyDataSetChanged();
				}

				@SuppressWarnings("rawtypes")
				@Override
				public void onError(ApiError error) {
					MainApp.showAlertDialog(getContext(),
							getActivity().getSupportFragmentManager(), error,
							mRedrawOnDismiss);
				}

				@SuppressWarnings("rawtypes")
				@Override
				public void onFailure(Call call, Throwable t) {
					MainApp.showAlertDialogNetwork(getContext(),
							getActivity().getSupportFragmentManager(),
							mRedrawOnDismiss);
				}
			});
		} else if (!contained) {

			// Looks for an existing reservation with the same start time; if one exists the user
			// must choose before anything is created.
			Reservation overlap = ReservationManager.get().duplicatedItem(
					r.getStartTime());
			if (overlap != null) {
				showDuplicatePopup(overlap, r);
			} else {
				// With the new reservation first and null second, create adds the reminder; on
				// success the "reserved" toast is shown.
				ReservationManager.get().create(r, null, new WindmillCallback() {
					@Override
					public void onSuccess(Object response) {
						String title = getString(R.string.schedule_reminder_button);
						String message = getString(R.string.noti_reserved_watch,
								r.getTitle(WindmillConfiguration.LANGUAGE));
						MainApp.getToast(getActivity(), title, message, false)
								.show();
						mAdapter.notifyDataSetChanged();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onError(ApiError error) {
						MainApp.showAlertDialog(getContext(),
								getActivity().getSupportFragmentManager(), error,
								mRedrawOnDismiss);
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onFailure(Call call, Throwable t) {
						MainApp.showAlertDialogNetwork(getContext(),
								getActivity().getSupportFragmentManager(),
								mRedrawOnDismiss);
					}
				});
			}
		}
	}

	/**
	 * Asks whether to replace oldItem with newItem. Yes passes both to create, new first and old
	 * second, and redraws on success. Either button closes the dialog. The dismiss listener
	 * redraws the list, so a reminder CheckBox the user ticked returns to the state
	 * ReservationManager holds.
	 */
	public void showDuplicatePopup(final Reservation oldItem,
			final Reservation newItem) {
		final MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putString(MessageDialog.PARAM_TITLE,
				getString(R.string.overlapped_popup_title));
		args.putString(MessageDialog.PARAM_MESSAGE, getString(
				R.string.overlapped_popup_desc,
				oldItem.getTitle(WindmillConfiguration.LANGUAGE)));
		args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
		args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
		dialog.setArguments(args);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.button1) {
					ReservationManager.get().create(newItem, oldItem,
							new WindmillCallback() {
								@Override
								public void onSuccess(Object response) {
									mAdapter.notifyDataSetChanged();
								}

								@SuppressWarnings("rawtypes")
								@Override
								public void onError(ApiError error) {

								}

								@SuppressWarnings("rawtypes")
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
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.d(TAG, "called onDismiss()");
				mAdapter.notifyDataSetChanged();
			}
		});

		dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
	}

	/**
	 * Hides the keyboard and starts live playback of the schedule's channel, looked up by id in
	 * ChannelManager.
	 */
	private void showLive(Schedule schedule) {
		NavigationActivity activity = (NavigationActivity) getActivity();
		activity.hideAllKeyboard();
		activity.checkAndGoToChannelPlayback(ChannelManager.getInstance()
				.getChannel(schedule.getChannel().getId()), null);
	}

	private void setTodayStartTimeInMillis() {

		// Clears hour, minute, second and millisecond of the current local time. For example,
		// 14:37:05.120 on a given day becomes 00:00:00.000 of that same day.
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		todayCal.set(Calendar.MILLISECOND, 0);
		mTodayStartTimeInMillis = todayCal.getTimeInMillis();
	}

	@Override
	public void needLoading() {
		mOffset = mOffset + 5;
		loadSearch();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Zero-based index of the last row on screen; it is compared with the one-based count
		// stored by onScroll, hence the +1.
		int position = view.getLastVisiblePosition();

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Pages only when the scroll has stopped on the final row and no request is pending.
			// For example, with 5 rows loaded, lastIdx is 5, so the last visible position must be
			// 4.
			if (position + 1 == lastIdx && !readMore) {
				// Stops paging once the offset has passed the reported total, or once the list
				// already holds at least totalSize rows.
				if (mOffset <= totalSize && totalSize > lastIdx) {
					readMore = true;
					needLoading();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Called on every scroll, so lastIdx always holds the adapter's current row count.
		lastIdx = totalItemCount;
	}

	protected void showProgress() {
		// A visible dialog is dismissed and the same instance shown again, so only one progress
		// dialog is ever on screen. Otherwise a new instance is created.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		} else {
			pDialog = new ProgressDialogFragment();
		}
		pDialog.show(getChildFragmentManager(), "");
	}

	protected void hideProgress() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Row actions the adapter passes up to the fragment; onLikeClick has an empty body here.
	 */
	private interface onItemClickAdapter {
		public void onItemSearchClick(Schedule sche, int position);

		public void onLikeClick(Schedule sche);

		public void onAlarmClick(View view);
	}

	/**
	 * Caches the row's child views after one findViewById pass, so recycled rows are rebound
	 * without new lookups.
	 */
	public static class ViewHolder {
		View selectView;
		ImageView logo;
		TextView program;
		TextView startTime;
		TextView endTime;
		TextView date;
		ProgressBar progress;
		TextView number;
		LinearLayout layoutHd;
		ImageView rating;
		ImageView hdsd;
		View layoutTimeOther;
		View layoutTimeCurrent;
		Button watchButton;
		Button tuneButton;
		CheckBox reminderButton;
		TextView channelName;
		ImageView imgNow;

		ImageView imv_bg_channel_icon;
		ImageView imv_channel_icon;
		ImageView imv_channel_heart;

		TextView txt_channel_number;
		TextView txtdate;

		View layout_like;
		View layout_alarm;
		ImageView imv_detail;
		TextView txt_remider;

		ImageView layout_now;
	}

	/**
	 * Formats the time left until a reminded start as "HH:mm", or returns "Over12" when at least
	 * 12 hours remain. For example, a start 2 h 5 min ahead gives diff 7,500,000 ms, hours 2 →
	 * "02", minutes 125 % 60 = 5 → "05", so the result is "02:05".
	 */
	private static String getRemainTimeReminder(String startdate) {
		Date start = new Date();
		// The start string is parsed with the same ISO pattern used throughout this class.
		long diff = TimeUtil.getLongTime(startdate, "yyyy-MM-dd'T'HH:mm:ssZ")
				- start.getTime();

		long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
		String sHour = null;
		if (diffHours < 10) {
			sHour = "0" + diffHours;
		} else {
			sHour = "" + diffHours;
		}
		long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;

		String sMinute = null;
		if (diffMinutes < 10) {
			sMinute = "0" + diffMinutes;
		} else {
			sMinute = "" + diffMinutes;
		}
		String tamp = sHour + ":" + sMinute;
		if (diffHours >= 12) {
			tamp = "Over12";
		}
		return tamp;

	}

	/** Builds the day label (today, tomorrow, yesterday or date) for a start time. **/
	public static String getTitleForHeaderFromSection(long startTime,
			Context context) {
		// Turns the millisecond start back into an ISO string and then parses only its date part,
		// so the time of day is dropped before the comparisons.
		String testDateString = TimeUtil.getTime(startTime,
				"yyyy-MM-dd'T'HH:mm:ssZ");
		Date selectedDate = new Date();
		Date itemdate = TimeUtil.getDate(testDateString, "yyyy-MM-dd");
		selectedDate = itemdate;
		// Dates are compared as "dd.MM" strings, so day and month decide the label and the year is
		// ignored.
		String str1 = TimeUtil.dateToString(new Date(), "dd.MM");
		String str2 = TimeUtil.dateToString(selectedDate, "dd.MM");
		Calendar calendar = dateToCalendar(selectedDate);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives an index
		// into stringDayOfWeek, which starts at Sunday.
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String dayOfTheWeek = context.getResources().getString(
				stringDayOfWeek[day]);

		if (str1.equalsIgnoreCase(str2)) {
			return context.getResources().getString(R.string.todayNormal);
		} else {
			int numberDay = getNumberOfDay(selectedDate);
			switch (numberDay) {
			case -1:
				return context.getResources().getString(
						R.string.str_yesterdayNormal);
			case 1:
				return context.getResources().getString(
						R.string.str_tomorrowNormal);
			default:
				// Any other day is shown as day and month plus the weekday name, in the form
				// "dd.MM(weekday)".
				return str2 + "(" + dayOfTheWeek + ")";
			}
		}
	}

	/**
	 * Wraps a Date in a Calendar set to the default time zone and locale.
	 */
	public static Calendar dateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Returns how many days the date lies from today, matching "dd.MM" strings between 7 days back
	 * and 3 days ahead, and returns 4 when none matches. For example, yesterday: the calendar
	 * starts at today − 7, and the loop adds one day per step, so at i = −1 it reaches today − 1,
	 * matches, and returns −1.
	 */
	private static int getNumberOfDay(Date date) {
		String str1 = TimeUtil.dateToString(date, "dd.MM");
		Calendar currentDate = null;

		currentDate = Calendar.getInstance();

		// The first candidate is checked before the loop, which then adds a day before each
		// comparison, so i always equals the calendar's offset from today.
		currentDate.add(Calendar.DAY_OF_YEAR, -7);
		Date dateTam = currentDate.getTime();
		if (str1.equalsIgnoreCase(TimeUtil.dateToString(dateTam, "dd.MM"))) {
			return -7;
		} else {
			for (int i = -6; i <= 3; i++) {
				currentDate.add(Calendar.DAY_OF_YEAR, 1);

				dateTam = currentDate.getTime();
				if (str1.equalsIgnoreCase(TimeUtil
						.dateToString(dateTam, "dd.MM"))) {
					return i;
				}
			}
		}

		return 4;
	}

	/**
	 * Weekday name resources in Calendar order, Sunday first, indexed by DAY_OF_WEEK − 1.
	 */
	private static int[] stringDayOfWeek = { R.string.str_sundayNormal,
			R.string.str_mondayNormal, R.string.str_tuesdayNormal,
			R.string.str_wednesdayNormal, R.string.str_thursday,
			R.string.str_fridayNormal, R.string.str_saturdayNormal };

	/**
	 * Binds each Schedule to an item_search_program row. The row's buttons are chosen by whether
	 * the programme is past, airing or upcoming relative to server time. The row's icons show the
	 * favourite and reminder state held by ChannelManager and ReservationManager.
	 */
	private static class ProgramAdapter extends SimpleListAdapter<Schedule> {
		private static final int VIEW_TYPE_PAST = 0;
		private static final int VIEW_TYPE_NOW = 1;
		private static final int VIEW_TYPE_NEXT = 2;
		private static final int VIEW_TYPE_FUTURE = 3;

		private Context context;

		@Override
		public int getViewTypeCount() {
			// Four types are declared so that recycled views are kept apart per type.
			return 4;
		}

		/**
		 * Formats start and end times as 24-hour "HH:mm" in the device's time zone.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		private onItemClickAdapter callback;

		public void setCallback(onItemClickAdapter callback) {
			this.callback = callback;
		}

		private View.OnClickListener buttonListener;

		private void setButtonListener(View.OnClickListener listener) {
			buttonListener = listener;
		}

		public ProgramAdapter(LayoutInflater inflater) {
			super(inflater);
		}

		/**
		 * Position highlighted after a row tap; −1 means no row is selected.
		 */
		private int mSelectedPos = -1;

		public void setSelected(int position) {
			mSelectedPos = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			int type = getItemViewType(position);
			final ViewHolder holder;

			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_search_program, parent, false);

				holder = new ViewHolder();

				holder.number = (TextView) view.findViewById(R.id.number);
				holder.logo = (ImageView) view.findViewById(R.id.channel_logo);
				holder.channelName = (TextView) view
						.findViewById(R.id.channel_name);
				holder.program = (TextView) view
						.findViewById(R.id.program_title);
				holder.startTime = (TextView) view
						.findViewById(R.id.start_time);
				holder.endTime = (TextView) view.findViewById(R.id.end_time);
				holder.progress = (ProgressBar) view
						.findViewById(R.id.time_progress);
				holder.layoutHd = (LinearLayout) view
						.findViewById(R.id.layoutHd);
				holder.rating = (ImageView) view.findViewById(R.id.rating);
				holder.hdsd = (ImageView) view.findViewById(R.id.hd);
				holder.watchButton = (Button) view
						.findViewById(R.id.watch_button);
				holder.tuneButton = (Button) view.findViewById(R.id.tune_button);
				holder.reminderButton = (CheckBox) view
						.findViewById(R.id.reminder_button);

				holder.imgNow = (ImageView) view.findViewById(R.id.imgNow);

				holder.imv_bg_channel_icon = (ImageView) view
						.findViewById(R.id.imv_bg_channel_icon);
				holder.imv_channel_icon = (ImageView) view
						.findViewById(R.id.imv_channel_icon);
				holder.imv_channel_heart = (ImageView) view
						.findViewById(R.id.imv_channel_heart);
				holder.txt_channel_number = (TextView) view
						.findViewById(R.id.txt_channel_number);
				holder.txtdate = (TextView) view.findViewById(R.id.txtdate);
				holder.layout_like = view.findViewById(R.id.layout_like);
				holder.layout_alarm = view.findViewById(R.id.layout_alarm);
				holder.imv_detail = (ImageView) view
						.findViewById(R.id.imv_detail);
				holder.txt_remider = (TextView) view
						.findViewById(R.id.txt_remider);

				holder.layout_now = (ImageView) view
						.findViewById(R.id.layout_now);

				holder.selectView = view.findViewById(R.id.selectView);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The selection highlight is applied on every bind.
			if (mSelectedPos == position) {
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.selectView.setVisibility(View.GONE);
			}
			context = view.getContext();
			final Schedule schedule = getItem(position);
			// A new listener is set on every bind, so it always refers to the schedule at the
			// current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.onItemSearchClick(schedule, position);
				}
			});

			// Can be null when the schedule's channel is not in the loaded channel list. The
			// number, logo and date are then left as the recycled view had them.
			final ChannelProduct channel = ChannelManager.getInstance()
					.getChannel(schedule.getChannel().getId());

			if (channel != null) {
				Logger.d(TAG, "success channel info ");
				holder.number.setText(channel.getChannelNumber());
				Picasso picasso = Picasso.with(context);
				String logo_l = PictureAPI.getInstance().getPictureUrl(
						channel.getChannel().getId());
				picasso.load(logo_l).into(holder.logo);

				holder.txt_channel_number.setText(channel.getChannelNumber());
				picasso.load(logo_l).into(holder.imv_channel_icon);
				// The date label comes from the schedule's ISO start string, turned into
				// milliseconds and then into the today, tomorrow, yesterday or "dd.MM(weekday)"
				// text.
				holder.txtdate.setText(getTitleForHeaderFromSection(
						TimeUtil.getLongTime(schedule.getStart_time(),
								"yyyy-MM-dd'T'HH:mm:ssZ"), context));
			}

			// The favourite heart is lit only for LEVEL2 users whose favourite list holds this
			// channel; every other case shows it as off.
			if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
				if (channel != null && ChannelManager.getInstance().contains(
						channel.getChannel().getId())) {
					holder.imv_channel_heart
							.setImageResource(R.mipmap.btn_favor_on);
					holder.imv_bg_channel_icon
							.setImageResource(R.mipmap.thumb_cover_favor_on);
				} else {
					holder.imv_channel_heart
							.setImageResource(R.mipmap.btn_favor_off);
					holder.imv_bg_channel_icon
							.setImageResource(R.mipmap.thumb_cover_favor_off);
				}
			} else {
				holder.imv_channel_heart
						.setImageResource(R.mipmap.btn_favor_off);
				holder.imv_bg_channel_icon
						.setImageResource(R.mipmap.thumb_cover_favor_off);
			}
			// Reminded rows show the alarm-on icon and the time left until start. The countdown is
			// hidden when 12 hours or more remain.
			if (ReservationManager.get().contains(schedule.getId())) {
				holder.imv_detail.setImageResource(R.drawable.icon_list_alarm_on);
				holder.txt_remider.setVisibility(View.VISIBLE);
				String tp = getRemainTimeReminder(schedule.getStart_time());

				if (tp.equalsIgnoreCase("Over12")) {
					holder.txt_remider.setVisibility(View.GONE);
				} else {
					holder.txt_remider.setText(tp);
				}

			} else {
				holder.imv_detail.setImageResource(R.mipmap.icon_list_alarm_off);
				holder.txt_remider.setVisibility(View.GONE);
			}

			// Toggles the channel in the user's favourites and redraws the rows on success. The
			// handler does nothing when the lookup above found no channel.
			holder.layout_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (channel == null) {
						return;
					}
					if (ChannelManager.getInstance().contains(
							channel.getChannel().getId())) {
						ArrayList<String> listChannelId = new ArrayList<String>();
						listChannelId.add(channel.getChannel().getId());
						MyContentManager.getInstance().deleteMyChannels(
								listChannelId, new WindmillCallback() {
									@Override
									public void onSuccess(Object response) {
										notifyDataSetChanged();
									}

									@Override
									public void onError(ApiError error) {

									}

									@Override
									public void onFailure(Call call,
											Throwable t) {

									}
								});
					} else {
						MyContentManager.getInstance().addMyChannel(
								channel.getChannel(), new WindmillCallback() {
									@Override
									public void onSuccess(Object response) {
										notifyDataSetChanged();
									}

									@Override
									public void onError(ApiError error) {
										String sError = App.getErrorMeassage(error);
										// The limit error is recognised by comparing its text with
										// two fixed messages; any other error produces no toast.
										if (sError.equalsIgnoreCase("You can only add limit 60 Channels")
												||sError.equalsIgnoreCase("B\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 th\u00eam t\u1ed1i \u0111a 60 k\u00eanh")) {
											MainApp.getToast(context, null,
													sError, false).show();
										}
									}

									@Override
									public void onFailure(Call call,

									Throwable t) {

									}
								});
					}
				}
			});
			holder.layout_alarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts the schedule in the clicked view's tag, because onReminderClicked reads
					// the schedule from there.
					v.setTag(schedule);
					callback.onAlarmClick(v);
				}
			});
			holder.program.setText(schedule
					.getTitle(WindmillConfiguration.LANGUAGE));
			holder.startTime.setText(sdf.format(new Date(schedule.getStart())));
			holder.endTime.setText(sdf.format(new Date(schedule.getEnd())));
			holder.rating.setVisibility(View.VISIBLE);
			holder.rating.setImageResource(R.drawable.icon_detail_age_all);
			holder.layoutHd.setVisibility(schedule.isHd() ? View.VISIBLE
					: View.INVISIBLE);

			// Server time, so the button rules match the same clock getItemViewType uses.
			long now = TimeManager.getInstance().getServerCurrentTimeMillis();

			// All three buttons are hidden first, so a recycled row never keeps a button from its
			// previous type.
			holder.watchButton.setVisibility(View.GONE);
			holder.tuneButton.setVisibility(View.GONE);
			holder.reminderButton.setVisibility(View.GONE);

			// Past rows get watch; airing rows get tune, the "now" badge and no alarm; upcoming
			// rows get the alarm and the reminder CheckBox.
			if (type == VIEW_TYPE_PAST) {
				holder.watchButton.setVisibility(View.VISIBLE);
			} else if (type == VIEW_TYPE_NOW) {
				holder.layout_now.setVisibility(View.VISIBLE);
				holder.layout_alarm.setVisibility(View.GONE);
				holder.tuneButton.setVisibility(View.VISIBLE);
			} else if (type == VIEW_TYPE_NEXT) {
				holder.reminderButton.setVisibility(View.VISIBLE);
			} else {
				holder.layout_now.setVisibility(View.GONE);
				holder.layout_alarm.setVisibility(View.VISIBLE);
				holder.reminderButton.setVisibility(View.VISIBLE);
			}

			if (holder.reminderButton != null) {
				holder.reminderButton.setTag(schedule);
				holder.reminderButton.setOnClickListener(buttonListener);
				// The CheckBox mirrors ReservationManager, so any redraw undoes a tick that was
				// not saved.
				holder.reminderButton.setChecked(ReservationManager.get()
						.contains(schedule.getId()));
			}
			if (holder.watchButton != null) {
				// Catch-up is enabled only when the channel is known, has a catch-up duration
				// above 0, and the programme ended more than two hours before now. For example,
				// with now at 20:00, an end of 17:30 (before 18:00) enables the button, but an end
				// of 18:30 does not.
				holder.watchButton
						.setEnabled((channel == null
								|| channel.getCatchUpDuration() <= 0 || schedule
								.getEnd() >= (now - 2 * 3600 * 1000)) ? false
								: true);
				holder.watchButton.setTag(schedule);
				holder.watchButton.setOnClickListener(buttonListener);
			}
			if (holder.tuneButton != null) {
				holder.tuneButton.setTag(schedule);
				holder.tuneButton.setOnClickListener(buttonListener);
			}

			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// Starting after now is FUTURE; ending before now is PAST; otherwise (start ≤ now ≤
			// end) NOW. For example, with now at 20:00, a 19:30–20:30 programme is NOW.
			Schedule program = getItem(position);
			long now = TimeManager.getInstance().getServerCurrentTimeMillis();
			if (program.getStart() > now) {
				return VIEW_TYPE_FUTURE;
			} else if (program.getEnd() < now) {
				return VIEW_TYPE_PAST;
			} else {
				return VIEW_TYPE_NOW;
			}
		}
	}
}
