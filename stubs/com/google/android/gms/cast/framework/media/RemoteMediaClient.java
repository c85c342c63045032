// Stand-in for Google Play services (cast.framework.media): the media player of the connected
// Chromecast device. It holds the loaded media and its metadata, the player state and a position
// that advances with the clock while playing; buffered media goes idle at its end. Listeners and
// result callbacks are called on the main looper, progress listeners at their own period.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Applies each command at once to its own fields and returns a result that is already decided,
 * whereas the library sends each request to the receiver and completes the PendingResult only when
 * the receiver answers. It also skips the library's check that these methods are called on the
 * main thread, which throws IllegalStateException there.
 */
public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends com.google.android.gms.common.api.Result {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Runnable> progressListeners = new HashMap<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private long positionMs;
    private long playingSince;

    public PendingResult<MediaChannelResult> load(MediaInfo info, boolean autoplay, long playPositionMs) {
        sendingRequest();
        mediaInfo = info;
        positionMs = Math.max(0, playPositionMs);
        if (autoplay) {
            startPlaying();
        } else {
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        }
        notifyListeners(true);
        return result(true);
    }

    public PendingResult<MediaChannelResult> play() {
        sendingRequest();
        if (mediaInfo == null || playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return result(false);
        }
        if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
            positionMs = 0;
        }
        startPlaying();
        notifyListeners(false);
        return result(true);
    }

    public PendingResult<MediaChannelResult> pause() {
        sendingRequest();
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return result(false);
        }
        positionMs = getApproximateStreamPosition();
        playerState = MediaStatus.PLAYER_STATE_PAUSED;
        handler.removeCallbacks(end);
        notifyListeners(false);
        return result(true);
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        sendingRequest();
        if (mediaInfo == null || playerState == MediaStatus.PLAYER_STATE_IDLE) {
            return result(false);
        }
        long duration = mediaInfo.getStreamDuration();
        positionMs = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            startPlaying();
        }
        notifyListeners(false);
        return result(true);
    }

    public PendingResult<MediaChannelResult> stop() {
        sendingRequest();
        if (mediaInfo == null) {
            return result(false);
        }
        goIdle(0);
        return result(true);
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The player's status, or null while no media was loaded. */
    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null : new MediaStatus(playerState, getApproximateStreamPosition());
    }

    public long getApproximateStreamPosition() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - playingSince;
        long duration = mediaInfo.getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean addProgressListener(final ProgressListener listener, final long periodMs) {
        if (listener == null || periodMs <= 0 || progressListeners.containsKey(listener)) {
            return false;
        }
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), Math.max(0, mediaInfo.getStreamDuration()));
                }
                handler.postDelayed(this, periodMs);
            }
        };
        progressListeners.put(listener, tick);
        handler.postDelayed(tick, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressListeners.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    /** The session ended: the device's player drops its media. */
    public void unload() {
        if (mediaInfo != null) {
            goIdle(0);
        }
        mediaInfo = null;
        playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    /** The sender left the session: its listeners hear no more, the media stays on the device. */
    public void detach() {
        listeners.clear();
        for (Runnable tick : progressListeners.values()) {
            handler.removeCallbacks(tick);
        }
        progressListeners.clear();
    }

    private void startPlaying() {
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
        playingSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        long duration = mediaInfo.getStreamDuration();
        if (duration > 0) {
            handler.postDelayed(end, Math.max(0, duration - positionMs));
        }
    }

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                goIdle(mediaInfo.getStreamDuration());
            }
        }
    };

    private void goIdle(long position) {
        handler.removeCallbacks(end);
        positionMs = position;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        notifyListeners(false);
    }

    private void sendingRequest() {
        for (final Listener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendingRemoteMediaRequest();
                }
            });
        }
    }

    private void notifyListeners(final boolean metadataChanged) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (metadataChanged) {
                        listener.onMetadataUpdated();
                    }
                    listener.onStatusUpdated();
                }
            }
        });
    }

    /**
     * Every failure here carries the same generic code, whereas the library's failures carry the
     * status the receiver or connection reported.
     */
    private PendingResult<MediaChannelResult> result(boolean success) {
        final Status status = new Status(success ? Status.SUCCESS : Status.FAILED);
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
