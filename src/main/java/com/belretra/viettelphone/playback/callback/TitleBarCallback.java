/*
 * Contract a title bar uses to read the current channel, schedule, VOD, remote flag, HD flag, mode
 * and rating, and to look up a catch-up schedule by station id. It also requests exit, showing the
 * channel or episode bar, the TV connect action, quitting time shift and resetting a timer.
 */
package com.belretra.viettelphone.playback.callback;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;

public interface TitleBarCallback {
    ChannelProduct getChannel();
    Schedule getCurrentSchedule();
    VodInfo getVodInfo();
    boolean isRemotePlayer();

    boolean getHD();
    int getMode();
    int getRating();

    Schedule getCatchUpSchedule(String stationId);

    void onExit();
    void onChannelBarShow(Schedule schedule);
    void onEpisodeBarShow();
    void onTvConnectButton();
    void quitTimeShift();

    void resetTimer();
}
