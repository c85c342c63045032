/*
 * Runs the commons managers against a local BackendServer that is started for each test, with
 * WindmillConfiguration.serverUrl pointed at it. setUp logs out, clears the channel and content
 * singletons and logs in again, so every test starts as the same logged-in user. Requests answer
 * through WindmillCallback on Robolectric's paused main looper, so Answer.await idles that looper
 * until one of the callbacks has run. Each test drives one manager and then checks both what the
 * callback returned and the state that the managers cache for one another.
 */
package com.belretra.viettelottcommons.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Vod;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import standin.backend.BackendServer;

/**
 * The managers against the backend stand-in: the channel list, the user's favourites, playlist
 * and reminders, and the displayed user id.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendManagersTest {

    /**
     * Built with 0 and its base URL is read only after start, so no test depends on a fixed port;
     * it is started in setUp and stopped in tearDown.
     */
    private BackendServer server;

    /** How a request ended, awaited by idling the paused main looper. */
    private static class Answer implements WindmillCallback {
        /**
         * Whichever callback runs sets one of data, error or failure; done records that some
         * callback ran.
         */
        Object data;
        ApiError error;
        Throwable failure;
        boolean done;

        @Override
        public void onFailure(Call call, Throwable throwable) {
            failure = throwable;
            done = true;
        }

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ApiError error) {
            this.error = error;
            done = true;
        }

        /**
         * Polls for up to 5000 ms. Each pass runs the main looper's queued tasks, which is where
         * the callbacks are delivered, then sleeps 5 ms so the HTTP work on other threads can
         * progress. It fails on a timeout or a transport failure but returns an ApiError to the
         * caller, so tests that expect a server refusal can still await it.
         */
        Answer await() {
            long end = System.currentTimeMillis() + 5000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Fails the test here, rather than keeping the loop going with the interrupt
                    // lost.
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
            assertNull("failure", failure);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        server.start();
        // Set before the login below, so the loaders send their requests to this server.
        WindmillConfiguration.serverUrl = server.getBaseUrl();
        // initialize gives HandheldAuthorization the application context before logOut clears any
        // stored session. Both managers cleared next are singletons, so this drops channels and
        // favourites cached by an earlier test.
        HandheldAuthorization.getInstance().initialize(RuntimeEnvironment.getApplication());
        HandheldAuthorization.getInstance().logOut();
        ChannelManager.getInstance().clearData();
        MyContentManager.getInstance().clearData();
        Answer login = new Answer();
        // await returns only after the callback has run, and isLogIn then confirms that the
        // session was stored.
        FrontEndLoader.getInstance().requestLogin("0987000001", "secret1", login, null);
        login.await();
        assertTrue(HandheldAuthorization.getInstance().isLogIn());
    }

    @After
    public void tearDown() {
        HandheldAuthorization.getInstance().logOut();
        server.stop();
    }

    @Test
    public void aMissingChannelListIsLoadedForEveryCallerAndGroupedUnderThePlatformsGenreTitles() {
        Answer platform = new Answer();
        // The platform data is loaded first because the genre title asserted at the end comes from
        // it.
        PlatformLoader.getInstance().loadPlatform(platform);
        platform.await();
        // Kept in an array so the anonymous callback can write to it.
        final boolean[] loading = new boolean[1];
        final ArrayList<ChannelProduct> loaded = new ArrayList<>();
        ChannelManager.getInstance().getChannels(new ChannelManager.OnChannelCallback() {
            @Override
            public void needLoading(boolean show) {
                loading[0] = show;
            }

            @Override
            public void onSuccess(ArrayList<ChannelProduct> channels) {
                loaded.addAll(channels);
            }

            @Override
            public void onFail(int code) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
        // needLoading(true) has already been reported before any answer arrives, because no
        // channel list is cached yet.
        assertTrue(loading[0]);
        // Awaiting this second caller also lets the first caller's callbacks run, since both are
        // delivered on the main looper. By then loading has been switched off and both callers
        // hold the list the manager keeps.
        Answer again = new Answer();
        ChannelManager.getInstance().getChannel(again);
        again.await();

        assertFalse(loading[0]);
        assertEquals(6, loaded.size());
        assertSame(ChannelManager.getInstance().getChannelList(), again.data);
        assertEquals("ch2", ChannelManager.getInstance().getChannel("ch2").getChannel().getId());
        // With the platform loaded, genre index 0 reads as a title. ChannelManagerTest, which has
        // no platform data, gets the raw code "1:1" instead.
        assertEquals("Tin tức", ChannelManager.getInstance().getGenresByIndex(0));
    }

    @Test
    public void theEndOfACastEpisodeFindsTheNextOneAndTheLastHasNone() {
        // Episode 2 of series s200. The server is expected to know p2003 as the next episode and
        // nothing after it.
        Vod episode = new Gson().fromJson("{id:'p2002',program:{id:'p2002',series:{id:'s200',episode:'2'}}}", Vod.class);
        ChromeCastManager.getInstance().setCastVod(episode, 0);
        assertEquals(ChromeCastManager.TYPE_VOD_CAST, ChromeCastManager.getInstance().getCastType());

        Answer next = new Answer();
        // checkEndMedia asks the server for the episode that follows the one being cast and stores
        // it as the next series program info.
        ChromeCastManager.getInstance().checkEndMedia(next);
        assertNull(next.await().error);
        assertEquals("p2003", ChromeCastManager.getInstance().getNextSeriesProgramInfo().getVod().getId());

        // Casting the found episode makes it the current one, so the next check looks for its
        // successor. There is none, so the answer is an ApiError and the stored next info becomes
        // null.
        ChromeCastManager.getInstance().setCastVod(ChromeCastManager.getInstance().getNextSeriesProgramInfo().getVod(), 0);
        Answer last = new Answer();
        ChromeCastManager.getInstance().checkEndMedia(last);
        assertTrue(last.await().error != null);
        assertNull(ChromeCastManager.getInstance().getNextSeriesProgramInfo());
    }

    @Test
    public void aRenumberedPhoneIdShowsWithItsNewPrefix() {
        Answer platform = new Answer();
        PlatformLoader.getInstance().loadPlatform(platform);
        platform.await();
        // logIn stores the user and token locally. The display id swaps the old 0162 prefix for
        // 032 and keeps the remaining digits.
        HandheldAuthorization.getInstance().logIn(
                new HandheldAuthorization.LoginUserInfo("01621234567", "pw", "OTT", "MB", true, false), "token");

        assertEquals("0321234567", HandheldAuthorization.getInstance().getCurrentIdDisplay());
    }

    @Test
    public void aFavouriteChannelIsOneSetForBothManagers() {
        Channel channel = new Gson().fromJson("{id:'ch2'}", Channel.class);

        Answer add = new Answer();
        MyContentManager.getInstance().addMyChannel(channel, add);
        assertNull(add.await().error);
        assertTrue(ChannelManager.getInstance().contains("ch2"));
        assertTrue(MyContentManager.getInstance().isMyChannel(channel));

        Answer delete = new Answer();
        // deleteMyChannels is given a mutable ArrayList of channel ids, hence the copy of the
        // singleton list.
        MyContentManager.getInstance().deleteMyChannels(new ArrayList<>(Collections.singletonList("ch2")), delete);
        assertNull(delete.await().error);
        assertFalse(ChannelManager.getInstance().contains("ch2"));
        assertFalse(MyContentManager.getInstance().isMyChannel(channel));
    }

    @Test
    public void anUnknownChannelIsRefusedAndNotKept() {
        Channel channel = new Gson().fromJson("{id:'nope'}", Channel.class);
        Answer add = new Answer();
        MyContentManager.getInstance().addMyChannel(channel, add);

        // The server knows no channel "nope" and answers 404 through onError. The refused add must
        // leave no favourite behind.
        assertEquals(404, add.await().error.getStatusCode());
        assertFalse(ChannelManager.getInstance().contains("nope"));
    }

    @Test
    public void aPlaylistVodIsSeenAfterAReload() {
        Program program = new Gson().fromJson("{id:'p1001'}", Program.class);
        Answer add = new Answer();
        MyContentManager.getInstance().addMyContent(program, add);
        assertNull(add.await().error);

        // clearData drops the cached playlist, so isMyContent can only be true if getMyContents
        // reloaded it from the server.
        MyContentManager.getInstance().clearData();
        Answer load = new Answer();
        MyContentManager.getInstance().getMyContents(null, null, load);
        load.await();

        assertTrue(MyContentManager.getInstance().isLoadedMyContent());
        assertTrue(MyContentManager.getInstance().isMyContent(program));
    }

    @Test
    public void aReservationIsKeptAndRemoved() {
        // Starts an hour after server time, so the reservation lies in the future.
        long start = TimeManager.getInstance().getServerCurrentTimeMillis() + 3600000L;
        Reservation reservation = new Reservation("ch1", "s1", 101, 0,
                new MultiLingualText[]{new MultiLingualText("vi", "Tin")}, "HD", start, start + 1800000L);

        Answer add = new Answer();
        // create(new, null) adds a reservation; further down, create(null, old) cancels one.
        ReservationManager.get().create(reservation, null, add);
        assertNull(add.await().error);
        assertTrue(ReservationManager.get().contains("s1"));
        // duplicatedItem finds a kept reservation by its start time and returns that same object.
        assertSame(reservation, ReservationManager.get().duplicatedItem(start));

        Answer list = new Answer();
        ReservationManager.get().getReservationsWithoutAlarm(list);
        assertEquals(1, ((Reservation[]) list.await().data).length);

        Answer cancel = new Answer();
        ReservationManager.get().create(null, reservation, cancel);
        assertNull(cancel.await().error);
        assertFalse(ReservationManager.get().contains("s1"));
        Answer empty = new Answer();
        ReservationManager.get().getReservationsWithoutAlarm(empty);
        // With nothing kept, the answer is null rather than an empty array.
        assertNull(empty.await().data);
    }

    @Test
    public void aReminderIsBroadcastWhenItsProgrammeStarts() {
        final ArrayList<Reservation> fired = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager delivers on the main looper, so this receiver runs while the test
        // idles the looper.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                fired.add((Reservation) intent.getParcelableExtra(Reservation.class.getName()));
            }
        }, new IntentFilter(ReservationManager.ACTION));
        ReservationManager.get().initializeAlarm(context);
        // Starts one minute ahead of server time.
        long start = TimeManager.getInstance().getServerCurrentTimeMillis() + 60000L;
        Reservation reservation = new Reservation("ch1", "s2", 101, 0,
                new MultiLingualText[]{new MultiLingualText("vi", "Tin")}, "HD", start, start + 1800000L);
        Answer add = new Answer();
        ReservationManager.get().create(reservation, null, add);
        add.await();

        // 30 s of looper time is still before the start. The further 32 s brings the total to 62
        // s, past the 60 s start, so exactly one broadcast arrives, carrying the reservation as a
        // parcelable extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(fired.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));

        assertEquals(1, fired.size());
        assertEquals("s2", fired.get(0).getScheduleId());
    }
}
