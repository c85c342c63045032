/*
 * A control bar for ad playback that shows remaining and elapsed time, a seek bar, and play/pause,
 * volume and fullscreen buttons, all driven by a host callback. Local broadcasts about media
 * reset, prepare, pause and resume, ad progress, scroll gestures, loaded info and volume changes
 * refresh those views. Seek bar touches go through onStartSeeking, onSeeking and onStopSeeking.
 * These map progress either onto the current schedule's time window or onto a plain playback
 * position, and report the result back through the callback. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so broadcasts only reach a fragment whose views
 * exist.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.playback.callback.CallCallBackAds;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.playback.dialog.CurrentAsInformation;
import com.belretra.viettelphone.playback.dialog.VideoQualityDialog;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;
import com.belretra.viettelphone.playback.model.CurrentAsMode;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.widget.SeekBarListener;
import com.belretra.viettelphone.widget.UnoSeekBar;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own seek bar listener and click listener, so every control routes into onClick or
 * the three seek bar methods below.
 */
public class AdControllBarFragment extends Fragment implements SeekBarListener, View.OnClickListener {

    /**
     * In milliseconds (7,200,000), this is how far behind the server's current time setProgress
     * lets the seek bar's start reach.
     */
    public static final int SEEK_ALLOWABLE = 2 * 60 * 60 * 1000; //2h
    public static final String CLASS_NAME = AdControllBarFragment.class.getName();

    /**
     * These action names are prefixed with the class name, so they cannot collide with the
     * GlobalKey playback actions handled by the same receiver.
     */
    public static final String ACTION_START_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_START_HORIZONTAL_SCROLL";
    public static final String ACTION_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_HORIZONTAL_SCROLL";
    public static final String ACTION_STOP_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_STOP_HORIZONTAL_SCROLL";
    private final static String TAG = AdControllBarFragment.class.getSimpleName();

    private UnoSeekBar mProgressBar;

    private TextView mSeekingInfoView;
    private TextView mSeekingScheduleView;

    private TextView mElapsedTimeView;
    private TextView mTotalTimeView;
    private ImageButton mPlayPauseButton;
    private ImageView mVolumeButton;
    private ImageButton mSettingRatioButton;
    private ImageView imvFullScreen;

    private TextView txtAdvertiseMsg;
    private LinearLayout layoutSkipTime;
    private TextView txtSkipTime;
    private Button btnSkip;
    private RelativeLayout layoutAd;

    /**
     * Read from the "PLAY_CONTROL_TYPE" argument; it is the only thing that can make the
     * play/pause button enabled in enableViews.
     */
    private boolean playControllbar = false;

    /**
     * True between onStartSeeking and onStopSeeking; while it is set, setProgress leaves the bar
     * alone so updates do not move the thumb under the user's finger.
     */
    private boolean mIsSeeking;
    private int resBtnPlayId;
    private int resBtnPauseId;
    private AdPlayerFragment adPlayerFragment;

    /**
     * Formats absolute clock times for the seeking label when a schedule is present; relative
     * positions use DateUtils instead.
     */
    private SimpleDateFormat mDateFormat;
    private LocalBroadcastManager mBroadcastManager;
    public AdControllBarFragment() {
        mDateFormat = new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * Each action maps to one refresh: reset disables the controls, prepare and info-loaded redraw
     * everything, pause and resume only swap the icon, and ad progress rescales and moves the bar.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GlobalKey.PlayBackKey.ACTION_MEDIA_RESET.equals(action)) {
                Logger.d(TAG, "onReceive " + action);
                disableViews();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED.equals(action)) {
                // play media ... enable
                Logger.d(TAG, "onReceive " + action);
                updateViews();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED.equals(action)) {
                Logger.d(TAG, "ACTION_MEDIA_PAUSED");
                setPlayPauseIcon();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED.equals(action)) {
                Logger.d(TAG, "ACTION_MEDIA_RESUMED");
                setPlayPauseIcon();
            } else if (adPlayerFragment.ACTION_AD_PROGRESS.equals(action)) {
                // The maximum is reset on every progress tick because the ad's duration may only
                // be known once playback is running.
                mProgressBar.setMax((int) mControlBarCallback.getDuration());
                mProgressBar.setStart(0);
                setProgress();
            } else if (adPlayerFragment.ACTION_STOP_AD_PROGRESS.equals(action)) {

            } else if (ACTION_START_HORIZONTAL_SCROLL.equals(action)) {
                // A horizontal scroll gesture starts a seek like a touch on the bar does, and the
                // position before the gesture is remembered in mSeekStartPosition.
                updateInfo();
                onStartSeeking();
                mSeekStartPosition = getCurrent();
            } else if (ACTION_HORIZONTAL_SCROLL.equals(action)) {
                Logger.d(TAG, "ACTION_HORIZONTAL_SCROLL");
            } else if (ACTION_STOP_HORIZONTAL_SCROLL.equals(action)) {
            } else if (LiveControllerFragment.ACTION_INFO_LOADED.equals(action) ||
                    "VodControllerFragment.ACTION_INFO_LOADED".equals(action)) {
                Logger.d(TAG, "onReceive " + action);
                updateViews();
            } else if (VolumeBarFragment.ACTION_VOLUME_CHANGED.equals(action)) {
                setVolumeIcon();
            }
        }
    };

    private View.OnTouchListener mSeekBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            return true;
        }
    };

    // must implements ControlBarCallback interface!!!
    private CallCallBackAds mControlBarCallback;
    /**
     * The callback comes from the activity first and otherwise from the parent fragment. If
     * neither passes the check, it stays null, yet later methods call it without testing, so the
     * host must supply one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ControlBarCallback) {
            mControlBarCallback = (CallCallBackAds) activity;
        } else if (getParentFragment() instanceof ControlBarCallback) {
            mControlBarCallback = (CallCallBackAds) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_bar_ads, container, false);

        mProgressBar = (UnoSeekBar) view.findViewById(R.id.progress);
        mSeekingInfoView = (TextView) view.findViewById(R.id.seeking_info);
        mSeekingScheduleView = (TextView) view.findViewById(R.id.seeking_schedule_info);

        mElapsedTimeView = (TextView) view.findViewById(R.id.elapsed_time);
        mTotalTimeView = (TextView) view.findViewById(R.id.total_time);

        mPlayPauseButton = (ImageButton) view.findViewById(R.id.play_pause_button);
        mPlayPauseButton.setOnClickListener(this);

        View buttonsBar = view.findViewById(R.id.buttons_bar);
        buttonsBar.setOnClickListener(this);

        View progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(this);

        mVolumeButton = (ImageView) view.findViewById(R.id.volume_button);
        mVolumeButton.setOnClickListener(this);
        mVolumeButton.setVisibility(View.INVISIBLE);

        mSettingRatioButton = (ImageButton) view.findViewById(R.id.ratio_button);
        mSettingRatioButton.setOnClickListener(this);

        imvFullScreen = (ImageView) view.findViewById(R.id.btn_fullscreen);
        imvFullScreen.setOnClickListener(this);

        layoutAd = (RelativeLayout)view.findViewById(R.id.layoutAd);
        txtAdvertiseMsg = (TextView)view.findViewById(R.id.txtAdvertiseMsg);
        layoutSkipTime = (LinearLayout)view.findViewById(R.id.layoutSkipTime);
        txtSkipTime = (TextView)view.findViewById(R.id.txtSkipTime);
        btnSkip = (Button)view.findViewById(R.id.btnSkip);

        layoutAd.setVisibility(View.VISIBLE);

        // The listener is attached before updateViews so the bar's callbacks reach this fragment
        // from the start.
        mProgressBar.setSeekBarListener(this);
        Placement currentPlacement;
        Bundle data = getArguments();
        if (data != null) {
            // If a Placement is passed in the arguments, its skip offset fills the skip time
            // label; with no arguments, the play/pause flag keeps its default of false.
            currentPlacement = data.getParcelable(Placement.class.getName());
            if(currentPlacement != null) {
                txtSkipTime.setText(currentPlacement.getSkipOffset());
            }
            playControllbar = data.getBoolean("PLAY_CONTROL_TYPE", false);
        }
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // regist action for live, vod
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESET);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED);
        filter.addAction(adPlayerFragment.ACTION_AD_PROGRESS);
        filter.addAction(adPlayerFragment.ACTION_STOP_AD_PROGRESS);
        filter.addAction("VodControllerFragment.ACTION_INFO_LOADED");
        filter.addAction(LiveControllerFragment.ACTION_INFO_LOADED);
        filter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);
        // This registration is local only and is undone in onDestroyView; a second onCreateView
        // without that call would register the same receiver twice.
        mBroadcastManager.registerReceiver(mReceiver, filter);

        // The play and pause resource ids are still zero here; the changeView call below sets them
        // for the current orientation and applies the icon again.
        updateViews();

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeView(true);
        } else {
            changeView(false);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Used at creation and on prepare or info-loaded broadcasts: it refreshes the time texts and
     * the bar, sets the enabled states, then sets the volume icon.
     */
    private void updateViews() {
        updateInfo();
        enableViews();
        setVolumeIcon();
    }

    private void disableViews() {
        Logger.d(TAG, "disableViews");
        mProgressBar.setEnabled(false);
        mPlayPauseButton.setEnabled(false);

        mSettingRatioButton.setEnabled(false);
        mSettingRatioButton.setAlpha(0.2f);

    }

    /**
     * Unlike disableViews, this lets the play/pause button follow playControllbar, while the seek
     * bar and ratio button stay disabled and dimmed to 0.2 alpha.
     */
    private void enableViews() {
        Logger.d(TAG, "enableViews");
        mProgressBar.setEnabled(false);
        mPlayPauseButton.setEnabled(playControllbar);

        mSettingRatioButton.setEnabled(false);
        mSettingRatioButton.setAlpha(0.2f);
    }

    /**
     * Enabling reattaches this fragment as the click listener at full opacity, and disabling drops
     * the listener and dims the view to 0.2, so a disabled view cannot fire onClick.
     */
    private void setBtnEnable(View v, boolean state) {

        Logger.d(TAG, "called setBtnEnable()-v : " + v + " ,state : " + state);
        if (state) {
            v.setEnabled(true);
            v.setOnClickListener(this);
            v.setAlpha(1.0f);
            v.setClickable(true);
        } else {
            v.setEnabled(false);
            v.setOnClickListener(null);
            v.setClickable(false);
            v.setAlpha(0.2f);
        }
    }

    /**
     * This returns early until onCreateView has bound the views, because broadcasts or seek events
     * may arrive before that.
     */
    private void updateInfo() {
        if (mTotalTimeView == null) {
            return;
        }
        mControlBarCallback.getAdInfo();
        // The cast applies to the difference before dividing: a duration of 30000 and a position
        // of 12500 give 17500 / 1000 = 17 seconds, shown as "00:17". A negative result is shown as
        // zero.
        int remainTime = (int)(mControlBarCallback.getDuration() - mControlBarCallback.getCurrentPosition()) / 1000;
        mTotalTimeView.setText(DateUtils.formatElapsedTime(remainTime >= 0 ? remainTime : 0));
        mElapsedTimeView.setText(DateUtils.formatElapsedTime((int)(mControlBarCallback.getCurrentPosition()) / 1000));

        // Header and footer are hidden first; setProgress shows them again only when a schedule is
        // present.
        mProgressBar.setFooterVisible(false);
        mProgressBar.setHeaderVisible(false);
        mProgressBar.setMax((int) mControlBarCallback.getDuration());
        mProgressBar.setStart(0);
        setProgress();
        setPlayPauseIcon();
    }

    /**
     * Only landscape and portrait trigger a switch; any other orientation value leaves the current
     * icons in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeView(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeView(false);
        }

    }

    /**
     * A true flag means landscape. The volume button shows only in landscape, the fullscreen icon
     * becomes a miniscreen icon, and the play and pause drawables get their landscape variants.
     */
    public void changeView(boolean flag) {
        mVolumeButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        imvFullScreen.setImageResource(flag ? R.drawable.bg_button_miniscreen : R.drawable.bg_button_fullscreen);
        resBtnPlayId = flag ? R.drawable.btn_play_land : R.drawable.btn_play_portrait;
        resBtnPauseId = flag ? R.drawable.btn_pause_land : R.drawable.btn_pause_portrait;
        setPlayPauseIcon();
    }

    /**
     * The mute icon appears only when the music stream volume is exactly 0; without an activity or
     * before the views exist, nothing changes.
     */
    private void setVolumeIcon() {
        Activity activity = getActivity();
        if (mVolumeButton != null && activity != null) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mVolumeButton.setImageResource(currentVolume == 0 ? R.drawable.btn_volume_mute : R.drawable.btn_volume);
        }
    }

    private void setPlayPauseIcon() {
        if (mControlBarCallback.isPlaying()) {
            mPlayPauseButton.setImageResource(resBtnPauseId);
        } else {
            mPlayPauseButton.setImageResource(resBtnPlayId);
        }
    }
    /**
     * This has two modes. With a schedule, positions are milliseconds from the schedule's start;
     * without one, the callback's playback position is used directly.
     */
    private void setProgress() {
        if (mIsSeeking) {
            return;
        }
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        mControlBarCallback.getVodInfo();
        if (schedule != null) {
            long startTime = schedule.getStart();
            long endTime = schedule.getEnd();
            long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
            // The local time is the server's current time minus the callback's time distance,
            // meaning the playing point lags behind live by that many milliseconds.
            long localTime = currentTime - mControlBarCallback.getTimeDistance();
            // Once playback is past the schedule's end, the schedule is refreshed instead of
            // drawing progress beyond the bar.
            if (localTime > endTime) {
                mControlBarCallback.refreshSchedule();
            } else {
                // Example: a schedule from 10:00 to 11:00, a server time of 10:30 and a distance
                // of 5 minutes give a progress of 1,500,000 ms (10:25) and a secondary progress of
                // 1,800,000 ms (live).
                mProgressBar.setProgress((int) (localTime - startTime));
                mProgressBar.setSecondaryProgress((int) (currentTime - startTime));
            }

            boolean isExceed = endTime < currentTime;
            // With the same schedule and an earlier start of 07:00, exceedStart is 08:30, so the
            // bar's start becomes 5,400,000 ms and its header is hidden. For a start of 10:00
            // there is no underflow, and the start stays at 0.
            long exceedStart = (currentTime - SEEK_ALLOWABLE);
            boolean isUnderFlow = (startTime < exceedStart);
            int start = 0;
            if (isUnderFlow) {
                start = (int) (exceedStart - startTime);
            }
            mProgressBar.setFooterVisible(isExceed);
            mProgressBar.setHeaderVisible(!isUnderFlow);
            mProgressBar.setStart(start);
        } else {
            // Without a schedule, the texts are recomputed from the raw position as well as the
            // bar.
            setProgressInfo((int) mControlBarCallback.getCurrentPosition());
        }
    }
    private void setProgressInfo(int currentValue) {
        mProgressBar.setProgress(currentValue);

        // A position beyond the duration shows a remaining time of 00:00 rather than a negative
        // value.
        if ((mControlBarCallback.getDuration() - currentValue) < 0) {
            mTotalTimeView.setText(DateUtils.formatElapsedTime(0));
        }
        else {
            mTotalTimeView.setText(DateUtils.formatElapsedTime((int) (mControlBarCallback.getDuration() - currentValue) / 1000));
        }
        mElapsedTimeView.setText(DateUtils.formatElapsedTime(currentValue / 1000));
    }

    /**
     * Stays -1 until a scroll gesture begins; getCurrent may also store -1 when no position is
     * known.
     */
    private int mSeekStartPosition = -1;

    /**
     * This gives the same kind of position that setProgress draws: an offset into the schedule, or
     * the playback position for VOD. It returns -1 after triggering a schedule refresh or when
     * neither source exists.
     */
    private int getCurrent() {
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        VodInfo vodInfo = mControlBarCallback.getVodInfo();
        Logger.d(TAG, "getCurrent() " + schedule);
        if (schedule != null) {
            long startTime = schedule.getStart();
            long endTime = schedule.getEnd();
            long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
            long localTime = currentTime - mControlBarCallback.getTimeDistance();
            if (localTime > endTime) {
                mControlBarCallback.refreshSchedule();
            } else {
                Logger.d(TAG, "getCurrent() " + (localTime - startTime));
                return (int) (localTime - startTime);
            }
        } else if (vodInfo != null) {
            return (int)(mControlBarCallback.getCurrentPosition());
        }
        return -1;
    }

    /**
     * The callback is told first, then both seeking labels are cleared and shown, and the flag
     * stops setProgress from moving the bar.
     */
    public void onStartSeeking() {
        mControlBarCallback.onSeekStart();
        mSeekingInfoView.setVisibility(View.VISIBLE);
        mSeekingInfoView.setText("");
        mSeekingScheduleView.setVisibility(View.VISIBLE);
        mSeekingScheduleView.setText("");
        mIsSeeking = true;
    }

    /**
     * This does nothing unless a seek is in progress, so a stop without a matching start, or a
     * second stop, has no effect.
     */
    public void onStopSeeking(UnoSeekBar progressBar) {

        if (!mIsSeeking) {
            return;
        }

        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        if (schedule != null) {
            int pos = progressBar.getProgress();
            if (pos >= 0) {
                // The position is clamped between the bar's start and its secondary (live)
                // progress, so a seek cannot go past live or earlier than the allowed window.
                pos = Math.max(Math.min(pos, progressBar.getSecondaryProgress()), progressBar.getStart());
                long startTime = schedule.getStart();
                long position = startTime + pos;
                // The callback receives how far behind the server's time the new point lies: a
                // start of 10:00, a clamped position of 1,500,000 and a server time of 10:30 give
                // 300,000 ms.
                int distance = (int) (TimeManager.getInstance().getServerCurrentTimeMillis() - position);
                mControlBarCallback.onSeekStop(distance);
                Logger.d(TAG, "ACTION_STOP_SEEKING distance:"  + distance);
            }
            // The negative bar values -1 and -2 skip the block above, because it needs pos >= 0,
            // and instead switch to the previous or next schedule.
            if (pos == -1) {
                mControlBarCallback.moveToPrevSchedule();
            } else if (pos == -2) {
                mControlBarCallback.moveToNextSchedule();
            }
        } else {
            // Without a schedule, the bar's value is passed on unchanged as the target playback
            // position.
            int pos = progressBar.getProgress();
            if (pos >= 0) {

                mControlBarCallback.onSeekStop(pos);
                Logger.d(TAG, "ACTION_STOP_SEEKING:" +pos);
            }
        }
        mSeekingInfoView.setVisibility(View.INVISIBLE);
        mSeekingScheduleView.setVisibility(View.INVISIBLE);
        mIsSeeking = false;
    }

    /**
     * This only updates the two seeking labels; the seek itself happens in onStopSeeking.
     */
    public void onSeeking(int value) {
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        if (schedule != null) {
            Logger.d(TAG, "onSeeking:" + value);
            // A value of -1 or -2 shows the previous or next schedule's title, with a fixed label
            // when there is no such schedule.
            if (value == -1) {
                Schedule prevSchedule = mControlBarCallback.getPrevSchedule();
                mSeekingScheduleView.setText(prevSchedule != null ?
                        prevSchedule.getTitle(WindmillConfiguration.LANGUAGE) : "PREV PROGRAM");
                mSeekingInfoView.setText("");
            } else if (value == -2) {
                Schedule nextSchedule = mControlBarCallback.getNextSchedule();
                mSeekingScheduleView.setText(nextSchedule != null ?
                        nextSchedule.getTitle(WindmillConfiguration.LANGUAGE) : "NEXT PROGRAM");
                mSeekingInfoView.setText("");
            } else {
                // Other values are shown as the clock time of start plus value in HH:mm:ss, so
                // 1,500,000 past 10:00:00 reads 10:25:00.
                long start = schedule.getStart();
                mSeekingInfoView.setText(mDateFormat.format(new Date((start + value))));
                mSeekingScheduleView.setText("");
            }
        } else {
            // Without a schedule, the value is treated as a playback position and shown as elapsed
            // time.
            mSeekingInfoView.setText(DateUtils.formatElapsedTime(value / 1000));
            mSeekingScheduleView.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.play_pause_button:
                mControlBarCallback.togglePlay();
                break;
            case R.id.volume_button:
                mControlBarCallback.showVolume();
                break;
            case R.id.btn_fullscreen:
                // While ChromeCastManager reports the cast state, the fullscreen button does
                // nothing.
                if(ChromeCastManager.getInstance().isChromeCastState()) {
                    return;
                }
                // This asks for the opposite of the current orientation; the resulting
                // configuration change reaches onConfigurationChanged, which swaps the icons.
                if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                break;
            case R.id.option_button:
                Object information = mControlBarCallback.getCurrentSchedule();
                if (information != null) {
                    // With a schedule, the end-timeshift action happens only when playback lags
                    // live, meaning a nonzero time distance; without a schedule the option button
                    // exits.
                    if (mControlBarCallback.getTimeDistance() != 0) {
                        mControlBarCallback.showEndTSTV();
                    }
                } else {
                    mControlBarCallback.onExit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a video quality dialog from the player's current JSON information parsed with Gson,
     * and returns without showing anything when that information lists no entries.
     */
    private void showSelectRatioDialog() {
        final VideoQualityDialog dialog = new VideoQualityDialog();

        String result = AltiPlayer.getCurrentAsInfo();
        Logger.d(TAG, "getCurrentAsInfo result : " + result);
        Gson gson = new Gson();
        final CurrentAsInformation currentAsInformation = gson.fromJson(result, CurrentAsInformation.class);
        Logger.d(TAG, "getProtocol_type() : " + currentAsInformation.getProtocol_type());
        Logger.d(TAG, "getProtocol_version() :" + currentAsInformation.getProtocol_version());
        Logger.d(TAG, "getReturn_code() :" + currentAsInformation.getReturn_code());
        Logger.d(TAG, "" + (currentAsInformation.getAs_information() != null
                ? currentAsInformation.getAs_information().length : 0));

        if(currentAsInformation.getAs_information() == null
                || currentAsInformation.getAs_information().length == 0) {
            return;
        }

        dialog.setData(currentAsInformation.getAs_information());

        // Choosing a quality sends a new mode built from the parsed protocol fields and the chosen
        // entry's id. It is serialized back to JSON, passed to AltiPlayer.setCurrentAsMode, and
        // the returned value is stored through PlayBackFragment.
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, "called onItemClick()");
                CurrentAsInformation.AS_information as_information = currentAsInformation.getAs_information()[position];
                Logger.d(TAG, as_information.getAs_id() + " " + as_information.getRatio());

                CurrentAsMode asMode = new CurrentAsMode(currentAsInformation.getProtocol_type(),
                        currentAsInformation.getProtocol_version(),
                        currentAsInformation.getReturn_code(),
                        as_information.getAs_id());

                String requestData = new Gson().toJson(asMode);
                Logger.d(TAG, "requestData() : " + requestData);
                PlayBackFragment.setCurrentMode(AltiPlayer.setCurrentAsMode(requestData));

                dialog.dismiss();
            }
        });

        // Choosing a language stores only the list position through PlayBackFragment, then closes
        // the dialog.
        dialog.setOnItemLanguageClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PlayBackFragment.setCurrentModeLanguage(position);

                dialog.dismiss();
            }
        });
        // The dialog is shown through the activity's framework fragment manager, not this support
        // fragment's manager.
        dialog.show(getActivity().getFragmentManager(), VideoQualityDialog.CLASS_NAME);
    }

    /**
     * These three overrides connect UnoSeekBar events to the seeking methods: a touch starts a
     * seek, moves update the labels, and release commits the seek.
     */
    @Override
    public void onStartTrackingTouch(View seekBar) {
        onStartSeeking();
    }

    @Override
    public void onStopTrackingTouch(View seekBar) {
        onStopSeeking(mProgressBar);
    }

    @Override
    public void onProgressChanged(View seekBar, int progress, boolean isFromUser) {
        onSeeking(progress);
    }
}
