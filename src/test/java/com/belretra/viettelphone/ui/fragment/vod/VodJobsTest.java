package com.belretra.viettelphone.ui.fragment.vod;

import android.os.Looper;
import android.view.View;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.start.Started;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VOD jobs from the start: detail, playback, the purchase check. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {
    @Rule
    public Started app = new Started();

    @Before
    public void openMovies() {
        AltiPlayer.release();
        for (int i = 0; i < 20 && app.phone.find("edtUserId") == null; i++) {
            app.phone.settle(1000);
        }
        app.signIn();
        step("PHIM");
    }

    private String step(String tap) {
        assertTrue(tap, app.phone.tap(tap));
        app.phone.settle(15000);
        return app.phone.screen();
    }

    @Test
    public void theDetailShowsTheVodItsTabsAndKeepsTheLike() {
        String screen = step("p1001");
        assertTrue(screen, screen.contains("Mùa hè rực rỡ") && screen.contains("1h 45m"));
        assertTrue(screen, screen.contains("Trailer") && screen.contains("Ảnh"));
        // Related content: the other drama.
        assertTrue(screen, screen.contains("[poster] p1002 Biển xanh\n"));
        screen = step("txtNumberOfLikes");
        assertTrue(screen, screen.contains(" 1  #txtNumberOfLikes"));
        step("backButton");
        screen = step("p1001");
        assertTrue(screen, screen.contains(" 1  #txtNumberOfLikes"));
    }

    @Test
    public void aFreeVodPlaysAndBackDocksItAsAMiniPlayer() {
        step("p1001");
        String screen = step("Watch now");
        assertTrue(screen, AltiPlayer.isPlaying() && screen.contains("#playback"));
        assertEquals(6300000, AltiPlayer.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(AltiPlayer.getCurrentPosition() >= 120000);
        // The back key docks the player as a mini player that plays on.
        app.phone.back();
        app.phone.settle(15000);
        assertTrue(AltiPlayer.isPlaying());
        // From portrait, back docks it just above the tab bar, which comes back.
        app.phone.back();
        app.phone.settle(15000);
        View bar = app.phone.find("bottomBar");
        assertNotNull(app.phone.screen(), bar);
        View player = app.phone.find("playback");
        int[] barAt = new int[2];
        int[] playerAt = new int[2];
        bar.getLocationOnScreen(barAt);
        player.getLocationOnScreen(playerAt);
        assertEquals(barAt[1], playerAt[1] + player.getHeight());
        // Re-opened over another VOD's detail, the player shows over it (the screen lists bottom first).
        step("p1002");
        screen = step("playback");
        assertTrue(screen, screen.indexOf("Biển xanh  #txtVodName") < screen.lastIndexOf("Mùa hè rực rỡ  #txtVodName"));
        // Another VOD, never watched, plays from its start: it is not offered the docked one's position.
        app.phone.back();
        app.phone.settle(5000);
        app.phone.back();
        app.phone.settle(5000);
        step("p1119");
        screen = step("Watch now");
        assertFalse(screen, screen.contains("Watched until"));
        assertTrue(AltiPlayer.isPlaying() && AltiPlayer.getCurrentPosition() < 60000);
    }

    @Test
    public void aPaidVodShowsThePurchasePromptAndDoesNotPlay() {
        step("p1003");
        String screen = step("Watch now");
        assertTrue(screen, screen.contains("You need to purchase this content to watch it."));
        assertFalse(AltiPlayer.isPlaying());
    }

    /** Opens the series player on the episode, as a series VOD tap does once entitled. */
    private String openSeries(String programId) {
        final Vod[] episode = new Vod[1];
        ProgramLoader.getInstance().getProgram(programId, new WindmillCallback<Vod>() {
            @Override
            public void onSuccess(Vod vod) {
                episode[0] = vod;
            }

            @Override
            public void onFailure(Call<Vod> call, Throwable throwable) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
        app.phone.settle(5000);
        ((BaseActivity) app.phone.activity()).goToSeriesPlayFragment(episode[0]);
        app.phone.settle(15000);
        return app.phone.screen();
    }

    @Test
    public void aSeriesOpensItsEpisodesAndPlaysTheOneTapped() {
        String screen = openSeries("p2001");
        assertTrue(screen, screen.contains("Tập 1  #txtVodName") && screen.contains("Danh sách tập"));
        assertTrue(AltiPlayer.isPlaying());
        // Episode 2 is in the basic package, bought here as only a test may.
        app.backend.setPaid(Started.USER, "prod.basic");
        screen = step("Gia đình là số 1 - Tập 2");
        assertTrue(screen, screen.contains("Tập 2  #txtVodName"));
        assertTrue(AltiPlayer.isPlaying());
    }

    @Test
    public void aSynopsisOfFourShortLinesFoldsAndUnfolds() {
        // Its second line ends before the 9 characters that the fold cuts back for "... ".
        for (JsonElement vod : app.data.getAsJsonArray("vods")) {
            JsonObject program = vod.getAsJsonObject().getAsJsonObject("program");
            if (program.get("id").getAsString().equals("p2001")) {
                program.getAsJsonArray("synopsis").get(0).getAsJsonObject().addProperty("text", "Một\nHai\nBa\nBốn");
            }
        }
        String screen = openSeries("p2001");
        assertTrue(screen, screen.contains("[button] ...   #txt_synnosis"));
        screen = step("imv_collapse");
        assertTrue(screen, screen.contains("[button] Một Hai Ba Bốn   #txt_synnosis"));
    }

    @Test
    public void aTrailerRowPlaysTheTrailer() {
        step("p1001");
        String screen = step("Trailer");
        assertTrue(screen, screen.contains("Trailer 1  #title"));
        step("play#2");
        assertTrue(AltiPlayer.isPlaying());
        // It plays full screen, as any VOD; once the controller has hidden itself, a tap on the
        // picture shows it again with the trailer's name.
        app.phone.watch(5);
        assertTrue(app.phone.tap("playback"));
        shadowOf(Looper.getMainLooper()).idle();
        screen = app.phone.screen();
        assertTrue(screen, AltiPlayer.isPlaying() && screen.contains("Mùa hè rực rỡ - Trailer 1  #vodName"));
    }

    @Test
    public void theQualityDialogSwitchesTheStream() {
        step("p1001");
        step("Watch now");
        assertEquals(720, AltiPlayer.getVideoHeight());
        // A tap on the picture shows or hides the controller, whose ratio button lists the stream's qualities.
        for (int i = 0; i < 2 && app.phone.find("ratio_button") == null; i++) {
            assertTrue(app.phone.tap("playback"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        String screen = step("ratio_button");
        assertTrue(screen, screen.contains("640x360"));
        step("16:9    640x360");
        assertEquals(360, AltiPlayer.getVideoHeight());
        assertTrue(AltiPlayer.isPlaying());
    }
}
