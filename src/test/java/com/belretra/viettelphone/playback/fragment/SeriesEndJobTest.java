/*
 * Plays episode p3001 in the series player, then advances the main looper past its end. It checks
 * that the countdown leads to Tập 2 playing. The program is fetched through ProgramLoader into a
 * one-element array filled by the callback, and the series play fragment is opened with it. The
 * clock is then moved by the time left plus ten seconds to cover the countdown.
 */
package com.belretra.viettelphone.playback.fragment;

import android.os.Looper;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import retrofit2.Call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The end of an episode: the controller finds the next one and, after the countdown
 * (SeriesExitFragment), plays it. A class of its own: players left from other tests in the
 * JVM would hear this player's end too.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesEndJobTest {
    @Rule
    public Started app = new Started();

    @Test
    public void theEndOfAnEpisodeCountsDownToTheNextOne() {
        // AltiPlayer is static, so releasing it first clears playback left over from earlier tests
        // in the same JVM.
        AltiPlayer.release();
        app.signIn();
        // A one-element array, so the anonymous callback can assign to it. It stays null if the
        // load fails or errors, since those callbacks do nothing.
        final Vod[] episode = new Vod[1];
        ProgramLoader.getInstance().getProgram("p3001", new WindmillCallback<Vod>() {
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
        // The settle lets the load callback run before episode[0] is read on the next line.
        app.phone.settle(5000);
        ((BaseActivity) app.phone.activity()).goToSeriesPlayFragment(episode[0]);
        // The episode must already be playing before the clock is moved past its end.
        app.phone.settle(15000);
        assertTrue(app.phone.screen(), AltiPlayer.isPlaying());
        // Time left plus 10000 ms. For example, a 60000 ms episode at position 5000 idles for
        // 65000 ms, covering the rest of the episode and the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AltiPlayer.getDuration() - AltiPlayer.getCurrentPosition() + 10000));
        app.phone.settle(15000);
        String screen = app.phone.screen();
        // The next episode's title must now appear in the txtVodName view, and the player must be
        // playing again.
        assertTrue(screen, screen.contains("Chuyện nhà bên - Tập 2  #txtVodName"));
        assertTrue(AltiPlayer.isPlaying());
    }
}
