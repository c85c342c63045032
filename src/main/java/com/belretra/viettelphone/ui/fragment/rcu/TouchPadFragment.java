/*
 * Relays gestures from a TouchPadView and two buttons as "sendKey" codes, each through a new
 * IETP.IETPTask. Flicks become arrow codes and a tap becomes code 10. The exit and back buttons
 * send 601 and 608, the same codes DirectionPadFragment sends for its buttons of the same name.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.widget.TouchPadView;

public class TouchPadFragment extends Fragment implements TouchPadView.OnFlickListener, View.OnClickListener {

    private static final String TAG = "TouchPadFragment";
    public static final String CLASS_NAME = TouchPadFragment.class.getName();

    public TouchPadFragment() {
    }

    public static TouchPadFragment newInstance(Context context) {
        TouchPadFragment fragment = new TouchPadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_touchpad, container, false);

        // Consume events so it is not passed to the parent view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TouchPadView touchpadView = (TouchPadView) view.findViewById(R.id.touchpad_view);
        // A single registration delivers both onFlick and onTap to this fragment.
        touchpadView.setOnFlickListener(this);

        view.findViewById(R.id.exit_button).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Directions 0..3 map to the left, up, right and down keys.
    @Override
    public void onFlick(int direction) {
        // A direction outside 0..3 sends nothing. For example, direction 2 sends 39, the same code
        // as the direction pad's right button.
        if (direction == 0) {
            new IETP.IETPTask().execute("sendKey", 37);
        } else if (direction == 1) {
            new IETP.IETPTask().execute("sendKey", 38);
        } else if (direction == 2) {
            new IETP.IETPTask().execute("sendKey", 39);
        } else if (direction == 3) {
            new IETP.IETPTask().execute("sendKey", 40);
        }
    }

    @Override
    public void onTap() {
        new IETP.IETPTask().execute("sendKey", 10);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons, including the root view with its own empty listener,
        // send nothing.
        switch (v.getId()) {
            case R.id.exit_button:
                new IETP.IETPTask().execute("sendKey", 601);
                break;

            case R.id.back_button:
                new IETP.IETPTask().execute("sendKey", 608);
        }
    }
}
