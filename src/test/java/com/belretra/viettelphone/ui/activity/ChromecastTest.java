/*
 * Drives casting from the phone's UI. Each test signs in, picks the route named Chromecast from
 * the media route button's chooser, then checks the cast side through CastContext's shared session
 * and its RemoteMediaClient, and the app side through ChromeCastManager and the cast bar's
 * txtCastName view. After each test, even a failing one, the MediaRouter route is unselected with
 * reason stopped, which ends any route a test left selected.
 */
package com.belretra.viettelphone.ui.activity;

import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.widget.TextView;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelphone.start.Started;
import com.google.android.gms.cast.MediaInfo;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
    @Rule
    public Started app = new Started();

    @After
    public void stopCasting() {
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    /** Signs in once the sign-in dialog is up, and waits for the backend's answer, which comes off the main looper. */
    static void signIn(Started app) {
        // One 30 s deadline covers both loops. If it passes, the method goes on anyway, and the
        // caller's own assertions report the failure.
        long end = System.currentTimeMillis() + 30000;
        while (app.phone.find("edtUserId") == null && System.currentTimeMillis() < end) {
            app.phone.settle(200);
        }
        app.signIn();
        // Polls in 200 ms settles until AuthManager no longer reports LEVEL1, then settles a
        // further 5 s.
        while (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1 && System.currentTimeMillis() < end) {
            app.phone.settle(200);
        }
        app.phone.settle(5000);
    }

    /**
     * Null when no cast session is connected; the tests assert on that null after stopping.
     */
    private CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
    }

    @Test
    public void theCastButtonListsTheChromecastAndChoosingItStartsASessionThatStopCastingEnds() {
        // The route button is used twice. Before connecting it lists the routes to choose from;
        // once connected, it opens the controller that has btnStopCasting. The session and
        // ChromeCastManager's state are checked after each step.
        signIn(app);
        assertTrue(app.phone.tap("media_route_button"));
        app.phone.settle(5000);
        // The screen dump taken before the tap is the failure message if no Chromecast row is
        // there.
        String chooser = app.phone.screen();
        assertTrue(chooser, app.phone.tap("Chromecast"));
        app.phone.settle(5000);
        assertNotNull(session());
        assertTrue(ChromeCastManager.getInstance().isChromeCastState());

        assertTrue(app.phone.tap("media_route_button"));
        app.phone.settle(5000);
        assertTrue(app.phone.screen(), app.phone.tap("btnStopCasting"));
        app.phone.settle(5000);
        assertNull(session());
        assertFalse(ChromeCastManager.getInstance().isChromeCastState());
    }

    /** Signs in, connects to the Chromecast and plays the home banner's VOD. */
    private void castTheBannerVod() {
        signIn(app);
        app.phone.tap("media_route_button");
        app.phone.settle(5000);
        app.phone.tap("Chromecast");
        app.phone.settle(5000);
        // The route taps above are not checked; if the connection failed, the caller sees
        // session() return null.
        assertTrue(app.phone.tap("posterBanner"));
        app.phone.settle(15000);
        assertTrue(app.phone.tap("Watch now"));
        app.phone.settle(15000);
    }

    @Test
    public void playingAVodWhileConnectedCastsItAndTheCastBarShowsItsTitle() {
        castTheBannerVod();
        // The media loaded on the device is checked by its content id, which must contain p1001's
        // stream file, and the cast bar must show that program's title.
        MediaInfo media = session().getRemoteMediaClient().getMediaInfo();
        assertNotNull(media);
        assertTrue(media.getContentId(), media.getContentId().contains("p1001.m3u8"));
        assertEquals("Mùa hè rực rỡ", ((TextView) app.phone.find("txtCastName")).getText().toString());
    }

    /** The bar keeps the position in seconds, also right after its own seek. */
    @Test
    public void back30TwiceInARowGoesBackAMinute() {
        castTheBannerVod();
        RemoteMediaClient client = session().getRemoteMediaClient();
        assertTrue(app.phone.tap("viewPlay"));
        app.phone.settle(3000);
        // Traced: the seek puts the device at 120000 ms, and each viewPrev goes back 30 s, so
        // 120000 - 30000 - 30000 = 60000 is expected.
        client.seek(120000);
        app.phone.settle(3000);
        assertTrue(app.phone.tap("viewPrev"));
        // Between the two taps only the main looper runs, with no settle, so the second tap comes
        // straight after the first one's seek.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.phone.tap("viewPrev"));
        app.phone.settle(3000);
        assertEquals(60000, client.getApproximateStreamPosition());
    }

    /** Stop casting only disconnects: the device plays on, and connecting again shows its media on the bar. */
    @Test
    public void reconnectingShowsTheVodStillPlayingOnTheDevice() {
        castTheBannerVod();
        // This client is taken before disconnecting and is the one checked after reconnecting.
        RemoteMediaClient client = session().getRemoteMediaClient();
        app.phone.tap("media_route_button");
        app.phone.settle(3000);
        assertTrue(app.phone.screen(), app.phone.tap("btnStopCasting"));
        app.phone.settle(3000);
        assertNull(app.phone.find("txtCastName"));
        // Time passes while disconnected. A position of at least 5000 ms afterwards shows that the
        // device kept playing through those 5 s.
        app.phone.watch(5);
        app.phone.tap("media_route_button");
        app.phone.settle(3000);
        app.phone.tap("Chromecast");
        app.phone.settle(10000);
        assertTrue(client.isPlaying());
        assertTrue(String.valueOf(client.getApproximateStreamPosition()), client.getApproximateStreamPosition() >= 5000);
        assertEquals("Mùa hè rực rỡ", ((TextView) app.phone.find("txtCastName")).getText().toString());
    }

    /**
     * Asserts that the tap found its target, with the tap name and the screen dump as the message,
     * then settles up to 10 s.
     */
    private void step(String tap) {
        assertTrue(tap + app.phone.screen(), app.phone.tap(tap));
        app.phone.settle(10000);
    }

    /** A cast playlist goes on to its next VOD when the device ends the one it plays. */
    @Test
    public void theEndOfACastPlaylistVodCastsTheNextOne() {
        signIn(app);
        // Biển xanh is sold on its own, bought here as only a test may.
        app.backend.setPaid(Started.USER, "prod.single.p1002");
        step("PHIM");
        // Each VOD is opened from the films page, icon_playlist_off and then the Music row are
        // tapped, and back returns to the list. p1002 goes first, and that order is what the later
        // casting checks expect.
        for (String vod : new String[] {"p1002", "p1001"}) {
            step(vod);
            step("icon_playlist_off");
            step("Music");
            app.phone.back();
            app.phone.settle(5000);
        }
        app.phone.tap("media_route_button");
        app.phone.settle(5000);
        app.phone.tap("Chromecast");
        app.phone.settle(5000);
        step("btnMenu");
        step("mycontent");
        step("General");
        step("Biển xanh");
        step("Mùa hè rực rỡ");
        step("btnplay");
        assertTrue(app.phone.waitFor("txtCastName", 20000));
        RemoteMediaClient client = session().getRemoteMediaClient();
        assertTrue(client.getMediaInfo().getContentId(), client.getMediaInfo().getContentId().contains("p1002.m3u8"));
        // Seeking to 1000 ms before the stream's duration and watching for 3 s lets the device
        // reach the end. The content id must then name p1001, and the bar must show its title.
        client.seek(client.getMediaInfo().getStreamDuration() - 1000);
        app.phone.watch(3);
        app.phone.settle(10000);
        assertTrue(client.getMediaInfo().getContentId(), client.getMediaInfo().getContentId().contains("p1001.m3u8"));
        assertEquals("Mùa hè rực rỡ", ((TextView) app.phone.find("txtCastName")).getText().toString());
    }
}
