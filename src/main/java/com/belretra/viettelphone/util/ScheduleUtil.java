/*
 * Compares the current time with a slot's start and end timestamps, parsed in the
 * "yyyy-MM-dd'T'HH:mm:ssZ" pattern, and returns one of the state constants. A slot that ended less
 * than two hours ago gets its own state, apart from older slots.
 */
package com.belretra.viettelphone.util;

import com.belretra.viettelottcommons.util.TimeUtil;

import java.util.Calendar;

public class ScheduleUtil {

    public static final int BEFORE_PLAYING = -1;
    public static final int IS_PLAYING = 0;
    public static final int AFTER_PLAYING = 1;
    public static final int BEFORE_CATCH_UP_PLAYING = 2;
    public static final int TYPE_REMIDER = 10;
    public static final int TYPE_CATCHUP = 11;

    /**
     * kiem tra trang thai play
     */
    public static int getNowPlayingState(String startTimeStr, String endTimeStr) {
        long startMili = TimeUtil.getLongTime(startTimeStr, "yyyy-MM-dd'T'HH:mm:ssZ");
        long endMili = TimeUtil.getLongTime(endTimeStr, "yyyy-MM-dd'T'HH:mm:ssZ");

        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();

        // The two-hour cutoff used to tell recently ended slots from older ones.
        cal.add(Calendar.HOUR_OF_DAY, -2);
        long nowMinus2hr = cal.getTimeInMillis();

        // Both bounds are inclusive, so a call exactly at the end time still counts as playing.
        if (now >= startMili && now <= endMili) {
            return IS_PLAYING;
        } else if (now > startMili) {
            // For a slot from 10:00 to 11:00, at 12:30 the cutoff 10:30 is before 11:00, giving
            // BEFORE_CATCH_UP_PLAYING; at 13:30 the cutoff 11:30 is not before it, giving
            // BEFORE_PLAYING.
            if (nowMinus2hr < endMili) {
                // ended less than 2 hours ago
                return BEFORE_CATCH_UP_PLAYING;
            }
            return BEFORE_PLAYING;
        } else {
            // Reached only when now is before the start time.
            return AFTER_PLAYING;
        }
    }
}
