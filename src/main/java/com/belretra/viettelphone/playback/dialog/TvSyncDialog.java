/*
 * Shows a title-less dialog with push, pull and close buttons. The host supplies one click handler
 * for push and pull, and can enable or disable each button at any time. The enabled state is kept
 * in fields, so a call made before onCreateDialog still takes effect when the views are built. The
 * close button only dismisses the dialog.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;

public class TvSyncDialog extends DialogFragment implements View.OnClickListener {
    public static final String CLASS_NAME = "com.belretra.viettelphone.playback.dialog.TvSyncDialog";
    private static final String TAG = TvSyncDialog.class.getSimpleName();

    /**
     * One listener is shared by push and pull. It is attached only in onCreateDialog, so it must
     * be set before the dialog is created; a later setOnClickListener call does not reach buttons
     * that already exist.
     */
    private View.OnClickListener mOnClickListener;
    private View mPushButton;
    private View mPullButton;
    private boolean mPushButtonEnabled = true;
    private boolean mPullButtonEnabled = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog");
        IETP.refreshConnection();
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tv_sync);
        View view = dialog.getWindow().getDecorView();
        mPushButton = view.findViewById(R.id.push_button);
        mPullButton = view.findViewById(R.id.pull_button);
        mPushButton.setOnClickListener(mOnClickListener);
        mPullButton.setOnClickListener(mOnClickListener);
        // Applies enabled flags that may have been set while the button views were still null.
        mPushButton.setEnabled(mPushButtonEnabled);
        mPullButton.setEnabled(mPullButtonEnabled);

        View close = view.findViewById(R.id.close_button);
        close.setOnClickListener(this);
        return dialog;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Only the close button is wired to this handler, so every click that arrives here dismisses
     * the dialog.
     */
    @Override
    public void onClick(View v) {
        Logger.d(TAG, "onClick "); 
        dismiss();
    }

    /**
     * Can be called before the dialog exists. The view is updated only when present, and the flag
     * is always stored so onCreateDialog can apply it later.
     */
    public void setPushButtonEnabled(boolean enabled) {
        Logger.d(TAG, "setPushButtonEnabled " + enabled + " mPushButton:" + mPushButton);
        if (mPushButton != null) {
            mPushButton.setEnabled(enabled);
        }
        mPushButtonEnabled = enabled;
    }

    /**
     * Same pattern as setPushButtonEnabled, for the pull button.
     */
    public void setPullButtonEnabled(boolean enabled) {
        Logger.d(TAG, "setPullButtonEnabled " + enabled + " mPullButton:" + mPullButton);
        if (mPullButton != null) {
            mPullButton.setEnabled(enabled);
        }
        mPullButtonEnabled = enabled;
    }
}
