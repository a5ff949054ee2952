// Stand-in for the HR base layer's kd.hr.hbp.common.util.HRDateTimeUtils.
package kd.hr.hbp.common.util;

import java.text.ParseException;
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

    /**
     * The date as text in the default pattern, yyyy-MM-dd.
     */
    public static String defaultDateString(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /**
     * The date the text names, as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.
     */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text.trim());
    }
}
