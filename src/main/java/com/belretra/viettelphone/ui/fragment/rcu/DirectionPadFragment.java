/*
 * Turns taps on a remote-control layout into key commands. onCreateView inflates the pad and
 * registers the fragment itself as the click listener for the navigation, playback, volume,
 * channel and colour buttons. onClick then maps the clicked view's id to an integer code and sends
 * it with the command "sendKey" through a new IETP.IETPTask. No state is kept between presses, so
 * each tap on a listed button starts one independent task.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class DirectionPadFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DirectionPadFragment";
    /**
     * Derived from the class literal, so it always matches the real class name that
     * RemoteControllerFragment's adapter passes to Fragment.instantiate, even after a rename or
     * move.
     */
    public static final String CLASS_NAME = DirectionPadFragment.class.getName();
    /**
     * Assigned in onAttach from the host activity.
     */
    NavigationActivity navigationActivity;

    /**
     * Must stay public and argument-free, because Fragment.instantiate creates this page by class
     * name through reflection.
     */
    public DirectionPadFragment() {
    }

    /**
     * The context argument is not used, and no arguments bundle is set, so the result is the same
     * as calling the constructor directly.
     */
    public static DirectionPadFragment newInstance(Context context) {
        DirectionPadFragment fragment = new DirectionPadFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the fragment is attached to any activity that is
        // not a NavigationActivity.
        navigationActivity = (NavigationActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_direction_pad, container, false);

        // Consume events so it is not passed to the parent view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Every id listed here must exist in fragment_direction_pad; otherwise findViewById
        // returns null and setOnClickListener throws NullPointerException while the view is being
        // created.
        view.findViewById(R.id.control_exit_button).setOnClickListener(this);
        view.findViewById(R.id.control_up_button).setOnClickListener(this);
        view.findViewById(R.id.control_back_button).setOnClickListener(this);
        view.findViewById(R.id.control_left_button).setOnClickListener(this);
        view.findViewById(R.id.control_ok_button).setOnClickListener(this);
        view.findViewById(R.id.control_right_button).setOnClickListener(this);
        view.findViewById(R.id.control_search_button).setOnClickListener(this);
        view.findViewById(R.id.control_down_button).setOnClickListener(this);
        view.findViewById(R.id.control_info_button).setOnClickListener(this);

        view.findViewById(R.id.rec_button).setOnClickListener(this);
        view.findViewById(R.id.rew_button).setOnClickListener(this);
        view.findViewById(R.id.play_pause_button).setOnClickListener(this);
        view.findViewById(R.id.ff_button).setOnClickListener(this);

        view.findViewById(R.id.volume_up_button).setOnClickListener(this);
        view.findViewById(R.id.volume_down_button).setOnClickListener(this);
        view.findViewById(R.id.mute_button).setOnClickListener(this);
        view.findViewById(R.id.ff_button).setOnClickListener(this);
        view.findViewById(R.id.channel_up_button).setOnClickListener(this);
        view.findViewById(R.id.channel_down_button).setOnClickListener(this);

        view.findViewById(R.id.yellow_button).setOnClickListener(this);
        view.findViewById(R.id.blue_button).setOnClickListener(this);
        view.findViewById(R.id.red_button).setOnClickListener(this);
        view.findViewById(R.id.green_button).setOnClickListener(this);

        return view;
    }

    // Sends the set-top box key code that matches the pressed button.
    @Override
    public void onClick(View v) {
        // Ids outside this switch, including the root view, which has its own empty listener, send
        // nothing. For example, tapping the left button sends ("sendKey", 37).
        switch (v.getId()) {
            case R.id.control_up_button:
                // The arrow and OK codes 38, 40, 37, 39 and 10 are also sent by
                // TouchPadFragment.onFlick and onTap, so both screens move the same way only while
                // these values stay in step.
                new IETP.IETPTask().execute("sendKey", 38);
                break;

            case R.id.control_down_button:
                new IETP.IETPTask().execute("sendKey", 40);
                break;

            case R.id.control_left_button:
                new IETP.IETPTask().execute("sendKey", 37);
                break;

            case R.id.control_right_button:
                new IETP.IETPTask().execute("sendKey", 39);
                break;

            case R.id.control_ok_button:
                new IETP.IETPTask().execute("sendKey", 10);
                break;

            case R.id.control_exit_button:
                // Exit 601 and back 608 are the same codes TouchPadFragment sends for its own exit
                // and back buttons.
                new IETP.IETPTask().execute("sendKey", 601);
                break;

            case R.id.control_back_button:
                new IETP.IETPTask().execute("sendKey", 608);
                break;

            case R.id.control_search_button:
                new IETP.IETPTask().execute("sendKey", 117);
                break;

            case R.id.control_info_button:
                new IETP.IETPTask().execute("sendKey", 457);
                break;

            // The playback, volume, channel and colour groups use codes that only this fragment
            // sends, so they can be changed here without touching the other pads.
            case R.id.rec_button:
                new IETP.IETPTask().execute("sendKey", 416);
                break;
            case R.id.ff_button:
                new IETP.IETPTask().execute("sendKey", 417);
                break;
            case R.id.rew_button:
                new IETP.IETPTask().execute("sendKey", 412);
                break;
            case R.id.play_pause_button:
                new IETP.IETPTask().execute("sendKey", 415);
                break;

            case R.id.volume_up_button:
                new IETP.IETPTask().execute("sendKey", 447);
                break;
            case R.id.volume_down_button:
                new IETP.IETPTask().execute("sendKey", 448);
                break;
            case R.id.mute_button:
                new IETP.IETPTask().execute("sendKey", 449);
                break;
            case R.id.channel_up_button:
                new IETP.IETPTask().execute("sendKey", 427);
                break;
            case R.id.channel_down_button:
                new IETP.IETPTask().execute("sendKey", 428);
                break;

            case R.id.green_button:
                new IETP.IETPTask().execute("sendKey", 404);
                break;
            case R.id.yellow_button:
                new IETP.IETPTask().execute("sendKey", 405);
                break;
            case R.id.blue_button:
                new IETP.IETPTask().execute("sendKey", 406);
                break;
            case R.id.red_button:
                new IETP.IETPTask().execute("sendKey", 403);
                break;
        }
    }
}
