package com.belretra.viettelphone.start;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * What Robolectric's MediaPlayer knows of a video (the ad player plays through it): its length,
 * read from the HLS playlist its address serves, the sum of the segments' durations. A source whose
 * playlist cannot be read cannot be set.
 */
public final class AdMedia {
    private AdMedia() {
    }

    /** Makes every MediaPlayer take its media's length from the playlist. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                try {
                    return new ShadowMediaPlayer.MediaInfo(playlistMillis((String) ReflectionHelpers.getField(source, "dataSource")), 0);
                } catch (IOException | RuntimeException e) {
                    // Unknown media: setting it as the source fails.
                    return null;
                }
            }
        });
    }

    static int playlistMillis(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        double seconds = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            if (line == null || !line.startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + url);
            }
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                }
            }
        }
        return (int) Math.round(seconds * 1000);
    }
}
