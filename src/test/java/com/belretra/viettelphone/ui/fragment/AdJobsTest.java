package com.belretra.viettelphone.ui.fragment;

import android.os.Looper;
import android.view.View;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads around playback, for a viewer the ad flag is on for (WindmillConfiguration.isAdVersion, which
 * the app sets when a free channel plays): the pre-roll from the placement decision before a VOD.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    public Started app = new Started();

    @Rule
    public RuleChain chain = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void before() {
            WindmillConfiguration.isAdVersion = true;
        }

        @Override
        protected void after() {
            WindmillConfiguration.isAdVersion = false;
        }
    }).around(app);

    /** Signs in and plays home's VOD p1001 (free): its pre-roll shows first. */
    private String playAFreeVod() {
        app.signIn();
        for (View poster : BrowsingJobsTest.shown(app, "id_vodList")) {
            if (poster.getTag() instanceof Vod && "p1001".equals(((Vod) poster.getTag()).getProgram().getId())) {
                poster.performClick();
                break;
            }
        }
        app.phone.waitFor("Watch now", 15000);
        assertTrue(app.phone.screen(), app.phone.tap("Watch now"));
        app.phone.waitFor("adplayer_skip_tv", 15000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("#adplayer_skip_tv"));
        assertTrue(app.backend.trackedUrls().toString(), app.backend.trackedUrls().contains("/api1/track/impression?ad=preroll"));
        return screen;
    }

    @Test
    public void thePreRollIsSkippedAfterItsOffsetThenTheVodPlays() {
        playAFreeVod();
        // Only the app's clock runs on here: a settle would let the whole ad run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A tap on the player hides or shows the controls; shown, they have the skip button.
        for (int i = 0; i < 2 && app.phone.find("adplayer_skip_btn") == null; i++) {
            app.phone.tap("playback");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(app.phone.screen(), app.phone.tap("adplayer_skip_btn"));
        app.phone.settle(10000);
        String screen = app.phone.screen();
        assertFalse(screen, screen.contains("#adplayer_skip"));
        assertTrue(app.backend.trackedUrls().toString(), app.backend.trackedUrls().contains("/api1/track/skip?ad=preroll"));
        assertTrue(AltiPlayer.isPlaying());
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
