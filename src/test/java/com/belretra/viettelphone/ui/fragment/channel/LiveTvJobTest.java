package com.belretra.viettelphone.ui.fragment.channel;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.start.Started;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live TV jobs as a signed-in user runs them: the TV tab, its channel list and schedule. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {
    @Rule
    public Started app = new Started();

    private static String playing() {
        return AltiPlayer.isPlaying() ? (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source") : "";
    }

    /**
     * Whether today's programme with that title starting at HH:mm ended over two hours ago (its
     * minutes from the data), when the schedule offers its catch-up.
     */
    private boolean catchUpReady(String start, String title) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(start.substring(3, 5)));
        for (JsonElement e : app.data.getAsJsonArray("programmes")) {
            JsonObject p = e.getAsJsonObject();
            if (p.toString().contains("\"" + title + "\"")) {
                return at.getTimeInMillis() + p.get("minutes").getAsLong() * 60000L < System.currentTimeMillis() - 2 * 3600000L;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * A paired viewer who tunes the promotion channel (type 145) sees its promotion screen, from
     * the home screen's channel logo (a controller not yet resumed) and from the channel list.
     */
    @Test
    public void aPromotionChannelShowsItsPromotionScreen() throws Exception {
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(5000);
        app.phone.tap("imvChannelLogo#3");
        assertTrue(app.phone.screen(), app.phone.waitFor("purchase_button", 15000));
        app.phone.back();
        app.phone.settle(5000);
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        for (int i = 0; i < 4; i++) {
            app.phone.scroll("rcv_channel_list");
        }
        app.phone.settle(5000);
        app.phone.tap("txt_channel_name#2");
        assertTrue(app.phone.screen(), app.phone.waitFor("purchase_button", 15000));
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

        // The schedule follows the clock: the first row shown plays its catch-up two hours after
        // it ended; before that (or while on air) live TV plays on.
        String start = ((TextView) app.phone.find("txt_detail_time")).getText().toString();
        String title = ((TextView) app.phone.find("txt_detail_name")).getText().toString();
        app.phone.tap("txt_detail_time");
        app.phone.settle(8000);
        if (catchUpReady(start, title)) {
            assertTrue(playing(), playing().startsWith("hlsvod://") && playing().contains("_ch1?"));
        } else {
            assertTrue(playing(), playing().startsWith("hls://") && playing().contains("/101.m3u8?"));
        }

        app.phone.tap("txt_channel_name");
        app.phone.settle(8000);
        assertTrue(playing(), playing().startsWith("hls://") && playing().contains("/101.m3u8?"));
    }

    /**
     * A future schedule row books a reminder; another reminder at the same time asks first; when
     * the programme starts the reminder offers to tune and tuning plays its channel. A channel
     * tuned from the list brings its own schedule.
     */
    @Test
    public void aFutureRowBooksAReminderThatTunesWhenItStarts() {
        app.signIn();
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        ListView list = (ListView) app.phone.find("list_schedule");
        int row = 0;
        Schedule next = null;
        for (; next == null && row < list.getCount(); row++) {
            Schedule s = (Schedule) list.getItemAtPosition(row);
            next = s.getHeader() == null && s.getStart() > System.currentTimeMillis() ? s : null;
        }
        Reservation other = new Reservation("ch2", "ch2_other", 102, 0,
                new MultiLingualText[]{new MultiLingualText("vi", "Khác")}, "HD", next.getStart(), next.getEnd());
        ReservationManager.get().create(other, null, new WindmillCallback() {
            public void onSuccess(Object o) { }
            public void onError(ApiError e) { }
            public void onFailure(Call call, Throwable t) { }
        });
        list.setSelection(row - 1);
        app.phone.settle(5000);
        app.phone.tap("imv_detail");
        app.phone.settle(5000);
        assertTrue(app.phone.screen(), app.phone.screen().contains("Reservation conflict"));
        app.phone.tap("button1");
        app.phone.settle(5000);
        assertTrue(ReservationManager.get().contains(next.getId()) && !ReservationManager.get().contains("ch2_other"));

        app.phone.tap("txt_channel_name#2");
        app.phone.settle(8000);
        assertTrue(playing(), playing().contains("/102.m3u8?"));
        // The schedule follows the tuned channel.
        list = (ListView) app.phone.find("list_schedule");
        assertEquals("ch2", ((Schedule) list.getItemAtPosition(list.getCount() - 1)).getChannel().getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next.getStart() - System.currentTimeMillis() + 1000));
        app.phone.settle(5000);
        assertTrue(app.phone.screen(), app.phone.screen().contains("A program you reserved is starting."));
        app.phone.tap("button1");
        app.phone.settle(8000);
        assertTrue(playing(), playing().contains("/101.m3u8?"));
    }

    /** The catch-up menu lists a channel's finished programmes and a row's Watch plays it. */
    @Test
    public void theCatchUpMenuPlaysAFinishedProgramme() {
        app.signIn();
        app.openTheCatchUpMenu();
        // Channel 1's day starts with the data's first programme: nothing has ended before it does.
        Calendar firstEnd = Calendar.getInstance();
        firstEnd.set(Calendar.HOUR_OF_DAY, 0);
        firstEnd.set(Calendar.MINUTE, app.data.getAsJsonArray("programmes").get(0).getAsJsonObject().get("minutes").getAsInt());
        if (firstEnd.getTimeInMillis() > System.currentTimeMillis()) {
            assertTrue(app.phone.screen(), app.phone.find("watch_button") == null);
            return;
        }
        assertTrue(app.phone.screen(), app.phone.find("program_title") != null);
        app.phone.tap("watch_button");
        app.phone.settle(10000);
        assertTrue(playing(), playing().startsWith("hlsvod://") && playing().contains("_ch1?"));
    }

}
