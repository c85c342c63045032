/*
 * Signs in, then starts VodDetailActivity directly from the current activity with its static
 * programId set beforehand, and checks the screen dump for the program's title and duration.
 */
package com.belretra.viettelphone.ui.activity;

import android.content.Intent;

import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The standalone detail activity, started for a programme as its static fields say. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailActivityJobTest {
    @Rule
    public Started app = new Started();

    @Test
    public void itShowsTheProgrammesDetail() {
        app.signIn();
        // programId is set before startActivity because the activity takes its program from this
        // static field.
        VodDetailActivity.programId = "p1001";
        app.phone.activity().startActivity(new Intent(app.phone.activity(), VodDetailActivity.class));
        app.phone.settle(15000);
        String screen = app.phone.screen();
        assertTrue(screen, app.phone.activity() instanceof VodDetailActivity);
        // The dump lists a view's text followed by two spaces and #id, so the title is matched
        // together with its txtVodName id, while 1h 45m may appear anywhere.
        assertTrue(screen, screen.contains("Mùa hè rực rỡ  #txtVodName") && screen.contains("1h 45m"));
    }
}
