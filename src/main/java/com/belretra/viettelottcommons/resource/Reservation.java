/*
 * Holds a reminder's channel, schedule, service, title and times, all set once in the constructor
 * with no setters. It crosses Android component boundaries as a Parcelable: writeToParcel hands
 * the whole object to ParcelJson.write, and CREATOR rebuilds it with ParcelJson.read. The parcel
 * layout is therefore whatever ParcelJson produces, not a field-by-field write.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder to watch a programme of a channel; start and end are epoch ms.
 */
public class Reservation implements Parcelable {
    private String channelId;
    private String scheduleId;
    private int serviceId;
    private int status;
    private MultiLingualText[] title;
    private String quality;
    private long startTime;
    private long endTime;

    public Reservation(String channelId, String scheduleId, int serviceId, int status,
                       MultiLingualText[] title, String quality, long startTime, long endTime) {
        this.channelId = channelId;
        this.scheduleId = scheduleId;
        this.serviceId = serviceId;
        this.status = status;
        this.title = title;
        this.quality = quality;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The title is picked per language from the stored array by MultiLingualText.getText.
     */
    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    /**
     * Android finds this through the public static field name CREATOR, so it must keep that name.
     */
    public static final Creator<Reservation> CREATOR = new Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel in) {
            return ParcelJson.read(in, Reservation.class);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };
}
