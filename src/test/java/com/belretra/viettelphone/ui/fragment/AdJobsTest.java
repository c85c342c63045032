package com.belretra.viettelphone.ui.fragment;

import android.os.Looper;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads around playback: the pre-roll from the placement decision before a VOD (the ad server books
 * its ads for p1004).
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    @Rule
    public Started app = new Started();

    /** Signs in, opens the free film p1004 from the films page and plays it: its pre-roll shows first. */
    private String playAFreeVod() {
        app.signIn();
        app.phone.tap("PHIM");
        app.phone.waitFor("p1004", 15000);
        assertTrue(app.phone.screen(), app.phone.tap("p1004"));
        app.phone.waitFor("Watch now", 15000);
        assertTrue(app.phone.screen(), app.phone.tap("Watch now"));
        app.phone.waitFor("adplayer_skip_tv", 15000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("#adplayer_skip_tv"));
        assertTrue(app.backend.trackedUrls().toString(), app.backend.trackedUrls().contains("/api1/track/impression?ad=preroll"));
        return screen;
    }

    /** Plays p1004 and skips its pre-roll once its offset has passed; the VOD then plays. */
    private void skipThePreRoll() {
        playAFreeVod();
        // Only the app's clock runs on here: a settle would let the whole ad run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A tap on the player hides or shows the controls; shown, they have the skip button.
        for (int i = 0; i < 2 && app.phone.find("adplayer_skip_btn") == null; i++) {
            app.phone.tap("playback");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(app.phone.screen(), app.phone.tap("adplayer_skip_btn"));
        waitFor("/api1/track/skip?ad=preroll");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits in real time, running only the app's tasks now due, until the ad server got that
     * tracking call: the banner's timer and the ad player's loading run on their own threads.
     */
    private void waitFor(String tracked) {
        for (int i = 0; i < 150 && !app.backend.trackedUrls().contains(tracked); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.backend.trackedUrls().toString(), app.backend.trackedUrls().contains(tracked));
    }

    @Test
    public void thePreRollIsSkippedAfterItsOffsetThenTheVodPlays() {
        skipThePreRoll();
        assertNull(app.phone.screen(), app.phone.find("adplayer_skip_tv"));
        assertTrue(AltiPlayer.isPlaying());
    }

    /** The booked banner comes up on its timer; a tap zooms it, pauses the VOD and logs the click. */
    @Test
    public void theTimedBannerShowsAndATapZoomsItAndLogsTheClick() {
        skipThePreRoll();
        waitFor("/api1/track/impression?ad=banner");
        assertTrue(app.phone.screen(), app.phone.touch("imageBannerAds", ""));
        waitFor("/api1/track/click?ad=banner");
        assertNotNull(app.phone.screen(), app.phone.find("btnCloseZoomAds"));
        assertFalse(AltiPlayer.isPlaying());
        assertTrue(app.phone.tap("btnCloseZoomAds"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.phone.screen(), app.phone.find("btnCloseZoomAds"));
        assertTrue(AltiPlayer.isPlaying());
    }

    /** At its time (60 s in) the mid-roll pauses the VOD and plays; the VOD goes on after it. */
    @Test
    public void theMidRollPlaysAtItsTimeThenTheVodGoesOn() {
        skipThePreRoll();
        for (int i = 0; i < 62; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor("/api1/track/impression?ad=midroll");
        assertFalse(AltiPlayer.isPlaying());
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        app.phone.settle(5000);
        assertTrue(app.phone.screen(), AltiPlayer.isPlaying());
    }

    @Test
    public void aPreRollNotSkippedPlaysItsLengthThenTheVodPlays() {
        playAFreeVod();
        // Before its offset the ad counts down and cannot be skipped; the VOD waits.
        assertNull(app.phone.screen(), app.phone.find("adplayer_skip_btn"));
        assertFalse(AltiPlayer.isPlaying());
        app.phone.watch(15);
        String screen = app.phone.screen();
        assertFalse(screen, screen.contains("#adplayer_skip"));
        assertFalse(app.backend.trackedUrls().toString(), app.backend.trackedUrls().contains("/api1/track/skip?ad=preroll"));
        assertTrue(AltiPlayer.isPlaying());
    }
}
