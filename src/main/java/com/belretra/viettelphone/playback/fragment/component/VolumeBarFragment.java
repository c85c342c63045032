/*
 * Shows a seek bar tied to the device's music stream volume and applies one-step volume changes
 * that arrive as local broadcasts. A VOLUME_ACTION value of +1 or -1 comes from the fragment
 * arguments or from a VOLUME_ACTION broadcast and is stored in mParamAction. updateVolume then
 * consumes it, moving the stream and the bar by one step. Dragging the bar writes its progress
 * straight to the stream. Every write announces ACTION_VOLUME_CHANGED and a cast volume change.
 * While a cast session is active, the bar is restyled, its numeric label is hidden, and it is
 * refreshed on resume and on each received step.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class VolumeBarFragment extends Fragment {
    public static final String CLASS_NAME = VolumeBarFragment.class.getName();
    /**
     * Local broadcasts sent when a touch on the bar goes down, when it lifts, and after every
     * volume write.
     */
    public static final String ACTION_CHANGE_START = CLASS_NAME + ".ACTION_CHANGE_START";
    public static final String ACTION_CHANGE_STOP = CLASS_NAME + ".ACTION_CHANGE_STOP";
    public static final String ACTION_VOLUME_CHANGED = CLASS_NAME + ".ACTION_VOLUME_CHANGED";
    /**
     * Serves both as the action this fragment listens for and as the int key (in arguments and in
     * the intent extra) that carries the step.
     */
    public static final String VOLUME_ACTION = "VOLUME_ACTION";

    public static final String CHROME_VOLUME = "CHROME_VOLUME";

    /**
     * Any step value other than these two, including 0 when the extra or argument is missing,
     * makes updateVolume change nothing.
     */
    public static final int ACTION_INCREASE = 1;
    public static final int ACTION_DECREASE = -1;

    private static final String TAG = VolumeBarFragment.class.getSimpleName();
    private TextView mVolumeValue;
    private SeekBar mVolumeController;
    /**
     * Pending step waiting for updateVolume; 0 means none is pending.
     */
    private int mParamAction;
    private LocalBroadcastManager mBroadcastManager;
    private View volume_background;
    NavigationActivity navigationActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, "onAttach");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // An initial step passed in the arguments is applied once the view exists, by the
            // updateVolume call in onCreateView.
            mParamAction = arguments.getInt(VOLUME_ACTION);

        }
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // The receiver is registered here and removed in onDetach, so steps are handled for the
        // whole time the fragment is attached, even when it has no view.
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter(VOLUME_ACTION));
        // The cast throws ClassCastException if the host is any other activity type.
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_volume_bar, container, false);
        mVolumeValue = (TextView) view.findViewById(R.id.volume_value);
        volume_background = view.findViewById(R.id.volume_background);
        mVolumeController = (SeekBar) view.findViewById(R.id.volume_controller);
        // Both branches make the bar range match the stream's index range. For example, a stream
        // maximum of 15 gives a bar of 0..15, so progress can be used directly as a volume index.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            mVolumeController.setMax(getMaxVolume());
            mVolumeValue.setVisibility(View.GONE);
            volume_background.setVisibility(View.VISIBLE);
        } else {
            mVolumeController.setMax(getMaxVolume());
        }

        mVolumeController.setOnTouchListener(new View.OnTouchListener() {
            // Posted, so it reads the progress after the SeekBar has handled the same event.
            private final Runnable mWriteVolume = new Runnable() {
                @Override
                public void run() {
                    setVolume(mVolumeController.getProgress());
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false, so the SeekBar still handles every event itself.
                // These branches only add broadcasts, plus a volume write on each move and lift.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mBroadcastManager.sendBroadcast(new Intent(ACTION_CHANGE_START));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Logger.d(TAG, "MotionEvent.ACTION_UP");
                    mBroadcastManager.sendBroadcast(new Intent(ACTION_CHANGE_STOP));
                    v.post(mWriteVolume);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.post(mWriteVolume);
                }
                return false;
            }
        });

        // The label and bar are first synced to the current stream volume, and then any pending
        // step from the arguments is applied on top.
        updateViews();
        updateVolume();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast look is applied here rather than in onCreateView, using the stored
        // NavigationActivity's resources.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            mVolumeController.setThumb(navigationActivity.getResources().getDrawable(R.drawable.btn_pointer_trim));
            mVolumeController.setProgressDrawable(
                    navigationActivity.getResources().getDrawable(R.drawable.progress_volume_cast));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, so the broadcast then changes no volume.
            mParamAction = intent.getIntExtra(VOLUME_ACTION, 0);
            updateVolume();
            if (ChromeCastManager.getInstance().isChromeCastState()) {
                updateViews();
            }
        }
    };

    private void updateVolume() {
        if (mParamAction == ACTION_INCREASE) {
            increaseVolume();
        } else if (mParamAction == ACTION_DECREASE) {
            decreaseVolume();
        }
        // Clearing the value after use keeps the same step from being applied again by a later
        // call.
        mParamAction = 0;
    }

    /**
     * Sets the stream with flags 0, so no system volume UI is shown. Both broadcasts are sent even
     * when the label is absent.
     */
    private void setVolume(int volume) {

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        if (mVolumeValue != null) mVolumeValue.setText(String.valueOf(volume));

        mBroadcastManager.sendBroadcast(new Intent(ACTION_VOLUME_CHANGED));
        mBroadcastManager.sendBroadcast(
                new Intent("CHROME_CAST_VOLUME_CHANGE"));
    }

    private int getVolume() {
        if (getActivity() == null) return 0;
        AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getMaxVolume() {
        // 15 is the fallback bar maximum when no activity is attached.
        if (getActivity() == null) return 15;
        AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void increaseVolume() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            mParamAction = ACTION_INCREASE;
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Logger.d("VolumeControl", "increaseVolume volume:" + volume);

        // Clamped at the maximum. With max 15, a volume of 7 becomes 8, while 15 stays 15.
        volume = Math.min(max, volume + 1);
        setVolume(volume);
        // Without a view, only the stream and the broadcasts change.
        if (mVolumeController == null) return;
        mVolumeController.setProgress(volume);
    }

    private void decreaseVolume() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            mParamAction = ACTION_DECREASE;
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        Logger.d("VolumeControl", "decreaseVolume volume:" + volume);

        // Clamped at zero, so a volume of 0 stays 0 and a volume of 5 becomes 4.
        volume = Math.max(0, volume - 1);
        setVolume(volume);
        if (mVolumeController == null) return;
        mVolumeController.setProgress(volume);
    }

    private void updateViews() {
        int currentVolume = getVolume();
        Logger.print("TAG", "VolumeBar updateViews  currentVolume " + currentVolume);
        // Both views are dereferenced without checks, so this must run only after onCreateView has
        // bound them.
        mVolumeValue.setText(String.valueOf(currentVolume));
        mVolumeController.setProgress(currentVolume);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            updateViews();
        }
    }
}
