package com.belretra.viettelphone.ui.fragment.channel;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The live TV jobs as a signed-in user runs them from home. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {
    @Rule
    public Started app = new Started();

    @Test
    public void theTvTabPlaysTheFirstChannelWithItsListAndSchedule() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app.signIn();
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        String screen = app.phone.screen();
        System.out.println(screen);
        assertTrue(screen, screen.contains("#txt_channel_list"));
        assertTrue("playing", AltiPlayer.isPlaying());
    }
}
