// Stand-in for the HR base layer's kd.hr.hbp.common.util.HRDateTimeUtils.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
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
     * The date in the pattern, such as yyyy-MM-dd.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
