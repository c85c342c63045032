/*
 * Checks TimeUtil's parsing and formatting. The default time zone is pinned to Asia/Ho_Chi_Minh
 * (UTC+7) for each test and restored afterwards, so results do not depend on the machine running
 * them. Failures are expected to come back as 0, null or an empty string, not as exceptions.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/** Parsing and formatting of the date formats the screens use. */
public class TimeUtilTest {

    /**
     * The server's own timestamp pattern; its values carry a numeric offset such as +0700.
     */
    private static final String SERVER = WindDataConverter.WINDMILL_SERVER_TIME_FORMAT;
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // Formatting follows the default zone, so every expected local time below assumes UTC+7.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void serverTimeParsesWithItsOffsetAndBadTextGivesZero() {
        // 1578193200000 ms is 2020-01-05 03:00 UTC. The +0700 string here and the +0000 string on
        // the next line name the same instant.
        assertEquals(1578193200000L, TimeUtil.getLongTime("2020-01-05T10:00:00+0700", SERVER));
        assertEquals(1578193200000L, TimeUtil.getLongTime("2020-01-05T03:00:00+0000", SERVER));
        // Text that does not match the pattern gives 0, and so does null on the next line.
        assertEquals(0, TimeUtil.getLongTime("05/01/2020", SERVER));
        assertEquals(0, TimeUtil.getLongTime(null, SERVER));
    }

    @Test
    public void timesFormatInTheDeviceTimeZone() {
        // The instant 03:00 UTC shows as 10:00 in UTC+7.
        assertEquals("10:00", TimeUtil.getTime(1578193200000L, "HH:mm"));
        assertEquals("05/01/2020", TextUtils.getDateString(1578193200000L, WindDataConverter.FORMAT_DATE_PURCHASE));
        assertEquals("05.01", TimeUtil.dateToString(TimeUtil.getDate("2020-01-05", "yyyy-MM-dd"), "dd.MM"));
    }

    @Test
    public void unparsableDateIsNullAndFormatsAsEmpty() {
        // Text that cannot be parsed gives a null Date, and formatting a null Date gives "" rather
        // than throwing.
        assertNull(TimeUtil.getDate("tomorrow", "yyyy-MM-dd"));
        assertEquals("", TimeUtil.dateToString(null, "dd.MM"));
    }

    @Test
    public void changeDateStringFormatRewritesOrGivesEmpty() {
        assertEquals("2020.01.05", TimeUtil.changeDateStringFormat("2020-01-05T10:00:00+0700", SERVER, "yyyy.MM.dd"));
        assertEquals("05.01.2020", TimeUtil.changeDateStringFormat("2020-01-05", "yyyy-MM-dd", "dd.MM.yyyy"));
        // A pattern with "DD" (day of year) still gives the time of day.
        assertEquals("21:30", TimeUtil.changeDateStringFormat("2020-03-05T21:30:00+0700", "yyyy-MM-DD'T'HH:mm:ssZ", "HH:mm"));
        // Input that cannot be parsed gives "", not the original text.
        assertEquals("", TimeUtil.changeDateStringFormat("n/a", SERVER, "HH:mm"));
    }

    @Test
    public void durationTextIgnoresTheTimeZone() {
        // 3000000 ms is 50 minutes and 3725000 ms is 1 h 2 min 5 s. Neither gets the UTC+7 offset
        // added, which would make the first one read 07:50:00.
        assertEquals("00:50:00", TimeUtil.getTimeNoTimeZone(3000000));
        assertEquals("01:02:05", TimeUtil.getTimeNoTimeZone(3725000));
    }

    @Test
    public void runningTimeIsInMilliseconds() {
        // Three parts are hours, minutes and seconds. Two parts are minutes and seconds (125 s). A
        // single part is minutes (45 min = 2700000 ms).
        assertEquals(3600000, TimeUtil.getVodRunningTime("01:00:00"));
        assertEquals(125000, TimeUtil.getVodRunningTime("02:05"));
        assertEquals(2700000, TimeUtil.getVodRunningTime("45"));
        // Non-numeric text and null both give 0.
        assertEquals(0, TimeUtil.getVodRunningTime("1h"));
        assertEquals(0, TimeUtil.getVodRunningTime(null));
    }

    @Test
    public void secondsBecomeWholeDays() {
        // 2592000 / 86400 = 30 days. 86399 s, one second short of a day, gives 0, so partial days
        // are dropped.
        assertEquals(30, TimeUtil.secToDay(2592000));
        assertEquals(0, TimeUtil.secToDay(86399));
    }
}
