package com.belretra.viettelphone.playback.fragment.live;

import android.os.Looper;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live player's controls as a signed-in user uses them on the TV tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveControllerJobTest {
    @Rule
    public Started app = new Started();

    private static String playing() {
        return AltiPlayer.isPlaying() ? (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source") : "";
    }

    /**
     * The player's controls come up on a tap on the picture when they have hidden; the tap on the
     * control follows at once, before they hide again.
     */
    private void control(String id) {
        if (app.phone.find(id) == null) {
            app.phone.tap("playback");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(id + "\n" + app.phone.screen(), app.phone.tap(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the player plays again (a tune asks the backend first), at most about 15 s. */
    private String playingAgain() {
        for (int i = 0; i < 30 && playing().isEmpty(); i++) {
            app.phone.settle(500);
        }
        return playing();
    }

    /**
     * One flow (the app's singletons outlive a test): pausing live TV time-shifts it; the
     * time-shift's dialog continues it on Continue and plays live again on Exit; back docks the
     * player as a mini-player over home and a tap on it opens the channel screen again.
     */
    @Test
    public void pauseTimeShiftsLiveTvAndBackMinimizesThePlayer() {
        app.signIn();
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        assertTrue(playingAgain(), playing().contains("/101.m3u8?"));
        control("play_pause_button");
        // Paused for a few seconds of the app's clock: that far behind live.
        app.phone.watch(5);
        assertFalse(AltiPlayer.isPlaying());
        control("option_button");
        control("continue_button");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("continue_button") == null);
        assertFalse(AltiPlayer.isPlaying());
        control("option_button");
        control("exit_button");
        assertTrue(playingAgain(), playing().startsWith("hls://") && playing().contains("/101.m3u8?")
                && playing().contains("TIMESHIFT=0"));

        app.phone.back();
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("txt_channel_list") == null && app.phone.find("playback") != null);
        assertTrue(playing(), playing().contains("/101.m3u8?"));
        app.phone.tap("playback");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("txt_channel_list") != null);
    }
}
