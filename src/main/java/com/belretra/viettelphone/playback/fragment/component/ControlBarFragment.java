/*
 * A control bar for the playback screen that shows progress, time labels and transport buttons for
 * either a live channel schedule or a VOD item, and turns seek gestures into calls on a
 * ControlBarCallback supplied by the host. Player state comes in as local broadcasts handled by
 * mReceiver, which calls updateViews, updateInfo and setProgress to read the callback again and
 * redraw. The int field mode is set by updateInfo and then read by changeView, so changeView has
 * to run after updateInfo whenever the content changes. Seeking can come from the UnoSeekBar or
 * from horizontal-scroll broadcasts, and both paths share mIsSeeking and the onStartSeeking,
 * onSeeking and onStopSeeking sequence. A live position is kept as milliseconds from schedule
 * start, while a VOD position is kept as milliseconds from the beginning of the item.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.playback.dialog.CurrentAsInformation;
import com.belretra.viettelphone.playback.dialog.VideoQualityDialog;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;
import com.belretra.viettelphone.playback.model.CurrentAsMode;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.widget.SeekBarListener;
import com.belretra.viettelphone.widget.UnoSeekBar;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ControlBarFragment extends Fragment implements SeekBarListener, View.OnClickListener {

    public static final String CLASS_NAME = ControlBarFragment.class.getName();
    /**
     * Width in milliseconds (7,200,000) of the window behind server time that a live seek can
     * reach. Schedule time before server time minus this window is marked as unreachable via
     * setStart.
     */
    public static final int SEEK_ALLOWABLE = 1000 * 60 * 60 * 2; // 2 hour;

    public static final String ACTION_START_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_START_HORIZONTAL_SCROLL"; // 좌우 스크롤 시작(목표 포지션 계산시작)
    public static final String ACTION_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_HORIZONTAL_SCROLL"; // 좌우 스크롤 중(아직 seek명령을 날리지 않은 상태에서는 목표 포지션만 표시해 주자)
    public static final String ACTION_STOP_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_STOP_HORIZONTAL_SCROLL"; // 좌우 스크롤 끝났을 때(여기서 seek명령을 발생시켜 주자)
    public static final String CHANGE_PLAYER_LOCATION = CLASS_NAME + ".CHANGE_PLAYER_LOCATION";

    private static final String TAG = ControlBarFragment.class.getSimpleName();

    private UnoSeekBar mProgressBar;
    private TextView mSeekingScheduleView;
    private TextView mSeekingInfoView;
    private TextView mElapsedTimeView;
    private TextView mTotalTimeView;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private ImageButton mPlayPauseButton;
    private ImageButton mOptionButton;

    private ControlBarCallback mControlBarCallback;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Shared by updateInfo and onSeeking. The time zone is only set inside the schedule branch of
     * updateInfo, so the seek label follows the device zone until that branch has run once.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
    private ImageView mVolumeButton;
    private ImageButton mSettingRatioButton;
    /**
     * Five times the screen density. It is set in onCreateView and read by TouchEventImpl for its
     * slop and scroll thresholds.
     */
    private float mDensity;

    View rootView;
    /**
     * Chosen by updateInfo: 4 for VOD, 5 for a channel without timeshift or a channel with no
     * schedule, and 6 for a schedule on a timeshift channel. changeView reads it to decide whether
     * the channel buttons show.
     */
    private int mode;
    private ImageButton btnFwChannel;
    private ImageButton btnPrChannel;
    private ImageView imvFullScreen;
    private int resBtnPrev;
    private int resBtnNext;

    // Blocks seeking on channels without timeshift and tells the user why
    private View.OnTouchListener mSeekBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showAlertDialog();
            }
            // Returning true for every event consumes the whole gesture, so the seek bar never
            // receives a drag and only the alert appears.
            return true;
        }
    };

    /**
     * -1 means no horizontal scroll is in progress. Otherwise it holds the bar position in
     * milliseconds captured when the scroll began.
     */
    private int mSeekStartPosition = -1;

    /**
     * Shows a one-button notice saying timeshift is not available. It is used by the seek blocker
     * and by the play/pause, prev and next clicks on channels without timeshift.
     */
    private void showAlertDialog() {
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.PARAM_TITLE, getString(R.string.notice));
        bundle.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.playback_timeshift_alert));
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getActivity().getString(R.string.ok));
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is attached to the parent fragment's child manager, so this fragment must be
        // nested inside another fragment when the alert is shown.
        dialog.show(getParentFragment().getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * The host activity is preferred over the parent fragment as the callback. Most methods here
     * dereference mControlBarCallback without a null check, so one of the two must implement
     * ControlBarCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ControlBarCallback) {
            mControlBarCallback = (ControlBarCallback) activity;
        } else if (getParentFragment() instanceof ControlBarCallback) {
            mControlBarCallback = (ControlBarCallback) getParentFragment();
        }
    }

    public ControlBarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_control_bar, container, false);
        // Enables the drawing cache so that a bitmap of the bar can be taken while it is shown.
        rootView.setDrawingCacheEnabled(true);

        mProgressBar = (UnoSeekBar) rootView.findViewById(R.id.progress);
        mSeekingInfoView = (TextView) rootView.findViewById(R.id.seeking_info);
        mSeekingScheduleView = (TextView) rootView.findViewById(R.id.seeking_schedule_info);
        mElapsedTimeView = (TextView) rootView.findViewById(R.id.elapsed_time);
        mTotalTimeView = (TextView) rootView.findViewById(R.id.total_time);
        mPlayPauseButton = (ImageButton) rootView.findViewById(R.id.play_pause_button);
        mOptionButton = (ImageButton) rootView.findViewById(R.id.option_button);

        btnFwChannel = (ImageButton) rootView.findViewById(R.id.btnFwChannel);
        btnPrChannel = (ImageButton) rootView.findViewById(R.id.btnPrChannel);
        imvFullScreen = (ImageView) rootView.findViewById(R.id.btn_fullscreen);
        mPrevButton = (ImageButton) rootView.findViewById(R.id.prev_button);
        mNextButton = (ImageButton) rootView.findViewById(R.id.next_button);

        mPlayPauseButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mOptionButton.setOnClickListener(this);
        btnFwChannel.setOnClickListener(this);
        btnPrChannel.setOnClickListener(this);
        imvFullScreen.setOnClickListener(this);

        rootView.findViewById(R.id.buttons_bar).setOnClickListener(this);
        rootView.findViewById(R.id.progress_bar).setOnClickListener(this);
        mVolumeButton = (ImageView) rootView.findViewById(R.id.volume_button);
        mVolumeButton.setOnClickListener(this);
        mSettingRatioButton = (ImageButton) rootView.findViewById(R.id.ratio_button);
        mSettingRatioButton.setOnClickListener(this);

        mProgressBar.setSeekBarListener(this);

        // The receiver is registered here and unregistered in onDestroyView, so it only runs while
        // the view and its child views exist.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESET);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PROGRESS);
        // This action is matched by its literal string rather than a constant, so the sender must
        // use exactly this text.
        filter.addAction("VodControllerFragment.ACTION_INFO_LOADED");
        filter.addAction(LiveControllerFragment.ACTION_INFO_LOADED);

        filter.addAction(ACTION_START_HORIZONTAL_SCROLL);
        filter.addAction(ACTION_HORIZONTAL_SCROLL);
        filter.addAction(ACTION_STOP_HORIZONTAL_SCROLL);

        filter.addAction(CHANGE_PLAYER_LOCATION);
        filter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);
        mBroadcastManager.registerReceiver(mReceiver, filter);
        // updateViews runs before changeView so that updateInfo has already set mode and the
        // visibility of the playback buttons before changeView reads mode.
        updateViews();
        // For example, a density of 3 gives 15, so TouchEventImpl later uses 240 px of slop and a
        // 150 px horizontal threshold.
        mDensity = getResources().getDisplayMetrics().density * 5;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeView(true);
        } else {
            changeView(false);
        }
        return rootView;
    }

    /**
     * Only landscape and portrait are handled, and any other orientation value leaves the current
     * layout as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeView(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeView(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Keeps the bar in step with player broadcasts. Reset, prepared and info-loaded events rebuild
     * the views and reapply the layout for the current orientation. Pause, finish and resume only
     * swap the play/pause icon, and progress ticks move the bar.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GlobalKey.PlayBackKey.ACTION_MEDIA_RESET.equals(action)) {
                Logger.d(TAG, "onReceive " + action);
                disableViews();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeView(true);
                } else {
                    changeView(false);
                }
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED.equals(action)) {
                Logger.d(TAG, "onReceive " + action);
                updateViews();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeView(true);
                } else {
                    changeView(false);
                }
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED.equals(action)
                    || GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED.equals(action)) {
                Logger.d(TAG, "ACTION_MEDIA_PAUSED");
                setPlayPauseIcon();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED.equals(action)) {
                Logger.d(TAG, "ACTION_MEDIA_RESUMED");
                setPlayPauseIcon();
            } else if (GlobalKey.PlayBackKey.ACTION_MEDIA_PROGRESS.equals(action)) {
                // Progress ticks are ignored until the player reports it is prepared, so the bar
                // is not drawn from the position of a player that is still loading.
                if (mControlBarCallback.isPrepared()) {
                    setProgress();
                }
            } else if (ACTION_START_HORIZONTAL_SCROLL.equals(action)) {
                // updateInfo runs first so that the bar's max and start match the current content
                // before the start position is captured.
                updateInfo();
                onStartSeeking();
                mSeekStartPosition = (int) getCurrent();
            } else if (ACTION_HORIZONTAL_SCROLL.equals(action)) {
                // If the start broadcast was missed, or getCurrent returned -1 then, the first
                // scroll event starts the seek instead of moving the bar.
                if (mSeekStartPosition < 0) {
                    onStartSeeking();
                    mSeekStartPosition = (int) getCurrent();
                } else {
                    // The extra key is a literal string, and a missing extra gives a distance of
                    // 0, which leaves the bar at the start position.
                    float distance = intent.getFloatExtra("VodControllerFragment.PARAM_SCROLL_DISTANCE", 0.0f);
                    // Each unit of scroll distance moves the target by 500 ms. From a start
                    // position of 60,000, a distance of 4.0 gives 62,000 and a distance of -200
                    // gives -40,000, which the next line clamps to 0.
                    int progress = (int) (mSeekStartPosition + (distance * 500));
                    Logger.d(TAG, "ACTION_HORIZONTAL_SCROLL distance:" + distance + " progress:" + progress);
                    progress = Math.max(Math.min(progress, mProgressBar.getMax()), 0);
                    onSeeking(progress);
                    mProgressBar.setProgress(progress);
                }
            } else if (ACTION_STOP_HORIZONTAL_SCROLL.equals(action)) {
                // The sentinel is reset after the stop, so the next scroll begins a new seek from
                // the position at that time.
                onStopSeeking(mProgressBar);
                mSeekStartPosition = -1;
            } else if ("VodControllerFragment.ACTION_INFO_LOADED".equals(action)) {
                // VOD details have loaded, so the time labels, max and enabled state are rebuilt
                // and the layout is reapplied in case mode changed.
                Logger.d(TAG, "onReceive " + action);
                updateViews();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeView(true);
                } else {
                    changeView(false);
                }
            } else if (LiveControllerFragment.ACTION_INFO_LOADED.equals(action)) {
                Logger.d(TAG, "onReceive " + action);
                updateViews();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeView(true);
                } else {
                    changeView(false);
                }
            } else if (VolumeBarFragment.ACTION_VOLUME_CHANGED.equals(action)) {
                setVolumeIcon();
            } else if (CHANGE_PLAYER_LOCATION.equals(action)) {
                // When playback moves to a remote player, the volume and picture-ratio buttons are
                // disabled and dimmed, and prev/next are hidden. When it moves back to the local
                // player, all four are restored.
                mVolumeButton.setEnabled(!mControlBarCallback.isRemotePlayer());
                mSettingRatioButton.setEnabled(!mControlBarCallback.isRemotePlayer());
                mPrevButton.setVisibility(mControlBarCallback.isRemotePlayer() ? View.GONE : View.VISIBLE);
                mNextButton.setVisibility(mControlBarCallback.isRemotePlayer() ? View.GONE : View.VISIBLE);

                mVolumeButton.setAlpha(mControlBarCallback.isRemotePlayer() ? 0.2f : 1.0f);
                mSettingRatioButton.setAlpha(mControlBarCallback.isRemotePlayer() ? 0.2f : 1.0f);
            }
        }
    };

    /**
     * Refreshes the content-dependent parts in order: labels and bar through updateInfo, then the
     * enabled state from the prepared flag, then a title refresh request and the volume icon.
     */
    private void updateViews() {
        boolean isPrepared = mControlBarCallback.isPrepared();
        Logger.d(TAG, "updateViews: isPrepared:" + isPrepared);

        if (isPrepared == false) {
            updateInfo();
            disableViews();
        } else {
            updateInfo();
            enableViews();
        }
        // Sends a plain "UPDATE_TITLE" broadcast for other listeners on the same
        // LocalBroadcastManager.
        mBroadcastManager.sendBroadcast(new Intent("UPDATE_TITLE"));
        setVolumeIcon();
    }

    /**
     * The play/pause button is not disabled here, while enableViews does re-enable it.
     */
    private void disableViews() {
        Logger.d(TAG, "disableViews");
        mProgressBar.setEnabled(false);
        mPrevButton.setEnabled(false);
        mOptionButton.setEnabled(false);
        mNextButton.setEnabled(false);
        btnFwChannel.setEnabled(false);
        btnPrChannel.setEnabled(false);
        mSettingRatioButton.setEnabled(false);
        mSettingRatioButton.setAlpha(0.2f);
    }

    /**
     * Drawable ids for the play and pause icons. They are chosen by changeView for landscape or
     * portrait and read by setPlayPauseIcon.
     */
    private int resBtnPlayId;
    private int resBtnPauseId;

    /**
     * Applies the layout for full screen (landscape) or not. It swaps the icon set, hides
     * prev/next for a remote player, and sets channel-button visibility from the mode left by
     * updateInfo.
     */
    public void changeView(boolean isFullScreen) {
        mVolumeButton.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        mSettingRatioButton.setEnabled(!mControlBarCallback.isRemotePlayer());
        mPrevButton.setVisibility(mControlBarCallback.isRemotePlayer() ? View.GONE : View.VISIBLE);
        mNextButton.setVisibility(mControlBarCallback.isRemotePlayer() ? View.GONE : View.VISIBLE);

        mSettingRatioButton.setAlpha(mControlBarCallback.isRemotePlayer() ? 0.2f : 1.0f);
        imvFullScreen.setImageResource(isFullScreen ? R.drawable.bg_button_miniscreen : R.drawable.bg_button_fullscreen);
        resBtnPlayId = isFullScreen ? R.drawable.btn_play_land : R.drawable.btn_play_portrait;
        resBtnPauseId = isFullScreen ? R.drawable.btn_pause_land : R.drawable.btn_pause_portrait;
        mPrevButton.setImageResource(isFullScreen ? R.drawable.btn_playback_rw_land : R.drawable.btn_playback_rw_portrait);
        mNextButton.setImageResource(isFullScreen ? R.drawable.btn_playback_ff_land : R.drawable.btn_playback_ff_portrait);
        setPlayPauseIcon();
        // Modes 0 to 4 hide the channel buttons, and mode 1 also hides the full-screen toggle.
        // Modes 5 and 6 show the channel buttons only in full screen. Any other value leaves them
        // untouched.
        switch (mode) {
            case 4: //vod
            case 3:
            case 2:
            case 1:
            case 0: {
                btnFwChannel.setVisibility(View.GONE);
                btnPrChannel.setVisibility(View.GONE);
                if (mode == 1) {
                    imvFullScreen.setVisibility(View.GONE);
                }
                break;
            }
            case 5: {
                btnFwChannel.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
                btnPrChannel.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
                break;
            }
            case 6: {
                btnFwChannel.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
                btnPrChannel.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
                break;
            }

        }

    }


    /**
     * Also resets the ratio button's alpha to 1.0, which undoes the dimming that disableViews or a
     * remote player applied.
     */
    private void enableViews() {
        Logger.d(TAG, "enableViews");
        mProgressBar.setEnabled(true);
        mPlayPauseButton.setEnabled(true);
        mPrevButton.setEnabled(true);
        mOptionButton.setEnabled(true);
        mNextButton.setEnabled(true);
        btnFwChannel.setEnabled(true);
        btnPrChannel.setEnabled(true);
        mSettingRatioButton.setEnabled(true);
        mSettingRatioButton.setAlpha(1.0f);

    }

    /**
     * Enabling restores this fragment as the click listener and full opacity. Disabling removes
     * the listener and dims the view to 0.2, so it ignores clicks even when other code marks it
     * enabled again.
     */
    private void setBtnEnable(View view, boolean isOk) {
        Logger.d(TAG, "called setBtnEnable()-v : " + view + " ,state : " + isOk);
        if (isOk) {
            view.setEnabled(true);
            view.setOnClickListener(this);
            view.setAlpha(1f);
            view.setClickable(true);
        } else {
            view.setEnabled(false);
            view.setOnClickListener(null);
            view.setClickable(false);
            view.setAlpha(0.2f);
        }
    }

    /**
     * True only when the callback reports a time distance of 0, meaning playback is at the live
     * point with no timeshift offset.
     */
    private boolean initRecBtn() {
        long timeDistance = mControlBarCallback.getTimeDistance();
        Logger.d(TAG, "TIME Distance : " + timeDistance);
        return timeDistance == 0;
    }

    /**
     * Fills the labels and bar from the first non-null source: the current schedule (live), then
     * the channel alone, then VOD info. With none of these, everything is cleared and disabled. It
     * returns early if the views have not been inflated yet.
     */
    private void updateInfo() {
        if (mTotalTimeView == null) {
            return;
        }
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        ChannelProduct channel = mControlBarCallback.getChannel();
        VodInfo vodInfo = mControlBarCallback.getVodInfo();
        if (schedule != null) {

            // The channel is looked up again through ChannelManager using the schedule's channel
            // id. If it is not found, channelProduct is null, which is then treated as
            // timeshift-capable for buttons and touch.
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
            int elapsed = 0;

            // FW/PR channel support
            btnFwChannel.setVisibility(View.VISIBLE);
            btnPrChannel.setVisibility(View.VISIBLE);

            // A channel without timeshift gets its transport buttons hidden and mode 5. Any other
            // case, including a channel that was not found, keeps them visible with mode 6.
            if (channelProduct != null && !channelProduct.isTimeShift()) {
                mNextButton.setVisibility(View.INVISIBLE);
                mPrevButton.setVisibility(View.INVISIBLE);
                mPlayPauseButton.setVisibility(View.INVISIBLE);
                mode = 5;
            } else {
                mNextButton.setVisibility(View.VISIBLE);
                mPrevButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mode = 6;
            }

            mOptionButton.setImageResource(R.drawable.btn_refresh);

            // Computed and logged, but nothing else in this method uses it.
            boolean isRecordable = channelProduct != null && channelProduct.isIsLiveRecord();
            Logger.d(TAG, "isRecordable : " + isRecordable);

            long start = schedule.getStart();
            long end = schedule.getEnd();
            long serverTime = TimeManager.getInstance().getServerCurrentTimeMillis();
            // The footer flag is true once the schedule has ended by server time. onClick only
            // allows a jump to the next schedule in that case.
            boolean footerVisible = end < serverTime;
            long startTime = serverTime - SEEK_ALLOWABLE;
            boolean headerVisible;
            // Example: a start of 10:00 with server time 13:00 gives startTime 11:00, so elapsed
            // becomes 3,600,000 ms and the header is hidden. A start of 12:00 leaves elapsed at 0
            // with the header shown.
            if (start < startTime) {
                elapsed = (int) (startTime - start);
                headerVisible = false;
            } else {
                headerVisible = true;
            }

            // If the ID is not known to the runtime, TimeZone returns GMT with a raw offset of 0.
            // In that case a fixed GMT+07 offset is used, so the labels stay in that offset either
            // way.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
            if (timeZone.getRawOffset() == 0) {
                timeZone = TimeZone.getTimeZone("GMT+07");
            }
            mDateFormat.setTimeZone(timeZone);
            mTotalTimeView.setText(mDateFormat.format(new Date(end)));
            mElapsedTimeView.setText(mDateFormat.format(new Date(start)));

            mProgressBar.setFooterVisible(footerVisible);
            mProgressBar.setHeaderVisible(headerVisible);

            // The bar's range is the schedule length in milliseconds. For example, a 10:00 to
            // 11:30 schedule gives a max of 5,400,000.
            mProgressBar.setMax((int) (end - start));
            mProgressBar.setStart(elapsed);
            // Touch is blocked with a dialog only when the channel is known and lacks timeshift.
            // Otherwise any blocker set earlier is removed.
            mProgressBar.setOnTouchListener(channelProduct == null || channelProduct.isTimeShift() ? null : mSeekBlocker);
            setProgress();
            setPlayPauseIcon();

        } else if (channel != null) {
            mNextButton.setVisibility(View.VISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
            mPlayPauseButton.setVisibility(View.VISIBLE);

            mode = 5;

            mOptionButton.setImageResource(R.drawable.btn_refresh);
            mProgressBar.setProgress(0);
            mTotalTimeView.setText("00:00");
            mElapsedTimeView.setText("00:00");
        } else if (vodInfo != null) {
            // VOD branch. The labels show remaining time on the right and elapsed time on the
            // left, rather than clock times.
            mNextButton.setVisibility(View.VISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
            mPlayPauseButton.setVisibility(View.VISIBLE);
            // FW/PR channel support
            btnFwChannel.setVisibility(View.GONE);
            btnPrChannel.setVisibility(View.GONE);
            mode = 4;
            mOptionButton.setImageResource(R.drawable.btn_stop);
            // Example: a duration of 600,000 ms at a position of 150,000 gives 450 s, shown as
            // "07:30", with "02:30" elapsed. A negative remainder is shown as zero.
            int remainSeconds = (mControlBarCallback.getDuration() - mControlBarCallback.getCurrentPosition()) / 1000;
            mTotalTimeView.setText(DateUtils.formatElapsedTime(remainSeconds >= 0 ? remainSeconds : 0));
            mElapsedTimeView.setText(DateUtils.formatElapsedTime(mControlBarCallback.getCurrentPosition() / 1000));


            mProgressBar.setFooterVisible(false);
            mProgressBar.setHeaderVisible(false);
            mProgressBar.setMax(mControlBarCallback.getDuration());
            mProgressBar.setStart(0);
            setProgress();
            setPlayPauseIcon();
        } else {
            // With no schedule, channel or VOD, the labels are blanked and the max is set to 0, so
            // the bar has no range.
            disableViews();
            mTotalTimeView.setText("");
            mElapsedTimeView.setText("");
            mProgressBar.setMax(0);
        }
    }

    /**
     * Returns quietly if the view is not inflated or the fragment is detached, because the
     * AudioManager lookup needs the activity.
     */
    private void setVolumeIcon() {
        FragmentActivity activity = getActivity();
        if (mVolumeButton == null || activity == null) return;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The mute icon reflects only the STREAM_MUSIC volume being exactly 0.
        int resId = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? R.drawable.btn_volume_mute :
                R.drawable.btn_volume;
        mVolumeButton.setImageResource(resId);
    }

    /**
     * The pause icon shows while playing and the play icon otherwise, using the
     * orientation-specific ids last set by changeView.
     */
    private void setPlayPauseIcon() {
        if (mControlBarCallback.isPlaying()) {
            Logger.d(TAG, "setPlayPauseIcon btn_pause_land");
            mPlayPauseButton.setImageResource(resBtnPauseId);
        } else {
            Logger.d(TAG, "setPlayPauseIcon btn_play_land");
            mPlayPauseButton.setImageResource(resBtnPlayId);
        }
    }

    /**
     * Picks the icon the same way as setPlayPauseIcon.
     */
    private void setPlayPauseRemote() {
        if (mControlBarCallback.isPlaying()) {
            Logger.d(TAG, "setPlayPauseIcon btn_pause_land");
            mPlayPauseButton.setImageResource(resBtnPauseId);
        } else {
            Logger.d(TAG, "setPlayPauseIcon btn_play_land");
            mPlayPauseButton.setImageResource(resBtnPlayId);
        }
    }

    /**
     * Moves the bar for the current position. A remote player always uses the callback's position
     * as a plain offset. Local updates are skipped while the user is seeking, so a drag in
     * progress is not overwritten.
     */
    private void setProgress() {
        if (mControlBarCallback.isRemotePlayer()) {
            setProgressInfo(mControlBarCallback.getCurrentPosition());
            return;
        }
        // Without this check, progress ticks would snap the thumb back under the user's finger
        // during a drag.
        if (mIsSeeking) {
            return;
        }

        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        VodInfo vodInfo = mControlBarCallback.getVodInfo();
        if (schedule != null) {
            long start = schedule.getStart();
            long end = schedule.getEnd();
            long playRealTime = TimeManager.getInstance().getServerCurrentTimeMillis();
            // The playing moment is server time minus the callback's time distance, which is the
            // current timeshift offset behind live.
            long playTime = playRealTime - mControlBarCallback.getTimeDistance();
            // Once the playing moment passes the schedule end, the callback is asked to load the
            // next schedule and the bar is left as it was for this tick.
            if (playTime > end) {
                mControlBarCallback.refreshSchedule();
            } else {
                mProgressBar.setProgress((int) (playTime - start));
                // Secondary progress marks the live point. Example: a start of 10:00, server time
                // 10:40 and a distance of 600,000 give a progress of 30 minutes and a secondary of
                // 40 minutes.
                mProgressBar.setSecondaryProgress((int) (playRealTime - start));
            }
            // The header, footer and reachable-start values are recomputed on every tick, because
            // the two-hour window slides as server time advances.
            long startTime = playRealTime - SEEK_ALLOWABLE;
            boolean footerVisible = end < playRealTime;
            boolean headerVisible;
            int elapsed = 0;
            if (start < startTime) {
                elapsed = (int) (startTime - start);
                headerVisible = false;
            } else {
                headerVisible = true;
            }
            mProgressBar.setFooterVisible(footerVisible);
            mProgressBar.setHeaderVisible(headerVisible);
            mProgressBar.setStart(elapsed);

        } else if (vodInfo != null) {
            setProgressInfo(mControlBarCallback.getCurrentPosition());
        }
    }

    /**
     * True when the played position is behind the live marker, so it only gives a meaningful
     * answer for live schedules where secondary progress is set.
     */
    public boolean isTimeShift() {
        return mProgressBar.getProgress() < mProgressBar.getSecondaryProgress();
    }

    /**
     * The position is in milliseconds. The right label shows time remaining and the left label
     * time elapsed, both formatted from whole seconds.
     */
    private void setProgressInfo(int currentPosition) {
        mProgressBar.setProgress(currentPosition);
        mTotalTimeView.setText(DateUtils.formatElapsedTime((mControlBarCallback.getDuration() - currentPosition) / 1000));
        mElapsedTimeView.setText(DateUtils.formatElapsedTime(currentPosition / 1000));
    }

    /**
     * Returns the position in the same units as the bar: milliseconds from schedule start for
     * live, or the player position for VOD.
     */
    private int getCurrent() {
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        VodInfo vodInfo = mControlBarCallback.getVodInfo();
        Logger.d(TAG, "getCurrent() " + schedule);
        if (schedule != null) {
            long start = schedule.getStart();
            long end = schedule.getEnd();
            long playTime = TimeManager.getInstance().getServerCurrentTimeMillis() - mControlBarCallback.getTimeDistance();
            if (playTime > end) {
                mControlBarCallback.refreshSchedule();
            } else {
                Logger.d(TAG, "getCurrent() " + (playTime - start));
                return (int) (playTime - start);
            }
        } else if (vodInfo != null) {
            return mControlBarCallback.getCurrentPosition();
        }
        // -1 is returned when there is no content, or when the schedule has just ended and a
        // refresh was requested. The scroll handler treats it as no seek start yet.
        return -1;
    }


    /**
     * Set by onStartSeeking and cleared by onStopSeeking. While true, setProgress leaves the bar
     * alone and onStopSeeking is allowed to issue a seek.
     */
    private boolean mIsSeeking;

    @Override
    public void onStartTrackingTouch(View seekBar) {
        onStartSeeking();
    }

    /**
     * Notifies the callback first, then clears and shows both seek labels. onSeeking fills them as
     * the target position changes.
     */
    public void onStartSeeking() {
        mControlBarCallback.onSeekStart();
        mSeekingInfoView.setVisibility(View.VISIBLE);
        mSeekingInfoView.setText("");
        mSeekingScheduleView.setVisibility(View.VISIBLE);
        mSeekingScheduleView.setText("");
        // Also works as a guard, because onStopSeeking does nothing unless this was set.
        mIsSeeking = true;

    }

    @Override
    public void onStopTrackingTouch(View seekBar) {
        onStopSeeking((UnoSeekBar) seekBar);
    }

    /**
     * Converts the final bar position into a seek. Live seeks are sent as an offset behind server
     * time, and VOD seeks as an absolute position. The values -1 and -2 move to the previous or
     * next schedule instead.
     */
    public void onStopSeeking(UnoSeekBar seekBar) {
        // This prevents a stop with no matching start, such as a stray scroll-stop broadcast, from
        // issuing a seek.
        if (mIsSeeking == false) return;
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        if (schedule != null) {
            int progress = seekBar.getProgress();

            if (progress >= 0) {
                // The target is clamped between the first reachable point and the live marker. For
                // example, with a start of 3,600,000 and a secondary of 5,000,000, a progress of
                // 6,000,000 becomes 5,000,000.
                progress = Math.max(Math.min(progress, seekBar.getSecondaryProgress()), seekBar.getStart());
                long start = schedule.getStart();
                long now = TimeManager.getInstance().getServerCurrentTimeMillis();
                // The distance is how far behind server time the target lies. For example, with a
                // schedule start of 10:00, a progress of 30 minutes and a now of 11:00, the
                // distance is 1,800,000 ms.
                int distance = (int) (now - (start + progress));
                mControlBarCallback.onSeekStop(distance);
                Logger.d("LiveControllerFragment", "onStopSeeking getStart:" + seekBar.getStart());
                Logger.d("LiveControllerFragment", "onStopSeeking getSecondaryProgress:" + seekBar.getSecondaryProgress());
                Logger.d("LiveControllerFragment", "onStopSeeking distance:" + distance);
            }

            // Only negative progress reaches these checks unchanged, because any value of 0 or
            // more was clamped above.
            if (progress == -1) {
                mControlBarCallback.moveToPrevSchedule();
            } else if (progress == -2) {
                mControlBarCallback.moveToNextSchedule();
            }
        } else {
            // Without a schedule, the progress is passed on directly as an absolute position, and
            // negative values are ignored.
            int progress = seekBar.getProgress();
            if (progress >= 0) {
                mControlBarCallback.onSeekStop(progress);
                Logger.d(TAG, "ACTION_STOP_SEEKING:" + progress);
            }
        }
        mSeekingInfoView.setVisibility(View.INVISIBLE);
        mSeekingScheduleView.setVisibility(View.INVISIBLE);
        mIsSeeking = false;
    }

    @Override
    public void onProgressChanged(View seekBar, int progress, boolean fromUser) {
        onSeeking(progress);
    }

    /**
     * Fills the seek labels for a target. For live, -1 and -2 show the neighbouring program's
     * title (or a fixed English fallback), and other values show the clock time of start +
     * progress. For VOD, the elapsed time is shown.
     */
    public void onSeeking(int progress) {
        Schedule schedule = mControlBarCallback.getCurrentSchedule();
        if (schedule != null) {
            if (progress == -1) {
                Logger.d(TAG, "onSeeking: changeSchedule prev");
                Schedule prevSchedule = mControlBarCallback.getPrevSchedule();
                mSeekingScheduleView.setText(prevSchedule != null ? prevSchedule.getTitle(WindmillConfiguration.LANGUAGE) : "PREV PROGRAM");
                mSeekingInfoView.setText("");
            } else if (progress == -2) {
                Schedule nextSchedule = mControlBarCallback.getNextSchedule();
                Logger.d(TAG, "onSeeking: changeSchedule next");
                mSeekingScheduleView.setText(nextSchedule != null ? nextSchedule.getTitle(WindmillConfiguration.LANGUAGE) : "NEXT PROGRAM");
                mSeekingInfoView.setText("");
            } else {
                long start = schedule.getStart();
                // For example, a start of 10:00 with a progress of 1,800,000 shows 10:30:00 in the
                // zone set by updateInfo.
                long time = start + progress;
                mSeekingInfoView.setText(mDateFormat.format(new Date(time)));
                mSeekingScheduleView.setText("");
            }
        } else {
            // Example: a progress of 95,000 shows "01:35".
            mSeekingInfoView.setText(DateUtils.formatElapsedTime(progress / 1000));
            mSeekingScheduleView.setText("");
        }
    }

    /**
     * Handles every button in the bar. All clicks are ignored while the player is loading or an ad
     * is playing. The channel read here decides whether timeshift-only actions are refused.
     */
    @Override
    public void onClick(View view) {
        Log.e("LoadingState", "LoadingState " + mControlBarCallback.isLoading());
        // This check comes first, so even the full-screen and volume buttons do nothing during
        // loading or ads.
        if (mControlBarCallback.isLoading() || mControlBarCallback.isPlayingAds())
            return;

        ChannelProduct channel = mControlBarCallback.getChannel();

        switch (view.getId()) {
            case R.id.btnFwChannel: {
                mControlBarCallback.moveToNextChannel();
                break;
            }
            case R.id.btnPrChannel: {
                mControlBarCallback.moveToPrevChannel();
                break;
            }

            case R.id.btn_fullscreen: {
                if (ChromeCastManager.getInstance().isChromeCastState()) {
                    return;
                }
                ((NavigationActivity) getActivity()).hideBottomBar();
                // The full-screen toggle flips the requested orientation. The resulting
                // configuration change then reaches onConfigurationChanged, which swaps the
                // layout.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case R.id.ratio_button: { //Setting ratio
                showSelectRatioDialog();
                break;
            }
            case R.id.volume_button: {
                mControlBarCallback.showVolume();
                break;
            }
            case R.id.option_button: {
                // For live, the option button only acts when playback is behind live, asking the
                // callback to end timeshift. At the live point it does nothing. Without a schedule
                // it exits.
                if (mControlBarCallback.getCurrentSchedule() != null) {
                    long timeDistance = mControlBarCallback.getTimeDistance();
                    if (timeDistance != 0) {
                        mControlBarCallback.showEndTSTV();
                    }
                } else {
                    mControlBarCallback.onExit();
                }
                break;
            }
            case R.id.play_pause_button: {
                if (ChromeCastManager.getInstance().isChromeCastState()) {
                    return;
                }
                // Channels without timeshift cannot be paused, so the same notice as the seek
                // blocker is shown instead.
                if (channel != null && !channel.isTimeShift()) {
                    showAlertDialog();
                    return;
                }
                mControlBarCallback.togglePlay();
                break;
            }

            case R.id.prev_button: {
                if (channel != null && !channel.isTimeShift()) {
                    showAlertDialog();
                    return;
                }
                if (mControlBarCallback.getCurrentSchedule() != null) {
                    // A jump to the previous program is allowed only while the header is visible,
                    // which means the current schedule began inside the two-hour seek window.
                    if (mProgressBar.isHeaderVisible()) {
                        mControlBarCallback.moveToPrevSchedule();
                    }
                } else {
                    // For VOD, prev seeks back 10 s, floored at 0. For example, 4,000 becomes 0.
                    int progress = Math.max(mProgressBar.getProgress() - 1000 * 10, 0);
                    mControlBarCallback.onSeekStop(progress);
                }
                break;
            }
            case R.id.next_button: {
                if (channel != null && !channel.isTimeShift()) {
                    showAlertDialog();
                    return;
                }
                if (mControlBarCallback.getCurrentSchedule() != null) {
                    // A jump to the next program is allowed only once the footer is visible, which
                    // means the current schedule has already ended by server time.
                    if (mProgressBar.isFooterVisible()) {
                        mControlBarCallback.moveToNextSchedule();
                    }
                } else {
                    // For VOD, next seeks forward 10 s, capped one second before the end. For
                    // example, with a duration of 600,000, a progress of 595,000 becomes 599,000.
                    int progress = Math.min(mProgressBar.getProgress() + 1000 * 10, mControlBarCallback.getDuration() - 1000);
                    mControlBarCallback.onSeekStop(progress);
                }
                break;
            }
        }
    }

    /**
     * Reads the current stream options as JSON from AltiPlayer and parses it with Gson. The dialog
     * opens only when the parsed list is non-empty, and a choice is written back as JSON through
     * setCurrentAsMode.
     */
    private void showSelectRatioDialog() {
        final VideoQualityDialog dialog = new VideoQualityDialog();
        String result = AltiPlayer.getCurrentAsInfo();
        Logger.d(TAG, "getCurrentAsInfo result : " + result);

        Gson gson = new Gson();
        // The parsed object is declared final so that the item listener can index the same array
        // that was shown in the dialog.
        final CurrentAsInformation gsonResult = gson.fromJson(result, CurrentAsInformation.class);
        Logger.d(TAG, "getProtocol_type() : " + gsonResult.getProtocol_type());
        Logger.d(TAG, "getProtocol_version() :" + gsonResult.getProtocol_version());
        Logger.d(TAG, "getReturn_code() :" + gsonResult.getReturn_code());

        Logger.d(TAG, "" + (gsonResult.getAs_information() != null ? gsonResult.getAs_information().length : 0));

        // With a missing or empty list, nothing is shown and the click has no visible effect.
        if (gsonResult.getAs_information() != null && gsonResult.getAs_information().length != 0) {
            dialog.setData(gsonResult.getAs_information());
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Logger.d(TAG, "called onItemClick()");

                    CurrentAsInformation.AS_information data = gsonResult.getAs_information()[position];
                    Logger.d(TAG, data.getAs_id() + " " + data.getRatio());

                    // The request repeats the protocol type, version and return code from the
                    // query and adds only the chosen entry's as id.
                    CurrentAsMode currentAsMode = new CurrentAsMode(gsonResult.getProtocol_type(), gsonResult.getProtocol_version(),
                            gsonResult.getReturn_code(), data.getAs_id());

                    Gson gson1 = new Gson();
                    String requestData = gson1.toJson(currentAsMode);
                    Logger.d(TAG, "requestData() : " + requestData);

                    // The player's return value is passed on unchanged to
                    // PlayBackFragment.setCurrentMode.
                    int response = AltiPlayer.setCurrentAsMode(requestData);
                    PlayBackFragment.setCurrentMode(response);
                    dialog.dismiss();
                }
            });

            dialog.setOnItemLanguageClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // For the language list, only the row position is passed on. Nothing is sent
                    // to the player from here.
                    PlayBackFragment.setCurrentModeLanguage(position);
                    dialog.dismiss();
                }
            });

            // This dialog uses the activity's platform FragmentManager, unlike showAlertDialog,
            // which uses the support child manager of the parent fragment.
            dialog.show(getActivity().getFragmentManager(), VideoQualityDialog.CLASS_NAME);
        }

    }

    // touch event
    public class TouchEventImpl {

        /**
         * Multiplied by mDensity, which is already five times the density, so the resulting slop
         * is large.
         */
        static final int TOUCH_SLOP = 16;

        float mSlopPx;
        float totalY;
        float totalX;
        float firstX;
        float firstY;
        float lastX;
        float lastY;
        long lastTime;
        boolean isFlicking;
        boolean isHorizontalScrolling;

        /**
         * As an inner class it reads mDensity from the fragment, so it must be created after
         * onCreateView has set that field. Otherwise the slop is 0.
         */
        TouchEventImpl() {
            mSlopPx = mDensity * TOUCH_SLOP;
        }

        /**
         * Classifies a gesture from down to up. A mostly sideways move past a threshold becomes a
         * horizontal scroll, and a fast vertical step marks a flick. On release the checks run in
         * order: flick, then scroll end, then tap.
         */
        public boolean onTouchEvent(MotionEvent event) {
            Logger.d(TAG, "called onTouchEvent()-event : " + event.getAction());
            boolean result = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    isFlicking = false;
                    isHorizontalScrolling = false;
                    totalX = totalY = 0.0f;
                    // lastTime is set only here, so the speed computed on each move is that step's
                    // length divided by the time since touch down, not since the previous move.
                    lastTime = TimeManager.getInstance().getServerCurrentTimeMillis();
                    lastX = firstX = event.getX();
                    lastY = firstY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A flick that onFlick does not handle (in portrait, or with no vertical
                    // change) falls through to the scroll and tap checks.
                    if (isFlicking) {
                        if (onFlick(event)) {
                            break;
                        }
                    }
                    if (isHorizontalScrolling) {
                        result = onStopHorizontalScroll(event);
                        break;
                    }

                    // A tap needs total travel under twice the slop. For example, with mSlopPx of
                    // 240, a path under 480 px counts, where the path is the hypot of the summed
                    // absolute X and Y movement.
                    if (mSlopPx * 2 > Math.hypot(totalX, totalY)) {
                        result = onSingleTapUp(event);
                        break;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    boolean consumed = false;
                    float diffX = lastX - event.getX();
                    float diffY = lastY - event.getY();
                    totalX += Math.abs(diffX);
                    totalY += Math.abs(diffY);
                    // The step length is measured in mDensity units, so the flick threshold below
                    // does not depend on screen density.
                    double direction = Math.hypot(diffX, diffY) / mDensity;
                    long now = TimeManager.getInstance().getServerCurrentTimeMillis();
                    // For example, a 100 px step with mDensity 10 after 40 ms gives 10 / 40 =
                    // 0.25, and 0.25 × 5 exceeds 0.25, so a mostly vertical step like this marks a
                    // flick.
                    double speed = direction / (now - lastTime);

                    if (!isHorizontalScrolling) {
                        // Horizontal scrolling starts once the summed X travel exceeds ten
                        // mDensity units and is larger than the summed Y travel. With mDensity 10,
                        // that means over 100 px.
                        isHorizontalScrolling = totalX > mDensity * 10 && totalX > totalY;
                        if (isHorizontalScrolling) {
                            result = onStartHorizontalScroll(event);
                            lastX = event.getX();
                            lastY = event.getY();
                            // The move that starts a scroll returns immediately after updating the
                            // last point, so it is not also counted as a scroll step or checked
                            // for a flick.
                            return result;
                        }
                    }
                    if (isHorizontalScrolling) {
                        consumed = onHorizontalScroll(event);
                    }

                    lastX = event.getX();
                    lastY = event.getY();

                    // Flick detection only runs for moves that the horizontal scroll did not
                    // consume, and only when the step is more vertical than horizontal.
                    if (!consumed) {
                        if (Math.abs(diffY) > Math.abs(diffX)) {
                            if (speed * 5 > 0.25) {
                                isFlicking = true;
                            }
                        }
                    }
                    return consumed;
                }
            }
            return result;
        }

        /**
         * Channel changes by flick only happen in landscape. An upward flick (ending above its
         * start) goes to the next channel and a downward flick to the previous one.
         */
        private boolean onFlick(MotionEvent event) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return false;
            } else if (firstY > event.getY()) {
                Logger.d(TAG, "onFlickUp");
                mControlBarCallback.moveToNextChannel();
                return true;
            } else if (firstY < event.getY()) {
                Logger.d(TAG, "onFlickDown");
                mControlBarCallback.moveToPrevChannel();
                return true;
            }
            return false;
        }

        /**
         * Each hook below returns false, and onTouchEvent passes that value back as the result for
         * the matching event.
         */
        private boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        private boolean onStartHorizontalScroll(MotionEvent event) {
            return false;
        }

        private boolean onStopHorizontalScroll(MotionEvent event) {
            return false;
        }

        private boolean onHorizontalScroll(MotionEvent event) {
            return false;
        }
    }
}
