/*
 * Static helpers for live channel playback. One re-fetches a channel product through ChannelLoader
 * and forwards every outcome. Others test whether a schedule starts exactly at the edge of a
 * window reaching from seven days before to three days after the current moment. The rest give the
 * midnight at the start of the day before or the day after a schedule's start. Start times are
 * parsed with the dateType pattern.
 */
package com.belretra.viettelphone.playback.fragment.live;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

public class ChannelHelper {

    /**
     * The Z field expects a numeric offset such as +0700, so start times without that offset fail
     * to parse.
     */
    public final static String dateType = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * The caller's callback receives success, failure and error exactly as the loader reports
     * them. channelProduct must carry a channel, since its id is read before the call.
     */
    public static void checkChannel(final boolean isFirstLoading, final ChannelProduct channelProduct,
            final WindmillCallback windmillCallback) {
        ChannelLoader.getInstance().getChannelProduct(isFirstLoading, channelProduct.getChannel().getId(), new WindmillCallback<ChannelProduct>() {
            @Override
            public void onSuccess(ChannelProduct product) {
                windmillCallback.onSuccess(product);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                windmillCallback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError error) {
                windmillCallback.onError(error);
            }
        });
    }

    public static boolean isBeginSchedule(Schedule schedule) {
        Date dateFirstSchedule = getFirstScheduleDate();
        Date dateCompareSchedule = TimeUtil.getDate(schedule.getStart_time(), dateType);

        // The reference instant is taken from the current clock at call time. compareTo returns 0
        // only for the same millisecond, so a start time matches only if it equals that instant
        // exactly.
        return dateCompareSchedule.compareTo(dateFirstSchedule) == 0;
    }

    public static boolean isEndSchedule(Schedule schedule) {
        Date dateLastSchedule = getLastScheduleDate();
        Date dateCompareSchedule = TimeUtil.getDate(schedule.getStart_time(), dateType);
        return dateCompareSchedule.compareTo(dateLastSchedule) == 0;
    }

    public static long getCalendarBeforeTime(Schedule schedule) throws ParseException {
        Calendar calendar = getCalendarBefore(schedule);
        return calendar.getTimeInMillis();
    }

    public static long getCalendarAfterTime(Schedule schedule) throws ParseException {
        Calendar calendar = getCalendarAfter(schedule);
        return calendar.getTimeInMillis();
    }

    /**
     * The parsed instant is moved into the default time zone. One day is then subtracted and the
     * time cleared. For example, a start at 15:30 on some day yields 00:00:00.000 on the previous
     * day.
     */
    public static Calendar getCalendarBefore(Schedule schedule) throws ParseException {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateType, Locale.ENGLISH);
        Date date = dateFormat.parse(schedule.getStart_time());
        c.setTime(date);

        // The day is shifted before the fields are zeroed. add on DAY_OF_YEAR carries over into
        // the previous year when needed.
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    public static Calendar getCalendarAfter(Schedule schedule) throws ParseException {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateType, Locale.ENGLISH);
        Date date = dateFormat.parse(schedule.getStart_time());
        c.setTime(date);

        // Same as getCalendarBefore, but one day forward. A start at 23:59 yields midnight at the
        // start of the next-but-one calendar day counted from the start's date.
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }
    private static Date getFirstScheduleDate() {
        Date date = new Date();
        // The time of day is kept. An out-of-range day number rolls the month back, so three days
        // after the month starts gives a date in the previous month.
        date.setDate(date.getDate() - 7);
        return date;
    }

    private static Date getLastScheduleDate() {
        Date date = new Date();
        // A day number past the month's end rolls into the next month.
        date.setDate(date.getDate() + 3);
        return date;
    }

    public static boolean isValidAmongListSchedule(Schedule schedule) {
        return false;
    }

    public static int compareDate(String date1, String date2, String type){

        Date d1 = TimeUtil.getDate(date1, type);
        Date d2 = TimeUtil.getDate(date2, type);

        int compareResult = d1.compareTo(d2);

        return compareResult;
    }
}
