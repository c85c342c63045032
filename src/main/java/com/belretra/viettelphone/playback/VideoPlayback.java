/*
 * Plays HLS streams on a SurfaceView through an AltiPlayerWrapper and reports prepare, progress,
 * buffering, errors and rendering to a PlaybackCallback. setDataSource builds a scheme-specific
 * URI and starts a PrepareThread, which resets the player and sets the data source, then posts
 * back to the UI thread to attach the current Surface and mark the view prepared. Playback
 * commands go as messages to VideoPlaybackHandler and view changes to ViewHandler, so they run in
 * order on the constructing thread's looper. mIsPrepared gates seeking, position, duration and
 * every play command, and mSurface follows the SurfaceHolder callbacks so a late prepare can tell
 * whether there is anything to draw on.
 */
package com.belretra.viettelphone.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belretra.media.AltiPlayer;
import com.belretra.media.AltiPlayerListener;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.playback.callback.PlaybackCallback;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

public class VideoPlayback extends SurfaceView implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnVideoSizeChangedListener, AltiPlayerListener,
    SurfaceHolder.Callback {

    private static final String TAG = VideoPlayback.class.getSimpleName();

    /**
     * Sent as the srcdata_timeout query value in both URI forms built by setDataSource.
     */
    private String timeOut = String.valueOf(54);

    /**
     * Start at -1 to mean not yet measured; onVideoSizeChanged fills both on its first call with
     * the view's current size.
     */
    private static int displayHeight = -1;
    private static int displayWidth = -1;

    /**
     * Never null: setCallback swaps a null argument for a no-op callback, so every call site can
     * invoke it directly.
     */
    private PlaybackCallback mPlaybackCallback = new DummyPlaybackCallback();

    public VideoPlayback(Context context) {
        super(context);
        initialize();
    }

    public VideoPlayback(Context context, AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    public VideoPlayback(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initialize();
    }

    /**
     * Created with the view, so its handler runs on the same looper as the other two handlers.
     */
    private TickHandler mTickHandler = new TickHandler();

    private AltiPlayerWrapper mAltiPlayer;

    /**
     * Set true only by onPrepared and cleared by prepareAsync, RELEASE and onComplete; commands,
     * seekTo and the getters check it first.
     */
    private boolean mIsPrepared = false;
    /**
     * Lets PAUSE and PAUSE_UNDERGROUND skip a second pause; START and RESUME clear it.
     */
    private boolean mIsPause = false;

    /**
     * 1 selects the hlsvod URI and the end-of-stream check in onTick; any other value is treated
     * as a live hls stream.
     */
    private int mStreamType;
    private Uri mUri;

    private Surface mSurface;

    private ViewHandler viewHandler = null;
    private VideoPlaybackHandler videoPlaybackHandler = null;

    public enum ScaleType {
        SCALE_WITH_CROPPING,
        SCALE_TO_FIT
    }

    private ScaleType mScaleType = ScaleType.SCALE_TO_FIT;

    private PrepareThread mPrepareThread;

    /**
     * Applies screen-on, background, visibility and buffer-size changes in the order they were
     * queued, so callers on other threads never touch the view directly.
     */
    protected class ViewHandler extends Handler {
        public static final int ON = 0;
        public static final int OFF = 1;
        public static final int SURFACE_VISIBLE = 2;
        public static final int SURFACE_INVISIBLE = 3;
        public static final int SURFACE_SET_VISIBLE = 4;
        public static final int SURFACE_SET_INVISIBLE = 5;
        public static final int SURFACE_SET_FIXED_SIZE = 6;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON:
                    VideoPlayback.this.setKeepScreenOn(true);
                    break;
                case OFF:
                    VideoPlayback.this.setKeepScreenOn(false);
                    break;
                case SURFACE_VISIBLE:
                    VideoPlayback.this.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    break;
                case SURFACE_INVISIBLE:
                    VideoPlayback.this.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
                    break;
                case SURFACE_SET_VISIBLE:
                    VideoPlayback.this.setVisibility(View.VISIBLE);
                    break;
                case SURFACE_SET_INVISIBLE:
                    VideoPlayback.this.setVisibility(View.INVISIBLE);
                    break;
                case SURFACE_SET_FIXED_SIZE:
                    // arg1 and arg2 carry the video width and height set by onVideoSizeChanged.
                    getHolder().setFixedSize(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /**
     * Serialises player commands on one looper, so a start, pause and release sent in quick
     * succession run in the order they were sent.
     */
    public class VideoPlaybackHandler extends Handler {
        public static final int PREPARE = 0;
        public static final int START = 1;
        public static final int RESUME = 2;
        public static final int PAUSE = 3;
        public static final int RELEASE = 4;
        public static final int PAUSE_UNDERGROUND = 5;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PREPARE: {
                    // msg.obj must be a Boolean; true blacks out the view and releases the player
                    // before the new source is set.
                    if (((boolean) msg.obj)) {
                        setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
                        mAltiPlayer.release();
                    }
                    mAltiPlayer.setAltiPlayerListener(VideoPlayback.this);
                    // A negative result goes straight to the callback and leaves mIsPrepared
                    // false, so later START and RESUME messages are ignored.
                    int result = mAltiPlayer.setDataSource(mUri.toString());
                    if (result < 0) {
                        mPlaybackCallback.onError(result);
                        return;
                    }
                    final int width = mAltiPlayer.getVideoWidth();
                    final int height = mAltiPlayer.getVideoHeight();
                    // Surface work is posted to the view's thread; if the surface was destroyed
                    // meanwhile, the player is released instead of attached.
                    post(new Runnable() {
                        public void run() {
                            onVideoSizeChanged(width, height);
                            if (mSurface == null) {
                                release();
                                return;
                            }
                            mAltiPlayer.setVideoSurface(mSurface);
                            onPrepared(null);
                            // Unlike prepare(), this path begins playback as soon as the surface
                            // is attached.
                            start();
                        }
                    });
                }
                break;
                case START: {
                    // START before onPrepared is dropped, not deferred; the caller has to send it
                    // again after onPrepared.
                    if (!mIsPrepared) {
                        return;
                    }
                    mIsPause = false;
                    mAltiPlayer.start(mStreamType);
                    mPlaybackCallback.onResume();
                    // Any pending tick is removed before a new one is queued, so only one tick
                    // chain runs at a time.
                    removeTick();
                    sendTick(ONE_SECOND_MS);

                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                            .requestAudioFocus(mOnAudioFocusChangeListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);

                    setKeepScreenOn(true);
                }
                break;
                case RESUME: {
                    if (!mIsPrepared) {
                        return;
                    }
                    mIsPause = false;
                    mAltiPlayer.resume();
                    mPlaybackCallback.onResume();
                    removeTick();
                    sendTick(ONE_SECOND_MS);
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                            .requestAudioFocus(mOnAudioFocusChangeListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);
                    setKeepScreenOn(true);
                }
                break;
                case PAUSE: {
                    if (!mIsPrepared) {
                        return;
                    }

                    // A repeated pause fires no second onPause and does not abandon focus twice.
                    if (mIsPause) {
                        break;
                    }

                    mIsPause = true;
                    mAltiPlayer.pause();
                    mPlaybackCallback.onPause();
                    removeTick();
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                            .abandonAudioFocus(mOnAudioFocusChangeListener);
                    setKeepScreenOn(false);
                }
                break;
                // Same as PAUSE but fires no onPause callback and leaves keep-screen-on set.
                case PAUSE_UNDERGROUND: {
                    if (!mIsPrepared) {
                        return;
                    }

                    if (mIsPause) {
                        break;
                    }

                    mIsPause = true;
                    mAltiPlayer.pause();
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                            .abandonAudioFocus(mOnAudioFocusChangeListener);
                    setKeepScreenOn(true);
                }
                break;
                case RELEASE: {
                    // Clearing the flag first makes getters return 0 and blocks commands while the
                    // player is torn down.
                    setmIsPrepared(false);
                    mAltiPlayer.release();
                    viewHandler.sendEmptyMessage(ViewHandler.SURFACE_INVISIBLE);
                    // Detaching the listener stops player events from reaching this view after
                    // release.
                    mAltiPlayer.setAltiPlayerListener(null);
                    removeTick();
                }
                break;
            }
        }
    }

    /**
     * Only a permanent focus loss pauses playback; transient losses and gains fall to the default
     * branch and change nothing.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                                    .abandonAudioFocus(this);
                            pause();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Called from every constructor, so each handler is bound to the looper of the thread that
     * builds the view.
     */
    private void initialize() {
        Logger.d(TAG, "called initialize()");
        viewHandler = new ViewHandler();
        getHolder().addCallback(this);
        mAltiPlayer = new AltiPlayerWrapper(getContext().getApplicationContext());
        videoPlaybackHandler = new VideoPlaybackHandler();
        // Registered on the AltiPlayer class, not on mAltiPlayer.
        AltiPlayer.setAltiPlaybackListener(this);
    }

    /**
     * Re-attaches a new surface to a player that is already prepared, so video returns after the
     * surface is rebuilt without preparing again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated start.");
        mSurface = holder.getSurface();
        Logger.d(TAG, "surfaceCreated()-isPrepared() : "+isPrepared());
        if (isPrepared()) {
            Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated - [1] mAltiPlayer.setVideoSurface(mSurface).");
            mAltiPlayer.setVideoSurface(mSurface);
            Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated - [2] mAltiPlayer.setVideoSurface(mSurface).");
        }
        Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated done.");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {
        Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceChanged: width=" + i2 + ", height=" + i3);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceDestroyed start.");
        mSurface = null;
        Logger.d(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceDestroyed done.");
    }

    /**
     * Called directly with null by prepare() and the PREPARE message once the surface is attached,
     * not only by MediaPlayer.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        setmIsPrepared(true);
        mPlaybackCallback.onPrepared();
    }

    private void setmIsPrepared(boolean val)
    {
        mIsPrepared = val;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        onVideoSizeChanged(width, height);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(what, extra);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onComplete();
    }

    @Override
    public void onComplete() {
        setmIsPrepared(false);
        mPlaybackCallback.onCompletion();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        mPlaybackCallback.onBufferingUpdate(percent);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepare(int errorCode) {
        // do nothing
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        int currentWidth = getWidth();
        int currentHeight = getHeight();

        // These fields are static, so the first measured size of any instance is kept for every
        // later instance. A view not yet laid out records 0 here, and the size is then measured
        // again on the next size event.
        if (displayWidth <= 0) {
            displayWidth = getWidth();
            displayHeight = getHeight();
        }

        if (currentWidth / (float) currentHeight > width / (float) height) {
            ScaleType scaleType = mScaleType;
            ScaleType type = ScaleType.SCALE_WITH_CROPPING;
        } else {
            ScaleType scaleType = mScaleType;
            ScaleType type = ScaleType.SCALE_WITH_CROPPING;
        }
        if (!mAltiPlayer.getVideoHwDocoderUse()){
            if(displayWidth > 0){
                // Hiding and then showing the view before the resize is queued makes the surface
                // be rebuilt with the new fixed size; for a 1280x720 video the buffer becomes
                // 1280x720 and the view scales it to fit.
                viewHandler.sendEmptyMessage(ViewHandler.SURFACE_SET_INVISIBLE);
                viewHandler.sendEmptyMessage(ViewHandler.SURFACE_SET_VISIBLE);
                Message message = viewHandler.obtainMessage();
                message.what = ViewHandler.SURFACE_SET_FIXED_SIZE;
                message.arg1 = width;
                message.arg2 = height;
                viewHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onVideoRenderingStarted(int width, int height) {
        mPlaybackCallback.onVideoRenderingStarted();
        viewHandler.sendEmptyMessage(ViewHandler.SURFACE_VISIBLE);
    }

    @Override
    public void recvFingerprint(String fpStr) {
        Logger.d("fpdebug","fp data:  recvFingerprint VideoPlayBack"+fpStr);
        mPlaybackCallback.recvFingerprint(fpStr);
    }

    @Override
    public void onError(int what, int extra) {
        mPlaybackCallback.onError(extra);
    }

    /**
     * Message.obtain() leaves what at 0, which is the code removeTick clears.
     */
    private void sendTick(long ms) {
        Message msg = Message.obtain();
        msg.obj = this;
        mTickHandler.sendMessageDelayed(msg, ms);
    }

    private void removeTick() {
        mTickHandler.removeMessages(0);
    }

    /**
     * Each tick lands on a whole second of playback time: at 2350 ms the next tick comes 1000 -
     * 350 = 650 ms later, near 3000 ms.
     */
    private void onTick() {
        int msec;
        if (mStreamType == 1) {
            msec = getCurrentPosition();
            // stop ticking once the VOD position nears its end
            if (getCurrentPosition() < getDuration() - Config.CATCHUP_WORKAROUNDTIME) {
                sendTick(ONE_SECOND_MS - msec % ONE_SECOND_MS);
                mPlaybackCallback.onProgress(msec);
            }
        } else {
            // For live streams the chain keeps going until removeTick is called by pause or
            // release.
            msec = getCurrentPosition();
            sendTick(ONE_SECOND_MS - msec % ONE_SECOND_MS);
            mPlaybackCallback.onProgress(msec);
        }
    }

    private static final int ONE_SECOND_MS = 1000;

    /**
     * Set video playback callback.
     *
     * @param callback A callback object or null.
     * @return This.
     */
    public VideoPlayback setCallback(PlaybackCallback callback) {
        // A null callback becomes the no-op dummy rather than being stored.
        mPlaybackCallback = (callback == null ? new DummyPlaybackCallback() : callback);
        return this;
    }

    /**
     * Static, so it holds no view of its own; each message names its target view in obj.
     */
    private static class TickHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayback playerView = (VideoPlayback) msg.obj;
            playerView.onTick();
        }
    }

    public VideoPlayback setDataSource(Uri uri, int streamType) {
        // Starts playback from offset 0.
        return setDataSource(uri, streamType, 0);
    }

    public VideoPlayback setDataSource(Uri uri, int streamType, int startOffset) {
        // Called with 0 before the URI is built.
        PlayBackFragment.setCurrentMode(0);
        if (streamType == 1) {
            // The given URI string is set as the authority without encoding, and only this VOD
            // form uses startOffset and a non-zero duration.
            mUri = new Uri.Builder().scheme("hlsvod").encodedAuthority(uri.toString())
                    .appendQueryParameter("content_id", "0")
                    .appendQueryParameter("start_file_offset", String.valueOf(startOffset))
                    .appendQueryParameter("duration", "100000")
                    .appendQueryParameter("settlement_type", "1")
                    .appendQueryParameter("ad", "0")
                    .appendQueryParameter("user_pin", "0")
                    .appendQueryParameter("payment_type", "0")
                    .appendQueryParameter("hls_max_bw", "0")
                    .appendQueryParameter("hls_default_bw", "0")
                    .appendQueryParameter("srcdata_timeout", timeOut)
                    .appendQueryParameter("video_start_frame_count", "45")
                    .build();
        } else {
            mUri = new Uri.Builder().scheme("hls").encodedAuthority(uri.toString())
                    .appendQueryParameter("content_id", "0")
                    .appendQueryParameter("start_file_offset", "0")
                    .appendQueryParameter("duration", "0")
                    .appendQueryParameter("settlement_type", "1")
                    .appendQueryParameter("ad", "0")
                    .appendQueryParameter("user_pin", "0")
                    .appendQueryParameter("payment_type", "0")
                    .appendQueryParameter("hls_max_bw", "0")
                    .appendQueryParameter("hls_default_bw", "0")
                    .appendQueryParameter("srcdata_timeout", timeOut)
                    .appendQueryParameter("video_start_frame_count", "45")
                    .build();

        }
        mStreamType = streamType;

        // Preparing starts at once, so the stream type and URI must be set before this call.
        prepareAsync();

        return this;
    }

    /**
     * A new thread is started for each call; any previous prepare thread is interrupted first.
     */
    private void prepareAsync() {

        if (mPrepareThread != null) {
            mPrepareThread.interrupt();
        }

        // The current flag is passed in before being cleared, recording whether a prepared player
        // was being replaced.
        mPrepareThread = new PrepareThread(mIsPrepared);
        mPrepareThread.start();
        // Getters return 0 and commands are ignored until the posted runnable calls onPrepared.
        setmIsPrepared(false);
    }

    /**
     * synchronized, so two prepare threads never reset or load the player at the same time; the
     * later one waits for the earlier.
     */
    private synchronized void prepare(boolean isPrepared) {
        // Shows a black background until onVideoRenderingStarted makes it transparent again.
        viewHandler.sendEmptyMessage(ViewHandler.SURFACE_INVISIBLE);

        // The player is always reset before loading, whatever isPrepared holds.
        mAltiPlayer.release();
        mAltiPlayer.setAltiPlayerListener(this);

        int result = mAltiPlayer.setDataSource(mUri.toString());

        if (result < 0) {
            mPlaybackCallback.onError(result);
            return;
        }
        final int width = mAltiPlayer.getVideoWidth();
        final int height = mAltiPlayer.getVideoHeight();
        // Width and height are read on the worker thread and handed to the view's thread, where
        // the surface is attached; playback still waits for start().
        post(new Runnable() {
            public void run() {
                onVideoSizeChanged(width, height);
                if (mSurface == null) {
                    release();
                    return;
                }
                mAltiPlayer.setVideoSurface(mSurface);
                onPrepared(null);
            }
        });
    }

    /**
     * These methods only queue a message, so they are quick to call and take effect in call order
     * on the handler's looper.
     */
    public void release() {
        videoPlaybackHandler.sendEmptyMessage(VideoPlaybackHandler.RELEASE);
    }

    public void start() {
        videoPlaybackHandler.sendEmptyMessage(VideoPlaybackHandler.START);
    }

    public void resume() {
        videoPlaybackHandler.sendEmptyMessage(VideoPlaybackHandler.RESUME);
    }

    public void pause() {
        videoPlaybackHandler.sendEmptyMessage(VideoPlaybackHandler.PAUSE);
    }

    /**
     * Pauses without the onPause callback and keeps the screen on; see PAUSE_UNDERGROUND.
     */
    public void pauseUnderGround() {
        videoPlaybackHandler.sendEmptyMessage(VideoPlaybackHandler.PAUSE_UNDERGROUND);
    }

    /**
     * Hides the whole view while an ad plays; finishAd shows it again. Playback state is not
     * changed.
     */
    public void loadAd() {
        viewHandler.sendEmptyMessage(ViewHandler.SURFACE_SET_INVISIBLE);
    }

    public void finishAd() {
        viewHandler.sendEmptyMessage(ViewHandler.SURFACE_SET_VISIBLE);
    }

    /**
     * Ignored before onPrepared; the position is in milliseconds.
     */
    public void seekTo(int msec) {
        if (!mIsPrepared) {
            return;
        }
        mAltiPlayer.seekTo(msec);
    }

    /**
     * Returns 0 while not prepared, which onTick relies on.
     */
    public int getDuration() {
        return mIsPrepared ? mAltiPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mIsPrepared ? mAltiPlayer.getCurrentPosition() : 0;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public boolean isPreparable() {
        return mAltiPlayer.isPreparable();
    }

    /**
     * false while not prepared, whatever the player reports.
     */
    public boolean isPlaying() {
        return mIsPrepared && mAltiPlayer.isPlaying();
    }

    private static class DummyPlaybackCallback implements PlaybackCallback {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onError(int extra) {
        }

        @Override
        public void onProgress(int position) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onVideoRenderingStarted() {
        }

        @Override
        public void recvFingerprint(String fpStr) {

        }
    }

    /**
     * Runs prepare off the UI thread, because setting the data source and reading the video size
     * block.
     */
    public class PrepareThread extends Thread {

        /**
         * Copied from mIsPrepared in prepareAsync before it is cleared.
         */
        boolean shouldRelease = false;
        PrepareThread(boolean shouldRelease){
            this.shouldRelease = shouldRelease;
        }
        @Override
        public void run() {
            prepare(shouldRelease);
        }
    }
}
