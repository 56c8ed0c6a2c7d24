/*
 * Checks that DateUtil.toStartOfDay maps a local time in epoch seconds to local midnight of that
 * day, and that isWithinSameDay holds in both argument orders and for midnight itself.
 */
package com.gardatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;
import org.junit.Test;

public class DateUtilTest {
    private static int at(int hour) {
        // Epoch seconds for half past the given hour, local time, on one fixed day, cut to int as
        // DateUtil takes it.
        return (int) (new GregorianCalendar(2026, 5, 10, hour, 30).getTimeInMillis() / 1000);
    }

    @Test
    public void afternoonAndMorningAreTheSameDay() {
        // at(0) is 00:30, so subtracting 30 minutes gives the midnight that toStartOfDay must
        // return.
        assertEquals(at(0) - 30 * 60, DateUtil.toStartOfDay(at(15)));
        assertTrue(DateUtil.isWithinSameDay(at(3), at(15)));
        assertTrue(DateUtil.isWithinSameDay(at(15), at(3)));
        assertTrue(DateUtil.isWithinSameDay(DateUtil.toStartOfDay(at(15)), at(15)));
    }
}
