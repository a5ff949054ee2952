package kd.hr.hrptmc.business.repcalculate.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * The values of split-date dimensions: a field aliased "date field alias!split key" (say
 * "e1.joindate!fn_year") shows that part of the date field's value, as the split type's sample
 * shows 1 January 2024 ("2024年", "第1季度", "1月", "202401" ...).
 */
public final class SplitDateValueUtil {

    private SplitDateValueUtil() {
    }

    /**
     * Puts the value of each split-date field into every row, from the row's date it splits.
     */
    public static void putSplitValues(List<Map<String, Object>> rows, List<ReportField> fields) {
        for (ReportField field : fields) {
            String alias = field.getFieldAlias();
            // Only an alias with a '!' splits a date. A null alias, an alias with no '!' or an
            // unknown split key leaves the field alone.
            int mark = alias == null ? -1 : alias.indexOf('!');
            SplitDateTypeEnum type = mark < 0 ? null : SplitDateTypeEnum.getEnum(alias.substring(mark + 1));
            if (type == null) {
                continue;
            }
            // The part before the first '!' is the row key that holds the date, for example
            // "e1.joindate".
            String dateAlias = alias.substring(0, mark);
            // Every row gets the split key, which overwrites any value already there; a row with
            // no date at the date key gets null.
            rows.forEach(row -> row.put(alias, splitValue(row.get(dateAlias), type)));
        }
    }

    /**
     * That part of the date (or of a value index's date, kept as its epoch millis), or null for no
     * date.
     */
    public static String splitValue(Object value, SplitDateTypeEnum type) {
        // A number is read as epoch milliseconds.
        if (value instanceof Number) {
            value = new Date(((Number) value).longValue());
        }
        if (!(value instanceof Date)) {
            return null;
        }
        // The date is read in the server's default time zone, so a value near midnight can land on
        // another day, month, quarter or year in another zone.
        LocalDate date = ((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        int year = date.getYear();
        // Months 1-3 give quarter 1 and 4-6 give quarter 2; for November, (11 + 2) / 3 = 4.
        int quarter = (date.getMonthValue() + 2) / 3;
        int month = date.getMonthValue();
        int day = date.getDayOfMonth();
        switch (type) {
            case SN_YEAR:
                return String.valueOf(year);
            case FN_YEAR:
                return year + "年";
            case SN_QUARTER:
                return String.valueOf(quarter);
            case FN_QUARTER:
                return "第" + quarter + "季度";
            case SN_YEAR_QUARTER:
                // Year and quarter are joined with no padding: 2024 Q1 gives "20241".
                return year + "" + quarter;
            case FN_YEAR_QUARTER:
                return year + "年第" + quarter + "季度";
            case SN_MONTH:
                return String.format("%02d", month);
            case FN_MONTH:
                return month + "月";
            case SN_YEAR_MONTH:
                // The month is padded to two digits: March 2024 gives "202403".
                return String.format("%d%02d", year, month);
            case FN_YEAR_MONTH:
                return String.format("%d年%02d月", year, month);
            case SN_DAY:
                return String.format("%02d", day);
            case FN_DAY:
                return day + "日";
            default:
                // Any other type gives the full date, such as "2024年01月01日".
                return String.format("%d年%02d月%02d日", year, month, day);
        }
    }
}
