package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.BookmarkDialog;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.DetailUtil;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity
		implements View.OnClickListener, DrawerLayout.DrawerListener, OnFragmentInteractionListener,
		ExpandableAdapter.OnMenuSelectedListener,
		AdapterView.OnItemClickListener{

	private View viewCastControl;
	private ImageView imvPlay;
	private View viewPlay;
	private FontTextView txtCastName;
	private View viewPrev;
	boolean isShowingBottomBar;
	private LocalBroadcastManager mBroadcastManager = null;
	private GoogleApiClient client;

	private void initCastControlBar() {
		viewCastControl = findViewById(R.id.chr_control_bar);
		viewPrev = findViewById(R.id.viewPrev);
		viewPlay = findViewById(R.id.viewPlay);
		imvPlay = (ImageView) findViewById(R.id.imvPlay);
		txtCastName = (FontTextView) findViewById(R.id.txtCastName);
		viewCastControl.setVisibility(View.GONE);

		txtCastName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_VOD_CAST) {
					Vod vod = ChromeCastManager.getInstance().getCastVod();
					goToChromeControl(vod, 0, false);
				} else if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
					Schedule schedule = ChromeCastManager.getInstance().getCastChannel();
					goToChromeLiveControl(schedule);
				} else if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CATCHUP_CAST) {
					Schedule schedule = ChromeCastManager.getInstance().getCatchUpSchedule();
					goToChromeCatchUpControl(schedule);
				}
			}
		});

		viewPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// jump back 30 seconds
				int position = ChromeCastManager.getInstance().getCurrentProgress() - 30;
				// Progress is in seconds and seekRemoteControle takes milliseconds. At 95 s the
				// seek goes to 65 s, sent as 65000 ms. Within the first 30 s, or exactly at 30 s,
				// the click does nothing instead of seeking to the start.
				if (position > 0) {
					seekRemoteControle(position * 1000);
				}
			}
		});
		viewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePlayButtonStateClick();
			}
		});

	}

	/**
	 * Takes milliseconds. The cached progress is updated only after the receiver reports success,
	 * so a failed or errored seek leaves it unchanged.
	 */
	private void seekRemoteControle(final long progress) {
		seekRemote((int) progress, new WindmillCallback() {
			@Override
			public void onSuccess(Object o) {
				// This stores milliseconds. The back-30 handlers read getCurrentProgress as
				// seconds, so this cache shares a field with values in another unit.
				ChromeCastManager.getInstance().setCurrentProgress((int) progress);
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
	 * Sets the back-30 behaviour for seekable media. It replaces any listener set earlier on
	 * viewPrev, including the one set in initCastControlBar and the channel variant.
	 */
	private void initPrevButtonVod() {
		viewPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ChromeCastManager.getInstance().getCurrentProgress() - 30;
				if (position > 0) {
					seekRemoteControle(position * 1000);
				}
			}
		});
	}

	/**
	 * For live channels a seek is not used. The stream is requested again with a larger time-shift
	 * offset. A distance of 10 s becomes 40 s, passed as 40000 ms.
	 */
	private void initPrevButtonChannel() {
		viewPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored unless the current cast type is still channel. This
				// listener can outlive a switch to another cast type.
				if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
					// reload the live stream shifted 30 seconds further back
					long timeDistance = ChromeCastManager.getInstance().getTimeDistance();
					timeDistance = timeDistance + 30;
					// The cast is done to int before multiplying. A distance above about 2.1
					// million seconds would overflow the millisecond value.
					getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(), (int) timeDistance * 1000, 0);
				}
			}
		});
	}

	public void hideCastControlView() {
		Logger.print("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT hideCastControlView");
		viewCastControl.setVisibility(View.GONE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_GONE"));
	}

	public boolean isCastControlVisible() {
		return (viewCastControl.getVisibility() == View.VISIBLE);
	}

	/**
	 * isConnect is true when attaching to media that is already playing on the receiver. In that
	 * case only the bar is refreshed. When it is false, the VOD stream is requested from the
	 * stored start position.
	 */
	public void showCastControlViewforVod(boolean isConnect) {
		Logger.print("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT showCastControlViewforVod");

		Vod vod = ChromeCastManager.getInstance().getCastVod();
		// With no VOD set, nothing changes: the bar stays in its current state and no broadcast is
		// sent.
		if (vod == null) {
			return;
		}

		initPrevButtonVod();
		viewCastControl.setVisibility(View.VISIBLE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));

		txtCastName.setText(vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
		final int totalTime = TimeUtil.getVodRunningTime(vod.getProgram().getDisplay_runtime());

		final long castStartWatchingTime = ChromeCastManager.getInstance().getVodProgress();
		updatePlayButton();
		showHideBottomListener.onHideComplete();
		Logger.print("TAG", "checkPoint Navigation " + ChromeCastManager.getInstance().getCheckPoint());
		if (!isConnect) {
			getURIProcessVod(new ProgramVodInfo(vod), castStartWatchingTime, totalTime);
		}
	}

	private void accessShowBookMarDialog() {
		// The stored checkpoint is read before showBookMarkDialog clears it to 0. If these steps
		// are swapped, the dialog would show 0.
		showBookMarkDialog(ChromeCastManager.getInstance().getCheckPoint(), new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				int lastSeen = (Integer) result;
				// Start Over returns 0, which this check treats as "no seek".
				if (lastSeen > 0) {
					seekRemoteControle(lastSeen);
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	private void showBookMarkDialog(final int lastSeen, final WindmillCallback callback) {
		final BookmarkDialog dialog = new BookmarkDialog();

		Vod vod = ChromeCastManager.getInstance().getCastVod();
		String poster = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster",
				(int) getResources().getDimension(R.dimen.bookmark_image_width),
				(int) getResources().getDimension(R.dimen.bookmark_image_height));
		final int totalTime = TimeUtil.getVodRunningTime(vod.getProgram().getDisplay_runtime());
		// lastSeen is in milliseconds. It is turned into whole seconds for the elapsed-time text,
		// so 125000 becomes 2:05.
		dialog.setSrc(vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE), lastSeen, totalTime, DateUtils.formatElapsedTime(lastSeen / 1000), poster);
		// The checkpoint is cleared as soon as the dialog is built, whichever button is pressed
		// later, so the prompt is not offered twice.
		ChromeCastManager.getInstance().setCheckPoint(0);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (v.getId() == R.id.btnStartOver) {
					callback.onSuccess(0);
				} else if (v.getId() == R.id.btnContinue) {
					callback.onSuccess(lastSeen);
				}
			}
		});

		dialog.setmOnNoActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkOverlayFragment() != null) {
					removeOverlayFragment();
				}

			}
		});
		// Showing is posted to a later pass of the main looper, not done during the current call.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dialog.show(getSupportFragmentManager(), BookmarkDialog.CLASS_NAME);
			}
		});
	}

	/**
	 * Same rule for isConnect as the VOD variant. The back button is rewired before the null
	 * check, so it is rewired even when there is no schedule.
	 */
	public void showCastControlViewforCatchUp(final boolean isConnect) {
		Logger.print("hanz", "reloadChromeCastLastSeenFromMedia  navi ChromeCastManager.CAST_CATCHUP");
		final Schedule schedule = ChromeCastManager.getInstance().getCatchUpSchedule();
		initPrevButtonVod();
		if (schedule == null) {
			return;
		}
		viewCastControl.setVisibility(View.VISIBLE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
		txtCastName.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
		final long startTime = schedule.getStart();
		final long endTime = schedule.getEnd();
		final long castStartWatchingTime = ChromeCastManager.getInstance().getCatchUpProgress();
		// Schedule start and end are subtracted as they stand, so the length is in their unit.
		final long totalTime = endTime - startTime;
		updatePlayButton();

		Logger.print("hanz", "reloadChromeCastLastSeenFromMedia   showCastControlViewforCatchUp  duration " + totalTime);
		showHideBottomListener.onHideComplete();
		if (!isConnect) {

			// The catch-up stream request needs channel data. If it is not loaded yet, it is
			// fetched first. If that fetch fails, no stream is requested and nothing is reported.
			if (ChannelManager.getInstance().checkData()) {
				getURIProcessVod(new CatchupVodInfo(schedule), castStartWatchingTime, totalTime);
			} else {
				ChannelManager.getInstance().getChannel(new WindmillCallback() {
					@Override
					public void onSuccess(Object channels) {
						getURIProcessVod(new CatchupVodInfo(schedule), castStartWatchingTime, totalTime);
					}

					@Override
					public void onError(ApiError error) {
					}

					@Override
					public void onFailure(Call call, Throwable t) {
					}
				});
			}
		}
	}

	private void showCastControlViewforChannel(boolean isConnect) {
		Logger.print("TAG", " txtCastName CAST_CHANNEL ");
		Schedule schedule = ChromeCastManager.getInstance().getCastChannel();
		initPrevButtonChannel();
		if (schedule == null) {
			return;
		}
		viewCastControl.setVisibility(View.VISIBLE);
		mBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
		txtCastName.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
		Logger.print("TAG", " txtCastName " + schedule.getTitle(WindmillConfiguration.LANGUAGE));
		updatePlayButton();
		showHideBottomListener.onHideComplete();
		if (!isConnect) {
			// A positive stored time-shift resumes the live stream at that offset. Otherwise the
			// stream is requested at the live edge, offset 0.
			if (ChromeCastManager.getInstance().getTimeShiftProgress() > 0) {
				getURIProcessLive(schedule, (int) ChromeCastManager.getInstance().getTimeShiftProgress(), 0);
			} else {
				getURIProcessLive(schedule, 0, 0);
			}
		}
	}

	private void updatePlayButton() {
		if (imvPlay == null) {
			return;
		}
		if (isPlayingRemote()) {
			imvPlay.setImageResource(R.drawable.bg_btn_pause);
		} else {
			imvPlay.setImageResource(R.drawable.bg_btn_play);
		}
	}

	private void updatePlayButtonStateClick() {
		if (isPlayingRemote()) {
			pauseRemote();
		} else {
			playRemote();
		}
	}

	/**
	 * Rebuilds the control bar from the metadata of media already on the receiver. Any chrome
	 * fragment is removed first. An unknown type string leaves the bar alone, but that fragment is
	 * still removed.
	 */
	public void reloadChromeCastLastSeenFromMedia() {
		MediaMetadata mediaMetadata = getMediaData();
		Logger.print("TAG", " CAST_CONNECT reloadChromeCastLastSeenFromMedia ");
		if (mediaMetadata == null) {
			return;
		}
		checkAndRemoveChromeFragment();
		String type = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_TYPE);

		// A metadata entry with no type key would give null here and throw.
		if (type.equalsIgnoreCase("CAST_VOD")) {
			String programID = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
			Logger.print("onStatusUpdated1", "  addCastListener programId  " + programID);
			executeVod(programID);
		} else if (type.equalsIgnoreCase("CAST_CHANNEL")) {
			Logger.print("hanz", "reloadChromeCastLastSeenFromMedia   doCastChannel  ");
			doCastChannel(mediaMetadata);
		} else if (type.equalsIgnoreCase("CAST_CATCHUP")) {
			Logger.print("hanz", "reloadChromeCastLastSeenFromMedia   doCastCatchUp  ");
			doCastCatchUp(mediaMetadata);
		} else if (type.equalsIgnoreCase("CAST_TIMESHIFT")) {
			doCastTimeShift(mediaMetadata);
		}
	}

	private void doCastChannel(final MediaMetadata mediaMetadata) {
		String scheduleId = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
		ChromeCastManager.getInstance().loadSchedule(scheduleId, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null && result instanceof Schedule) {

					Schedule schedule = (Schedule) result;
					ChromeCastManager.getInstance().setCastChannel(schedule);
					// -1 is stored as the live start time when attaching to a running channel.
					ChromeCastManager.getInstance().setLiveStartTime(-1);
					showCastControlViewforChannel(true);
					Logger.print("TAG", " txtCastName doCastChannel ");

					loadRemoteMedia();
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	private void doCastTimeShift(final MediaMetadata mediaMetadata) {
		String scheduleId = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
		ChromeCastManager.getInstance().loadSchedule(scheduleId, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null && result instanceof Schedule) {

					Schedule schedule = (Schedule) result;
					ChromeCastManager.getInstance().setCastChannel(schedule);
					// Unlike a plain channel, time-shift passes false, so the stream is requested
					// again, at the stored time-shift offset if there is one.
					showCastControlViewforChannel(false);
					loadRemoteMedia();
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		});
	}

	private void doCastCatchUp(final MediaMetadata mediaMetadata) {
		String scheduleId = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_ID);
		mediaMetadata.getString(MediaMetadata.KEY_SUBTITLE);
		String beginProgramTime = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_START);
		String endProgramTime = mediaMetadata.getString(ChromeCastManager.CHROME_MEDIA_END);
		double programBeginTime = 0;
		double programEndTime = 0;
		// Both bounds must be present. Otherwise 0 and 0 are passed. A value that is not numeric
		// throws NumberFormatException here.
		if (beginProgramTime != null && endProgramTime != null) {

			programBeginTime = Double.parseDouble(beginProgramTime);
			programEndTime = Double.parseDouble(endProgramTime);
		}
		ChromeCastManager.getInstance().loadCatchUpSchedule(scheduleId, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null && result instanceof Schedule) {

					Schedule schedule = (Schedule) result;
					ChromeCastManager.getInstance().setCatchUpSchedule(schedule, 0);
					showCastControlViewforCatchUp(true);

					Logger.print("TAG", " txtCastName loadCatchUpSchedule ");

					loadRemoteMedia();
				}
			}

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onFailure(Call call, Throwable t) {
			}
		}, programBeginTime, programEndTime);
		// The bar is shown and media is reloaded at once with the schedule that was cached before.
		// It runs again when the schedule load succeeds, so both steps can happen twice.
		showCastControlViewforCatchUp(true);
		loadRemoteMedia();
	}

	private void executeVod(String programID) {
		MenuManager.getInstance().showVodDetail(programID, null, new MenuManager.OnVodDetailListener() {
			@Override
			public void onSuccess(Vod vod) {
				if (vod != null) {
					Logger.print("onStatusUpdated1", "  addCastListener tittle  " + vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
					// The progress is reset to 0. Attaching shows the bar with true, so no new
					// stream is requested.
					ChromeCastManager.getInstance().setCastVod(vod, 0);
					showCastControlViewforVod(true);
				}
			}

			@Override
			public void onFail(int code) {
				MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface changeDialog) {
					}
				});
				hideProgress();
			}

			@Override
			public void onError(ApiError error) {
				MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				hideProgress();
			}

			@Override
			public void needLoading(boolean needLoading) {

			}
		});
	}

	/**
	 * Describes this screen to the app indexing API. The URL is a fixed value.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Navigation Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The client must be connected before indexing starts. onStop ends indexing before it
		// disconnects, which is the reverse order.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}


	/**
	 * True if any location of any product is encrypted. Products with no location list are
	 * skipped. Returns false when no location is encrypted.
	 */
	private boolean checkEncryption(Vod vod)  {
		for (Product product : vod.getProduct()) {
			ArrayList<Location> locations = product.getLocations();
			if (locations == null)
				continue;
			for (Location location : locations) {
				if (location.isEncryption())
					return true;
			}
		}
		return false;
	}

	private void autoNextCatchUp() {
		final Schedule schedule = ChromeCastManager.getInstance().getCatchUpSchedule();
		ChromeCastManager.getInstance().getAutoNextCatchUpSchedule(schedule, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				String scheduleId = schedule.getId();

				ScheduleListRes scheduleListRes = (ScheduleListRes) result;
				ArrayList<Schedule> schedules = scheduleListRes.getData();
				// Finds the current schedule by id, ignoring case, and moves to the entry right
				// after it. If it is the last entry, or is not found, nothing happens. The loop
				// does not stop after a match.
				for (int n = 0; n < schedules.size(); n++) {
					Schedule schedule = schedules.get(n);
					if (schedule.getId().equalsIgnoreCase(scheduleId)) {
						if (n < schedules.size() - 1) {
							Schedule nextSchedule = schedules.get(n + 1);
							ChromeCastManager.getInstance().setCatchUpSchedule(nextSchedule, 0);
							// False, so a stream is requested for the next schedule.
							showCastControlViewforCatchUp(false);
							checkAndRemoveChromeFragment();

						}
					}
				}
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
	 * Moves the cast to the next VOD after the current one in the watching list. The match counts
	 * only if the current entry has an available single product, and the following entry is taken
	 * as is. This needs a current cast VOD. A null list does nothing.
	 */
	private void checkEndPlayList() {
		ArrayList<Vod> vodList = MyContentManager.getInstance().getListWatching();
		Vod currentVod = ChromeCastManager.getInstance().getCastVod();
		if (vodList != null) {
			int total = vodList.size();
			for (int n = 0; n < total; n++) {
				final Vod vod = vodList.get(n);
				if (vod.getAvailableSingleProduct() != null) {
					if (vod.getId().equals(currentVod.getId())) {
						if (n < total - 1) {
							final Vod nextVod = vodList.get(n + 1);
							checkVod(nextVod, new GlobalActivity.CheckProgram() {
								@Override
								public void onLoadComplete(GlobalActivity.CheckResult result) {
								}

								@Override
								public void onCanWatch() {
									// Encrypted content is not cast. A popup is shown instead.
									if (checkEncryption(nextVod)) {
										showEncryptionPopUp();
									} else {
										ChromeCastManager.getInstance().setCastVod(nextVod, 0, true);
										MyContentManager.getInstance().setCurrentPlayVod(nextVod);
										mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
									}
								}
							});
							// The loop stops after the first match, whether or not the check later
							// allows playback.
							break;
						}
					}
				}
			}
		}
	}

	private void changeChannelFragment() {
	}

	public void showBottomBar() {

	}

	public void onProcessOverlay(final int option) {
		if (option != 4) {
			switch (option) {
				default:
					break;
			}
		}
	}

	public boolean isShowingBottomBar() {
		// Always true, whatever the bar's state.
		return true;
	}

	public void hideBottomBar() {

	}

	public void hideBottomBarNotMinimized() {

	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
