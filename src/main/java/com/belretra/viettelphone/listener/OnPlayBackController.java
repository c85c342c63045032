/*
 * The contract by which controller fragments drive the player: local playback control and state
 * queries, plus the Remote methods that act on a cast receiver.
 */
package com.belretra.viettelphone.listener;

import com.belretra.viettelottcommons.resource.VodInfo;

/**
 * How the controller fragments drive the player fragment; the *Remote methods act on the cast
 * receiver.
 */
public interface OnPlayBackController {
    void setVodInfo(VodInfo info);

    void releasePlayback();

    void setPrepared(boolean prepared);

    void changePlayerLocation(int location);

    boolean isRemotePlayer();

    void toggleVolumeBar();

    void pausePlayback();

    void resumePlayback();

    void restartPlayback();

    /**
     * Local positions here are int milliseconds, while getRemotePosition returns a long.
     */
    void seekPlayback(int positionMs);

    boolean isPlaying();

    boolean isPlayingAds();

    int getCurrentPosition();

    int getDuration();

    boolean isPrepared();

    void showHideSpaceImage(boolean show);

    void showSeriesFinishDialog(Runnable next, boolean autoPlay, boolean showRecommendation, boolean onFinishedToExit);

    boolean isPlayingRemote();

    void updateRemoteVolume(int volume);

    long getRemotePosition();

    void playRemote();

    void pauseRemote();

    void seekRemote(int positionMs);

    void onExit(boolean isExit);
}
