package com.belretra.viettelottcommons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting in the device's time zone. No method throws on bad input: an
 * unparsable date gives 0, null or "" as each method says.
 */
public class TimeUtil {

    private static final long DAY_SECONDS = 24 * 60 * 60;

    /** Epoch ms of the date, or 0 when it is null or does not match the pattern. */
    public static long getLongTime(String date, String pattern) {
        Date d = getDate(date, pattern);
        return d == null ? 0 : d.getTime();
    }

    public static String getTime(long epochMs, String pattern) {
        return dateToString(new Date(epochMs), pattern);
    }

    /** The parsed date, or null when it is null or does not match the pattern. */
    public static Date getDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The formatted date, or "" for a null date. */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2020-01-05T10:00:00+0700" from
     * "yyyy-MM-dd'T'HH:mm:ssZ" to "yyyy.MM.dd" gives "2020.01.05"; "" when it does not parse.
     */
    public static String changeDateStringFormat(String date, String fromPattern, String toPattern) {
        return dateToString(getDate(date, fromPattern), toPattern);
    }

    /** A duration in ms as "HH:mm:ss", whatever the time zone; 3,000,000 gives "00:50:00". */
    public static String getTimeNoTimeZone(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The running time in ms of a display runtime given as "HH:mm:ss" or "mm:ss", or as a bare
     * number of minutes; 0 when it is null or not a number.
     */
    public static int getVodRunningTime(String displayRuntime) {
        if (displayRuntime == null) {
            return 0;
        }
        String[] parts = displayRuntime.trim().split(":");
        try {
            if (parts.length == 1) {
                return Integer.parseInt(parts[0]) * 60 * 1000;
            }
            int seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            return seconds * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whole days in a number of seconds; 2592000 gives 30. */
    public static int secToDay(int seconds) {
        return (int) (seconds / DAY_SECONDS);
    }
}
