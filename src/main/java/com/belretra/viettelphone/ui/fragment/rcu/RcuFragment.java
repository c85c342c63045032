/*
 * Drives a remote-control screen for the device whose IP `UserDataLoader.getSTBIp` returns. It
 * shows one of three child panels in `content_frame` and sends button presses to that device as
 * IETP key codes. When the view is created it looks up the device IP, then `readIETP` opens the
 * IETP connection in the background while a progress indicator stays up. The TV button starts a
 * chain that carries the program playing on the device over to the phone's player:
 * `showTvSyncDialog`, then `pullStbStatus`, then one of `pullLive`, `pullVod` or `pullCatchup`.
 * That last step finishes with `disposeIETP`. `baseActivity` is set in `onAttach` and
 * `mBroadcastManager` in `onViewCreated`, so the later lifecycle methods rely on those calls
 * having run first.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as the click listener for the four header buttons and as the keypad panel's action
 * listener, which `onAction` answers.
 */
public class RcuFragment extends BaseFragment implements View.OnClickListener, KeypadFragment.OnActionListener {

    /**
     * Has the same form as the `CLASS_NAME` constants in `CONTENT_FRAGMENT_NAMES`, which
     * `showContent` passes to `Fragment.instantiate` and also uses as transaction tags.
     */
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.rcu.RcuFragment";
    private static final String TAG = RcuFragment.class.getSimpleName();
    /**
     * Root view inflated in `onCreateView`; the broadcast receiver changes its margins. The
     * `onClick` parameter of the same name hides this field inside that method.
     */
    View v;
    /**
     * Host activity, cast in `onAttach`; a host of any other type makes that cast throw
     * `ClassCastException`.
     */
    NavigationActivity baseActivity;
    /**
     * Assigned in `onViewCreated`, then used by `onResume`, `onPause` and `onDestroy` to register
     * and unregister `mReceiver`.
     */
    private LocalBroadcastManager mBroadcastManager;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Text of the device's `time_offset` field, stored by `pullVod` and `pullCatchup`. Player
     * runnables later parse it with `Integer.parseInt`, so it must hold integer text, or
     * `NumberFormatException` is thrown on the UI thread.
     */
    private String mPullVodTimeOffset;
    /**
     * Becomes true only once the IP lookup has succeeded and `readIETP` has been started; it does
     * not wait for the IETP connection itself.
     */
    private boolean mIsReady;

    /**
     * Server time taken when the view is created; `readIETP` measures its minimum 3000 ms progress
     * time from this moment.
     */
    private long mStartTime;
    /**
     * Index 0 is the remote controller, 1 the touch pad and 2 the keypad; `showContent` and the
     * saved index both refer to these positions.
     */
    private static final String[] CONTENT_FRAGMENT_NAMES = new String[] {
            RemoteControllerFragment.CLASS_NAME, TouchPadFragment.CLASS_NAME, KeypadFragment.CLASS_NAME
    };
    /**
     * -1 means no panel shown yet, so the first `showContent(0)` is not skipped by the equality
     * check there.
     */
    private int mCurrentContentIndex = -1;
    /**
     * Applies or removes the activity's cast-control margin on the root view. It does this
     * whenever a local broadcast reports the cast control appearing or going away.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions other than these two are ignored, though the filter only admits these two
            // anyway.
            if ("CAST_CONTROL_GONE".equals(action)) {
                baseActivity.reMoveMarginViewGoneCastControl(v);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                baseActivity.marginViewWhenDisplayCastControl(v);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on each resume and unregistered in `onPause`, so margin
        // updates arrive only while this fragment is resumed.
        IntentFilter intentFilter = new IntentFilter();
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the whole attachment; every later `baseActivity` call assumes `onAttach` ran
        // first.
        this.baseActivity = (NavigationActivity) activity;
        // The slide menu stays locked while this fragment is attached and is unlocked again in
        // `onDetach`.
        baseActivity.lockSlideMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseActivity.unlockSlideMenu();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_rcu, container, false);
        // Consuming clicks on the root stops taps from falling through to views that lie under
        // this fragment.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mute touch
            }
        });
        // All four header buttons share `onClick`, which tells them apart by view id.
        v.findViewById(R.id.tv_button).setOnClickListener(this);
        v.findViewById(R.id.close_button).setOnClickListener(this);
        v.findViewById(R.id.menu_button).setOnClickListener(this);
        v.findViewById(R.id.stb_power_button).setOnClickListener(this);
        // Reset on every view creation, so a recreated view waits for a fresh IP lookup.
        mIsReady = false;
        mStartTime = TimeManager.getInstance().getServerCurrentTimeMillis();
        // Each `getSTBIp` callback hides this progress indicator. On success, `readIETP` shows it
        // again until the IETP connection reports back.
        baseActivity.showProgress();
        // The device UDID from `HandheldAuthorization` selects which device's IP is fetched.
        UserDataLoader.getInstance().getSTBIp(HandheldAuthorization.getInstance().getSTBUdid(), new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                STBInfo stbInfo = (STBInfo)data;
                baseActivity.hideProgress();
                // The IP comes from `user.device.ip` of the response and becomes the argument of
                // `IETP.ready(ip)` inside `readIETP`.
                String ip = stbInfo.getUser().getDevice().getIp();
                readIETP(ip);
                mIsReady = true;
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                // On a network failure only an alert is shown; the screen stays open without an
                // IETP connection.
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (RcuFragment.this == null) {
                            return;
                        }
                    }
                });
                baseActivity.hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                // A server-side error is shown as an alert built from the returned `ApiError`.
                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (RcuFragment.this == null) {
                            return;
                        }
                    }
                });
                baseActivity.hideProgress();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the saved panel index after recreation, otherwise shows panel 0. The new
        // instance starts at -1, so the replacement always happens here.
        showContent(savedInstanceState != null ? savedInstanceState.getInt("mCurrentContentIndex") : 0);

        // Must be assigned here, before `onResume` registers the receiver with it.
        mBroadcastManager = LocalBroadcastManager.getInstance(baseActivity);
        // When cast is active and its control is visible, the margin is applied first. Then,
        // because cast is active, `removeMarginforCastControlView` is also called; both calls run
        // in that order.
        if (ChromeCastManager.getInstance().isChromeCastState() && baseActivity.isCastControlVisible()) {
            baseActivity.marginViewWhenDisplayCastControl(view);
        }
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            baseActivity.removeMarginforCastControlView();
        }

        // The bottom bar is hidden for as long as this screen is shown.
        baseActivity.hideBottomBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in `onViewCreated` so the same panel reappears after recreation.
        outState.putInt("mCurrentContentIndex", mCurrentContentIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                (new IETP.IETPTask()).execute("sendKey", Integer.valueOf(602));
                break;
            case R.id.tv_button:
                // Starts the flow that moves what the device is playing onto the phone's player.
                showTvSyncDialog();
                break;
            case R.id.close_button:
                // Closing goes through the activity's back handling rather than removing the
                // fragment directly.
                getActivity().onBackPressed();
                break;
            case R.id.stb_power_button:
                (new IETP.IETPTask()).execute("sendKey", Integer.valueOf(409));
                break;
        }
    }

    /**
     * Replaces the child in `content_frame` with a new instance of the panel at `index`, tagged
     * with its class name. Calling it again with the current index does nothing. An index outside
     * 0..2 throws `ArrayIndexOutOfBoundsException`.
     */
    public void showContent(int index) {
        if (mCurrentContentIndex == index) {
            return;
        }
        String fragmentName = CONTENT_FRAGMENT_NAMES[index];
        getChildFragmentManager()
            .beginTransaction()
            .replace(
                R.id.content_frame,
                Fragment.instantiate(getActivity(), fragmentName),
                fragmentName)
            .commit();

        // Updated right after `commit`, which only schedules the transaction, so the index can
        // lead the visible panel briefly.
        mCurrentContentIndex = index;
    }

    private void showTvSyncDialog() {
        // Checks the account first. Success leads to pairing or IETP readiness. An error leads to
        // the same readiness path only when the U0124 flag is set and the phone is paired;
        // otherwise it shows the error.
        FrontEndLoader.getInstance().getMyAccount(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // An unpaired phone is sent to the login pairing dialog instead of contacting the
                // device.
                if (!HandheldAuthorization.getInstance().isPairing()) {
                    showLoginPairingDialog(true);
                } else {
                    (new AsyncTask<String, String, Integer>() {

                        @Override
                        protected Integer doInBackground(String... params) {
                            // `IETP.ready()` blocks, so it runs off the main thread; 0 means the
                            // connection is ready, and any other value is a status code.
                            return IETP.ready();
                        }

                        @Override
                        protected void onPostExecute(Integer value) {
                            super.onPostExecute(value);

                            hideProgress();
                            // Only a ready connection goes on to ask the device what it is
                            // playing.
                            if ( value == 0) {
                                pullStbStatus();
                            } else {
                                // A null context means the fragment is detached, so no string
                                // resources can be read and no dialog is shown.
                                if(getContext() == null) {
                                    return;
                                }

                                // A status code that `ApiError.getErrorCode` does not know is
                                // replaced by 201. For example, if the code 7 maps to null, the
                                // dialog is built from 201 and its code instead.
                                int statusCode = value.intValue();
                                String stbStatus = ApiError.getErrorCode(statusCode);
                                if (stbStatus == null) {
                                    statusCode = 201;
                                    stbStatus = ApiError.getErrorCode(statusCode);
                                }

                                Logger.d(TAG, "IETP : statusCode() : " + statusCode);

                                String message;
                                // Only -205 has a message that takes an argument, the device IP in
                                // `IETP.stbIP`; every other code uses its plain message string.
                                if(statusCode == -205) {
                                    message = getContext().getString(ApiError.getErrerString(stbStatus), IETP.stbIP);
                                } else {
                                    message = getContext().getString(ApiError.getErrerString(stbStatus));
                                }

                                // The alert carries the final status code, its mapped code and the
                                // resolved message.
                                ApiError error = new ApiError(statusCode, stbStatus, message);
                                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                            }
                        }
                    }).execute();
                }
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }

            @Override
            public void onError(ApiError error) {
                // Even when the account request fails, a paired phone with the U0124 flag set
                // still tries to reach the device.
                if (HandheldAuthorization.getInstance().getBoolean("U0124") && HandheldAuthorization.getInstance().isPairing()) {
                    (new AsyncTask<String, String, Integer>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Shown before the blocking `IETP.ready()` call and hidden again in
                            // `onPostExecute`.
                            showProgress();
                        }

                        @Override
                        protected Integer doInBackground(String... params) {
                            return IETP.ready();
                        }

                        @Override
                        protected void onPostExecute(Integer value) {
                            super.onPostExecute(value);

                            hideProgress();
                            if ( value == 0) {
                                pullStbStatus();
                            } else {
                                if(getContext() == null) {
                                    return;
                                }

                                int statusCode = value.intValue();
                                String stbStatus = ApiError.getErrorCode(statusCode);
                                if (stbStatus == null) {
                                    statusCode = 201;
                                    stbStatus = ApiError.getErrorCode(statusCode);
                                }

                                Logger.d(TAG, "IETP : statusCode() : " + statusCode);

                                String message;
                                if(statusCode == -205) {
                                    message = getContext().getString(ApiError.getErrerString(stbStatus), IETP.stbIP);
                                } else {
                                    message = getContext().getString(ApiError.getErrerString(stbStatus));
                                }

                                ApiError error = new ApiError(statusCode, stbStatus, message);
                                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                            }
                        }
                    }).execute();
                } else {
                    // Without that flag or pairing, the account error is shown as it came back.
                    MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
            }
        }, false, (GlobalActivity) getActivity(), false);
    }

    /**
     * Asks the device for its state and routes to the matching pull method. Progress stays visible
     * into that method, which hides it when done. Unknown states or malformed JSON just hide the
     * progress.
     */
    private void pullStbStatus() {
        Logger.d(TAG, "called pullStbStatus");
        showProgress();
        IETP.getStbStaus(new IETP.IetpDataReceiver() {
            @Override
            public void receivedIetpMsg(String jsonData) {

                Logger.d(TAG, "pullStbStatus jsonData:" + jsonData);
                try {
                    // A missing `stbStatus` key makes `getString` throw `JSONException`, handled
                    // by the catch below.
                    JSONObject json = new JSONObject(jsonData);
                    String stbStatus = json.getString("stbStatus");
                    Logger.d(TAG, "STB status : " + stbStatus);

                    if (stbStatus.equals("STATE_AV_WATCHING")) {
                        // 라이브 이동
                        pullLive();
                    } else if (stbStatus.equals("STATE_VOD_WATCHING")) {
                        // VOD 이동
                        pullVod();
                    } else if (stbStatus.equals("STATE_CATCHUP_WATCHING")) {
                        pullCatchup();
                    } else {
                        // Any other state, including an idle one, ends the flow with no player
                        // change.
                        hideProgress();
                    }
                } catch (JSONException e) {
                    Logger.d(TAG, "JSONException:" + e.toString());
                    hideProgress();
                }
            }
            @Override
            public void receivedOnError(int errorCode) {

                Logger.d(TAG, "called receivedOnError()");
                // The popup path also hides the progress indicator.
                printErrMsgPopup(errorCode);
            }
        });
    }

    // 라이브 이동
    private void pullLive() {
        // Asks the device for its current channel. An `OK` result with a channel id switches the
        // phone's player to that channel; other results show an H0211 or H0217 toast.
        IETP.pullChannel(new IETP.IetpDataReceiver() {
            @Override
            public void receivedIetpMsg(String jsonData) {

                Logger.d(TAG, "pullLive jsonData:" + jsonData);
                try {
                    JSONObject json = new JSONObject(jsonData);
                    // A missing `resultMsg` throws `JSONException`; the catch below only logs it,
                    // and progress is still hidden afterwards.
                    String resultMsg = json.getString("resultMsg");
                    // resultMsg : OK 일때..
                    if ("OK".equals(resultMsg) ) {
                        String channelId = new JSONObject(jsonData).getString("channelId");
                        if ( channelId != null ) {
                            // When the activity is gone or finishing, this return also skips the
                            // `hideProgress` and `disposeIETP` calls at the end of this callback.
                            final NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                            if ( navigationActivity == null || navigationActivity.isFinishing() ) {
                                return;
                            }
                            // The IETP callback thread is not assumed to be the main thread, so
                            // overlay and player changes are posted with `runOnUiThread`.
                            navigationActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        // A channel player overlay reloads the channel in place.
                                        // Any other overlay is removed before normal channel
                                        // playback starts, and with no overlay playback starts
                                        // directly.
                                        Fragment overlay = navigationActivity.checkOverlayFragment();

                                        if ( overlay != null ) {
                                            // 채널 플레이어 일때..
                                            if (overlay instanceof ChannelFragment) {
                                                ((ChannelFragment) overlay).getPlaybackFragment()
                                                        .reloadChannel(ChannelManager.getInstance().getChannel(channelId), null);
                                                // 라이브 플레이어가 아닌경우, overlay 제거 후 기본 플레이어페이지로 넘어가게 처리
                                            } else {
                                                navigationActivity.removeOverlayFragment();
                                                navigationActivity.checkAndGoToChannelPlayback(ChannelManager.getInstance().getChannel(channelId), null);
                                            }
                                        } else {
                                            navigationActivity.checkAndGoToChannelPlayback(ChannelManager.getInstance().getChannel(channelId), null);
                                        }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainApp.getToast(getActivity(), "H0211", getString(R.string.error_h0211), true).show();
                                }
                            });
                        }
                    } else if ( json.has("resultDetail") ) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApp.getToast(getActivity(), "H0211", getString(R.string.error_h0211), true).show();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApp.getToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                            }
                        });
                    }
                    // 화면 호출이후 객체 죽이기
                } catch (JSONException e) {
                    Logger.d(TAG, "ietp Error");
                }
                // Runs after every branch and after a `JSONException`, so the connection is
                // released once the channel reply has been handled.
                hideProgress();
                disposeIETP();
            }
            @Override
            public void receivedOnError(int errorCode) {
                // An error reply also releases the connection, just as a data reply does.
                printErrMsgPopup(errorCode);
                disposeIETP();
            }
        });
    }

    // VOD 플레이 화면 핸들링
    private void pullVod() {
        // Asks the device what VOD it is watching. It then looks up that program by id and plays
        // the first result at the device's `time_offset`, but only if it has a single product.
        IETP.pullVodWatch(new IETP.IetpDataReceiver() {
            @Override
            public void receivedIetpMsg(String jsonData) {
                Logger.d(TAG,"jsonData:" + jsonData);
                try {
                    JSONObject json = new JSONObject(jsonData);
                    String resultMsg = json.getString("resultMsg");
                    // resultMsg : OK 일때..
                    if ("OK".equals(resultMsg)) {
                        // `programId` and `time_offset` are both required; if either is missing,
                        // the catch below shows H0217.
                        String programId = new JSONObject(jsonData).getString("programId");
                        // set Timeoffset
                        mPullVodTimeOffset = new JSONObject(jsonData).getString("time_offset");

                        // The program lookup takes a list, here of exactly one id.
                        ArrayList<String> vodIds = new ArrayList<String>();
                        vodIds.add(programId);
                        ProgramLoader.getInstance().getPrograms(vodIds, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                ProgramList programList = (ProgramList) data;

                                ArrayList<Vod> vods = programList.getData();
                                // An empty result, or a first VOD without a single product,
                                // changes nothing apart from hiding the progress below.
                                if (vods.size() > 0) {
                                    Vod vod = vods.get(0);
                                    Product product = vod.getSingleProduct();
                                    Logger.d(TAG,"product:" + product);
                                    if (product != null) {
                                        final NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                                        if ( navigationActivity == null || navigationActivity.isFinishing() ) {
                                            return;
                                        }

                                        navigationActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Fragment overlay = navigationActivity.checkOverlayFragment();

                                                if ( overlay != null ) {
                                                    // An existing player overlay reloads the VOD at the
                                                    // offset. Any other overlay is removed first and the
                                                    // VOD is tuned through the activity.
                                                    if (overlay instanceof BasePlayerFragment) {
                                                        // vod 플레이어일때 vod 타임 오프셋으로 현재 컨텐츠 로드
                                                        ((BasePlayerFragment) overlay).getPlaybackFragment().reloadVod(vod,Integer.parseInt(mPullVodTimeOffset));
                                                    } else {
                                                        // vod 플레이어가 아닌경우, overlay 제거 후 기본 플레이어페이지로 넘어가게 처리
                                                        navigationActivity.removeOverlayFragment();
                                                        navigationActivity.tuneVod(vod, Integer.parseInt(mPullVodTimeOffset));
                                                    }
                                                } else {
                                                    navigationActivity.tuneVod(vod, Integer.parseInt(mPullVodTimeOffset));
                                                }
                                            }
                                        });
                                    }
                                }
                                // Runs straight after posting the runnable, so the progress may
                                // disappear before the player change is carried out.
                                hideProgress();
                            }

                            // Failure and error of the program lookup hide the progress and show
                            // an alert.
                            @Override
                            public void onFailure(Call call, Throwable e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(),
                                                new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {

                                                    }
                                                });
                                    }
                                });
                                hideProgress();
                            }

                            @Override
                            public void onError(final ApiError error) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        });
                                    }
                                });
                                hideProgress();
                            }
                        });
                    } else if ( json.has("resultDetail") ) {
                        // A non-OK result with `resultDetail` gets H0212; without it, H0217 as
                        // below.
                        hideProgress();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApp.getToast(getActivity(), "H0212", getString(R.string.error_h0212), true).show();
                            }
                        });
                    } else {
                        // ERROR
                        hideProgress();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApp.getToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.d(TAG, "JSONException:" + e.toString());
                    hideProgress();
                    // Malformed JSON or missing fields end in the H0217 toast.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApp.getToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                        }
                    });
                }
                // Runs as soon as the program lookup has been started; the lookup callbacks above
                // make no IETP calls.
                disposeIETP();
            }

            @Override
            public void receivedOnError(int errorCode) {
                printErrMsgPopup(errorCode);
                disposeIETP();
            }
        });
    }

    // pullCatchup 플레이 화면 핸들링
    private void pullCatchup() {
        // Uses the same watch request as `pullVod`, but reads `productId` in the form
        // `yyyyMMddHHmmss_channelCode`. From that it finds the catch-up schedule and plays it.
        IETP.pullVodWatch(new IETP.IetpDataReceiver() {
            @Override
            public void receivedIetpMsg(String jsonData) {

                Logger.d(TAG, "jsonData:" + jsonData);
                try {
                    JSONObject json = new JSONObject(jsonData);
                    String resultMsg = json.getString("resultMsg");
                    // resultMsg : OK 일때..
                    if ("OK".equals( resultMsg)  ) {
                        String productId = new JSONObject(jsonData).getString("productId");
                        // set Timeoffset
                        mPullVodTimeOffset = new JSONObject(jsonData).getString("time_offset");

                        // `ids[0]` is the timestamp and `ids[1]` the channel code. A `productId`
                        // without an underscore makes `ids[1]` throw
                        // `ArrayIndexOutOfBoundsException`, which neither catch below handles.
                        String ids[] = productId.split("_");
                        String TimeStamp = ids[0];
                        String channelCode = ids[1];

                        long startTime = 0L;
                        long endTime = 0L;

                        // The timestamp is read as Vietnam local time.
                        SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmss");
                        TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
                        // `TimeZone.getTimeZone` returns GMT, whose raw offset is 0, for an ID it
                        // doesn't know. In that case a fixed GMT+07 zone is used instead.
                        if (timeZone.getRawOffset() == 0) {
                            timeZone = TimeZone.getTimeZone("GMT+07");
                        }
                        dateParser.setTimeZone(timeZone);
                        // Text that does not match the pattern throws `ParseException`, handled at
                        // the end, where progress is hidden and the connection disposed.
                        startTime = dateParser.parse(TimeStamp).getTime();

                        // Taken only when the parsed time is exactly -1 ms. With today's start T,
                        // the range runs from T - 604800000 (7 × 86400000) to T + 172800000 - 1,
                        // two days minus one millisecond after T.
                        if (startTime == -1L) {
                            // from one week before today until the end of tomorrow
                            startTime = TimeManager.getInstance().getTodayStartTimeMills() - 604800000L;
                            endTime = TimeManager.getInstance().getTodayStartTimeMills() + 172800000L - 1;
                        } else {
                            // Otherwise the schedule is looked up at that single instant, with up
                            // to 1000 entries requested.
                            endTime = startTime;
                        }

                        ChannelLoader.getInstance().getScheduleList(channelCode, startTime, endTime, 1000, new WindmillCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                ScheduleListRes res = (ScheduleListRes) data;
                                // A null response, null data or an empty list gives the H0213
                                // toast and stops here.
                                if (res == null || res.getData() == null || res.getData().isEmpty()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainApp.getToast(getActivity(), "H0213", getString(R.string.error_h0213), true).show();
                                        }
                                    });
                                    hideProgress();
                                    return;
                                }

                                // Only the first schedule returned is played.
                                final Schedule schedule = (Schedule) res.getData().get(0);
                                final NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                                if ( navigationActivity == null || navigationActivity.isFinishing() ) {
                                    return;
                                }

                                navigationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The outer runnable already runs on the UI thread, so
                                        // this inner `runOnUiThread` executes its runnable
                                        // immediately.
                                        navigationActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Fragment overlay = navigationActivity.checkOverlayFragment();

                                                if ( overlay != null ) {
                                                    // A player overlay reloads the catch-up item without
                                                    // the offset. Otherwise the overlay is removed or
                                                    // absent, and `tuneCatchUp` starts at the parsed
                                                    // offset.
                                                    if (overlay instanceof BasePlayerFragment) {
                                                        ((BasePlayerFragment) overlay).getPlaybackFragment().reloadVod(new CatchupVodInfo(schedule));
                                                    } else {
                                                        // vod 플레이어가 아닌경우, overlay 제거 후 기본 플레이어페이지로 넘어가게 처리
                                                        navigationActivity.removeOverlayFragment();
                                                        navigationActivity.tuneCatchUp(schedule, Integer.parseInt(mPullVodTimeOffset));
                                                    }
                                                } else {
                                                    navigationActivity.tuneCatchUp(schedule, Integer.parseInt(mPullVodTimeOffset));
                                                }
                                            }
                                        });
                                    }
                                });

                                // Hidden right after posting, while the player change may still be
                                // pending.
                                hideProgress();
                            }

                            @Override
                            public void onFailure(Call call, Throwable e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(),
                                                new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {

                                                    }
                                                });
                                    }
                                });
                                hideProgress();
                            }

                            @Override
                            public void onError(final ApiError error) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        });
                                    }
                                });
                                hideProgress();
                            }
                        });
                    } else if ( json.has("resultDetail") ) {
                        // A non-OK result with `resultDetail` gets H0213; without it, the branch
                        // below shows H0217.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApp.getToast(getActivity(), "H0213", getString(R.string.error_h0213), true).show();
                            }
                        });
                        // These branches return early, so they dispose the IETP connection
                        // themselves, as the OK path and the ParseException path do below.
                        hideProgress();
                        disposeIETP();
                        return;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApp.getToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                            }
                        });
                        hideProgress();
                        disposeIETP();
                        return;
                    }
                } catch (JSONException e) {
                    // Malformed JSON shows H0217; the connection is still disposed below.
                    Logger.d(TAG, "JSONException:" + e.toString());
                    hideProgress();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApp.getToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                        }
                    });
                } catch (ParseException e) {
                    // A timestamp that fails to parse is only logged, with no toast.
                    Logger.d(TAG, "", e);
                    // progress hide
                    hideProgress();
                }
                // Reached by the OK path and both catches, so the connection is released once the
                // schedule lookup has started.
                disposeIETP();
            }

            @Override
            public void receivedOnError(int errorCode) {
                printErrMsgPopup(errorCode);
                disposeIETP();
            }
        });
    }

    /**
     * `IETP.dispose` runs on a fresh background task each call, so callbacks can release the
     * connection without blocking their own thread.
     */
    private void disposeIETP() {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                IETP.dispose();
                Logger.d(TAG, "disposeIETP(): doInBackground()");
                return null;
            }
        }).execute();
    }

    private void printErrMsgPopup(int errorCode) {
        Logger.d(TAG, "called printErrMsgPopup()  :  " + errorCode);
        if (getActivity() != null) {
            // Negative IETP error codes become message keys. For example, -205 gives `"H0" + 205`
            // = `"H0205"`. A positive code such as 5 would give `"H0-5"`.
            final String errKey = "H0" + (errorCode * (-1));
            // The message is resolved on the calling thread before posting. That is why the
            // `getActivity()` null check above comes first.
            final String message = getString( ApiError.getErrerString(errKey));

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MainApp.getToast(getActivity(), errKey, message, true).show();

                    // A `NullPointerException` from `hideProgress` is caught, so the toast path
                    // ends without crashing.
                    try {
                        hideProgress();
                    } catch (NullPointerException e) {
                    }
                }
            });
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }


    /**
     * Shows progress, then in the background refreshes the IETP connection and readies it for the
     * given IP. After that it hides the progress and shows an error dialog for any non-zero
     * result.
     */
    private void readIETP(final String ip) {

        baseActivity.showProgress();

        (new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(final String... params) {
                // The connection is refreshed before `ready` is called, so each view creation
                // starts from a renewed connection.
                IETP.refreshConnection();
                Integer result = IETP.ready(params[0]);
                long current = TimeManager.getInstance().getServerCurrentTimeMillis();
                // Keeps progress visible for at least 3000 ms after `mStartTime`. For example, if
                // `ready` returns 1200 ms after it, `remain` is 1800 and the thread sleeps that
                // long; at 3500 ms `remain` is -500 and there is no sleep.
                long remain = 3000 - (current - mStartTime);

                if(remain > 0) {
                    try {
                        // This sleep runs on the background thread, so the UI stays responsive.
                        Thread.sleep(remain);
                    } catch (InterruptedException e) {

                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer value) {
                super.onPostExecute(value);

                // Hidden before the context check, so the progress disappears even when the
                // fragment has already detached.
                baseActivity.hideProgress();

                if(getContext() == null) {
                    return;
                }

                // 0 means ready and needs nothing more. Other codes go through the same 201
                // fallback and -205 IP message as the TV sync flow.
                if ( value != 0 ) {
                    int statusCode = value.intValue();
                    String stbStatus = ApiError.getErrorCode(statusCode);
                    if (stbStatus == null) {
                        statusCode = 201;
                        stbStatus = ApiError.getErrorCode(statusCode);
                    }

                    Logger.d(TAG, "IETP : statusCode() : " + statusCode);

                    String message;
                    if(statusCode == -205) {
                        message = getContext().getString(ApiError.getErrerString(stbStatus), IETP.stbIP);
                    } else {
                        message = getContext().getString(ApiError.getErrerString(stbStatus));
                    }

                    // The dialog reports the final, possibly substituted, status code.
                    ApiError error = new ApiError(statusCode, stbStatus, message);
                    MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(RcuFragment.this == null) {
                                return;
                            }

                        }
                    });
                }
            }
        }).execute(ip);
    }

    @Override
    public void onAction() {
        // The keypad's action switches the content to the touch pad panel at index 1.
        showContent(1);
    }
}
