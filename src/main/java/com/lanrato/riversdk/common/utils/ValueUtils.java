package com.lanrato.riversdk.common.utils;

import java.util.Calendar;

public class ValueUtils {

    /** Now in milliseconds, as text. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    /** True when the time in milliseconds falls on today's date in the local time zone. */
    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        // Both year and day of year must match, so the same day of year in another year does not
        // count. For example, a time on 1 January of last year has day 1 but a different year.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
