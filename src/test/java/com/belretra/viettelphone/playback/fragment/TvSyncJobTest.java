package com.belretra.viettelphone.playback.fragment;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.SinglePlayerFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** TV sync with the paired box: pull what it plays onto the phone, push what the phone plays to it. */
@RunWith(RobolectricTestRunner.class)
public class TvSyncJobTest {
    @Rule
    public Started app = new Started(false);

    /** Starts the app with p1002's products free, so the phone may play it and try to push it. */
    @Before
    public void start() throws Exception {
        for (JsonElement vod : app.data.getAsJsonArray("vods")) {
            if ("p1002".equals(vod.getAsJsonObject().get("id").getAsString())) {
                for (JsonElement product : vod.getAsJsonObject().getAsJsonArray("product")) {
                    product.getAsJsonObject().add("rental_periods", new JsonArray());
                }
            }
        }
        app.start(true);
    }

    /** p1119 is sold as a single product for the phone with a box: the box may play it, the phone pull it. */
    @Test
    public void pullingPlaysTheBoxsVodOnThePhoneAtTheBoxsPosition() {
        app.pair();
        app.box.watchVod("p1119", "prod.single.p1119", 600000);
        app.phone.tap("tv_button");
        // The player asks whether to go on from the box's position or to start over.
        assertTrue(app.phone.screen(), app.phone.waitFor("btnContinue", 20000));
        app.phone.tap("btnContinue");
        for (int i = 0; i < 40 && !AltiPlayer.isPlaying(); i++) {
            app.phone.settle(500);
        }
        app.phone.settle(3000);
        SinglePlayerFragment player = (SinglePlayerFragment) ((NavigationActivity) app.phone.activity()).checkOverlayFragment();
        assertEquals("p1119", player.mVod.getId());
        assertTrue(AltiPlayer.getCurrentPosition() + app.phone.screen(), AltiPlayer.getCurrentPosition() >= 600000);
    }

    /** The box plays a catch-up by the id a push gives it, the schedule's; a pull plays it on the phone. */
    @Test
    public void pullingPlaysTheBoxsCatchUpOnThePhoneAtTheBoxsPosition() {
        app.pair();
        final Schedule[] ended = new Schedule[1];
        ChannelLoader.getInstance().getScheduleList("ch1", 0, System.currentTimeMillis(), 100, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                for (Schedule schedule : ((ScheduleListRes) data).getData()) {
                    if (ended[0] == null && schedule.getEnd() < System.currentTimeMillis()) {
                        ended[0] = schedule;
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
        app.phone.settle(3000);
        // Just after midnight no programme of the day has ended yet, so there is nothing to pull.
        if (ended[0] == null) {
            return;
        }
        app.box.watchVod("CATCH_UP", ended[0].getId(), 600000);
        app.phone.tap("tv_button");
        for (int i = 0; i < 40 && !AltiPlayer.isPlaying(); i++) {
            app.phone.settle(500);
        }
        app.phone.settle(3000);
        String source = (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source");
        assertTrue(source + " " + ended[0].getId(), source != null && source.contains("/" + ended[0].getId() + "?"));
        assertTrue(AltiPlayer.getCurrentPosition() + app.phone.screen(), AltiPlayer.getCurrentPosition() >= 600000);
    }

    @Test
    public void pushingTheLiveChannelTunesTheBoxToIt() {
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(3000);
        // The home's on-air page of channels 4-6 comes first, then 1-3: the fifth logo is channel 2.
        app.phone.tap("imvChannelLogo#5");
        push();
        assertEquals("ch2", app.box.getChannelId());
    }

    /**
     * Once the player plays, taps its TV button and push in the dialog that opens, then waits for
     * the box to change or an error to show; the position the player had at the tap is returned. The controller hides
     * 3 s of the app's clock after it shows and a settle may run that clock on by seconds, so a tap
     * on the picture shows it again and the TV button is tapped before the clock runs on.
     */
    private long push() {
        for (int i = 0; i < 40 && !(AltiPlayer.isPlaying() && app.phone.find("playback") != null); i++) {
            app.phone.settle(500);
        }
        app.phone.settle(5000);
        long position = AltiPlayer.getCurrentPosition();
        app.control("tv_button");
        assertTrue(app.phone.screen(), app.phone.waitFor("push_button", 10000));
        String before = app.box.getStbStatus() + app.box.getChannelId() + app.box.getProductId();
        app.phone.tap("push_button");
        for (int i = 0; i < 40 && app.phone.find("txtMessage") == null
                && before.equals(app.box.getStbStatus() + app.box.getChannelId() + app.box.getProductId()); i++) {
            app.phone.settle(500);
        }
        return position;
    }

    @Test
    public void pushingTheVodStartsItOnTheBoxAtThePhonesPosition() {
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(3000);
        app.phone.tap("PHIM");
        app.phone.settle(15000);
        app.phone.tap("p1001");
        app.phone.settle(15000);
        app.phone.tap("Watch now");
        long position = push();
        assertEquals(app.phone.screen(), "STATE_VOD_WATCHING", app.box.getStbStatus());
        assertEquals("p1001", app.box.getProgramId());
        assertEquals("prod.free", app.box.getProductId());
        assertTrue(position + " " + app.box.getPositionMs(), position > 0 && app.box.getPositionMs() >= position);
    }

    /** A VOD also sold for the phone alone (p1002's products have the "handheld" class) is not pushed: H0214. */
    @Test
    public void aVodForThePhoneAloneIsNotPushed() {
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(3000);
        app.phone.tap("PHIM");
        app.phone.settle(15000);
        app.phone.tap("p1002");
        app.phone.settle(15000);
        app.phone.tap("Watch now");
        push();
        assertTrue(app.phone.screen(), app.phone.find("H0214") != null);
        assertNull(app.box.getProgramId());
    }

    @Test
    public void pushingACatchUpStartsTheSameProgrammeOnTheBox() {
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(3000);
        app.openTheCatchUpMenu();
        // Just after midnight no programme of the day has ended yet, so there is nothing to push.
        if (app.phone.find("watch_button") == null) {
            assertTrue(app.phone.screen(), app.phone.find("program_title") == null);
            return;
        }
        app.phone.tap("watch_button");
        long position = push();
        assertEquals("STATE_CATCHUP_WATCHING", app.box.getStbStatus());
        // The programme goes by its schedule id, which names the catch-up stream the phone plays.
        String source = (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source");
        assertTrue(source + " " + app.box.getProductId(), source.contains("/" + app.box.getProductId() + "?"));
        assertTrue(position + " " + app.box.getPositionMs(), app.box.getPositionMs() >= position);
    }
}
