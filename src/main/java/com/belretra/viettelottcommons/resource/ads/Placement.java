package com.belretra.viettelottcommons.resource.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretra.viettelottcommons.resource.ParcelJson;

/**
 * One ad creative: the video or image URL, the impression and tracking URLs, where a click leads
 * (clickThroughType "channel", "contentDetail", "menu", "url" or "image", clickThrough the id or
 * URL) and after how many seconds it may be skipped.
 */
public class Placement implements Parcelable {
    private String adContentUrl;
    private String impression;
    private Tracking[] trackingUrls;
    private String clickThroughType;
    private String clickThrough;
    private String description;
    private int skipOffset;

    public String getAdContentUrl() {
        return adContentUrl;
    }

    public String getImpression() {
        return impression;
    }

    public String getTrackingUrl(String event) {
        return Tracking.find(trackingUrls, event);
    }

    public String getClickThroughType() {
        return clickThroughType;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public String getDescription() {
        return description;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<Placement> CREATOR = new Creator<Placement>() {
        @Override
        public Placement createFromParcel(Parcel in) {
            return ParcelJson.read(in, Placement.class);
        }

        @Override
        public Placement[] newArray(int size) {
            return new Placement[size];
        }
    };
}
