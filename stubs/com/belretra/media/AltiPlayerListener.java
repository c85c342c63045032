// Stand-in for the maker's native video player (com.belretra.media): what the player reports.
package com.belretra.media;

public interface AltiPlayerListener {
    void onPrepare(int status);

    void onComplete();

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    void onError(int what, int extra);

    void onVideoRenderingStarted(int msec, int errorCode);

    void recvFingerprint(String value);
}
