/*
 * Dialog fragment asking the user whether to leave live TV or keep watching. onCreateDialog builds
 * a title-less dialog from its layout and routes both buttons to onClick. onClick forwards the
 * choice to the Callback installed through setCallback. Exit only notifies the callback and does
 * not dismiss the dialog here, while continue also dismisses it.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belretra.viettelphone.R;

public class LiveTVExitDialog extends DialogFragment implements View.OnClickListener {

    public static final String CLASS_NAME = LiveTVExitDialog.class.getName();

    private Callback mCallback;

    public interface Callback {
        void onExit();
        void onContinue();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_live_exit);
        // The buttons are looked up on the window's decor view after setContentView, because the
        // layout belongs to the Dialog rather than to a fragment view.
        View view = dialog.getWindow().getDecorView();

        Button exitButton = (Button)view.findViewById(R.id.exit_button);
        Button continueButton = (Button)view.findViewById(R.id.continue_button);

        exitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.exit_button:
                // With no callback set, pressing exit has no effect and the dialog stays open.
                if (mCallback != null) mCallback.onExit();
                break;
            // Continue notifies the callback, if one is set, and dismisses.
            case R.id.continue_button:
                if (mCallback != null) mCallback.onContinue();
                dismiss();
                break;

        }
    }

    /**
     * Must be set before a click for the choice to reach anyone. It is kept only in a field, so a
     * recreated fragment starts without a callback.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
