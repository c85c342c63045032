/*
 * Drives the on-screen controls shown over an ad player. It shows and hides a title bar and an ad
 * control bar as child fragments, and relays seek gestures, volume requests and exit requests.
 * Taps toggle the controls, and drag gestures are forwarded as local broadcasts. A static Handler
 * fires delayed messages that hide the controls or the volume bar after three seconds. Playback
 * queries go straight to the AdPlayerFragment, which must be set before the controls are used. A
 * local receiver, registered in onAttach and removed in onDetach, shows the controls when an ad is
 * prepared and restarts or cancels the volume timer on volume events.
 */
package com.belretra.viettelphone.playback.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.playback.callback.CallCallBackAds;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.playback.fragment.component.AdControllBarFragment;
import com.belretra.viettelphone.playback.fragment.component.ChannelBarFragment;
import com.belretra.viettelphone.playback.fragment.component.TitleBarFragment;
import com.belretra.viettelphone.playback.fragment.component.VolumeBarFragment;
import com.belretra.viettelphone.playback.model.PrepareData;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.BackKeyHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Ad component controller.
 *
 */
public class AdControllerFragment extends Fragment implements AdPlayerFragment.GestureListener,
        CallCallBackAds, TitleBarCallback, BackKeyHandler, ListWatchingDialog.OnClickPlaylistItem {


    public static final String CLASS_NAME = AdControllerFragment.class.getName();


    public static final String ACTION_INFO_LOADED = CLASS_NAME + ".ACTION_INFO_LOADED";

    /**
     * Extra key for the float scroll distance carried by the ACTION_HORIZONTAL_SCROLL broadcasts
     * sent from onDragSeek.
     */
    public static final String PARAM_SCROLL_DISTANCE = "PARAM_SCROLL_DISTANCE";

    public static final String PARAM_START_OFFSET = CLASS_NAME + ".PARAM_START_OFFSET";

    /**
     * Delay in milliseconds before a queued hide message fires; the controller timer and the
     * volume bar timer both use it.
     */
    private static final int CONTROLLER_DISPLAY_DURATION = 3000;

    private static final String TAG = AdControllerFragment.class.getSimpleName();

    /** Map for child fragment and its host container */
    private static final HashMap<String, Integer> LAYOUT_ID_MAP = new HashMap<>();
    /**
     * Enter and exit animation resources per child fragment tag; a tag missing from this map is
     * shown or hidden without custom animation.
     */
    private static final HashMap<String, Pair<Integer, Integer>> LAYOUT_ANIMATION_MAP = new HashMap<>();

    // Initialize map with id and animation
    static {
        // Only these two tags may be passed to showFragment, because its lookup unboxes the
        // container id and an unmapped tag would throw NullPointerException.
        LAYOUT_ID_MAP.put(TitleBarFragment.CLASS_NAME, R.id.title_bar_frame_ads);
        LAYOUT_ID_MAP.put(AdControllBarFragment.CLASS_NAME, R.id.ad_controller_frame);

        LAYOUT_ANIMATION_MAP.put(TitleBarFragment.CLASS_NAME,
                new Pair<>(R.anim.slide_in_top_old, R.anim.slide_out_top_old));
        LAYOUT_ANIMATION_MAP.put(AdControllBarFragment.CLASS_NAME, new Pair<>(R.anim.fadein, R.anim.fadeout));
    }

    private AdPlayerFragment adPlayerFragment;
    private VodInfo mVodInfo;
    private LocalBroadcastManager mBroadcastManager;
    private Program mNextEpisode;
    /**
     * The handler holds no reference to this fragment itself; each message it receives carries a
     * WeakReference to the fragment instead.
     */
    private PlayerHandler mPlayerHandler = new PlayerHandler();

    private long mStartTime;
    private int mCheckPoint;
    /**
     * True while the title bar and ad control bar are both shown; onTap reads it to choose between
     * showing and hiding.
     */
    private boolean mIsControllerMode;
    private boolean mIsInvalidated;
    private int mPausedTime;
    private int mDuration;
    private int mSeekPoint;

    private boolean mCanLeaveBookmark;
    private boolean mIsVideoFinished;
    private Runnable mPendingFinishDialogRunnable;
    private boolean isPlayAd = false;

    private View adController = null;

    /**
     * Must be called before showController, hideController, the hide timer or any playback query
     * runs, since those use this field without a null check.
     */
    public void setAdPlayerFragment(AdPlayerFragment adPlayerFragment) {
        this.adPlayerFragment = adPlayerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The receiver stays registered for the whole attachment, not just while resumed, so
        // broadcasts can arrive before onResume; showController then returns early.
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_AD_PREPARED");
        filter.addAction(VolumeBarFragment.ACTION_CHANGE_START);
        filter.addAction(VolumeBarFragment.ACTION_CHANGE_STOP);
        filter.addAction("VOLUME_ACTION");
        mBroadcastManager.registerReceiver(mReceiver, filter);

        Bundle arg = getArguments();
        if (arg != null) {
            // The VodInfo is keyed by its class name, and the control-type flag defaults to false;
            // both keep their field values when no arguments are set.
            mVodInfo = arg.getParcelable(VodInfo.class.getName());
            playControllType = arg.getBoolean("PLAY_CONTROL_TYPE", false);
        }

        mStartTime = TimeManager.getInstance().getServerCurrentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_ads, container, false);
        adController = view.findViewById(R.id.ad_controller_frame);

        View progressBar = view.findViewById(R.id.progressBar);
        // The spinner from the layout is hidden at once, and nothing in this class shows it again.
        progressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "called onResume()" + "-mPendingFinishDialogRunnable: " + mPendingFinishDialogRunnable);
        super.onResume();
        // Starting the hide timer here means controls shown earlier disappear three seconds after
        // resume if the ad is playing.
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts the same stop-scroll action as onStopDragSeek, so listeners see a drag end
        // when the fragment pauses mid-gesture.
        pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "called onDetach()");
        super.onDetach();
        // Pending hide-controller messages are dropped so that none of them fire against a
        // detached fragment.
        mPlayerHandler.removeAllMessages();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }


    @Override
    public boolean onTap() {
        Logger.d(TAG, "onTap " + mIsControllerMode);
        // With the controls up, a tap hides them; otherwise it shows them and restarts the
        // three-second timer. Either way the tap is reported as consumed.
        if (mIsControllerMode) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    @Override
    public boolean onStartDragSeek() {
        // isPrepared always returns true here, so in practice only the resumed check can reject
        // the gesture.
        if (!isPrepared() || !isResumed()) {
            return false;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // During a drag only the ad control bar is shown. The title bar and any channel bar are
        // detached in the same transaction; the channel bar tag has no map entries, so it is
        // detached without animation, or skipped if it was never added.
        hideFragment(ft, TitleBarFragment.CLASS_NAME);
        showFragment(ft, AdControllBarFragment.CLASS_NAME, null);
        hideFragment(ft, ChannelBarFragment.CLASS_NAME);

        ft.commit();

        // The auto-hide timer is stopped for the whole drag and the flag is cleared, so a tap
        // after the drag shows the full controls instead of hiding them.
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        mIsControllerMode = false;

        Intent intent = new Intent(AdControllBarFragment.ACTION_START_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean onDragSeek(float distance) {
        if (!isPrepared() || !isResumed()) {
            return false;
        }

        // Each drag step cancels the timer again before forwarding the distance, so a hide message
        // queued since the drag began cannot take the bar away mid-drag.
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
        mIsControllerMode = false;

        Intent intent = new Intent(AdControllBarFragment.ACTION_HORIZONTAL_SCROLL);
        intent.putExtra(PARAM_SCROLL_DISTANCE, distance);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean onStopDragSeek() {
        // Unlike the start and step handlers, this one does not require the fragment to be
        // resumed, so a drag that ends after pausing still restarts the timer and broadcasts the
        // stop.
        if (!isPrepared()) {
            return false;
        }
        resetTimer(PlayerHandler.HIDE_CONTROLLER);

        Intent intent = new Intent(AdControllBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Adds the child fragment to its mapped container on first use, or reattaches an instance that
     * was detached earlier. The Bundle is used only when the fragment is created, so a reattached
     * fragment keeps its first arguments. Custom animations are set before add or attach so that
     * they apply to that operation.
     */
    private void showFragment(FragmentTransaction ft, String name, Bundle arg) {
        FragmentManager fm = getChildFragmentManager();
        int layoutId = LAYOUT_ID_MAP.get(name);

        Pair<Integer, Integer> animArray = LAYOUT_ANIMATION_MAP.get(name);
        if (animArray != null) {
            ft.setCustomAnimations(animArray.first, animArray.second);
        }

        Fragment fm2 = fm.findFragmentByTag(name);
        if (fm2 == null) {
            ft.add(layoutId, Fragment.instantiate(getActivity(), name, arg), name);
        } else if (!fm2.isAdded()){
            ft.attach(fm2);
        }
    }

    /**
     * Detaching rather than removing keeps the instance under its tag, which is what lets
     * showFragment reattach it later; a tag that was never added, or is already detached, is left
     * alone.
     */
    private void hideFragment(FragmentTransaction ft, String name) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(name);
        if (fragment != null && !fragment.isDetached()) {
            Pair<Integer, Integer> animArray = LAYOUT_ANIMATION_MAP.get(name);
            if (animArray != null) {
                ft.setCustomAnimations(animArray.first, animArray.second);
            }
            ft.detach(fragment);
        }
    }

    public void showController() {
        // Committing a transaction after state is saved throws IllegalStateException, so a call
        // that arrives while the fragment is not resumed is ignored entirely, including the
        // listener and the flag.
        if (!isResumed()) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Bundle arg = new Bundle();
        // HAS_ADS and PLAY_CONTROL_TYPE reach the child fragments only when they are first
        // instantiated; see showFragment.
        arg.putBoolean("HAS_ADS", true);
        showFragment(ft, TitleBarFragment.CLASS_NAME, arg);

        Bundle arg2 = new Bundle();
        arg2.putBoolean("PLAY_CONTROL_TYPE", playControllType);
        showFragment(ft, AdControllBarFragment.CLASS_NAME, arg2);

        ft.commit();

        // Each show restarts the three-second countdown toward an automatic hide.
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
        mIsControllerMode = true;
        // true : visible
        adPlayerFragment.getOnShowHideControllerListener().onShowed();
    }

    public void hideController() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        hideFragment(ft, TitleBarFragment.CLASS_NAME);
        hideFragment(ft, AdControllBarFragment.CLASS_NAME);

        // The commit is skipped when the fragment is not resumed, to avoid the state-loss
        // exception. The detach operations are then dropped, while the listener is still told the
        // controls were hidden and the flag is cleared.
        if (isResumed()) {
            ft.commit();
        }

        // false : gone
        adPlayerFragment.getOnShowHideControllerListener().onHided();
        mIsControllerMode = false;
    }

    public boolean isControllerMode() {
        return mIsControllerMode;
    }

    private void resetTimer(int message) {
        Logger.d(TAG, "call : resetTimer " + message);
        // Removing first leaves at most one pending message per kind, so repeated calls push the
        // deadline out instead of stacking several hides.
        removeTimer(message);

        Message m = Message.obtain();
        // The message holds the fragment only weakly, so a queued message does not keep a
        // destroyed fragment alive; handleMessage returns early once the reference is cleared.
        m.obj = new WeakReference<>(AdControllerFragment.this);
        m.what = message;

        mPlayerHandler.sendMessageDelayed(m, CONTROLLER_DISPLAY_DURATION);
    }

    /**
     * Removes every queued message with this what code from this fragment's handler.
     */
    private void removeTimer(int message) {
        mPlayerHandler.removeMessages(message);
    }

    private void resume() {
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
    }

    private void pause() {
        Intent intent = new Intent(AdControllBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
        mBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public VodInfo getVodInfo() {
        return mVodInfo;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return adPlayerFragment.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        int duration = adPlayerFragment.getCurrentPosition();
        Logger.d(TAG, "called getCurrentPosition() : duration : " + duration);

        return duration;
    }

    @Override
    public int getDuration() {
        // A positive duration is cached in mDuration; zero or negative values are returned
        // unchanged but not cached.
        int duration = adPlayerFragment.getDuration();
        if (duration > 0) {
            mDuration = duration;
        }
        Logger.d(TAG, "called getDuration() : duration : " + duration);
        return duration;
    }

    @Override
    public void onSeekStop(int seekTo) {
        // onSeekStart cancels the hide timer and this method restarts the full three seconds, so
        // the bar stays up during a seek and for three seconds after it.
        resetTimer(PlayerHandler.HIDE_CONTROLLER);
        Logger.d(TAG, "onSeekStop:" + seekTo);
    }

    @Override
    public void onSeekStart() {
        removeTimer(PlayerHandler.HIDE_CONTROLLER);
    }

    @Override
    public void togglePlay() {
        adPlayerFragment.toggleResumePause();
    }

    @Override
    public void showVolume() {
        // show volume bar
        adPlayerFragment.toggleVolumeBar();
        // The hide message is queued whether the toggle showed or hid the bar, and it fires three
        // seconds later.
        resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
    }

    @Override
    public void showInfo() {
        // Only logs; no info panel is shown from here.
        Logger.d(TAG, "called showInfo()");
    }

    @Override
    public void onExit() {
        Logger.d(TAG, "called onExit() prepared :" + isPrepared());
        // The exit request goes through the same confirmation dialog as the back key.
        showExitDialog();
    }

    @Override
    public boolean onBackKey() {
        Logger.d(TAG, "called onBackKey()");
        showExitDialog();
        // Returns true so the back press is consumed here; only the dialog's yes button passes it
        // on to the activity.
        return true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "action: " + action);
            // A prepared ad shows the controls, subject to showController's resumed check.
            if ("ACTION_AD_PREPARED".equals(action)) {
                showController();
            } else if(VolumeBarFragment.ACTION_CHANGE_START.equals(action)) {
               // While the volume is being changed, the hide timer is cancelled; the end of the
               // change, or any volume action, restarts the three-second countdown.
               removeTimer(PlayerHandler.HIDE_VOLUME_BAR);
            } else if(VolumeBarFragment.ACTION_CHANGE_STOP.equals(action)) {
               resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
            } else if("VOLUME_ACTION".equals(action)) {
               resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
            }
        }
    };

    public void hideVolumeBar() {
       adPlayerFragment.hideVolumeBar();
    }


    /** handler class as an inner static class. */
    private static class PlayerHandler extends Handler {
        static final int HIDE_CONTROLLER = 0;
        static final int HIDE_VOLUME_BAR = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast requires every message sent to this handler to carry a WeakReference to the
            // fragment in obj, as resetTimer provides.
            final AdControllerFragment adControllerFragment = ((AdControllerFragment)((WeakReference)(msg.obj)).get());
            if(adControllerFragment == null) {
                return;
            }

            switch(msg.what) {
            case HIDE_CONTROLLER:
               // Controls hide automatically only while the ad is playing; when it is paused they
               // stay up until a tap or a later timer hides them.
               if(adControllerFragment.isPlaying()) {
                    adControllerFragment.hideController();
               }
               break;
            case HIDE_VOLUME_BAR:
                adControllerFragment.hideVolumeBar();
                break;
            default:
                break;
            }
        }

        /** Remove pending controller-hide messages from the queue. */
        public void removeAllMessages() {
           removeMessages(HIDE_CONTROLLER);
        }
    }

    private void sendAdPlay(int timeStamp) {
        Intent intent = new Intent(GlobalKey.PlayBackKey.ACTION_PLAY_AD);
        intent.putExtra(PrepareData.PARAM_CHECK_POINT, timeStamp);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Read from the PLAY_CONTROL_TYPE argument in onAttach and passed unchanged to the ad control
     * bar in showController.
     */
    private boolean playControllType = false;


    // Unsupported method
    @Override
    public void moveToNextChannel() {

    }

    @Override
    public void moveToPrevChannel() {

    }

    @Override
    public boolean isRemotePlayer() {
        return false;
    }

    @Override
    public void refreshSchedule() {

    }

    @Override
    public void moveToNextSchedule() {

    }

    @Override
    public void quitTimeShift() {

    }

    @Override
    public int getRating() {
        return 0;
    }

    @Override
    public void onClickItem(Vod vod) {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void moveToPrevSchedule() {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public boolean getHD() {
        return false;
    }

    @Override
    public ChannelProduct getChannel() {
        return null;
    }

    @Override
    public void onEpisodeBarShow() {

    }

    @Override
    public Schedule getNextSchedule() {
        return null;
    }

    @Override
    public void onChannelBarShow(Schedule currentSchedule) {

    }

    @Override
    public Schedule getCurrentSchedule() {
        return null;
    }

    @Override
    public Schedule getCatchUpSchedule(String channelId) {
        return null;
    }

    @Override
    public Schedule getPrevSchedule() {
        return null;
    }

    @Override
    public long getTimeDistance() {
        return 0;
    }

    @Override
    public boolean isPlayingAds() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void resetTimer() {

    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public void showEndTSTV() {

    }

    @Override
    public void onTvConnectButton() {

    }

    @Override
    public boolean onFlickDown() {
        return false;
    }

    @Override
    public boolean onFlickUp() {
        return false;
    }

    @Override
    public Placement getAdInfo() {
        Logger.d(TAG, "called getAdInfo()");
        // Reads the placement from the ad player on each call, without caching it here.
        return adPlayerFragment.getCurrentPlacement();
    }

    private void showExitDialog() {
        // Builds a yes/no confirmation from string resources. button1 is the yes button and hands
        // control to the activity's back handling.
        final MessageDialog dialog = new MessageDialog();
        Bundle arg = new Bundle();

        arg.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.msgAdExit));
        arg.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        arg.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));

        dialog.setArguments(arg);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button1:
                        getActivity().onBackPressed();
                        break;
                    default:
                        break;
                }
                // Dismissal runs after any click, including the no button and any other id.
                dialog.dismiss();
            }
        });
        // The dialog is shown through the child fragment manager under MessageDialog.CLASS_NAME,
        // so it belongs to this fragment rather than to the activity.
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }
}
