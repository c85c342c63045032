package com.belretra.viettelottcommons.resource;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the player plays: a VOD (ProgramVodInfo) or a past programme of a channel
 * (CatchupVodInfo). It travels in Bundles; the CREATOR rebuilds the subclass that was written.
 */
public abstract class VodInfo implements Parcelable {

    /** A position this close to the end (ms) counts as watched to the end. */
    public static final int END_MARGIN_MS = 10 * 1000;

    private boolean purchased;

    public abstract String getId();

    /** The display title, in the app's language. */
    public abstract String getTitle();

    public Vod getVod() {
        return null;
    }

    public Schedule getSchedule() {
        return null;
    }

    /** The path of the HLS stream. */
    public abstract String getLocator();

    /** The path of the stream that a Chromecast plays. */
    public abstract String getLocatorChromeCast();

    public abstract String getLogoUrl(Context context);

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchase(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Keeps the position the user left at, for the playback that started at startTime, so that a
     * later playback resumes there. A position within {@link #END_MARGIN_MS} of the end is
     * watched to the end, and removes the checkpoint instead. May block; callers run it on a
     * worker thread.
     */
    public void leaveCheckPoint(long startTime, int pausedTime, int duration) {
        if (duration > 0 && pausedTime >= duration - END_MARGIN_MS) {
            removeCheckPoint(startTime, duration);
        } else {
            saveCheckPoint(pausedTime);
        }
    }

    /** Forgets the resume position of this content. */
    public void removeCheckPoint(long startTime, int duration) {
        deleteCheckPoint();
    }

    /** Stores the resume position, in ms. */
    protected abstract void saveCheckPoint(int offsetMs);

    protected abstract void deleteCheckPoint();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<VodInfo> CREATOR = new Creator<VodInfo>() {
        @Override
        public VodInfo createFromParcel(Parcel in) {
            return ParcelJson.read(in, VodInfo.class);
        }

        @Override
        public VodInfo[] newArray(int size) {
            return new VodInfo[size];
        }
    };
}
