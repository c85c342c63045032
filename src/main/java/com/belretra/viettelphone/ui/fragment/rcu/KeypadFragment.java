/*
 * Forwards typed text to the box. The layout's EditText reports IME actions to onEditorAction,
 * which sends the whole non-empty text with the command "sendText" through a new IETP.IETPTask,
 * clears the field and first notifies an optional parent listener. showKeyboard and hideKeyboard
 * let callers open or close the soft keyboard for that field, and both depend on onCreateView
 * having set mEditText. The host is cast to NavigationActivity in both onAttach and onCreate, and
 * onDestroyView asks it to hide the keyboard.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class KeypadFragment extends Fragment implements TextView.OnEditorActionListener {

    private static final String TAG = "KeypadFragment";
    public static final String CLASS_NAME = KeypadFragment.class.getName();
    private NavigationActivity mActivity;
    private EditText mEditText;
    NavigationActivity navigationActivity;

    /**
     * Implemented by a parent fragment that wants to hear about each submission; onAction runs
     * before the text is sent.
     */
    public interface OnActionListener {
        void onAction();
    }

    /**
     * Stays null unless the parent fragment is an RcuFragment. In that case the parent must
     * implement OnActionListener, or the cast in onCreate throws ClassCastException.
     */
    private OnActionListener callback = null;

    public KeypadFragment() {
    }

    public static KeypadFragment newInstance(Context context) {
        KeypadFragment fragment = new KeypadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after onAttach.
        mActivity = (NavigationActivity)getActivity();
        Fragment parent = getParentFragment();
        if (parent instanceof RcuFragment) {
            callback = (OnActionListener) parent;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keypad, container, false);
        mEditText = (EditText)view.findViewById(R.id.input);
        mEditText.setOnEditorActionListener(this);

        // Consume events so it is not passed to the parent view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showKeyboard() {
        // Posting delays the focus and input-method request until the EditText's message queue
        // runs it, after pending layout work. Calling this before onCreateView throws
        // NullPointerException on mEditText.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is a request that the input method may decline.
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity)activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view is torn down, including when the pager detaches this page, so the
        // soft keyboard does not stay open over the other pages.
        navigationActivity.hideKeyBoard();
    }


    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent e) {
        // Empty input sends nothing and skips the callback. For example, typing "abc" and pressing
        // the action key calls onAction, sends ("sendText", "abc") and then clears the field.
        if (v.getText().length() > 0) {
            if (callback != null) callback.onAction();
            new IETP.IETPTask().execute("sendText", v.getText().toString());
            v.setText("");
        }
        // Returning true marks the action as handled, even for empty input, so the editor's
        // default action handling does not run.
        return true;
    }

    /**
     * Tries window tokens in order of preference: the EditText's own, then the focused view's,
     * then the activity decor view's.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // try to get the view's window token
            IBinder windowToken = mEditText.getWindowToken();

            // try to get the activity's current focus's window token
            if (windowToken == null) {
                View view = mActivity.getCurrentFocus();
                if (view != null) {
                    windowToken = view.getWindowToken();
                }
            }

            // try to get the activity's window token
            if (windowToken == null) {
                windowToken = mActivity.getWindow().getDecorView().getWindowToken();
            }

            boolean success = false;

            // should work if we have a window token
            if (windowToken != null) {
                success = imm.hideSoftInputFromWindow(windowToken, 0);
            }

            // hideSoftInputFromWindow returns false when nothing was hidden, and success also
            // stays false when no token was found. The toggle is then tried only while the input
            // method is accepting text, so a closed keyboard is not opened by it.
            if (!success) {
                if (imm.isAcceptingText()) {
                    imm.toggleSoftInput(0, 0);
                }
            }


        } catch (NullPointerException e) {
            // not attached or no view yet - do nothing in that case
        }
    }
}
