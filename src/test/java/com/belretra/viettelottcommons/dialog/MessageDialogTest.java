/*
 * Shows a MessageDialog inside a GlobalActivity and checks three things: the texts from its
 * argument Bundle reach the views, a click on each button reaches the listener with that button's
 * view id, and dismissing is left to the caller. The main looper is idled after show and after
 * dismiss, because both are committed through the FragmentManager and only run once the queued
 * work executes.
 */
package com.belretra.viettelottcommons.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MessageDialogTest {

    @Test
    public void showsItsMessageAndReportsEachButtonToTheListener() {
        // The activity supplies the support FragmentManager that show needs.
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, "Renewal");
        args.putString(MessageDialog.PARAM_MESSAGE, "Stop the renewal?");
        args.putString(MessageDialog.PARAM_BUTTON_1, "Yes");
        args.putString(MessageDialog.PARAM_BUTTON_2, "No");
        // Only two button labels are given; the third button's state below depends on that.
        dialog.setArguments(args);
        final List<Integer> clicked = new ArrayList<>();
        final List<DialogInterface> dismissed = new ArrayList<>();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissed.add(d);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), MessageDialog.CLASS_NAME);
        // Until the queued transaction runs, getDialog is null, so the views below could not be
        // reached.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Stop the renewal?", ((TextView) root.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("Yes", ((TextView) root.findViewById(R.id.button1)).getText().toString());
        // With no third label supplied, the third button is expected to be hidden.
        assertEquals(View.GONE, root.findViewById(R.id.button3).getVisibility());

        root.findViewById(R.id.button1).performClick();
        root.findViewById(R.id.button2).performClick();
        assertEquals(2, clicked.size());
        assertEquals(R.id.button1, (int) clicked.get(0));
        assertEquals(R.id.button2, (int) clicked.get(1));
        // Both clicks reached the listener in order, yet the dialog must still be showing; the
        // listener alone decides when to close it.
        assertTrue("the dialog leaves dismissing to its caller", dialog.getDialog().isShowing());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The dismiss listener fires once, and only after the looper has run the dismissal.
        assertEquals(1, dismissed.size());
    }
}
