package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A channel with its products, as the channel list gives it. service_id is the numeric service
 * id of the stream; type 144/145 are channels the TV cannot be pushed to, 148 one that needs a
 * purchase check. catchUpDuration above 0 means catch-up is available.
 */
public class ChannelProduct implements Parcelable {
    private String id;
    private Channel channel;
    private int number;
    private String service_id;
    private int type;
    private int catchUpDuration;
    private boolean encryption;
    private boolean timeShift;
    private boolean isLiveRecord;
    private ArrayList<Product> product;

    public Channel getChannel() {
        return channel;
    }

    public String getId() {
        return id;
    }

    /** The channel number as shown. */
    public String getChannelNumber() {
        return String.valueOf(number);
    }

    public int getNumber() {
        return number;
    }

    public String getService_id() {
        return service_id;
    }

    public int getType() {
        return type;
    }

    public int getCatchUpDuration() {
        return catchUpDuration;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public boolean isTimeShift() {
        return timeShift;
    }

    public boolean isIsLiveRecord() {
        return isLiveRecord;
    }

    /**
     * Free when none of its products costs anything; only the single product counts unless
     * withPackages. A channel without products is free.
     */
    public boolean isFree(boolean withPackages) {
        if (product == null) {
            return true;
        }
        for (Product p : product) {
            if (!withPackages && !p.isSingleProduct()) {
                continue;
            }
            if (!p.isFree()) {
                return false;
            }
        }
        return true;
    }

    /** True when watching needs a purchase: not free and none of its products is purchased. */
    public boolean shouldPurchase() {
        if (isFree(true)) {
            return false;
        }
        for (Product p : product) {
            if (p.isPurchased()) {
                return false;
            }
        }
        return true;
    }

    /** The product of that type ("single", "package", "subscription", "fpackage"), or null. */
    public Product getProduct(String type) {
        if (product == null || type == null) {
            return null;
        }
        for (Product p : product) {
            if (type.equals(p.getType())) {
                return p;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<ChannelProduct> CREATOR = new Creator<ChannelProduct>() {
        @Override
        public ChannelProduct createFromParcel(Parcel in) {
            return ParcelJson.read(in, ChannelProduct.class);
        }

        @Override
        public ChannelProduct[] newArray(int size) {
            return new ChannelProduct[size];
        }
    };
}
