package com.belretra.viettelphone.ui.fragment;

import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.start.Started;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cast remote screen: a live channel cast and switched, a VOD paused, resumed and its volume
 * changed; the end of a cast catch-up or series episode casts what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromeControlTest {
    @Rule
    public Started app = new Started();

    @After
    public void stopCasting() {
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    /** Signs in and connects to the Chromecast from the cast button. */
    private void connect() {
        app.phone.waitFor("edtUserId", 30000);
        app.signIn();
        for (int i = 0; i < 40 && AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1; i++) {
            app.phone.settle(500);
        }
        app.phone.tap("media_route_button");
        app.phone.settle(3000);
        app.phone.tap("Chromecast");
        app.phone.settle(3000);
    }

    private CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
    }

    private String castUri() {
        return session().getRemoteMediaClient().getMediaInfo().getContentId();
    }

    @Test
    public void aLiveChannelIsCastAndTheControlScreenSwitchesToTheNextChannel() {
        connect();
        // The home's on-air page of channels 4-6 comes first, then 1-3: the fourth logo is channel 1.
        app.phone.tap("imvChannelLogo#4");
        assertTrue(app.phone.waitFor("txtCastName", 20000));
        assertTrue(castUri(), castUri().contains("/101.m3u8"));
        app.phone.tap("txtCastName");
        assertTrue(app.phone.waitFor("imvChannelUp", 10000));
        app.phone.tap("imvChannelUp");
        app.phone.settle(5000);
        assertTrue(castUri(), castUri().contains("/102.m3u8"));
        assertEquals("2", ((TextView) app.phone.find("txtChannelNumber")).getText().toString());
    }

    @Test
    public void theControlScreenPausesAndResumesTheCastVodAndTheVolumeKeysReachTheDevice() {
        RemoteMediaClient client = openTheControlScreenOfTheBannerVod();
        assertTrue(client.isPlaying());
        app.phone.tap("imvChromePlay");
        app.phone.settle(3000);
        assertFalse(client.isPlaying());
        app.phone.tap("imvChromePlay");
        app.phone.settle(3000);
        assertTrue(client.isPlaying());

        double volume = session().getVolume();
        app.phone.tap("imvVol");
        app.phone.settle(2000);
        app.phone.activity().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        app.phone.settle(3000);
        assertNotEquals(volume, session().getVolume(), 0.001);
    }

    /**
     * Opens the first channel's catch-up list and casts its last ended programme; its title, or
     * null just after midnight, when no programme of the day has ended yet (nothing to watch).
     */
    private String castACatchUp() {
        connect();
        app.openTheCatchUpMenu();
        if (app.phone.find("watch_button") == null) {
            assertTrue(app.phone.screen(), app.phone.find("program_title") == null);
            return null;
        }
        String title = ((TextView) app.phone.find("program_title")).getText().toString();
        app.phone.tap("watch_button");
        assertTrue(app.phone.screen(), app.phone.waitFor("txtCastName", 20000));
        app.phone.settle(3000);
        return title;
    }

    /** Casts the home banner's VOD and opens the control screen from the cast bar; the device's player. */
    private RemoteMediaClient openTheControlScreenOfTheBannerVod() {
        connect();
        app.phone.tap("posterBanner");
        assertTrue(app.phone.waitFor("Watch now", 20000));
        app.phone.tap("Watch now");
        assertTrue(app.phone.waitFor("txtCastName", 20000));
        RemoteMediaClient client = session().getRemoteMediaClient();
        app.phone.tap("txtCastName");
        assertTrue(app.phone.screen(), app.phone.waitFor("imvChromePlay", 10000));
        return client;
    }

    /** While connected, the catch-up menu's Watch casts the programme and the cast bar follows it. */
    @Test
    public void aCatchUpProgrammeIsCastFromTheCatchUpMenu() {
        String title = castACatchUp();
        if (title == null) {
            return;
        }
        assertTrue(castUri(), castUri().contains("_ch1?"));
        assertEquals(title, ((TextView) app.phone.find("txtCastName")).getText().toString());
    }

    /** When the cast programme ends on the device, the channel's next programme is cast. */
    @Test
    public void theEndOfACastCatchUpCastsTheNextProgramme() {
        if (castACatchUp() == null) {
            return;
        }
        Schedule first = ChromeCastManager.getInstance().getCatchUpSchedule();
        String uri = castUri();
        RemoteMediaClient client = session().getRemoteMediaClient();
        client.seek(client.getMediaInfo().getStreamDuration() - 1000);
        app.phone.watch(3);
        app.phone.settle(5000);
        Schedule next = ChromeCastManager.getInstance().getCatchUpSchedule();
        assertEquals(first.getEnd(), next.getStart());
        assertNotEquals(uri, castUri());
        assertTrue(client.isPlaying());
        assertEquals(next.getTitle(WindmillConfiguration.LANGUAGE), ((TextView) app.phone.find("txtCastName")).getText().toString());
    }

    /** Letting go of the control screen's seek bar moves the device's player there. */
    @Test
    public void theSeekBarOfTheControlScreenSeeksTheCastVod() {
        RemoteMediaClient client = openTheControlScreenOfTheBannerVod();
        app.phone.tap("imvChromePlay");
        app.phone.settle(3000);
        assertFalse(client.isPlaying());
        SeekBar bar = (SeekBar) app.phone.find("seekbarChrome");
        assertTrue(app.phone.touch("seekbarChrome", "right"));
        app.phone.settle(3000);
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() > bar.getMax() / 2);
        assertEquals(bar.getProgress() * 1000L, client.getApproximateStreamPosition());
    }

    /**
     * When a cast episode ends on the device, the next-episode countdown runs out and the series'
     * next episode is cast.
     */
    @Test
    public void theEndOfACastEpisodeCastsTheNextEpisode() {
        connect();
        for (int i = 0; i < 6 && app.phone.find("p2001") == null; i++) {
            app.phone.scroll("homeListView");
            app.phone.settle(3000);
        }
        app.phone.tap("p2001");
        assertTrue(app.phone.waitFor("txtCastName", 20000));
        assertTrue(castUri(), castUri().contains("p2001"));
        // Episode 2 is in the basic package, bought here as only a test may.
        app.backend.setPaid(Started.USER, "prod.basic");
        RemoteMediaClient client = session().getRemoteMediaClient();
        client.seek(client.getMediaInfo().getStreamDuration() - 1000);
        app.phone.watch(10);
        app.phone.settle(5000);
        assertTrue(castUri(), castUri().contains("p2002"));
        assertTrue(client.isPlaying());
        assertEquals("Gia đình là số 1 - Tập 2", ((TextView) app.phone.find("txtCastName")).getText().toString());
    }
}
