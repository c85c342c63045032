package com.belretra.viettelottcommons.resource;

import android.content.Context;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.util.PictureAPI;

/**
 * A past programme of a channel, played as catch-up. Its id is the schedule's, which the
 * catch-up stream is asked for with. Catch-up has no resume list, so no checkpoint is kept.
 */
public class CatchupVodInfo extends VodInfo {
    private Schedule mSchedule;

    public CatchupVodInfo(Schedule schedule) {
        this.mSchedule = schedule;
    }

    @Override
    public String getId() {
        return mSchedule.getId();
    }

    @Override
    public Schedule getSchedule() {
        return mSchedule;
    }

    public Schedule getmSchedule() {
        return mSchedule;
    }

    @Override
    public String getTitle() {
        return mSchedule.getTitle(WindmillConfiguration.LANGUAGE);
    }

    /** The schedule's stream locator; the schedule id when the server gives none. */
    @Override
    public String getLocator() {
        return mSchedule.getLocator() != null ? mSchedule.getLocator() : mSchedule.getId();
    }

    @Override
    public String getLocatorChromeCast() {
        return getLocator();
    }

    /** The channel's logo. */
    @Override
    public String getLogoUrl(Context context) {
        Channel channel = mSchedule.getChannel();
        return PictureAPI.getInstance().getPictureUrl(channel == null ? mSchedule.getId() : channel.getId());
    }

    @Override
    protected void saveCheckPoint(int offsetMs) {
    }

    @Override
    protected void deleteCheckPoint() {
    }
}
