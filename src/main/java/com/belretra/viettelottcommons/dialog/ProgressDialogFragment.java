package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A loading spinner over the screen. The same instance may be shown and dismissed again and
 * again; showing it while it shows, or dismissing it while it does not, does nothing.
 */
public class ProgressDialogFragment extends DialogFragment {
    public static final String CLASS_NAME = ProgressDialogFragment.class.getName();

    private boolean mShowing;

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
        if (mShowing || isAdded() || manager == null || manager.isDestroyed()) {
            return;
        }
        mShowing = true;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /** A dismiss that came before the dialog was attached takes effect now. */
    @Override
    public void onStart() {
        super.onStart();
        if (!mShowing) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
