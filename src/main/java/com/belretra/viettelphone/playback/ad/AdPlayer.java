/*
 * Wraps one MediaPlayer to play a single ad URL, mapping its callbacks onto integer states that
 * are broadcast to listeners together with the play-when-ready flag. prepare sets the source from
 * the RendererBuilder and prepares asynchronously. onPrepared then applies any seek asked for
 * earlier and starts or pauses according to playWhenReady. Until the player is ready, seeks and
 * position queries use a stored start position. Errors from setup or playback go to the listeners,
 * and the state returns to idle. getPlayerControl exposes the same state to a MediaController.
 */
package com.belretra.viettelphone.playback.ad;

import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one ad stream on a surface and reports its states as the ad screen reads them: 1 idle,
 * 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public class AdPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** Where the player's media comes from. */
    public interface RendererBuilder {
        String getUrl();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> frames);
    }

    private final RendererBuilder mRendererBuilder;
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Copy-on-write lets a listener be added, or the list cleared, during a callback without
     * disturbing the loops in setState and reportError.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private boolean mBackgrounded;
    /**
     * The seek target in milliseconds, held until the player is prepared; 0 means start from the
     * beginning.
     */
    private long mStartPosition;

    private final MediaController.MediaPlayerControl mPlayerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) AdPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) AdPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            AdPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Counts as playing only when the player is prepared and asked to play, so ENDED with
            // playWhenReady true reports false.
            return mState == STATE_READY && mPlayWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            // Buffering progress is not tracked, so the percentage is all or nothing, decided by
            // state.
            return mState == STATE_READY ? 100 : 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mPlayer.getAudioSessionId();
        }
    };

    public AdPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Listeners see PREPARING before setDataSource runs. A bad URL, or a call in the wrong
     * MediaPlayer state, is then reported as an error and the state drops back to IDLE.
     */
    public void prepare() {
        setState(STATE_PREPARING);
        try {
            mPlayer.setDataSource(mRendererBuilder.getUrl());
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reportError(e);
        }
    }

    /**
     * Only READY and ENDED have a prepared player to seek; otherwise the target is stored. For
     * example, seekTo(5000) while preparing makes getCurrentPosition report 5000 until the player
     * is ready.
     */
    public void seekTo(long positionMs) {
        if (mState == STATE_READY || mState == STATE_ENDED) {
            mPlayer.seekTo((int) positionMs);
        } else {
            mStartPosition = positionMs;
        }
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void blockingClearSurface() {
        mPlayer.setSurface(null);
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    /**
     * Before READY, only the flag is stored; onPrepared calls back here to act on it.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mState == STATE_READY) {
            if (playWhenReady) {
                mPlayer.start();
            } else {
                mPlayer.pause();
            }
        }
        // Re-sends the unchanged state so listeners learn the new playWhenReady value.
        setState(mState);
    }

    public boolean getBackgrounded() {
        return mBackgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        mBackgrounded = backgrounded;
    }

    public long getCurrentPosition() {
        return mState == STATE_READY || mState == STATE_ENDED ? mPlayer.getCurrentPosition() : mStartPosition;
    }

    public long getDuration() {
        return mState == STATE_READY || mState == STATE_ENDED ? mPlayer.getDuration() : 0;
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    /**
     * Listeners are cleared first, so none is told of the release; the state is set directly,
     * without a broadcast.
     */
    public void release() {
        mListeners.clear();
        mPlayer.release();
        mState = STATE_IDLE;
    }

    private void setState(int state) {
        mState = state;
        for (Listener listener : mListeners) {
            listener.onStateChanged(mPlayWhenReady, state);
        }
    }

    private void reportError(Exception e) {
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
        setState(STATE_IDLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only a positive stored position is sought. The field is then cleared so that a later
        // prepare does not reuse it.
        if (mStartPosition > 0) {
            mp.seekTo((int) mStartPosition);
        }
        mStartPosition = 0;
        // The state is set silently here because setPlayWhenReady then starts or pauses the player
        // and broadcasts READY once; with playWhenReady true, start() runs and listeners get
        // (true, 4).
        mState = STATE_READY;
        setPlayWhenReady(mPlayWhenReady);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new IOException("Ad playback error " + what + "/" + extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : mListeners) {
            // MediaPlayer supplies no rotation or pixel ratio, so 0 degrees and square pixels are
            // passed.
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }
}
