/*
 * Converts a date string into a Date by trying a fixed list of formats in turn. parseDate first
 * rewrites CJK unit characters into ASCII separators. doParseDate then tries six SimpleDateFormat
 * patterns, most specific first, and returns the first that parses, or null when none does.
 */
package kd.hr.hrptmc.formplugin.web.filesource.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class ReportFileSourceDateUtils {

    private static final Pattern ZH_CN_PATTERN = Pattern
            .compile("[\\u4e00-\\u9fa5]");

    private static final Log LOGGER = LogFactory.getLog(HRDateTimeUtils.class);

    public static Date parseDate(String dateStr) throws ParseException {

        // The rewrite runs only when the string holds a character in the CJK ideograph range. The
        // six replacements turn two unit markers into '-', turn two into ':' and drop two, so the
        // text fits the patterns tried below.
        if (ZH_CN_PATTERN.matcher(dateStr).find()) {
            dateStr = dateStr.replaceAll("\\u5e74", "-");
            dateStr = dateStr.replaceAll("\\u6708", "-");
            dateStr = dateStr.replaceAll("\\u65e5", "");
            dateStr = dateStr.replaceAll("\\u65f6", ":");
            dateStr = dateStr.replaceAll("\\u5206", ":");
            dateStr = dateStr.replaceAll("\\u79d2", "");
        }

        return doParseDate(dateStr);
    }

    /**
     * SimpleDateFormat.parse stops once its pattern is satisfied and ignores any trailing text, so
     * longer patterns must come first. In the other order, yyyy-MM would accept a full date-time
     * and lose its day and time.
     */
    private static Date doParseDate(String dateStr) throws ParseException {
        try {
            return parseDate(dateStr, "yyyy/MM/dd HH:mm:ss");
        } catch (ParseException e) {
            try {
                return parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e1) {
                try {
                    return parseDate(dateStr, "yyyy-MM-dd");
                } catch (ParseException e2) {
                    try {
                        return parseDate(dateStr, "yyyy/MM/dd");
                    } catch (ParseException e3) {
                        try {
                            return parseDate(dateStr, "yyyy/MM");
                        } catch (ParseException e4) {
                            try {
                                return parseDate(dateStr, "yyyy-MM");
                            } catch (ParseException e5) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Date parseDate(String dateStr, String pattern) throws ParseException {
        // A new formatter is built per call because SimpleDateFormat keeps parse state and must
        // not be shared across threads. It stays lenient, so out-of-range fields roll over instead
        // of failing.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.parse(dateStr);
    }
}
