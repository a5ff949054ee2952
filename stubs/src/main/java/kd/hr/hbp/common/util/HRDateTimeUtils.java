// Stand-in for the HR base layer's kd.hr.hbp.common.util.HRDateTimeUtils.
package kd.hr.hbp.common.util;

import java.util.Date;

/**
 * Date arithmetic.
 */
public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /**
     * The date that many minutes later.
     */
    public static Date addMinute(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60_000L);
    }

    /**
     * The date as text in the pattern; null stays null.
     */
    public static String format(Date date, String pattern) {
        return date == null ? null : new java.text.SimpleDateFormat(pattern).format(date);
    }
}
