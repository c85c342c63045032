/*
 * Each test starts from a shared setup that signs in and plays the first drama for two minutes of
 * looper time. Setup then closes the player so a resume checkpoint is sent, finds the
 * continue-watching section on the home page and opens its full list. From there the tests pick
 * the watched title and either continue, checking playback resumes at or after the two-minute
 * mark, or delete it, checking its row is gone.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.os.Looper;
import android.view.View;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resume job: a VOD watched part way is sent as a checkpoint and listed to continue or delete. */
@RunWith(RobolectricTestRunner.class)
public class ResumingJobsTest {
    @Rule
    public Started app = new Started();

    @Before
    public void watchTwoMinutesAndOpenTheList() {
        // Releases the shared player first, so no earlier playback carries into this test.
        AltiPlayer.release();
        app.signIn();
        step("PHIM");
        step("p1001");
        step("Watch now");
        // Advancing the main looper two minutes plays the VOD to about 120000 ms, the position
        // continuePlaysFromTheCheckpoint later requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Back docks the player; the mini player swiped away closes it (its panel's close) and
        // the controller sends the checkpoint.
        app.phone.back();
        app.phone.settle(5000);
        ((NavigationActivity) app.phone.activity()).checkAndRemoveOverlayFragment();
        app.phone.settle(5000);
        step("TRANG CHỦ");
        // The section may lie below the first screen: at most six scrolls, each followed by a
        // 3-second settle.
        for (int i = 0; i < 6 && app.phone.find("Xem tiếp") == null; i++) {
            app.phone.scroll("homeListView");
            app.phone.settle(3000);
        }
        View title = app.phone.find("Xem tiếp");
        assertNotNull(app.phone.screen(), title);
        ((View) title.getParent()).findViewById(R.id.btnMore).performClick();
        app.phone.settle(10000);
    }

    /**
     * Asserts the tap found its target, allows 15 seconds of app time, and returns the screen dump
     * for further checks.
     */
    private String step(String tap) {
        assertTrue(tap, app.phone.tap(tap));
        app.phone.settle(15000);
        return app.phone.screen();
    }

    @Test
    public void continuePlaysFromTheCheckpoint() {
        step("Mùa hè rực rỡ");
        step("Continue");
        assertTrue(app.phone.screen(), AltiPlayer.isPlaying());
        // The position is the failure message, so a failure shows how far off the resume was;
        // 120000 ms is the two minutes watched.
        assertTrue(String.valueOf(AltiPlayer.getCurrentPosition()), AltiPlayer.getCurrentPosition() >= 120000);
    }

    @Test
    public void deleteRemovesTheRow() {
        step("Mùa hè rực rỡ");
        String screen = step("Delete");
        // The dump shows a text view as its text, two spaces, '#' and its id, so this checks that
        // the title row is gone, not every mention of the title.
        assertFalse(screen, screen.contains("Mùa hè rực rỡ  #title"));
    }
}
