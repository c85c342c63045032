/*
 * Contract a playback control bar uses to read player state and to drive the player. It reads the
 * channel, the current, previous and next schedules, duration and position, VOD info, and loading,
 * playing, ad, prepared and remote flags. It drives the player by stepping through schedules or
 * channels, seeking between onSeekStart and onSeekStop, pausing, resuming, toggling, exiting,
 * refreshing the schedule, and showing info, volume or end-of-TSTV screens.
 */
package com.belretra.viettelphone.playback.callback;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;

public interface ControlBarCallback {
    ChannelProduct getChannel();
    Schedule getCurrentSchedule();
    int getDuration();
    int getCurrentPosition();
    VodInfo getVodInfo();
    boolean isLoading();
    boolean isPlaying();
    boolean isPlayingAds();
    boolean isPrepared();
    boolean isRemotePlayer();

    Schedule getPrevSchedule();
    Schedule getNextSchedule();

    void moveToNextSchedule();
    void moveToPrevSchedule();
    void moveToNextChannel();
    void moveToPrevChannel();
    void onExit();
    void onSeekStart();
    void onSeekStop(int pos);
    void resumePlay();
    void pausePlay();
    void showEndTSTV();
    void showInfo();
    void showVolume();
    void togglePlay();
    void refreshSchedule();
    long getTimeDistance();
}
