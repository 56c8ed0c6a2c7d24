/*
 * Does day arithmetic on Unix timestamps in seconds, in the default time zone: a day starts at
 * local midnight and covers the next 86400 seconds.
 */
package com.gardatra.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtil {
    /**
     * Clears the calendar passed in and returns that same object; unset fields count as zero when
     * the time is recomputed.
     */
    public static GregorianCalendar clearTimeFields(GregorianCalendar gregorian) {
        gregorian.clear(Calendar.HOUR_OF_DAY);
        gregorian.clear(Calendar.HOUR);
        gregorian.clear(Calendar.AM_PM);
        gregorian.clear(Calendar.MINUTE);
        gregorian.clear(Calendar.SECOND);
        gregorian.clear(Calendar.MILLISECOND);
        return gregorian;
    }

    public static int toStartOfDay(int timestampSeconds) {
        GregorianCalendar gregorian = new GregorianCalendar();
        // Widened to long before multiplying, since seconds times 1000 overflows int past about 24
        // days.
        gregorian.setTimeInMillis(((long) timestampSeconds) * 1000);
        gregorian = clearTimeFields(gregorian);
        return (int) (gregorian.getTimeInMillis() / 1000);
    }

    public static boolean isWithinSameDay(int comparedDate, int referenceDate) {
        int referDate = toStartOfDay(referenceDate);
        int oneDay = 24 * 60 * 60;
        // The day runs from its midnight, included, to the next midnight, excluded.
        if (comparedDate >= referDate && comparedDate < referDate + oneDay) {
            return true;
        }
        return false;
    }

    public static boolean isToday(int date) {
        return isWithinSameDay(date, (int) (System.currentTimeMillis() / 1000));
    }
}
