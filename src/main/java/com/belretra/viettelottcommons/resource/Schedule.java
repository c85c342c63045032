/*
 * Each row is either a programme or a day header, told apart by type. getStart and getEnd fill the
 * epoch-ms fields from the text times through parseTime on first use and keep the result.
 * Parceling goes through ParcelJson, as in the other parcelable resources.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One EPG programme, or a section-header row of a schedule list (type SECTION, header the day as
 * "yyyy-MM-dd"). start and end are epoch ms; when the server sends only start_time and end_time
 * ("yyyy-MM-dd'T'HH:mm:ssZ") they are read from those.
 */
public class Schedule implements Parcelable {
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private String id;
    private String pid;
    private Channel channel;
    private long start;
    private long end;
    private String start_time;
    private String end_time;
    private MultiLingualText[] title;
    private int rating;
    private boolean hd;
    private String locator;
    private boolean purchased;
    private String header;
    /**
     * Rows start as ITEM. The header constructor switches this to SECTION, and setType can change
     * it later.
     */
    private int type = ITEM;

    /**
     * Only the header is set, so a header row's id, title and times stay null or 0, and getStart
     * on it returns 0.
     */
    public Schedule(String header) {
        this.header = header;
        this.type = SECTION;
    }

    public String getHeader() {
        return header;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public Channel getChannel() {
        return channel;
    }

    public long getStart() {
        // 0 means not yet known. A parsed value is cached, but when parsing yields 0 (missing or
        // bad text) the parse is repeated on every call and 0 is returned again.
        if (start == 0) {
            start = parseTime(start_time);
        }
        return start;
    }

    public long getEnd() {
        if (end == 0) {
            end = parseTime(end_time);
        }
        return end;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    public MultiLingualText[] getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public boolean isHd() {
        return hd;
    }

    /** The catch-up stream path of the programme. */
    public String getLocator() {
        return locator;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /** Epoch ms of a server time, or 0 when it is missing or unreadable. */
    static long parseTime(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        try {
            // Locale.US keeps parsing independent of the device locale, and the Z pattern reads
            // offsets written like +0700. A new formatter per call means none is shared between
            // threads.
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return ParcelJson.read(in, Schedule.class);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
