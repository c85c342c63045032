package com.belretra.viettelphone.playback.fragment.live;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live player's controls as a signed-in user uses them on the TV tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveControllerJobTest {
    @Rule
    public Started app = new Started();

    /** Settles until the player plays again (a tune asks the backend first), at most about 15 s. */
    private String playingAgain() {
        for (int i = 0; i < 30 && FullScreenLiveJobTest.playing().isEmpty(); i++) {
            app.phone.settle(500);
        }
        return FullScreenLiveJobTest.playing();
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
        assertTrue(playingAgain(), FullScreenLiveJobTest.playing().contains("/101.m3u8?"));
        app.control("play_pause_button");
        // Paused for a few seconds of the app's clock: that far behind live.
        app.phone.watch(5);
        assertFalse(AltiPlayer.isPlaying());
        app.control("option_button");
        app.control("continue_button");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("continue_button") == null);
        assertFalse(AltiPlayer.isPlaying());
        app.control("option_button");
        app.control("exit_button");
        assertTrue(playingAgain(), FullScreenLiveJobTest.playing().startsWith("hls://") && FullScreenLiveJobTest.playing().contains("/101.m3u8?")
                && FullScreenLiveJobTest.playing().contains("TIMESHIFT=0"));

        app.phone.back();
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("txt_channel_list") == null && app.phone.find("playback") != null);
        assertTrue(FullScreenLiveJobTest.playing(), FullScreenLiveJobTest.playing().contains("/101.m3u8?"));
        app.phone.tap("playback");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.find("txt_channel_list") != null);
    }
}
