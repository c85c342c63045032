/*
 * Plays HLS ad playlists served by a local BackendServer through AdPlayer, and checks the player's
 * duration, state changes and errors. play() builds a player whose RendererBuilder points at the
 * backend and records every playback state, plus the last error, through a listener. It then
 * prepares the player and drains the main looper. The tests advance the looper's clock and read
 * the last recorded state as the current one.
 */
package com.belretra.viettelphone.playback.ad;

import android.os.Looper;

import com.belretra.viettelphone.start.AdMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPlayerTest {
    private BackendServer backend;
    /**
     * Every state reported by the listener, in order; the last entry is the player's current
     * state.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Set only by onError; stays null while playback succeeds.
     */
    private Exception error;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, so URLs must come from getBaseUrl rather than
        // from a fixed number.
        backend = new BackendServer(0);
        backend.start();
        // Runs before any AdPlayer is built in a test.
        AdMedia.install();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private AdPlayer play(final String path) {
        AdPlayer player = new AdPlayer(new AdPlayer.RendererBuilder() {
            @Override
            public String getUrl() {
                return backend.getBaseUrl() + path;
            }
        });
        player.addListener(new AdPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onError(Exception e) {
                error = e;
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
        // Play-when-ready is set before prepare, so the player goes on to play once ready rather
        // than stopping there.
        player.setPlayWhenReady(true);
        player.prepare();
        // Runs the callbacks queued during prepare, so the duration and the first states are in
        // place when play returns.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void theAdPlaysForItsPlaylistsLengthThenEnds() {
        AdPlayer player = play("ads/preroll.m3u8");
        // The 15000 ms duration comes from the length of the served playlist.
        assertEquals(15000, player.getDuration());
        assertEquals(AdPlayer.STATE_READY, (int) states.get(states.size() - 1));
        // Sixteen seconds of clock time is one second past the 15 s ad, so the end has to have
        // been reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(AdPlayer.STATE_ENDED, (int) states.get(states.size() - 1));
    }

    @Test
    public void anAdThatCannotBeReadReportsAnErrorAndGoesIdle() {
        play("ads/missing.m3u8");
        // One second of clock time is enough for the failed load of the missing playlist to be
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(error);
        // After the error, the last reported state is IDLE, not READY.
        assertEquals(AdPlayer.STATE_IDLE, (int) states.get(states.size() - 1));
    }
}
