/*
 * Checks full-screen live TV after sign-in. It starts channel 101, switches to landscape, and
 * moves to the next channel and back. It then raises and lowers the music stream's volume with the
 * volume keys, and flicks the volume bar. Channels are identified by the player's private static
 * source URL, read through reflection.
 */
package com.belretra.viettelphone.playback.fragment.live;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live TV in full screen: the channel buttons and the volume bar. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenLiveJobTest {
    @Rule
    public Started app = new Started();

    /**
     * Gives the source URL while playing and "" otherwise, so a stopped player fails the contains
     * checks instead of throwing on null.
     */
    static String playing() {
        return AltiPlayer.isPlaying() ? (String) ReflectionHelpers.getStaticField(AltiPlayer.class, "source") : "";
    }

    /**
     * The full-screen button turns the phone; its channel buttons tune the next and the previous
     * channel; with the volume bar up the volume keys and the bar move the stream's volume.
     */
    @Test
    public void fullScreenChangesTheChannelAndTheVolume() {
        app.signIn();
        app.phone.tap("TRUYỀN HÌNH");
        app.phone.settle(15000);
        // The live tab must start playing channel 101's stream.
        assertTrue(playing(), playing().contains("/101.m3u8?"));
        app.control("btn_fullscreen");
        app.phone.settle(8000);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.phone.activity().getResources().getConfiguration().orientation);

        app.control("btnFwChannel");
        app.phone.settle(8000);
        String next = playing();
        assertTrue(next, next.startsWith("hls://") && !next.contains("/101.m3u8?"));
        app.control("btnPrChannel");
        app.phone.settle(8000);
        // The previous-channel button brings the player back to 101.
        assertTrue(playing(), playing().contains("/101.m3u8?"));

        AudioManager audio = (AudioManager) app.phone.activity().getSystemService(Context.AUDIO_SERVICE);
        // Baseline volume that the key presses below are measured against.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume bar is opened first; the volume key checks run with it up.
        app.control("volume_button");
        app.phone.key(KeyEvent.KEYCODE_VOLUME_UP);
        shadowOf(Looper.getMainLooper()).idle();
        // One key press moves the stream by exactly one step, and the bar's label shows the new
        // value.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(volume + 1), ((TextView) app.phone.find("volume_value")).getText().toString());
        app.phone.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        // The down key returns the stream to the baseline.
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A flick along the bar leaves the stream where the finger lifts.
        app.phone.touch("volume_controller", "right");
        shadowOf(Looper.getMainLooper()).idle();
        int lifted = ((SeekBar) app.phone.find("volume_controller")).getProgress();
        // The lifted value must differ from the baseline; otherwise the next equality would pass
        // without the flick having done anything.
        assertTrue(String.valueOf(lifted), lifted != volume);
        // The stream's volume must match the bar's final position.
        assertEquals(lifted, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
