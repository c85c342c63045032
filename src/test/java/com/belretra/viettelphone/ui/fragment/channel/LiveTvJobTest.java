package com.belretra.viettelphone.ui.fragment.channel;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/** The live TV jobs as a signed-in user runs them: the TV tab, its channel list and schedule. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {
    @Rule
    public Started app = new Started();

    private static String playing() {
        return AltiPlayer.isPlaying() ? (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source") : "";
    }

    /**
     * One flow (the app's singletons outlive a test): the TV tab plays channel 1 with its tabs, a
     * liked channel stays in my channels, a past schedule row plays its catch-up and a tap on a
     * channel row tunes it live again.
     */
    @Test
    public void theTvTabPlaysLikesAndPlaysCatchUpFromTheSchedule() throws Exception {
        app.signIn();
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("#txt_channel_list") && screen.contains("#txt_detail_time"));
        assertTrue(playing(), playing().startsWith("hls://") && playing().contains("/101.m3u8?"));

        app.phone.tap("imv_channel_heart");
        app.phone.settle(8000);
        InputStream in = new URL(app.backend.getBaseUrl() + "api1/user/channels?access_token="
                + HandheldAuthorization.getInstance().getAccessToken()).openStream();
        String mine = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(mine, mine.contains("\"ch1\""));

        app.phone.tap("txt_detail_time");
        app.phone.settle(8000);
        assertTrue(playing(), playing().startsWith("hlsvod://") && playing().contains("/ch1_"));

        app.phone.tap("txt_channel_name");
        app.phone.settle(8000);
        assertTrue(playing(), playing().startsWith("hls://") && playing().contains("/101.m3u8?"));
    }
}
