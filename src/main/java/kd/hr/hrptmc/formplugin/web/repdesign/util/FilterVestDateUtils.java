/*
 * Turns a report date-filter value into a [start, end] range written into the caller's two-slot
 * dates array; that value can be a year, a year-quarter, a year-month, a from/to pair or one date.
 * Each builder sets start to 00:00:00.000 of the first day and end to 23:59:59.999 of the last
 * day, using java.util.Calendar field numbers passed through setTime. dateFormat then reinterprets
 * both values in the filter's time zone when asked to. Nothing is returned.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kd.bos.ext.hr.util.query.DateTimeUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;

/**
 * @Description 封装-日期范围过滤条件赋值
 */

public class FilterVestDateUtils {

    private static final Log LOGGER = LogFactory.getLog(FilterVestDateUtils.class);

    /**
     * 年赋值
     *
     * @param dates         dates
     * @param yearValue     yearValue
     * @param timeZoneInfo  timeZoneInfo
     */
    public static void getDateByYear(Date[] dates,String yearValue, TimeZoneInfo timeZoneInfo) {
        Calendar start = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DATE, and 11 is HOUR_OF_DAY, so "2023"
        // gives 2023-01-01 00:00:00.000.
        setTime(start,1,Integer.parseInt(yearValue),2,0,5,1,11,0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        dates[0] = start.getTime();
        Calendar end = Calendar.getInstance();
        end.setTime(dates[0]);
        setTime(end,11,23,12,59,13,59,14,999);
        // 累计年
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addYear(end.getTime(), 1), -1);
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * 季度赋值
     *
     * @param dates         dates
     * @param quarterValue  quarterValue
     * @param timeZoneInfo  timeZoneInfo
     */
    public static void getDateByQuarter(Date[] dates,String quarterValue, TimeZoneInfo timeZoneInfo) {
        Calendar start = Calendar.getInstance();
        setTime(start,11,0,12,0,13,0,14,0);
        start.set(Calendar.DATE, 1);
        // Expects "year-Qn", such as "2023-Q2"; a value without "-" throws
        // ArrayIndexOutOfBoundsException, and an unrecognised quarter keeps the current month.
        String[] split = quarterValue.split("-");
        String year = split[0];
        String quarter = split[1];
        start.set(Calendar.YEAR, Integer.parseInt(year));
        switch (quarter) {
            case "Q1" :
                start.set(Calendar.MONTH, 0);
                break;
            case "Q2" :
                start.set(Calendar.MONTH, 3);
                break;
            case "Q3" :
                start.set(Calendar.MONTH, 6);
                break;
            case "Q4" :
                start.set(Calendar.MONTH, 9);
                break;
            default:break;
        }
        dates[0] = start.getTime();
        Calendar end = Calendar.getInstance();
        end.setTime(dates[0]);
        // 时分秒赋值为一天最大值
        setTime(end,11,23,12,59,13,59,14,999);
        // Adding three months to the end of the quarter's first day and subtracting one day makes
        // "2023-Q2" run to 2023-06-30 23:59:59.999.
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addMonth(end.getTime(), 3), -1);
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * 月份赋值
     *
     * @param dates         dates
     * @param monthValue    monthValue
     * @param timeZoneInfo  timeZoneInfo
     */
    public static void getDateByMonth(Date[] dates,String monthValue, TimeZoneInfo timeZoneInfo) {
        String[] split = monthValue.split("-");
        String year = split[0];
        String month = split[1];
        Calendar start = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one, so "2024-02" starts on 2024-02-01.
        setTime(start,1,Integer.parseInt(year),Calendar.MONTH,Integer.parseInt(month) - 1,Calendar.DAY_OF_MONTH,1,11,0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        dates[0] = start.getTime();
        Calendar end = Calendar.getInstance();
        end.setTime(dates[0]);
        setTime(end,11,23,12,59,13,59,14,999);
        // 累计月
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addMonth(end.getTime(), 1), -1);
        dateFormat(dates, timeZoneInfo);
    }

    /**
     * Sets four Calendar field/value pairs in the order given; fields are raw Calendar constants,
     * where 11 to 14 run from hour of day to millisecond.
     */
    private static void setTime(Calendar calendar,int key1,int value1,int key2,int value2,
        int key3,int value3,int key4,int value4){
        calendar.set(key1,value1);
        calendar.set(key2,value2);
        calendar.set(key3,value3);
        calendar.set(key4,value4);
    }

    /**
     * 区间赋值
     *
     * @param dates         dates
     * @param scopeValues   scopeValues
     * @param timeZoneInfo  timeZoneInfo
     */
    public static void getDateByScope(Date[] dates,List<String> scopeValues, TimeZoneInfo timeZoneInfo){
        try {
            Date end ;
            try {
                // Tries yyyy-MM-dd first, and if either value fails, parses both again with the
                // user's date format.
                dates[0] = DateTimeUtils.parseDate(scopeValues.get(0),"yyyy-MM-dd");
                end = DateTimeUtils.parseDate(scopeValues.get(1),"yyyy-MM-dd");
            }catch (ParseException e){
                String format = DateTimeFieldTimeZoneUtil.getUserDateFormat();
                dates[0] = DateTimeUtils.parseDate(scopeValues.get(0),format);
                end = DateTimeUtils.parseDate(scopeValues.get(1),format);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(end);
            // 时分秒赋值为一天最大值
            setTime(cal,11,23,12,59,13,59,14,999);
            dates[1] = cal.getTime();
            dateFormat(dates, timeZoneInfo);
        }catch (ParseException e){
            // If the user format also fails, the error is only logged: dates[1] keeps its old
            // value, and dates[0] may already have been overwritten.
            LOGGER.error(e);
        }
    }

    /**
     * 时点赋值
     *
     * @param scope         scope
     * @param dates         dates
     * @param timeZoneInfo  timeZoneInfo
     */
    public static void getDateByValue(Date scope,Date[] dates, TimeZoneInfo timeZoneInfo){

        Calendar min = Calendar.getInstance();
        // The time of day in scope is discarded, and both ends fall on its calendar date.
        min.setTime(scope);
        // 时分秒赋值为零
        setTime(min,11,0,12,0,13,0,14,0);
        dates[0] = min.getTime();
        Calendar max = Calendar.getInstance();
        max.setTime(scope);
        // 时分秒赋值为一天最大值
        setTime(max,11,23,12,59,13,59,14,999);
        dates[1] = max.getTime();
        dateFormat(dates, timeZoneInfo);
    }

    private static void dateFormat(Date[] dates, TimeZoneInfo timeZoneInfo) {
        try {
            // Conversion runs only when a TimeZoneInfo is given and its trans type is 1; otherwise
            // the dates keep their server-default-zone values.
            if (null != timeZoneInfo && 1 == timeZoneInfo.getTimeZoneTransType().intValue()) {
                String format = DateTimeFieldTimeZoneUtil.getUserDateTimeFormat();
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneInfo.getTimeZone());
                // Formatting in the default zone and parsing back in the target zone keeps the
                // wall-clock text but moves the instant, so 00:00 server time becomes 00:00 in the
                // given zone.
                dates[0] = DateTimeUtils.parseDate(DateTimeUtils.format(dates[0], format), format, timeZone);
                dates[1] = DateTimeUtils.parseDate(DateTimeUtils.format(dates[1], format), format, timeZone);
            }
        }catch (ParseException e){
            // A parse failure is only logged; if it happens on dates[1], dates[0] has already been
            // converted.
            LOGGER.error(e);
        }
    }
}
