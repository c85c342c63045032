/*
 * Shows a ten-digit grid whose buttons get their digit as both text and tag when the view is
 * created. Each press then sends a "sendKey" code computed from that tag through a new
 * IETP.IETPTask.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.R;

public class NumberPadFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NumberPadFragment";
    public static final String CLASS_NAME = NumberPadFragment.class.getName();

    public NumberPadFragment() {
    }

    public static NumberPadFragment newInstance(Context context) {
        NumberPadFragment fragment = new NumberPadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_pad, container, false);

        // Consume events so it is not passed to the parent view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Buttons are labelled 1..9 followed by 0.
        GridLayout grid = (GridLayout)view.findViewById(R.id.grid);
        // Every child of the grid must be a Button, or the cast throws ClassCastException. The
        // index wraps to a digit: index 0 gives 1, index 8 gives 9 and index 9 gives 0, and an
        // eleventh child would show 1 again.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button b = (Button)grid.getChildAt(i);
            int n = (i + 1) % 10;
            b.setText(String.valueOf(n));
            b.setTag(n);
            b.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is always an Integer, because only the loop above registers this listener.
        // Pressing 7 sends 48 + 7 = 55, and pressing 0 sends 48.
        int n = (Integer)v.getTag();
        // 48 is the key code of digit 0
        new IETP.IETPTask().execute("sendKey", 48 + n);
    }
}
