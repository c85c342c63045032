package com.belretra.viettelphone.playback.fragment.live;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live player's controls as a signed-in user uses them on the TV tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveControllerJobTest {
    @Rule
    public Started app = new Started();

    private static String playing() {
        return AltiPlayer.isPlaying() ? (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source") : "";
    }

    /** The player's controls come up on a tap on the picture when they have hidden. */
    private void control(String id) {
        if (app.phone.find(id) == null) {
            app.phone.tap("playback");
            app.phone.settle(2000);
        }
        app.phone.tap(id);
    }

    /**
     * One flow (the app's singletons outlive a test): pausing live TV time-shifts it and ending
     * the time-shift from its dialog plays live again; back docks the player as a mini-player over
     * home and a tap on it opens the channel screen again.
     */
    @Test
    public void pauseTimeShiftsLiveTvAndBackMinimizesThePlayer() {
        app.signIn();
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        control("play_pause_button");
        app.phone.settle(3000);
        assertFalse(AltiPlayer.isPlaying());
        control("option_button");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("exit_button") != null);
        app.phone.tap("exit_button");
        app.phone.settle(8000);
        assertTrue(playing(), playing().startsWith("hls://") && playing().contains("/101.m3u8?"));

        app.phone.back();
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("txt_channel_list") == null && app.phone.find("playback") != null);
        assertTrue(playing(), playing().contains("/101.m3u8?"));
        app.phone.tap("playback");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("txt_channel_list") != null);
    }
}
