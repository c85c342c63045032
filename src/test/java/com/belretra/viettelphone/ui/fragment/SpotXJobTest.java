package com.belretra.viettelphone.ui.fragment;

import android.support.v4.app.Fragment;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.SinglePlayerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ad SDK's pre-roll for a paired viewer: the ad group its ad server's data books shows over the
 * paused player, then the content plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotXJobTest {
    @Rule
    public Started app = new Started();

    @Test
    public void aPairedViewersVodShowsTheAdGroupThenPlays() {
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(3000);
        app.phone.tap("p1001");
        app.phone.waitFor("Watch now", 15000);
        assertTrue(app.phone.screen(), app.phone.tap("Watch now"));
        // Short settles, each at most a second of the app's clock, so the ad cannot run out unseen.
        for (int i = 0; i < 100 && !adShowing(); i++) {
            app.phone.settle(200);
        }
        assertTrue(app.phone.screen(), adShowing());
        assertFalse(AltiPlayer.isPlaying());
        app.phone.watch(10);
        assertFalse(adShowing());
        assertTrue(AltiPlayer.isPlaying());
    }

    private boolean adShowing() {
        Fragment overlay = ((NavigationActivity) app.phone.activity()).checkOverlayFragment();
        PlayBackFragment playback = overlay instanceof SinglePlayerFragment ? ((SinglePlayerFragment) overlay).getPlaybackFragment() : null;
        return playback != null && playback.isShowingSpotX();
    }
}
