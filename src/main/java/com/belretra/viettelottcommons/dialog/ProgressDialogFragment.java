package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A loading spinner over the screen. The same instance may be shown and dismissed again and
 * again, from any state: showing it while it shows, or dismissing it while it does not, does
 * nothing, and a dismiss that comes before the spinner is attached takes effect on attaching.
 */
public class ProgressDialogFragment extends DialogFragment {
    public static final String CLASS_NAME = ProgressDialogFragment.class.getName();

    /** Whether the spinner should be on screen. */
    private boolean mShowing;
    /** Added to a manager, not yet attached. */
    private boolean mPendingAdd;
    /** Removal committed, not yet detached. */
    private boolean mPendingRemove;
    /** Where to add again once detached, if shown while removal is pending. */
    private FragmentManager mPendingManager;
    private String mPendingTag;

    public ProgressDialogFragment() {
        setCancelable(false);
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null || manager.isDestroyed()) {
            return;
        }
        mShowing = true;
        if (mPendingRemove) {
            mPendingManager = manager;
            mPendingTag = tag;
            return;
        }
        if (isAdded() || mPendingAdd) {
            return;
        }
        mPendingAdd = true;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        mShowing = false;
        mPendingManager = null;
        if (isAdded()) {
            mPendingRemove = true;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPendingAdd = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mShowing) {
            mPendingRemove = true;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mShowing = false;
    }

    /** Once removed it can be shown again. */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentManager manager = mPendingManager;
        String tag = mPendingTag;
        mShowing = false;
        mPendingAdd = false;
        mPendingRemove = false;
        mPendingManager = null;
        mPendingTag = null;
        if (manager != null && !manager.isDestroyed()) {
            show(manager, tag);
        }
    }
}
