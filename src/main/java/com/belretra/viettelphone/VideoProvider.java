/*
 * Builds the Cast MediaInfo for one item. Its metadata holds the title, subtitle, studio and
 * images, plus the app's own cast-type and id keys from ChromeCastManager. Its stream is buffered
 * for VOD and live otherwise. Schedule bounds are stored only when both are given.
 */
package com.belretra.viettelphone;

import android.net.Uri;

import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

/**
 * Builds the media handed to a Cast device. Its metadata carries the cast type and content id
 * (and, for a schedule, its start and end), which the app reads back when it reattaches.
 */
public class VideoProvider {

    public static MediaInfo buildMediaInfo(boolean isVod, Vod vod, String id, String castType, String title,
                                           String subTitle, String studio, int durationMs, String url,
                                           String mimeType, String imgUrl, String bigImageUrl,
                                           List<MediaTrack> tracks, long startMs, long endMs) {
        // isVod chooses both this metadata type and the stream type below, so a VOD is a buffered
        // movie and anything else is a generic live stream.
        MediaMetadata metadata = new MediaMetadata(isVod ? MediaMetadata.MEDIA_TYPE_MOVIE : MediaMetadata.MEDIA_TYPE_GENERIC);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        metadata.putString(MediaMetadata.KEY_STUDIO, studio);
        metadata.putString(ChromeCastManager.CHROME_MEDIA_TYPE, castType);
        metadata.putString(ChromeCastManager.CHROME_MEDIA_ID, id);
        // Both bounds must differ from -1; for example, start 1000 with end -1 stores neither.
        // They are stored as decimal strings, so whoever reads them must parse them back to long.
        if (startMs != -1 && endMs != -1) {
            metadata.putString(ChromeCastManager.CHROME_MEDIA_START, String.valueOf(startMs));
            metadata.putString(ChromeCastManager.CHROME_MEDIA_END, String.valueOf(endMs));
        }
        // Images are added in order, imgUrl first and then bigImageUrl, and a null URL is skipped
        // rather than parsed.
        if (imgUrl != null) {
            metadata.addImage(new WebImage(Uri.parse(imgUrl)));
        }
        if (bigImageUrl != null) {
            metadata.addImage(new WebImage(Uri.parse(bigImageUrl)));
        }
        return new MediaInfo.Builder(url)
                .setStreamType(isVod ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .setStreamDuration(durationMs)
                .setMediaTracks(tracks)
                .build();
    }
}
