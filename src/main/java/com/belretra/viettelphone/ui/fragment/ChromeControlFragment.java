/*
 * Drives an on-screen remote control for media being cast. It has three modes, chosen by the TYPE
 * argument: VOD, live channel and catch-up schedule. onActivityCreated binds the matching view
 * group and fills it from the ChromeCastManager singleton, which holds the cast item, cast type,
 * live start offset and time-shift state shared with the rest of the app. A local broadcast
 * receiver turns remote position, pause/resume, finish, volume and CAST_VOD events into seekbar,
 * text and icon updates. User actions are forwarded to NavigationActivity, which performs the
 * remote calls; when a series VOD ends, a countdown offers the next episode and plays it
 * automatically.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.SceneManager;
import com.belretra.viettelphone.playback.fragment.component.VolumeBarFragment;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.ui.fragment.vod.SeriesPlayFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;

/**
 * Handles its own buttons through onClick and seekbar drags through the SeekBar callbacks, so
 * every clickable view in both layouts routes into the single switch in onClick or into
 * onStopTrackingTouch.
 */
public class ChromeControlFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Mode codes for the TYPE argument; onActivityCreated compares the argument value against
     * ChromeCastManager's TYPE_*_CAST constants, not against these fields.
     */
    public final static int TYPE_VOD = 1;
    public final static int TYPE_CHANNEL = 2;
    public final static int TYPE_CATCHUP = 3;
    public final static String TYPE = "TYPE";
    /**
     * Argument key: when true for a VOD cast, the next-episode prompt is shown as soon as the view
     * is built, using the next program the manager holds.
     */
    public final static String IS_BINGLE_SHOW = "IS_BINGLE_SHOW";
    public static final String CHANNEL_TITLE = "CHANNEL_TITLE";
    public static final String DURATION = "DURATION";
    public static final String SCHEDULE = "SCHEDULE";
    public static final String VOD_CHROME = "VOD_CHROME";
    /**
     * Direction codes for moveToSchedule and calculateScheduleIndex: 0 reselects the schedule
     * airing now, 1 steps forward one schedule, -1 steps back one.
     */
    public final static int CURRENT_SCHEDULE = 0;
    public final static int NEXT_SCHEDULE = 1;
    public final static int PREV_SCHEDULE = -1;
    /**
     * Broadcast action carrying the remote playback position in milliseconds under
     * CURRENT_POSITION; the receiver keeps it in seconds.
     */
    public final static String ACTION_PROGRESS_REMOTE = "ACTION_PROGRESS_REMOTE";
    public final static String CURRENT_POSITION = "CURRENT_POSITION";
    protected OnFragmentInteractionListener mListener;
    /**
     * Delay in milliseconds after which PlayerHandler hides the volume bar once it has been shown.
     */
    private static final int VOLUME_BAR_DISPLAY_DURATION = 3000;
    /**
     * Length in milliseconds of the next-episode countdown; with a one-second tick the prompt
     * counts down for about six seconds.
     */
    private int TOTAL_TIME = 6000;
    private Vod mVod = null;
    private ControllerDialogFactory controllerDialogFactory;
    private boolean isTrackingSeekbar;
    NavigationActivity navigationActivity;
    private LocalBroadcastManager mBroadcastManager;
    private View viewCenter;

    private FontTextView txtChromeTitle;
    private FontTextView txtChromeDuration;
    private ImageView imvChromePoster;
    private ImageView imvVol;
    private ImageView imvChromePlay;
    private ImageView imvNext;
    private ImageView imvPrev;

    // For live
    private FontTextView txtScheduleTitle;
    private FontTextView txtChannelNumber;
    private ImageView imvHd;
    // End
    private PlayerHandler mPlayerHandler = new PlayerHandler();
    public static final int PREV_CHANNEL = -1;
    public static final int NEXT_CHANNEL = 1;

    /**
     * VOD running time in whole seconds; it is the VOD seekbar maximum, so all VOD progress values
     * are seconds.
     */
    private int vodDuration;
    private SeekBar seekbarChrome;
    private SeekBar seekbarChromeTimeShift;

    /**
     * Cast position in seconds, read from ChromeCastManager when the VOD view is built and used as
     * the starting seekbar value.
     */
    private int currentPosition;
    /**
     * Countdown for the next-episode prompt; only the latest timer is kept, and
     * removeCoundownTimer cancels it on stop, detach and destroy.
     */
    private CountDownTimer mCountdownTimer;
    CircularProgressBar circularProgressBar;
    private MediaRouteButton mediaRouteButton;
    private View bottomSheet;

    //for bingle
    private LinearLayout btnPlayNext, btnstopWatch;
    private RelativeLayout layout_bingle, layout_control;
    private FontTextView txtNumber;
    /**
     * Next episode stored by showBingleCast and played by the Play-next button or when the
     * countdown ends.
     */
    private ProgramVodInfo nextVod;

    /**
     * Last remote position received by the receiver, in seconds.
     */
    private long currentProgress;

    private RelativeLayout bingle_control;
    private ImageView imvEpisode;
    private View closeView;

    private ImageView imvCloseChrome;

    private ImageView imvLogoChannel;

    private View view;

    /**
     * Milliseconds from the schedule start to server time when another channel's schedule is
     * loaded; it is handed to ChromeCastManager as the live start offset.
     */
    private long startTimeChannel;

    /**
     * Length of the current live or catch-up schedule in seconds; it serves as the maximum of both
     * seekbars and as the base for remaining-time math.
     */
    private long durationTimeChannel;
    private MediaRouteButton m_mediaRouteButton;
    private ImageView imvTimeShift;

    private ImageView imvChannel;
    private ImageView imvChannelUp;
    private ImageView imvChannelDown;
    /**
     * Start and end of the current live schedule in epoch seconds, set by loadChromeChannel and
     * read by checkTimeShiftProgress.
     */
    private long startSchedule, endSchedule;
    private ArrayList<ChannelProduct> listChannelProduct;
    private Schedule mSchedule = null;
    /**
     * isFirstZeroProgress lets the first drag to 0 seek inside the schedule, while later drags to
     * 0 step to the previous schedule; isMovingToAnotherSchedule gates checkNextSchedulePlay.
     */
    private boolean isFirstZeroProgress,isMovingToAnotherSchedule;
    /**
     * Set on the first finish event of a VOD cast, so checkEndMedia runs at most once per fragment
     * instance.
     */
    private boolean isFinishVodCalled;
    /**
     * Every branch writes to views, so it relies on the view group for the current cast type
     * having been bound in onActivityCreated or reloadFragment.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_PROGRESS_REMOTE.equals(action)){
                navigationActivity.hideProgress();
                // The position arrives in milliseconds and is kept in seconds to match the seekbar
                // units; for example 125400 becomes 125.
                currentProgress = intent.getLongExtra(CURRENT_POSITION, currentPosition) / 1000;

                if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_VOD_CAST) {
                    // Remaining time: with vodDuration 3600 and currentProgress 600, 3000 seconds
                    // remain and are formatted from 3,000,000 ms; a negative remainder is shown as
                    // zero.
                    long progress = vodDuration -currentProgress;
                    String textTime = TimeUtil.getTimeNoTimeZone(progress<0?0:progress * 1000);
                    txtChromeDuration.setText(textTime);
                    Logger.print("castdev","progress current vod " + currentProgress + " vodDuration "+vodDuration);
                    seekbarChrome.setProgress((int) currentProgress);
                }else if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST){
                    // Remaining seconds in the live schedule, corrected by the live start offset.
                    // It is computed before a -1 offset is replaced below; in long division
                    // -1/1000 truncates to 0.
                    long progress = durationTimeChannel - currentProgress - (ChromeCastManager.getInstance().getLiveStartTime()/1000);
                    // -1 marks an unknown offset. It is rebuilt as server time minus played time
                    // minus the schedule start, so later broadcasts can map the stream position
                    // onto the schedule timeline.
                    if(ChromeCastManager.getInstance().getLiveStartTime() == -1){
                        long serverCurrentTime = TimeManager.getInstance().getServerCurrentTimeMillis();
                        ChromeCastManager.getInstance().setLiveStartTime(serverCurrentTime - (currentProgress*1000) - ChromeCastManager.getInstance().getCastChannel().getStart());
                    }
                    // Seekbar value in seconds since the schedule start, equal to stream position
                    // plus offset; for example 300 seconds played with a 1,200,000 ms offset gives
                    // 1500.
                    int progressCurrent = (int) currentProgress + (int)ChromeCastManager.getInstance().getLiveStartTime()/1000;
                    checkProgress(progressCurrent);
                    checkTimeShiftProgress();
                    checkNextSchedulePlay(progress,currentProgress);
                }else if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CATCHUP_CAST){
                    // The catch-up seekbar counts seconds from the schedule start, so the
                    // remaining time is the schedule length minus the position.
                    long progress = durationTimeChannel - currentProgress;
                    String textTime = TimeUtil.getTimeNoTimeZone(progress<0?0:progress * 1000);
                    Logger.print("castdev","progress current catch up " + currentProgress + " durationTimeChannel "+durationTimeChannel);
                    txtChromeDuration.setText(textTime);
                    seekbarChrome.setProgress((int) currentProgress);
                }
            }else if(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED.equals(action) || GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED.equals(action)){
                updatePlayDisplay();
                if (ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST) {
                    updateTimeShiftImageView();
                }
            }else if(GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED.equals(action) || GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED.equals(action)){
                updatePlayDisplay();
            }else if("ACTION_MEDIA_CHROME_FINISH".equals(action)){
                // A finish event is acted on only when the manager no longer reports content being
                // cast, and only for VOD casts.
                if(!ChromeCastManager.getInstance().isCastingContent()){

                    if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_VOD_CAST){
                        navigationActivity.hideProgress();
                        if (isFinishVodCalled) return;
                        isFinishVodCalled = true;
                        // In playlist mode the end of a VOD does not bring up the next-episode
                        // prompt.
                        if (ChromeCastManager.getInstance().isPlayListMode()) return;
                        Logger.print("castdev","castdev ACTION_MEDIA_CHROME_FINISH");
                        checkEndMedia();
                    }


                }
            }else if("CHROME_CAST_VOLUME_CHANGE".equals(action)){
                setVolumeIcon();
            }else if("CAST_VOD".equals(action)){
                reloadFragment();
            }
        }
    };
    /**
     * Shows the mute icon when the music stream volume is 0 and the normal icon otherwise; it does
     * nothing when the volume view has not been bound yet.
     */
    private void setVolumeIcon() {
        AudioManager audio = (AudioManager) navigationActivity.getSystemService(Context.AUDIO_SERVICE);
        int volumeLevel = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (imvVol != null) {
            if (volumeLevel == 0) {
                imvVol.setImageResource(R.drawable.btn_volume_mute);
            } else {
                imvVol.setImageResource(R.drawable.btn_volume);
            }
        }
    }

    /**
     * Walks the watching list for the VOD being cast, matching only entries that have an available
     * single product. If the match is not the last entry, the next one is checked with the
     * activity. Once it is watchable, it is cast from position 0 in playlist mode and announced
     * with CAST_VOD. A last entry, a null list or no match does nothing.
     */
    private void checkEndPlayList() {
        ArrayList<Vod> list = MyContentManager.getInstance().getListWatching();
        Vod vodChrome = ChromeCastManager.getInstance().getCastVod();
        if(list != null){
            int listSize = list.size();
            for ( int i = 0; i<listSize;i++){
                Vod mVod = list.get(i);
                if(mVod.getAvailableSingleProduct() != null
                        && list.get(i).getId().equals(vodChrome.getId())){
                    if(i < list.size()-1){
                        final Vod vodNext = list.get(i + 1);
                        navigationActivity.checkVod(vodNext, new GlobalActivity.CheckProgram() {
                            @Override
                            public void onCanWatch() {
                                ChromeCastManager.getInstance().setCastVod(vodNext,0,true);
                                mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
                            }

                            @Override
                            public void onLoadComplete(GlobalActivity.CheckResult result) {}
                        });
                        return;
                    }else{
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fills the second seekbar, which shows how much of the schedule lies inside the time-shift
     * window. Outside time-shift mode it is reset to 0. Otherwise the drawables and progress
     * depend on how long ago the schedule started and whether it has already ended.
     */
    private void checkTimeShiftProgress(){
        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis() / 1000;
        long startSchedule = this.startSchedule;
        Logger.print("TAG", "checkTimeShiftProgress now  " +  currentTime  + " startSchedule " + startSchedule + " endSchedule " + endSchedule);
        if(!ChromeCastManager.getInstance().isTimeShift()){
            seekbarChromeTimeShift.setProgress(0);
            return;
        }
        // The schedule already ended inside the window, so the bar is filled to its maximum.
        if( currentTime - this.startSchedule < 7200L && endSchedule < currentTime){
            seekbarChromeTimeShift.setThumb(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            seekbarChromeTimeShift.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome_timeshift));
            Logger.print("TAG","checkTimeShiftProgress seekbarChromeTimeShift.getMax() ");
            seekbarChromeTimeShift.setProgress(seekbarChromeTimeShift.getMax());
        }else if( currentTime - this.startSchedule < 7200L && endSchedule > currentTime){
            seekbarChromeTimeShift.setThumb(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            seekbarChromeTimeShift.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome_timeshift));
            Logger.print("TAG","checkTimeShiftProgress now - startSchedule now " +  currentTime  + " startSchedule " + startSchedule);
            seekbarChromeTimeShift.setProgress((int) (currentTime - this.startSchedule));
        }else if ( currentTime - this.startSchedule > 7200L){
            seekbarChromeTimeShift.setThumb(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            seekbarChromeTimeShift.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_chrome_timeshift_right));
            Logger.print("TAG","checkTimeShiftProgress > ChromeCastManager.SEEK_ALLOWABLE ");
            seekbarChromeTimeShift.setProgress(seekbarChromeTimeShift.getMax());
        }
    }

    /**
     * Resets the progress drawable on every position update, then moves the live seekbar to the
     * given seconds-since-start value.
     */
    private void checkProgress(int progress) {
        long currentTime = TimeManager.getInstance().getServerCurrentTimeMillis() / 1000;
            seekbarChrome.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            seekbarChrome.setProgress(progress);
    }




    private void checkEndMedia() {
        // Success opens the next-episode prompt with the program the manager reports as next;
        // failure or error removes the control.
        ChromeCastManager.getInstance().checkEndMedia(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                showBingleCast(ChromeCastManager.getInstance().getNextSeriesProgramInfo());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                removeChromeCastView();
            }

            @Override
            public void onError(ApiError error) {
                removeChromeCastView();
            }
        });
    }

    /**
     * Switches the panel from playback controls to the next-episode prompt and starts a TOTAL_TIME
     * countdown that plays nextVodInfo when it finishes. It returns without changes when the
     * fragment is not added, the activity reference is null or there is no next episode. The
     * circular bar animates to 100 over the same 6000 ms, so it fills as the count reaches zero.
     */
    private void showBingleCast(final ProgramVodInfo nextVodInfo) {
        if(navigationActivity == null || !isAdded() || nextVodInfo == null){
            return;
        }
        nextVod = nextVodInfo;
        layout_bingle.setVisibility(View.VISIBLE);
        layout_control.setVisibility(View.GONE);
        btnstopWatch.setVisibility(View.VISIBLE);
        btnPlayNext.setVisibility(View.VISIBLE);
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.circurlar);

        removeCoundownTimer();
        mCountdownTimer = new CountDownTimer(TOTAL_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
                updateTittleCountdown(millisUntilFinished);
            }

            // Reaching zero behaves like tapping Play next.
            public void onFinish() {
                nextButtonClick(nextVodInfo);
                nextVod = nextVodInfo;
            }
        };
        mCountdownTimer.start();
        circularProgressBar.setProgressWithAnimation(100, TOTAL_TIME);
    }

    /**
     * Shows the whole seconds left, truncated: 5400 ms displays 5.
     */
    private void updateTittleCountdown(long millisUntilFinished) {
        txtNumber = (FontTextView) view.findViewById(R.id.txtNumber);
        txtNumber.setText("" + millisUntilFinished / 1000);
    }

    /**
     * Plays the next episode once the activity confirms it can be watched. With an overlay
     * fragment open, the VOD is handed to ChromeCastManager at position -1 and
     * CHROME_SERIES_NEXT_PLAY is broadcast. Otherwise the series play screen is opened for it. In
     * both cases this control fragment is then removed, and a null argument is ignored.
     */
    private void nextButtonClick(final ProgramVodInfo mNextVodInfo) {
        if(mNextVodInfo == null) return;
        if(mNextVodInfo instanceof  ProgramVodInfo){
            mNextVodInfo.getVod().getSingleProduct();
            navigationActivity.checkVod(mNextVodInfo.getVod(), new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    if (navigationActivity.checkOverlayFragment() != null) {
                        ChromeCastManager.getInstance().setCastVod(mNextVodInfo.getVod(), -1);
                        mBroadcastManager.sendBroadcast(new Intent(ChromeCastManager.CHROME_SERIES_NEXT_PLAY));
                        navigationActivity.checkAndRemoveChromeFragment();
                    } else {
                        Logger.print("tag","mNextVodInfo "+ mNextVodInfo.getVod().getProgram().getTitle(WindmillConfiguration.LANGUAGE));
                        navigationActivity.goToSeriesPlayFragment(mNextVodInfo.getVod(), 1);
                        navigationActivity.checkAndRemoveChromeFragment();
                    }
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {

                }
            });
        };
    }


    /**
     * Cancels the countdown and unregisters the receiver; mBroadcastManager is assigned in
     * onResume, so this relies on the fragment having been resumed at least once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCoundownTimer();
        mBroadcastManager.unregisterReceiver(mReceiver);
        navigationActivity.hideProgress();
    }

    /**
     * Called on each live progress broadcast with the seconds left in the schedule. While
     * isMovingToAnotherSchedule is set it only clears the flag once more than 2 seconds remain.
     * When fewer than 2 seconds remain while the remote player is playing, it steps to the next
     * schedule without a time-shift request.
     */
    private void checkNextSchedulePlay(long scheduleDuration,long currentSchedulePosition){
        if(isMovingToAnotherSchedule){
            if(scheduleDuration > 2){
                isMovingToAnotherSchedule = false;
            }
            return;
        }
        if(scheduleDuration < 2 && navigationActivity.isPlayingRemote()) {
            if(scheduleDuration > 2){
                isMovingToAnotherSchedule = false;
            }else {
                isMovingToAnotherSchedule = true;
                moveToSchedule(NEXT_SCHEDULE,false);
                Logger.print("TAG","castdev checkNextSchedulePlay moveToSchedule ");
            }
            return;
        }
    }

    /**
     * The host must be a NavigationActivity, because any other activity makes this cast throw
     * ClassCastException; every later call into the activity goes through this reference.
     */
    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        navigationActivity = (NavigationActivity) context;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The broadcast manager is obtained here, so any code that broadcasts or unregisters must
        // run after the first onResume.
        mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PROGRESS_REMOTE);
        intentFilter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);
        intentFilter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED);
        intentFilter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED);
        intentFilter.addAction("ACTION_MEDIA_CHROME_FINISH");
        intentFilter.addAction("CHROME_CAST_VOLUME_CHANGE");
        intentFilter.addAction("CAST_VOD");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // The one layout holds both the VOD and channel view groups; which group is visible is
         // decided later in onActivityCreated.
         view = inflater.inflate(R.layout.chrome_control, container, false);
        // Consume clicks so they do not reach the views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }

    /**
     * Builds the UI for the cast type in the arguments. The init call comes first because the show
     * methods write to the views it binds. Without arguments no view group is bound, and only the
     * play icon is updated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null){
            int type = getArguments().getInt(TYPE);
            if(type == ChromeCastManager.TYPE_VOD_CAST){
                initChromeCastControlView(view);
                mVod = ChromeCastManager.getInstance().getCastVod();
                // The display runtime is converted to milliseconds and then to seconds; a one-hour
                // runtime gives 3600 as the seekbar maximum.
                vodDuration = TimeUtil.getVodRunningTime(mVod.getProgram().getDisplay_runtime()) / 1000;
                currentPosition =  (int) ChromeCastManager.getInstance().getVodProgress() / 1000;
                showChromeCastViewVod();
                if(getArguments().getBoolean(IS_BINGLE_SHOW)) {
                    showBingleCast(ChromeCastManager.getInstance().getNextSeriesProgramInfo());
                }
            }else if(type == ChromeCastManager.TYPE_CHANNEL_CAST){
                initChromeCastControlViewLive(view);
                mSchedule = ChromeCastManager.getInstance().getCastChannel();
                Logger.print("TAG","onActivityCreated Chrome Control mSchedule " + mSchedule.getTitle(WindmillConfiguration.LANGUAGE));
                showChromeCastViewChannel();
            }else if(type == ChromeCastManager.TYPE_CATCHUP_CAST){
                initChromeCastControlViewLive(view);
                mSchedule = ChromeCastManager.getInstance().getCatchUpSchedule();
                showChromeCastViewCatchUp();
                // Catch-up has no live edge, so the jump-to-live button is hidden.
                imvTimeShift.setVisibility(View.GONE);
            }
        }
        // Runs for every type, so the play/pause icon matches the remote player from the start.
        updatePlayDisplay();
    }

    /**
     * Rebinds the control from ChromeCastManager's current cast type after the cast item changes.
     * VOD and catch-up rebind their view groups. Channel only refreshes data, because
     * loadChromeChannel binds views on first use, and then broadcasts RELOAD_CONTROL. A null
     * schedule skips the data load.
     */
    private void reloadFragment(){
        int castType = ChromeCastManager.getInstance().getCastType();
        if(castType == ChromeCastManager.TYPE_VOD_CAST){
            initChromeCastControlView(view);
            mVod = ChromeCastManager.getInstance().getCastVod();
            vodDuration = TimeUtil.getVodRunningTime(mVod.getProgram().getDisplay_runtime()) / 1000;
            currentPosition =  (int) ChromeCastManager.getInstance().getVodProgress() / 1000;
            showChromeCastViewVod();
        }else if(castType == ChromeCastManager.TYPE_CHANNEL_CAST){
            mSchedule = ChromeCastManager.getInstance().getCastChannel();
            if(mSchedule == null){
                return;
            }
            Logger.print("castdev"," castdev title currernt schedules reloadFragment "+ mSchedule.getTitle(WindmillConfiguration.LANGUAGE) + " next title "+mSchedule.getTitle(WindmillConfiguration.LANGUAGE));
            showChromeCastViewChannel();
            mBroadcastManager.sendBroadcast(new Intent(ChromeCastManager.RELOAD_CONTROL));
        }else if(castType == ChromeCastManager.TYPE_CATCHUP_CAST){
            initChromeCastControlViewLive(view);
            mSchedule = ChromeCastManager.getInstance().getCatchUpSchedule();
            if(mSchedule == null) return;
            showChromeCastViewCatchUp();
        }
    }

    /**
     * Binds the VOD view group: it hides the channel group and wires the transport, volume,
     * episode and close buttons. It also hides the time-shift button and the next-episode prompt
     * until showBingleCast reveals the prompt.
     */
    private void initChromeCastControlView(View vView){
        vView.findViewById(R.id.viewChannel).setVisibility(View.GONE);
        vView.findViewById(R.id.viewVod).setVisibility(View.VISIBLE);
        bottomSheet = vView.findViewById(R.id.bottomsheet);
        bottomSheet.setVisibility(View.VISIBLE);

        seekbarChrome =(SeekBar) vView.findViewById(R.id.seekbarChrome);
        // The cast-style thumb and progress drawables are applied only while the manager reports
        // an active cast session.
        if(ChromeCastManager.getInstance().isChromeCastState()) {
            seekbarChrome.setThumb(navigationActivity.getResources().getDrawable(R.drawable.btn_pointer_trim));
            seekbarChrome.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));
        }

        imvCloseChrome = (ImageView) vView.findViewById(R.id.imvCloseChrome);
        imvCloseChrome.setOnClickListener(this);

        closeView = vView.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        txtChromeTitle = (FontTextView) vView.findViewById(R.id.txtVodChromeName);

        txtChromeDuration = (FontTextView) vView.findViewById(R.id.txtChromeDuration);

        imvChromePoster = (ImageView) vView.findViewById(R.id.imvChromePoster);

        imvVol = (ImageView) vView.findViewById(R.id.imvVol);
        imvVol.setOnClickListener(this);

        imvChromePlay = (ImageView) vView.findViewById(R.id.imvChromePlay);
        imvChromePlay.setOnClickListener(this);

        imvNext= (ImageView) vView.findViewById(R.id.imvNext);
        imvPrev= (ImageView) vView.findViewById(R.id.imvPrev);
        imvNext.setOnClickListener(this);
        imvPrev.setOnClickListener(this);

        imvEpisode = (ImageView) vView.findViewById(R.id.imvEpisode);
        imvEpisode.setVisibility(View.VISIBLE);
        imvEpisode.setOnClickListener(this);


        imvTimeShift = (ImageView) vView.findViewById(R.id.imvTimeShift);
        imvTimeShift.setVisibility(View.GONE);

        btnstopWatch = (LinearLayout) vView.findViewById(R.id.btnstopWatch);
        btnstopWatch.setVisibility(View.INVISIBLE);
        btnPlayNext = (LinearLayout) vView.findViewById(R.id.btnPlayNext);
        btnPlayNext.setVisibility(View.INVISIBLE);
        btnstopWatch.setOnClickListener(this);
        btnPlayNext.setOnClickListener(this);

        layout_bingle = (RelativeLayout) vView.findViewById(R.id.layout_bingle);
        layout_bingle.setVisibility(View.GONE);
        layout_control = (RelativeLayout) vView.findViewById(R.id.layout_control);
        bingle_control = (RelativeLayout) vView.findViewById(R.id.bingle_control);

        initChromeCast(vView);
    }

    /**
     * Attaches the activity's media route selector to the cast button and supplies dialogs through
     * ControllerDialogFactory; the icon is tinted when a session is active.
     */
    private void initChromeCast(View view) {
        m_mediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
        m_mediaRouteButton.setRouteSelector(navigationActivity.getMediaRouteSelector());
        m_mediaRouteButton.setVisibility(View.VISIBLE);
        if(ChromeCastManager.getInstance().isChromeCastState()){
            changeCastButtonColor(true);
        }
        controllerDialogFactory = new ControllerDialogFactory();
        m_mediaRouteButton.setDialogFactory(controllerDialogFactory);
    }

    /**
     * Tints the cast icon yellow when connected and white otherwise, then sets the tinted drawable
     * as the remote indicator.
     */
    private void changeCastButtonColor(boolean isConnected){
        int buttonColor = Color.WHITE;
        if(isConnected == true)
        {
            buttonColor = Color.YELLOW;
        }
        Drawable castButtonIcon = (Drawable) navigationActivity.getResources().getDrawable(R.drawable.icon_main_chromecast_f);
        DrawableCompat.setTint(castButtonIcon, buttonColor);
        m_mediaRouteButton.setRemoteIndicatorDrawable(castButtonIcon);
    }

    /**
     * Binds the channel view group used by both live and catch-up casts. Channel up/down are
     * hidden for catch-up and wired only for live. The time-shift button starts visible and is
     * later adjusted by updateTimeShiftImageView. The VOD title, episode button and next-episode
     * prompt are hidden, because this layout shows the schedule title and channel logo instead.
     */
    private void initChromeCastControlViewLive(View vView) {
        vView.findViewById(R.id.viewChannel).setVisibility(View.VISIBLE);
        vView.findViewById(R.id.viewVod).setVisibility(View.GONE);
        bottomSheet = vView.findViewById(R.id.bottomsheet);
        bottomSheet.setVisibility(View.VISIBLE);
        seekbarChrome = (SeekBar) vView.findViewById(R.id.seekbarChrome);
        seekbarChromeTimeShift = (SeekBar) vView.findViewById(R.id.seekbarChromeTimeShift);
        seekbarChromeTimeShift.setVisibility(View.VISIBLE);

        imvChannel = (ImageView) vView.findViewById(R.id.imvChannel);
        imvChannel.setVisibility(View.VISIBLE);
        viewCenter = vView.findViewById(R.id.viewCenter);
        viewCenter.setVisibility(View.VISIBLE);

        imvChannelUp = (ImageView) vView.findViewById(R.id.imvChannelUp);
        imvChannelDown = (ImageView) vView.findViewById(R.id.imvChannelDown);
        if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CATCHUP_CAST){
            imvChannelUp.setVisibility(View.GONE);
            imvChannelDown.setVisibility(View.GONE);
        }else {
            imvChannelUp.setVisibility(View.VISIBLE);
            imvChannelDown.setVisibility(View.VISIBLE);
            imvChannelUp.setOnClickListener(this);
            imvChannelDown.setOnClickListener(this);
        }

        imvChannel.setOnClickListener(this);


        if(ChromeCastManager.getInstance().isChromeCastState()) {
            seekbarChrome.setThumb(navigationActivity.getResources().getDrawable(R.drawable.btn_pointer_trim));
            seekbarChrome.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            seekbarChromeTimeShift.setThumb(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome));

            seekbarChromeTimeShift.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_chrome_timeshift));
        }

        imvCloseChrome = (ImageView) vView.findViewById(R.id.imvCloseChrome);
        imvCloseChrome.setOnClickListener(this);

        closeView = vView.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        txtChromeTitle = (FontTextView) vView.findViewById(R.id.txtVodChromeName);

        txtChromeDuration = (FontTextView) vView.findViewById(R.id.txtChromeDuration);

        imvChromePoster = (ImageView) vView.findViewById(R.id.imvChromePoster);

        imvVol = (ImageView) vView.findViewById(R.id.imvVol);
        imvVol.setOnClickListener(this);

        imvChromePlay = (ImageView) vView.findViewById(R.id.imvChromePlay);
        imvChromePlay.setOnClickListener(this);
        // Live starts with the pause icon, and updatePlayDisplay later sets the icon from the
        // remote player's real state.
        imvChromePlay.setImageResource(R.drawable.btn_pause_portrait);

        imvNext= (ImageView) vView.findViewById(R.id.imvNext);
        imvPrev= (ImageView) vView.findViewById(R.id.imvPrev);
        imvNext.setOnClickListener(this);
        imvPrev.setOnClickListener(this);
        txtChromeTitle = (FontTextView) vView.findViewById(R.id.txtVodChromeName);
        txtChromeTitle.setVisibility(View.GONE);


        txtChannelNumber = (FontTextView) vView.findViewById(R.id.txtChannelNumber);
        txtScheduleTitle = (FontTextView) vView.findViewById(R.id.txtScheduleTitle);
        imvLogoChannel = (ImageView) vView.findViewById(R.id.imvLogoChannel);

        imvHd= (ImageView) vView.findViewById(R.id.imvHd);

        viewCenter = vView.findViewById(R.id.viewCenter);

        imvEpisode = (ImageView) vView.findViewById(R.id.imvEpisode);
        imvEpisode.setVisibility(View.GONE);

        imvTimeShift = (ImageView) vView.findViewById(R.id.imvTimeShift);
        imvTimeShift.setVisibility(View.VISIBLE);
        imvTimeShift.setOnClickListener(this);

        layout_bingle = (RelativeLayout) vView.findViewById(R.id.layout_bingle);
        layout_bingle.setVisibility(View.GONE);
        bingle_control = (RelativeLayout) vView.findViewById(R.id.bingle_control);
        bingle_control.setVisibility(View.GONE);

        initChromeCast(vView);
    }

    private void showChromeCastViewVod(){
        bottomSheet.setVisibility(View.VISIBLE);
        loadChromeData(mVod);
    }

    private void showChromeCastViewChannel(){
        bottomSheet.setVisibility(View.VISIBLE);
        loadChromeChannel(mSchedule);
    }

    private void showChromeCastViewCatchUp(){
        bottomSheet.setVisibility(View.VISIBLE);
        loadChromeCatchUp(mSchedule);
    }

    /**
     * Fills title, runtime text and poster for the VOD, then sets the seekbar range in seconds.
     * The poster request uses the image view's current size. The episode button opens the playlist
     * in playlist mode, the series screen for series, and is hidden otherwise.
     */
    private void loadChromeData(Vod vod){
        txtChromeTitle.setText(vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
        String displayRuntime =  vod.getProgram().getDisplay_runtime();
        txtChromeDuration.setText(displayRuntime);

        int mWidth = imvChromePoster.getWidth();
        int mHeight = imvChromePoster.getHeight();
        String posterUrl = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster",mWidth,mHeight);


        if(navigationActivity != null){
            Picasso.with(navigationActivity).load(posterUrl).placeholder(getResources().getDrawable(R.drawable.img_default_poster)).
                    error(getResources().getDrawable(R.drawable.img_default_poster)).into(imvChromePoster);
        }

        // The maximum is set before the progress because SeekBar clamps progress to the current
        // maximum.
        seekbarChrome.setMax(vodDuration);
        seekbarChrome.setProgress(currentPosition);
        seekbarChrome.incrementProgressBy(1);
        seekbarChrome.setOnSeekBarChangeListener(this);

        if(ChromeCastManager.getInstance().isPlayListMode()){
            imvEpisode.setVisibility(View.VISIBLE);
            imvEpisode.setImageResource(R.drawable.icon_catchup_list);
        }else {
            if(vod.isSeries()){
                imvEpisode.setVisibility(View.VISIBLE);
            }else {
                imvEpisode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the series play screen is already the overlay, closing this control reveals it. Otherwise
     * the series screen is opened without starting a new cast, and then the control is closed.
     */
    private void executeShowSeriesButton(){
        Fragment fragment = navigationActivity.checkOverlayFragment();
        if( fragment != null && fragment instanceof SeriesPlayFragment){
            navigationActivity.checkAndRemoveChromeFragment();
        }else {
            navigationActivity.goToSeriesPlayFragmentDoNotCast(mVod);
            navigationActivity.checkAndRemoveChromeFragment();
        }
    }


    /**
     * Fills the live view from a schedule and computes the seekbar ranges. It requires the channel
     * to be known to ChannelManager; without it nothing is shown. Start and end are kept in epoch
     * seconds for the time-shift checks, and both seekbars span the schedule length.
     */
    private void loadChromeChannel(Schedule schedule){
        if(schedule == null) return;
        ChannelProduct channel = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        if(channel == null){
            return;
        }
        // The channel branch of reloadFragment does not bind views, so the live view group is
        // bound here on first use.
        if(txtScheduleTitle == null){
            initChromeCastControlViewLive(view);
        }
        txtScheduleTitle.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
        txtChannelNumber.setText(channel.getChannelNumber());
        imvHd.setVisibility(View.INVISIBLE);
        startSchedule =  schedule.getStart()/1000;
        endSchedule = schedule.getEnd()/1000;
        long currentTime  =  TimeManager.getInstance().getServerCurrentTimeMillis()/1000;
        String textDurationEnd = TimeUtil.changeDateStringFormat(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        txtChromeDuration.setText(textDurationEnd);
        Schedule castSchedule = ChromeCastManager.getInstance().getCastChannel();
        // The live start offset is kept when the schedule's channel matches the channel already
        // cast. For another channel it is reset to the time elapsed since this schedule began.
        if(castSchedule != null && schedule.getChannel().getId().equalsIgnoreCase(castSchedule.getChannel().getId())){
        }else {
            long serverTime = TimeManager.getInstance().getServerCurrentTimeMillis();
            startTimeChannel =  serverTime  - schedule.getStart();
            Logger.print("castdev","progress current channel getUriLive chrome control" + startTimeChannel);
            ChromeCastManager.getInstance().setLiveStartTime(startTimeChannel);
        }
        // Initial position: within the first 7200 seconds of the schedule the bar starts at 0, and
        // later it starts at the length minus the overshoot. For example, a 3600-second schedule
        // viewed 9000 seconds after its start gives 3600 - (9000 - 7200) = 1800.
        long progressStart = 0;
        if((currentTime-startSchedule) < 7200){
            progressStart = 0;
            Logger.print("castdev","castdev progressStart 111 " + progressStart);
        }else {
            progressStart = endSchedule-startSchedule - ((currentTime-startSchedule) - 7200);
            Logger.print("castdev","castdev progressStart 222 " + progressStart);
        }

        durationTimeChannel =  (endSchedule-startSchedule);
        seekbarChrome.setMax((int)durationTimeChannel);
        seekbarChromeTimeShift.setMax((int)durationTimeChannel);
        seekbarChrome.setProgress((int)progressStart);

        String logoChannelUrl = PictureAPI.getInstance().getBanner(schedule.getChannel().getId());

        Picasso.with(navigationActivity).load(logoChannelUrl).placeholder(navigationActivity.getResources().getDrawable(R.drawable.img_default_poster)).
                error(navigationActivity.getResources().getDrawable(R.drawable.img_default_poster)).into(imvLogoChannel);

        seekbarChrome.setOnSeekBarChangeListener(this);
        // Syncs the time-shift button and the forward-skip button with the current mode.
        updateTimeShiftImageView();
    }

    /**
     * In time-shift mode the jump-to-live button shows and forward skip is opaque and enabled. At
     * the live edge the button hides, and forward skip is dimmed to alpha 51 of 255 (20%) and
     * disabled.
     */
    private void updateTimeShiftImageView(){
        if (ChromeCastManager.getInstance().isTimeShift()){
            imvTimeShift.setVisibility(View.VISIBLE);
            imvNext.setAlpha(255);
            imvNext.setEnabled(true);
        }else {
            imvTimeShift.setVisibility(View.GONE);
            imvNext.setAlpha(51);
            imvNext.setEnabled(false);
        }
    }

    /**
     * Fills the catch-up view. The seekbar spans the schedule in seconds and starts at the seconds
     * elapsed from its start to now, so a schedule that started 600 seconds ago begins at 600. The
     * logo is requested as a 200 dp square poster.
     */
    private void loadChromeCatchUp(Schedule schedule){
        if(schedule == null) return;
        ChannelProduct channel = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        txtScheduleTitle.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));
        txtChannelNumber.setText(channel != null ? channel.getChannelNumber() : "");
        imvHd.setVisibility(View.INVISIBLE);
        long progressStart = schedule.getStart()/1000;
        long progressEnd = schedule.getEnd()/1000;
        long currentTime  =  TimeManager.getInstance().getServerCurrentTimeMillis()/1000;

        durationTimeChannel =  (progressEnd-progressStart);
        seekbarChrome.setMax((int)durationTimeChannel);

        long progress = (currentTime - progressStart);
        seekbarChrome.setProgress((int)progress);

        int mWidth = (int)(200 * WindmillConfiguration.density);
        int mHeight = (int)(200 * WindmillConfiguration.density);
        String logoChannelUrl = DetailUtil.getPosterUrl(schedule.getChannel().getId(), "poster",mWidth,mHeight);

        Picasso.with(navigationActivity).load(logoChannelUrl).placeholder(getResources().getDrawable(R.drawable.img_default_poster)).
                error(getResources().getDrawable(R.drawable.img_default_poster)).into(imvLogoChannel);

        seekbarChrome.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views not bound for the current cast type are never given this listener, so their cases
        // cannot fire for that type.
        switch (v.getId()){
            case R.id.imvChromePlay:
                updatePlayButtonStateClick();
                break;
            case R.id.imvNext:
                OnNextClick();
                break;
            case R.id.imvVol:
                toggleVolumeBar();
                break;
            case R.id.imvPrev:
                OnPrevClick();
                break;
            case R.id.closeView:
                navigationActivity.checkAndRemoveChromeFragment();
                break;
            case R.id.imvCloseChrome:
                navigationActivity.checkAndRemoveChromeFragment();
                break;
            // Play next uses the episode stored by showBingleCast; nextButtonClick ignores a null
            // value.
            case R.id.btnPlayNext:
                nextButtonClick(nextVod);
                break;
            case R.id.btnstopWatch:
                // The countdown is cancelled first so it cannot auto-play after the control is
                // removed.
                removeCoundownTimer();
                removeChromeCastView();
                break;
            case R.id.imvEpisode:
                // In playlist mode the episode button opens the watching list; otherwise it leads
                // to the series screen.
                if(ChromeCastManager.getInstance().isPlayListMode()){
                    showPlayList();
                    break;
                }
                executeShowSeriesButton();
                break;
            case R.id.imvChannelUp:
                onClickChannelUp();
                break;
            case R.id.imvChannelDown:
                onClickChannelDown();
                break;
            case R.id.imvChannel:
                onClickChannelShow();
                break;
            case R.id.imvTimeShift:
                // Jumps to the schedule airing now; for CURRENT_SCHEDULE, calculateScheduleIndex
                // requests the live URI at zero offset whatever the flag says.
                moveToSchedule(CURRENT_SCHEDULE,false);
                Logger.print("TAG","castdev checkNextSchedulePlay imvTimeShift ");
                break;
        }
    }
    /**
     * Shows the watching list as a non-cancelable dialog. The show is posted to a Handler, so it
     * runs on a later pass of the message loop rather than inside the click callback. Choosing an
     * item casts it in playlist mode.
     */
    public void showPlayList(){
        final ListWatchingDialog dialog = new ListWatchingDialog();
        dialog.setOnClickPlaylistItem(new ListWatchingDialog.OnClickPlaylistItem() {
            @Override
            public void onClickItem(Vod vod) {
                reloadVodPlayList(vod);
            }
        });
        dialog.setCancelable(false);
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                dialog.show(getActivity().getSupportFragmentManager(), ListWatchingDialog.CLASS_NAME);
            }
        });
    }
    /**
     * Acts only during a cast session: it sets the VOD at position 0, broadcasts CAST_VOD and
     * rebinds. This fragment's own receiver also handles CAST_VOD, so it rebinds again when that
     * broadcast is delivered.
     */
    public void reloadVod(Vod vod){
        if(ChromeCastManager.getInstance().isChromeCastState()){
            ChromeCastManager.getInstance().setCastVod(vod,0);
            mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            reloadFragment();
        }
    }
    /**
     * Same as reloadVod, but passes true as the third argument, the form checkEndPlayList also
     * uses for playlist items.
     */
    public void reloadVodPlayList(Vod vod){
        if(ChromeCastManager.getInstance().isChromeCastState()){
            ChromeCastManager.getInstance().setCastVod(vod,0,true);
            mBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            reloadFragment();
        }
    }
    /**
     * Channel up steps +1 in the channel list and channel down steps -1; getChannelChange wraps at
     * either end.
     */
    private void onClickChannelUp(){
        getChannel(NEXT_CHANNEL);
    }

    private void onClickChannelDown(){
        getChannel(PREV_CHANNEL);
    }

    /**
     * Closes the control first, then opens the first top-level menu whose scene class is the
     * channel fragment; with no match, only the control is closed.
     */
    private void onClickChannelShow(){
        navigationActivity.checkAndRemoveChromeFragment();
        ArrayList<Menu> parentMenu = MenuManager.getInstance().getListParentMenu();
        for (Menu menu : parentMenu) {
            String className = SceneManager.getInstance().getMenu(menu);
            if (className.equalsIgnoreCase(ChannelFragment.CLASS_NAME)) {
                navigationActivity.goToMenu(menu);
                return;
            }
        }
    }

    /**
     * Uses ChannelManager's cached list when checkData reports it loaded, and otherwise fetches
     * the list first; fetch failures only hide the progress indicator.
     */
    private void getChannel(final int number){
        if(ChannelManager.getInstance().checkData()){
            listChannelProduct = ChannelManager.getInstance().getChannelList();
            getChannelChange(listChannelProduct,number);

        }else{
            ChannelManager.getInstance().getChannels(new ChannelManager.OnChannelCallback() {
                @Override
                public void onSuccess(ArrayList<ChannelProduct> arrayList) {
                    getChannelChange(arrayList,number);
                }

                @Override
                public void onFail(int i) {
                    navigationActivity.hideProgress();
                }

                @Override
                public void onError(ApiError apiError) {
                    navigationActivity.hideProgress();
                }

                @Override
                public void needLoading(boolean b) {

                }
            });
        }
    }

    /**
     * Finds the cast channel in the list and moves number steps with wrap-around. An encrypted
     * target shows a popup instead, and a target unknown to ChannelManager is ignored. If the
     * activity allows playback, the target's schedule list is loaded and the schedule airing now
     * is cast.
     */
    private void getChannelChange(ArrayList<ChannelProduct> arrayList, int number) {
        String channelId = ChromeCastManager.getInstance().getCastChannel().getChannel().getId();
        for(int i = 0; i< arrayList.size();i++) {
            ChannelProduct product = arrayList.get(i);
            if (!product.getChannel().getId().equalsIgnoreCase(channelId)) {
                continue;
            }
            int index = i;
            int mSize = arrayList.size();
            index+=number;
            // Java's % keeps the sign of the dividend, so mSize is added before the second modulo;
            // for example size 5, position 0 and -1 gives ((-1 % 5) + 5) % 5 = 4.
            index= ((index % mSize) + mSize) % mSize;
            channelId = arrayList.get(index).getChannel().getId();
            if(navigationActivity.checkChromeCastEncryption(channelId)){
                navigationActivity.showEncryptionPopUp();
                return;
            }
            final ChannelProduct channel = ChannelManager.getInstance().getChannel(channelId);
            if(channel == null){
                return;
            }
            final String channelIdTemp = channelId;
            navigationActivity.checkChannelPlayable(channel, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                     loadSchedule(channelIdTemp,0,false);
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {}
            });
            break;
        }
    }

    /**
     * Cancels the countdown when one was started; it is called from several teardown paths, so it
     * must tolerate a timer that was never created.
     */
    private void removeCoundownTimer(){
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();

        removeCoundownTimer();
    }

    /**
     * Removes the control fragment, then hides the activity's cast control view.
     */
    private void removeChromeCastView() {
        navigationActivity.checkAndRemoveChromeFragment();
        navigationActivity.hideCastControlView();
    }

    /**
     * Toggles the volume bar in the volume_bar_chrome container. A resumed bar is detached with a
     * fade-out. Otherwise the bar is created on first use or reattached, and a hide is scheduled
     * after VOLUME_BAR_DISPLAY_DURATION. Nothing happens while the activity is finishing.
     */
    public void toggleVolumeBar(){
        String tag = VolumeBarFragment.CLASS_NAME;
        Fragment fragment;
        if(navigationActivity.isFinishing()) return;
        FragmentManager fragmentManager = navigationActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = fragmentManager.findFragmentById(R.id.volume_bar_chrome);
        if(fragment != null && fragment.isResumed()){
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.no_anim,R.anim.fadeout).detach(fragment).commit();
        }else{
            if (fragment == null) {
                fragment = Fragment.instantiate(navigationActivity, tag);
                ft.add(R.id.volume_bar_chrome, fragment, tag).commit();
            }else{
                ft.attach(fragment).commit();
            }
            resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
        }
    }

    /**
     * Removes any pending message of this type first, so repeated taps restart the 3000 ms window
     * instead of stacking hides. The message holds only a WeakReference, so a queued message does
     * not keep the fragment strongly reachable.
     */
    private void resetTimer(int type) {
        removeTimer(type);

        Message msg = Message.obtain();
        msg.obj = new WeakReference<ChromeControlFragment>(this);
        msg.what = type;
        mPlayerHandler.sendMessageDelayed(msg, VOLUME_BAR_DISPLAY_DURATION);
    }

    private void removeTimer(int type) {
        mPlayerHandler.removeMessages(type);
    }

    /**
     * Detaches the volume bar when its timer fires; skipped if the activity reference is null or
     * the activity is finishing.
     */
    public void hideVolumeBar(){
        if(navigationActivity == null || navigationActivity.isFinishing()) return;
        FragmentManager fragmentManager = navigationActivity.getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.volume_bar_chrome);
        if(fragment != null){
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.no_anim,R.anim.fadeout).detach(fragment).commit();
        }
    }

    /**
     * Skips forward 30 seconds. For a live channel it asks the activity for a new live URI with
     * the manager's time distance reduced by 30 seconds, clamped at 0 and multiplied by 1000. For
     * VOD and catch-up it seeks 30 seconds ahead. The progress indicator is reset and shown before
     * the request.
     */
    private void OnNextClick(){
        long currentTime  =  TimeManager.getInstance().getServerCurrentTimeMillis()/1000;
        navigationActivity.hideProgress();
        navigationActivity.showProgress();
        if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST && seekbarChrome.getProgress() + 30 < currentTime ){
            long progress = (ChromeCastManager.getInstance().getTimeDistance() - 30);
            progress = (progress<0?0:progress);
            navigationActivity.getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(),(int)progress*1000,0);
        }else {
            int progress = seekbarChrome.getProgress() + 30;
            // Past the end nothing is sent: at 100 with a maximum of 120, the target 130 exceeds
            // it and only the indicator is hidden.
            if(progress > seekbarChrome.getMax()){
                navigationActivity.hideProgress();
                return;
            }
            seekRemote(progress * 1000);
            Logger.print("TAG"," OnNextClick progress " + progress);
        }
    }

    /**
     * Seeks the remote player to a position in milliseconds. The seekbar moves to the target in
     * seconds only after the seek succeeds, and failures leave the bar where it was.
     */
    private void seekRemote(final long progress) {
        navigationActivity.seekRemote((int)progress,new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                // update the progress when seek is done
                if(seekbarChrome != null){
                    int tmp = (int)progress / 1000;
                    seekbarChrome.setProgress(tmp);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Skips back 30 seconds. Live channels past their first 30 seconds request a URI 30 seconds
     * further behind live. Otherwise the remote player seeks back 30 seconds.
     */
    private void OnPrevClick(){
        // move back 30 seconds
        navigationActivity.hideProgress();
        navigationActivity.showProgress();
        if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST && seekbarChrome.getProgress() > 30){
            long progress = (ChromeCastManager.getInstance().getTimeDistance() + 30);
            navigationActivity.getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(),(int)progress*1000,0);
        }else {
            int progress = seekbarChrome.getProgress() - 30;
            // At 20 seconds the target of -10 is below zero, so the seek goes to 0 instead.
            if(progress < 0){
                seekRemote(0);
                navigationActivity.hideProgress();
                return;
            }
            seekRemote(progress * 1000);
            Logger.print("TAG"," OnNextClick progress " + progress);
        }

    }

    /**
     * Hides any pending progress indicator, then shows pause while remote playback is running and
     * play otherwise.
     */
    private void updatePlayDisplay(){
        navigationActivity.hideProgress();
        if(navigationActivity.isPlayingRemote()){
                imvChromePlay.setImageResource(R.drawable.bg_btn_pause_chr_control);
        }else{
                imvChromePlay.setImageResource(R.drawable.bg_btn_play_chr_control);
        }
    }

    /**
     * Only sends the command; the icon changes when the paused or resumed broadcast arrives.
     */
    private void updatePlayButtonStateClick(){
        if(navigationActivity.isPlayingRemote()){
            navigationActivity.pauseRemote();

        }else{
            navigationActivity.playRemote();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // isTrackingSeekbar is cleared on every change and set when a drag starts.
        isTrackingSeekbar = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingSeekbar = true;
    }

    /**
     * Applies a finished drag. For live channels, a repeat drag to 0 steps to the previous
     * schedule and a drag to the end steps to the next one when the current schedule is not live.
     * Any other position becomes a time-shift request. Other cast types seek to the dropped
     * position in seconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        navigationActivity.showProgress();
        if(ChromeCastManager.getInstance().getCastType() == ChromeCastManager.TYPE_CHANNEL_CAST){
            int progress =seekBar.getProgress();

            Logger.print("castdev","progress onStopTrackingTouch "+progress);
            // isFirstZeroProgress is set by the first drag to 0 below and is never cleared in this
            // class, so every later drag to 0 steps back.
            if(progress == 0 && isFirstZeroProgress) {
                moveToSchedule(PREV_SCHEDULE,true);
                Logger.print("TAG", "castdev checkNextSchedulePlay onStopTrackingTouch PREV_SCHEDULE");
            }else if(progress == seekBar.getMax()) {
                // When the current schedule is live, a drag to the end sends nothing.
                if(!navigationActivity.isCurrentScheduleLive()) {
                    moveToSchedule(NEXT_SCHEDULE, true);
                    Logger.print("TAG", "castdev checkNextSchedulePlay onStopTrackingTouch  NEXT_SCHEDULE");
                }
            }else{
                if(progress == 0 ){
                    isFirstZeroProgress = true;
                }
                //LIVE TV
                long currentTime  =  TimeManager.getInstance().getServerCurrentTimeMillis() / 1000;
                long progressStart = ChromeCastManager.getInstance().getCastChannel().getStart() / 1000;
                // Seconds behind the live edge: 3000 seconds since the schedule start with the
                // thumb at 1200 gives 1800, requested as 1,800,000 ms. More than 7,200,000 ms
                // behind is refused, and a result of 0 or 1 sends nothing.
                long reverseTime = currentTime - progressStart - progress;
                long progressSeek = (reverseTime*1000);
                if(progressSeek > 7200000L){
                    Logger.print("castdev","progress current timeDistance  return");
                    return;
                }
                Logger.print("castdev","progress current timeDistance  onStopTrackingTouch " + reverseTime + " progress "+ progress);
                if(reverseTime > 1) {
                    navigationActivity.getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(),(int)reverseTime*1000,progress);
                }else if(reverseTime < 0) {
                    // A thumb ahead of the live edge is requested with zero distance.
                    navigationActivity.getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(), 0,progress);
                }
            }
        }else {
            isTrackingSeekbar = false;
            Logger.print("castdev","progress current timeDistance  none ChromeCastManager.TYPE_CHANNEL_CAST");
            seekRemote(seekBar.getProgress() * 1000);
        }
    }

    /**
     * Loads schedules for the cast channel and moves in the direction held by the PREV_SCHEDULE
     * parameter, which carries CURRENT_SCHEDULE, NEXT_SCHEDULE or PREV_SCHEDULE. Without a cast
     * channel, the control closes and the moving flag is cleared.
     */
    private void moveToSchedule(final int PREV_SCHEDULE, final boolean isTimeShift){
        if(ChromeCastManager.getInstance().getCastChannel() == null){
            navigationActivity.checkAndRemoveChromeFragment();
            isMovingToAnotherSchedule = false;
            return;
        }
        String channelId = ChromeCastManager.getInstance().getCastChannel().getChannel().getId();
        Logger.print("castdev","castdev title currernt schedules  moveToSchedule number " +PREV_SCHEDULE);
        loadSchedule(channelId,PREV_SCHEDULE,isTimeShift);
    }

    /**
     * Requests up to 10000 schedules starting at yesterday's midnight. endTime is the same
     * Calendar object as startTime, but the start value has already been read, so the window runs
     * from yesterday 00:00 to tomorrow 00:00 in the device time zone. Failures clear the moving
     * flag and hide the indicator.
     */
    private void loadSchedule(String channelIdTemp, final int PREV_SCHEDULE, final boolean isTimeShift) {
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        startTime.add(Calendar.DAY_OF_YEAR, -1);
        long startTimeLong = startTime.getTimeInMillis();

        Calendar endTime = startTime;
        endTime.add(Calendar.DAY_OF_YEAR, 2);
        long endTimeLong = endTime.getTimeInMillis();
        ChannelLoader.getInstance().getScheduleList(
                channelIdTemp,
                startTimeLong,
                endTimeLong,
                10000,
                new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        ScheduleListRes scheduleRes = ((ScheduleListRes) o);
                        ArrayList<Schedule> schedules = scheduleRes.getData();
                        calculateScheduleIndex(schedules, PREV_SCHEDULE,isTimeShift);
                        navigationActivity.hideProgress();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        isMovingToAnotherSchedule = false;
                        navigationActivity.hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        isMovingToAnotherSchedule = false;
                        navigationActivity.hideProgress();
                    }
                });
    }

    @Override
    public void onPause(){
        super.onPause();
        // Hides the progress indicator whenever the fragment pauses.
        navigationActivity.hideProgress();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Picks the target schedule from the loaded list and makes it the cast channel.
     * CURRENT_SCHEDULE selects the schedule where start < now <= end, rebinds and requests the
     * live stream at zero offset; no match does nothing. NEXT and PREV find the current schedule
     * by id, step one entry, and request a URI only when isTimeShift is true. A null list does
     * nothing.
     */
    public void calculateScheduleIndex(ArrayList<Schedule> schedules, final int number, final boolean isTimeShift){
        if(schedules == null) return;
        int Index = 0;
        int size = 0;
        long longTimeseek = 0;
        switch (number){
            case CURRENT_SCHEDULE:
                long now = TimeManager.getInstance().getServerCurrentTimeMillis();
                size = schedules.size();
                for (int i = 0; i< size;i++) {
                    Schedule schedule = schedules.get(i);
                    if(!(schedule.getStart() < now && now <= schedule.getEnd())) continue;
                    ChromeCastManager.getInstance().setCastChannel(schedule);
                    reloadFragment();
                    navigationActivity.getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(),0,0);
                    return;
                }
                break;
            case NEXT_SCHEDULE:
            case PREV_SCHEDULE:
                size = schedules.size();
                if (ChromeCastManager.getInstance().getCastChannel() == null) {
                    return;
                }

                String currentScheduleId = ChromeCastManager.getInstance().getCastChannel().getId();
                now = TimeManager.getInstance().getServerCurrentTimeMillis();
                for (int i = 0; i < size; i++) {
                    Schedule schedule = schedules.get(i);
                    if(!schedule.getId().equalsIgnoreCase(currentScheduleId)) continue;
                    // create uri in next or prev schedule
                    if(!(schedule.getStart() > now - 7200000L && now - 7200000L <= schedule.getEnd())) break;
                    Index = i;
                    // Forward stops at the last entry, and backward moves only when the index is
                    // above 1.
                    if (number > 0 && Index < size-1) {
                        Index++;
                    }else if (number < 0 && Index > 1) {
                        Index--;
                    }

                    ChromeCastManager.getInstance().setCastChannel(schedules.get(Index));
                    reloadFragment();
                    // Distance from the new schedule's start to now, capped at 7,200,000 ms, with
                    // the excess moved to longTimeseek in seconds; 9,000,000 ms gives a distance
                    // of 7,200,000 and a seek of 1800 seconds.
                    int timeDistance = (int)(now - schedules.get(Index).getStart());
                    if(timeDistance > 7200000){
                        longTimeseek = (timeDistance - 7200000)/1000;
                        timeDistance = 7200000;
                    }
                    Logger.print("castdev"," castdev title currernt schedules "+schedule.getTitle(WindmillConfiguration.LANGUAGE) + " next title "+schedules.get(Index).getTitle(WindmillConfiguration.LANGUAGE)+" timeDistance "+timeDistance);
                    if(isTimeShift) {
                        navigationActivity.getURIProcessLive(ChromeCastManager.getInstance().getCastChannel(), timeDistance, longTimeseek);
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Delivers delayed UI messages, acting only on HIDE_VOLUME_BAR; a cleared WeakReference means
     * the fragment is gone, and the message is ignored.
     */
    private class PlayerHandler extends Handler{
        static final int HIDE_VOLUME_BAR = 0;
        static final int HIDE_PROGRESS = 1;
        static final int SHOW_NORNAL_VIDEO = 3;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WeakReference<ChromeControlFragment> oWeakReference = (WeakReference<ChromeControlFragment>) msg.obj;
            ChromeControlFragment obj = oWeakReference.get();
            if (obj == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_VOLUME_BAR:
                    obj.hideVolumeBar();
                    break;
            }
        }

        /**
         * Removes only pending HIDE_VOLUME_BAR messages.
         */
        public void removeAllMessages()
        {
            removeMessages(HIDE_VOLUME_BAR);
        }

    }
}
