/*
 * Events a player reports to its host: preparation, completion, errors with a code, pause and
 * resume, progress and buffering percentages, a fingerprint JSON string, and the start of video
 * rendering.
 */
package com.belretra.viettelphone.playback.callback;

public interface PlaybackCallback {
    void onPrepared();
    void onCompletion();
    void onError(int what);
    void onPause();
    void onResume();
    void onProgress(int progress);
    void onBufferingUpdate(int percent);
    void recvFingerprint(String jsonString);
    void onVideoRenderingStarted();

}
