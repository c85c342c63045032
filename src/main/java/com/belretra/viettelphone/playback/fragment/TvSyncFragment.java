/*
 * Syncs playback between the phone and a set-top box over IETP: it either pushes what the phone
 * plays to the box or pulls what the box plays onto the phone. onCreate reads the item from its
 * arguments, refreshes the IETP connection and shows a dialog whose push button is enabled only
 * for some items. A button click first loads the account and checks pairing, then runs
 * IETP.ready() off the main thread. A zero status routes to push() or pullStbStatus(), and each
 * push or pull ends by hiding the progress and disposing the IETP connection in the background.
 * Pulled results go to the host NavigationActivity, which tunes a channel, a VOD or a catch-up
 * schedule. IETP and loader callbacks post their UI work to the activity's UI thread.
 */
package com.belretra.viettelphone.playback.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.playback.dialog.TvSyncDialog;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TvSyncFragment extends Fragment {

	/**
	 * Full class name. PARAM_SEEK_POSITION below holds the same string, so both constants are the
	 * same key text.
	 */
	public static final String CLASS_NAME = TvSyncFragment.class.getName();

	/**
	 * Argument key for the push seek position. onCreate reads it with Bundle.getInt, which yields
	 * 0 when the key is absent, so a push then starts from 0.
	 */
	public static final String PARAM_SEEK_POSITION = TvSyncFragment.class
			.getName();

	private static final String TAG = TvSyncFragment.class.getSimpleName();

	/**
	 * Host activity, set in onAttach. Progress, overlay checks and tuning all go through it, and
	 * the IETP callbacks post their UI work to its UI thread.
	 */
	private NavigationActivity mActivity;

	/**
	 * VOD item to push, or null. onCreate and push() test it before mChannel, so when both
	 * arguments arrive the VOD wins.
	 */
	private VodInfo mVodInfo;

	private int id;

	private ChannelProduct mChannel;

	private int mSeekPosition;

	/**
	 * Whether the dialog enables the push button. onCreate recomputes it from the arguments and
	 * hands it to showTvSyncDialog.
	 */
	boolean pushEnabled = false;

	/**
	 * Raw time_offset text from the last VOD or catch-up pull. pullVod parses it with
	 * Integer.parseInt only when it tunes the VOD.
	 */
	private String mPullVodTimeOffset;

	private boolean isPairing;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException unless the host is a NavigationActivity.
		mActivity = (NavigationActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = this.getArguments();
		if (args != null) {
			mVodInfo = args.getParcelable(VodInfo.class.getName());
			mChannel = args.getParcelable(Channel.class.getName());
			mSeekPosition = args.getInt(PARAM_SEEK_POSITION);
		}

		// It is reset first, so push stays disabled for a fragment with no arguments or for a
		// VodInfo that is neither ProgramVodInfo nor CatchupVodInfo.
		pushEnabled = false;
		if (mVodInfo != null) {
			if (mVodInfo instanceof ProgramVodInfo) {
				pushEnabled = true;
			} else if (mVodInfo instanceof CatchupVodInfo) {
				pushEnabled = true;
			}
		} else if (mChannel != null) {
			// Channel types 144 and 145 disable push, and every other type enables it. Pull stays
			// enabled in every case.
			switch (mChannel.getType()) {
			case 144:
			case 145:
				pushEnabled = false;
				break;
			default:
				pushEnabled = true;
			}
		}

		// This runs once per fragment creation, before any button click can reach IETP.ready().
		IETP.refreshConnection();

		showTvSyncDialog(pushEnabled);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Both buttons share one listener. The clicked view's id later picks push() when it is
	 * R.id.push_button and pullStbStatus() otherwise.
	 */
	private void showTvSyncDialog(boolean pushEnabled) {
		final TvSyncDialog dialog = new TvSyncDialog();
		dialog.setPushButtonEnabled(pushEnabled);
		dialog.setPullButtonEnabled(true);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog closes before the account request starts. The captured v is still
				// read afterwards, but only for its id.
				dialog.dismiss();
				FrontEndLoader.getInstance().getMyAccount(
						new WindmillCallback() {
							@Override
							public void onSuccess(Object data) {
								// If the account loads but the device is not paired, the pairing
								// screen opens in pairing-only mode instead of syncing.
								if (!HandheldAuthorization.getInstance()
										.isPairing()) {
									showLoginPairingDialog(true);
								} else {
									// IETP.ready() runs in doInBackground, off the main thread.
									// onPostExecute then runs on the main thread and hides the
									// progress before acting on the status.
									new AsyncTask<String, String, Integer>() {
										protected void onPreExecute() {
											super.onPreExecute();
										};

										@Override
										protected Integer doInBackground(
												String... args) {
											return IETP.ready();
										}

										@Override
										protected void onPostExecute(
												final Integer statusCode) {
											super.onPostExecute(statusCode);

											dismissProgress();

											// Only status 0 goes on to push or pull. Any other
											// value becomes an alert.
											if (statusCode == 0) {
												if (v.getId() == R.id.push_button) {
													push();
												} else {
													pullStbStatus();
												}
											} else {
												// This returns once the fragment is detached,
												// because getString and getChildFragmentManager
												// below need an attached fragment.
												if (getContext() == null) {
													return;
												}

												int errorCode = statusCode;
												String errorMsg = ApiError
														.getErrorCode(errorCode);
												// A status with no mapped error code falls back to
												// code 201, and 201 is then both logged and shown.
												if (errorMsg == null) {
													errorCode = 201;
													errorMsg = ApiError
															.getErrorCode(errorCode);
												}
												Logger.d(TAG, "IETP : statusCode() : "
														+ errorCode);
												String message;
												// Only code -205 formats its message with IETP.stbIP
												// as an argument. All other codes use the plain
												// string.
												if (errorCode == -205) {
													message = getContext()
															.getString(
																	ApiError.getErrerString(errorMsg),
																	IETP.stbIP);
												} else {
													message = getContext()
															.getString(
																	ApiError.getErrerString(errorMsg));
												}

												ApiError err = new ApiError(
														errorCode, errorMsg,
														message);

												MainApp.showAlertDialog(
														getActivity(),
														getChildFragmentManager(),
														err,
														new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(
																	DialogInterface dialog) {

															}
														});
											}
										}
									}.execute();
								}
							}

							@Override
							public void onFailure(Call call, Throwable t) {
								// A network failure of the account request shows the network alert
								// and stops without any IETP call.
								MainApp.showAlertDialogNetwork(getActivity(),
										getChildFragmentManager(),
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {

											}
										});
								dismissProgress();
							}

							@Override
							public void onError(ApiError error) {
								// Even when the account request fails with an API error, sync
								// still goes ahead when the "U0124" flag is set and the device is
								// paired. This branch repeats the success path's ready check and
								// status-to-alert mapping.
								if (HandheldAuthorization.getInstance()
										.getBoolean("U0124")
										&& HandheldAuthorization.getInstance()
												.isPairing()) {
									new AsyncTask<String, String, Integer>() {
										@Override
										protected Integer doInBackground(
												String... args) {
											return IETP.ready();
										}

										@Override
										protected void onPostExecute(
												final Integer statusCode) {
											super.onPostExecute(statusCode);

											dismissProgress();

											if (statusCode == 0) {
												if (v.getId() == R.id.push_button) {
													push();
												} else {
													pullStbStatus();
												}
											} else {
												if (getContext() == null) {
													return;
												}

												// This uses the same mapping as onSuccess: an
												// unmapped status falls back to 201, and -205 adds
												// IETP.stbIP to the message.
												int errorCode = statusCode;
												String errorMsg = ApiError
														.getErrorCode(errorCode);
												if (errorMsg == null) {
													errorCode = 201;
													errorMsg = ApiError
															.getErrorCode(errorCode);
												}
												Logger.d(TAG, "IETP : statusCode() : "
														+ errorCode);
												String message;
												if (errorCode == -205) {
													message = getContext()
															.getString(
																	ApiError.getErrerString(errorMsg),
																	IETP.stbIP);
												} else {
													message = getContext()
															.getString(
																	ApiError.getErrerString(errorMsg));
												}

												ApiError err = new ApiError(
														errorCode, errorMsg,
														message);

												MainApp.showAlertDialog(
														getActivity(),
														getChildFragmentManager(),
														err,
														new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(
																	DialogInterface dialog) {

															}
														});
											}
										}
									}.execute();
								} else {
									// Otherwise the API error itself is shown and no IETP call is
									// made.
									MainApp.showAlertDialog(getActivity(),
											getChildFragmentManager(), error,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {

												}
											});
								}
								// This runs as soon as the branch above has started its task. On
								// the "U0124" path the progress can hide before ready() returns,
								// and onPostExecute hides it again.
								dismissProgress();
							}
						}, false, (GlobalActivity) getActivity(), false);

			}
		});
		dialog.show(getChildFragmentManager(), TvSyncDialog.CLASS_NAME);
	}

	/**
	 * Shows LoginPairingFragment as a child fragment that is added with a tag but no container,
	 * with PARAM_PAIRING_ONLY set from the argument.
	 */
	private void showLoginPairingDialog(boolean onPairingOnly) {
		Logger.d(TAG,
				"called showLoginPairingDialog()-pairingOnly : " + onPairingOnly);
		final FragmentManager fm = getChildFragmentManager();
		final LoginPairingFragment fragment = new LoginPairingFragment();
		fragment.setFinishCallback(new Runnable() {
			@Override
			public void run() {
				// The finish callback removes the fragment through the same child manager that
				// added it.
				fm.beginTransaction().remove(fragment).commit();
			}
		});
		Bundle args = new Bundle();
		args.putBoolean("PARAM_PAIRING_ONLY", onPairingOnly);
		fragment.setArguments(args);
		Fragment oldFragment = fm
				.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
		FragmentTransaction ft = fm.beginTransaction();
		// Any earlier instance under the same tag is removed in the same transaction, so a repeat
		// call replaces the old fragment rather than adding a second one.
		if (oldFragment != null) {
			ft.remove(oldFragment);
		}
		ft.add(fragment, LoginPairingFragment.CLASS_NAME);
		ft.commit();

	}

	/**
	 * Asks the box for its state and routes to the matching pull. Any unknown state ends the flow
	 * with the progress hidden and the connection disposed.
	 */
	private void pullStbStatus() {

		Logger.d(TAG, "called pullStbStatus");
		// This calls the activity directly, so the show is not logged the way showProgress() would
		// log it.
		mActivity.showProgress();

		IETP.getStbStaus(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				Logger.d(TAG, "pullStbStatus jsonData:" + jsonData);

				JSONObject jObj;
				try {
					// The reply must be a JSON object holding a string stbStatus. A missing key
					// throws JSONException and ends the flow the same way as an unknown state.
					jObj = new JSONObject(jsonData);
					String stbStatus = jObj.getString("stbStatus");
					Logger.d(TAG, "STB status : " + stbStatus);

					if (stbStatus.equals("STATE_AV_WATCHING")) {
						// pullLive does not show progress itself and relies on the progress shown
						// above. pullVod and pullCatchup show it again.
						pullLive();
					} else if (stbStatus.equals("STATE_VOD_WATCHING")) {
						pullVod();
					} else if (stbStatus.equals("STATE_CATCHUP_WATCHING")) {
						pullCatchup();
					} else {
						dismissProgress();
						disposeIETP();
					}
				} catch (JSONException e) {
					Logger.d(TAG, "JSONException:" + e.toString());
					dismissProgress();
					disposeIETP();
				}

			}

			@Override
			public void receivedOnError(int statusCode) {
				Logger.d(TAG, "called receivedOnError()");
				// The toast's runnable also hides the progress, so no separate dismissProgress
				// call is made here.
				printErrMsgPopup(statusCode);
				disposeIETP();
			}
		});
	}

	private void showProgress() {
		Logger.d(TAG, "called showProgress()");
		mActivity.showProgress();
	}

	/**
	 * The hide is posted to the UI thread, so IETP and loader callbacks can call this from any
	 * thread. It does nothing once the fragment has no activity, and a NullPointerException from
	 * hideProgress is swallowed.
	 */
	private void dismissProgress() {
		Logger.d(TAG, "called dismissProgress()");
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						mActivity.hideProgress();
					} catch (NullPointerException e) {
					}
				}
			});
		}
	}

	/**
	 * Asks the box for its current channel and switches the phone to it. Progress hides as soon as
	 * any reply arrives, and the reply's resultMsg decides between playback and a toast. The
	 * connection is disposed on every path, including a JSON error, which is only logged.
	 */
	private void pullLive() {
		IETP.pullChannel(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				dismissProgress();
				Logger.d(TAG, "pullLive jsonData:" + jsonData);
				try {
					// The reply is parsed again for each field that is read. A missing resultMsg
					// throws and skips to the catch.
					if ("OK".equals(new JSONObject(jsonData)
							.getString("resultMsg"))) {
						String channelId = new JSONObject(jsonData)
								.getString("channelId");
						// A missing channelId already makes getString throw, so that case lands in
						// the catch before this check runs.
						if (channelId != null) {
							// if channel ID is NOT null
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// There are three cases. A ChannelFragment overlay reloads its
									// own playback with the new channel. Any other overlay is
									// removed first. With no overlay, playback goes straight to
									// the channel.
									Fragment overlayChannelFragment = mActivity
											.checkOverlayFragment();
									// if the overlay is a ChannelFragment,
									// change its channel;
									// otherwise remove the overlay and go to
									// channel playback
									if (overlayChannelFragment != null) {
										if (overlayChannelFragment instanceof ChannelFragment) {
											ChannelFragment channelFragment = (ChannelFragment) overlayChannelFragment;
											channelFragment.getPlaybackFragment()
													.reloadChannel(
															ChannelManager
																	.getInstance()
																	.getChannel(
																			channelId),
															null);
										} else {
											mActivity
													.removeOverlayFragment();
											mActivity.checkAndGoToChannelPlayback(
													ChannelManager
															.getInstance()
															.getChannel(
																	channelId),
													null);
										}
									} else {
										mActivity
												.checkAndGoToChannelPlayback(
														ChannelManager
																.getInstance()
																.getChannel(
																		channelId),
														null);
									}
								}
							});
						} else {
							// if channel ID is null
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0211",
											getString(R.string.error_h0211),
											true).show();
								}
							});

						}

					} else {// resultMsg : FAIL
						// A FAIL reply with resultDetail shows the same H0211 toast as the
						// channel-id branch above. Without resultDetail, the H0217 toast is shown.
						if (new JSONObject(jsonData).has("resultDetail")) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0211",
											getString(R.string.error_h0211),
											true).show();
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0217",
											getString(R.string.error_h0217),
											true).show();
								}
							});
						}
					}
				} catch (JSONException e) {
					Logger.d(TAG, "ietp Error");
				}
				disposeIETP();
			}

			@Override
			public void receivedOnError(int statusCode) {
				printErrMsgPopup(statusCode);
				dismissProgress();
				disposeIETP();
			}

		});
	}

	/**
	 * Pulls the VOD the box is playing: it reads programId and time_offset, loads that program,
	 * and tunes the first result at that offset. disposeIETP at the end runs right after the
	 * program request is issued, not when the request completes.
	 */
	private void pullVod() {
		showProgress();

		IETP.pullVodWatch(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				dismissProgress();
				Logger.d(TAG, "jsonData:" + jsonData);
				try {
					if ("OK".equals(new JSONObject(jsonData)
							.getString("resultMsg"))) {
						String programId = new JSONObject(jsonData)
								.getString("programId");

						mPullVodTimeOffset = new JSONObject(jsonData)
								.getString("time_offset");

						ArrayList<String> ids = new ArrayList<>();
						ids.add(programId);

						ProgramLoader.getInstance().getPrograms(ids,
								new WindmillCallback() {

									@Override
									public void onSuccess(Object data) {

										// Only the first returned item is used, and only when it
										// has a single product. An empty list or a null product
										// ends with the progress hidden and nothing tuned.
										ArrayList<Vod> items = ((ProgramList) data)
												.getData();
										if (items.size() > 0) {

											final Vod vod = items.get(0);
											Product product = vod
													.getSingleProduct();
											Logger.d(TAG, "product:" + product);

											if (product != null) {

												mActivity
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// Any overlay is removed first. Both branches then
																// tune the same VOD at the pulled offset, so
																// time_offset "120" gives tuneVod(vod, 120).
																Fragment overlayChannelFragment = mActivity
																		.checkOverlayFragment();
																if (overlayChannelFragment != null) {
																	mActivity
																			.removeOverlayFragment();
																	mActivity
																			.tuneVod(vod,
																					Integer.parseInt(mPullVodTimeOffset));
																} else {
																	mActivity
																			.tuneVod(vod,
																					Integer.parseInt(mPullVodTimeOffset));
																}
															}
														});

											}
										}

										dismissProgress();
									}

									@Override
									public void onFailure(Call call,
											Throwable t) {
										// Each loader callback checks getActivity() first, since
										// the fragment may be gone by the time the request
										// returns.
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													MainApp.showAlertDialogNetwork(
															getActivity(),
															getChildFragmentManager(),
															new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {

																}
															});
												}
											});
										}
										dismissProgress();
									}

									@Override
									public void onError(final ApiError error) {
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													MainApp.showAlertDialog(
															getActivity(),
															getChildFragmentManager(),
															error,
															new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {

																}
															});
												}
											});
										}
										dismissProgress();
									}
								});

					} else {// resultMsg : FAIL
						// A FAIL reply with resultDetail shows H0212, otherwise H0217. The JSON
						// catch below also shows H0212.
						if (new JSONObject(jsonData).has("resultDetail")) {
							dismissProgress();

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0212",
											getString(R.string.error_h0212),
											true).show();
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0217",
											getString(R.string.error_h0217),
											true).show();
								}
							});
						}
					}
				} catch (JSONException e) {
					Logger.d(TAG, "JSONException:" + e.toString());
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainApp.getToast(getActivity(),
										"H0212",
										getString(R.string.error_h0212),
										true).show();
							}
						});
					}
				}
				disposeIETP();
			}

			@Override
			public void receivedOnError(int statusCode) {
				dismissProgress();
				printErrMsgPopup(statusCode);

				disposeIETP();
			}

		});
	}

	/**
	 * Pulls the catch-up programme the box is playing. The box's productId names a start time and
	 * a channel, which become a schedule query, and the first schedule returned is tuned. It sends
	 * the same IETP.pullVodWatch request as pullVod but reads productId instead of programId.
	 */
	private void pullCatchup() {
		showProgress();

		IETP.pullVodWatch(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				dismissProgress();
				Logger.d(TAG, "jsonData:" + jsonData);
				try {
					if ("OK".equals(new JSONObject(jsonData)
							.getString("resultMsg"))) {
						String productId = new JSONObject(jsonData)
								.getString("productId");

						mPullVodTimeOffset = new JSONObject(jsonData)
								.getString("time_offset");

						// productId is "<start time>_<channel id>"
						String[] arr = productId.split("_");
						// The start part is parsed as yyyyMMddHHmmss in Vietnam time.
						String startDateText = arr[0];
						final String channelId = arr[1];
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						TimeZone timeZone = TimeZone
								.getTimeZone("Asia/Ho_Chi_Minh");
						// TimeZone.getTimeZone returns GMT, whose raw offset is 0, for an ID it
						// does not know. The fixed GMT+07 offset is then used instead.
						if (timeZone.getRawOffset() == 0) {
							timeZone = TimeZone
									.getTimeZone("GMT+07");
						}
						formatter.setTimeZone(timeZone);
						Date startDate = formatter.parse(startDateText);
						long startTime = startDate.getTime();
						long endTime;
						// With a parsed start, endTime equals startTime, so the query covers that
						// one instant. In the -1 case, with today's start T, the window runs from
						// T - 604800000 (7 × 86400000 ms) to T + 172800000 - 1, which is two days
						// ahead minus 1 ms.
						if (startTime == -1) {
							// from 7 days back to the end of tomorrow
							startTime = TimeManager.getInstance()
									.getTodayStartTimeMills()
									- 604800000L;
							endTime = TimeManager.getInstance()
									.getTodayStartTimeMills()
									+ 172800000L - 1;
						} else {
							endTime = startTime;
						}

						ChannelLoader.getInstance().getScheduleList(channelId,
								startTime, endTime, 1000,
								new WindmillCallback() {

									@Override
									public void onSuccess(Object data) {
										ScheduleListRes schRes = (ScheduleListRes) data;
										if (schRes != null
												&& schRes.getData() != null
												&& !schRes.getData()
														.isEmpty()) {
											// The first schedule in the reply is tuned. A null or
											// empty reply shows H0213 instead.
											final Schedule schedule = (Schedule) schRes
													.getData().get(0);

											// The runnable is posted to the UI thread twice. The
											// inner one removes any overlay and then tunes the
											// schedule either way.
											mActivity
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mActivity
																	.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Fragment overlayChannelFragment = mActivity
																					.checkOverlayFragment();
																			if (overlayChannelFragment != null) {
																				mActivity
																						.removeOverlayFragment();
																				mActivity
																						.tuneCatchUp(schedule);
																			} else {
																				mActivity
																						.tuneCatchUp(schedule);
																			}
																		}
																	});
														}
													});
											dismissProgress();
										} else {
											getActivity().runOnUiThread(
													new Runnable() {
														@Override
														public void run() {
															MainApp.getToast(
																	getActivity(),
																	"H0213",
																	getString(R.string.error_h0213),
																	true)
																	.show();
														}
													});
											dismissProgress();
										}
									}

									@Override
									public void onFailure(Call call,
											Throwable t) {
										getActivity().runOnUiThread(

										new Runnable() {
											@Override
											public void run() {
												MainApp.showAlertDialogNetwork(
														getActivity(),
														getChildFragmentManager(),
														new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(
																	DialogInterface dialog) {

															}
														});
											}
										});
										dismissProgress();
									}

									@Override
									public void onError(final ApiError error) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														MainApp.showAlertDialog(
																getActivity(),
																getChildFragmentManager(),
																error,
																new DialogInterface.OnDismissListener() {
																	@Override
																	public void onDismiss(
																			DialogInterface dialog) {

																	}
																});
													}
												});
										dismissProgress();
									}
								});

					} else {// resultMsg : FAIL
						// A FAIL reply shows H0213 when resultDetail is present, otherwise H0217.
						if (new JSONObject(jsonData).has("resultDetail")) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0213",
											getString(R.string.error_h0213),
											true).show();
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainApp.getToast(getActivity(),
											"H0217",
											getString(R.string.error_h0217),
											true).show();
								}
							});
						}
						dismissProgress();
						// Return skips the disposeIETP call below, so the connection is disposed
						// here after a FAIL.
						disposeIETP();
						return;

					}
				} catch (JSONException e) {
					Logger.d(TAG, "JSONException:" + e.toString());
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainApp.getToast(getActivity(),
										"H0213",
										getString(R.string.error_h0213),
										true).show();
							}
						});
					}
				} catch (ParseException e) {
					// A start time that does not parse is only logged and hides the progress, with
					// no toast. disposeIETP below still runs.
					Logger.d(TAG, "", e);
					dismissProgress();
				}

				// This is reached after an OK reply, once the schedule request is already out, and
				// after either caught exception.
				disposeIETP();
			}

			@Override
			public void receivedOnError(int statusCode) {
				dismissProgress();
				printErrMsgPopup(statusCode);

				disposeIETP();
			}

		});
	}

	/**
	 * Picks the push for the argument item, in the same order onCreate uses to enable the button:
	 * ProgramVodInfo, then CatchupVodInfo, then the channel. A ProgramVodInfo is pushed only when
	 * its product exists and isHandheldCclass() is false; otherwise the -214 dialog is shown. With
	 * neither argument, or with another VodInfo type, nothing is sent.
	 */
	private void push() {
		if (mVodInfo != null) {
			if (mVodInfo instanceof ProgramVodInfo) {
				Product product = ((ProgramVodInfo) mVodInfo).getProduct();
				if (product != null && !(product.isHandheldCclass())) {
					pushVod((ProgramVodInfo) mVodInfo);
				} else {
					showVodSyncErrorDialog();
				}
			} else if (mVodInfo instanceof CatchupVodInfo) {
				pushCatchup((CatchupVodInfo) mVodInfo);
			}
		} else if (mChannel != null) {
			pushLive(mChannel);
		}
	}

	/**
	 * Builds the alert from the fixed code -214. Its text key comes from ApiError.getErrorCode,
	 * and the message from the resource that ApiError.getErrerString maps that key to.
	 */
	private void showVodSyncErrorDialog() {
		dismissProgress();

		int errorCode = -214;
		String errorMsgText = ApiError.getErrorCode(errorCode);
		ApiError err = new ApiError(errorCode, errorMsgText,
				getString(ApiError.getErrerString(errorMsgText)));
		MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), err);

	}

	/**
	 * Sends the program id, the product id and mSeekPosition to the box; push() has already
	 * checked getProduct() for null. The reply is only logged. The connection is disposed and the
	 * progress hidden on both success and error.
	 */
	private void pushVod(ProgramVodInfo vod) {
		final Program program = vod.getProgram();

		showProgress();

		IETP.pushVodWatch(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				Logger.d(TAG, "pushVod :: jsonData:" + jsonData);
				disposeIETP();
				dismissProgress();
			}

			@Override
			public void receivedOnError(int statusCode) {
				dismissProgress();
				printErrMsgPopup(statusCode);
				disposeIETP();
			}
		}, program.getId(), vod.getProduct().getId(), mSeekPosition);
	}

	private void pushCatchup(final CatchupVodInfo catchupVodInfo) {

		showProgress();

		// The literal "CATCH_UP" takes the place of pushVod's program id, and the catch-up item's
		// id takes the place of its product id.
		IETP.pushVodWatch(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				dismissProgress();
				Logger.d(TAG, "pushCatchup :: jsonData:" + jsonData);
				disposeIETP();
			}

			@Override
			public void receivedOnError(int statusCode) {
				dismissProgress();
				printErrMsgPopup(statusCode);
				disposeIETP();
			}
		}, "CATCH_UP", catchupVodInfo.getId(), mSeekPosition);
	}

	/**
	 * Tunes the box to the wrapped channel's id. Like the other pushes, it only logs the reply and
	 * cleans up.
	 */
	private void pushLive(ChannelProduct channel) {
		Logger.d(TAG, "pushLive");
		showProgress();
		IETP.tuneChannel(new IETP.IetpDataReceiver() {

			@Override
			public void receivedIetpMsg(String jsonData) {
				dismissProgress();
				Logger.d(TAG, "pushLive :: jsonData:" + jsonData);
				disposeIETP();
			}

			@Override
			public void receivedOnError(int statusCode) {
				dismissProgress();
				printErrMsgPopup(statusCode);
				disposeIETP();
			}
		}, channel.getChannel().getId());
	}

	/**
	 * IETP.dispose() runs in an AsyncTask's doInBackground, off the main thread. Callers return at
	 * once without waiting, so the dispose can still be running after their callback has finished.
	 */
	private void disposeIETP() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				IETP.dispose();
				Logger.d(TAG, "disposeIETP(): doInBackground()");
				return null;
			}
		}.execute();
	}

	/**
	 * The code is built by negating the status and prefixing "H0": a status of -211 gives
	 * errorCode 211 and code "H0211". The string lookup runs on the calling thread, and only the
	 * toast and the progress hide run on the UI thread. Nothing is shown once the fragment has no
	 * activity.
	 */
	private void printErrMsgPopup(int statusCode) {
		Logger.d(TAG, "called printErrMsgPopup()  :  " + statusCode);
		int errorCode = -(statusCode);
		if (getActivity() != null) {
			final String code = "H0" + (errorCode);
			final String msg = getString(ApiError.getErrerString(code));
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainApp.getToast(getActivity(), code, msg, true).show();
					try {
						mActivity.hideProgress();
					} catch (NullPointerException e) {
					}
				}
			});
		}
	}
}
