package com.belretra.viettelottcommons.manager;

import java.util.Calendar;

/**
 * The server's clock, kept as an offset from the device clock. The offset is learned whenever a
 * server time is seen (setServerTime, for example from a response's Date header); until then the
 * device clock is used as it is.
 */
public class TimeManager {

    private static TimeManager instance = new TimeManager();

    private long offset;

    private TimeManager() {
    }

    public static TimeManager getInstance() {
        return instance;
    }

    /** Records the server's time (epoch ms) as seen now. */
    public void setServerTime(long serverTimeMillis) {
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    public long getServerCurrentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    /** Midnight at the start of today, in server time. */
    public long getTodayStartTimeMills() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getServerCurrentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
