/*
 * Dialog fragment asking whether to exit or continue, titled with a Schedule. The caller passes
 * the Schedule as a Parcelable argument under SCHEDULE_INFO. onCreateDialog shows its title in
 * WindmillConfiguration.LANGUAGE and wires the exit and continue buttons to onClick. Exit forwards
 * to the Callback from setCallback without dismissing, while continue only dismisses.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.R;

public class TstvExitDialog extends DialogFragment implements View.OnClickListener {

    public static final String CLASS_NAME = TstvExitDialog.class.getName();
    public static final String SCHEDULE_INFO = CLASS_NAME + ".SCHEDULE_INFO";

    private TstvExitDialog.Callback mCallback;
    private Schedule schedule = null;

    public interface Callback {
        void onExit();
        void onContinue();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tstv_exit);
        View view = dialog.getWindow().getDecorView();

        // The title and buttons are set up only when arguments exist, so a dialog created without
        // arguments shows its layout with inert buttons. When arguments exist, SCHEDULE_INFO must
        // hold a Schedule, or getTitle is called on null.
        Bundle extras = getArguments();
        if (extras != null) {
            schedule = extras.getParcelable(SCHEDULE_INFO);

            TextView titleText = (TextView)view.findViewById(R.id.title);
            titleText.setText(schedule.getTitle(WindmillConfiguration.LANGUAGE));

            Button exitButton = (Button)view.findViewById(R.id.exit_button);
            Button continueButton = (Button)view.findViewById(R.id.continue_button);

            exitButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.exit_button:
                if (mCallback != null) mCallback.onExit();
                break;
            // Continue just closes the dialog; unlike exit, it does not notify the callback.
            case R.id.continue_button:
                dismiss();
                break;
        }
    }

    /**
     * Must be set before exit is pressed for the choice to reach anyone. It lives only in a field,
     * so a recreated dialog has no callback until it is set again.
     */
    public void setCallback(TstvExitDialog.Callback callback) {
        mCallback = callback;
    }
}
