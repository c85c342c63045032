package com.belretra.viettelphone.ui.fragment;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.SinglePlayerFragment;
import com.brarevio.v4.SpotXAdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad SDK's pre-roll for a paired viewer: the ad group shows over the player, then the content plays. */
@RunWith(RobolectricTestRunner.class)
public class SpotXJobTest {
    @Rule
    public Started app = new Started();

    @Test
    public void aPairedViewersVodShowsTheAdGroupThenPlays() {
        SpotXAdServer.clear();
        SpotXAdServer.book(GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID, "spot-1", 10);
        app.signIn();
        app.phone.tap("btnRemote");
        app.phone.waitFor("code", 20000);
        app.phone.type("code", "432100");
        assertTrue(app.phone.screen(), app.phone.waitFor("control_up_button", 20000));
        app.phone.tap("close_button");
        app.phone.settle(3000);
        app.phone.tap("p1001");
        app.phone.waitFor("Watch now", 15000);
        assertTrue(app.phone.screen(), app.phone.tap("Watch now"));
        app.phone.watch(3);
        PlayBackFragment playback = ((SinglePlayerFragment) ((NavigationActivity) app.phone.activity())
                .checkOverlayFragment()).getPlaybackFragment();
        assertTrue(app.phone.screen(), playback.isShowingSpotX());
        app.phone.watch(10);
        assertFalse(playback.isShowingSpotX());
        assertTrue(AltiPlayer.isPlaying());
    }
}
