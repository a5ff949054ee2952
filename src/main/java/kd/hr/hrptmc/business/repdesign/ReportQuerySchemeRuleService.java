/*
 * Turns one query-scheme condition into a QFilter on the field's alias, with one public method for
 * each kind of field: text, number, yes-or-no, drop-down, base data and date. Each method reads
 * the alias, the value text and an operator that operator() resolves from the compare code. It
 * then builds the filter from the value, or returns null when the value it needs is missing. Date
 * conditions are built on local midnight, so every day comparison becomes a range from one
 * midnight to the next. No state is kept between calls.
 */
package kd.hr.hrptmc.business.repdesign;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;

/**
 * Turns a query scheme's condition (a field, a comparison of EnumOperatorEnum and a value) into
 * the filter on the report's rows. A condition that asks for nothing gives null.
 */
public class ReportQuerySchemeRuleService {

    private ReportQuerySchemeRuleService() {
    }

    /**
     * A text field: equal, not equal, empty, not empty, contains, does not contain, starts or
     * ends with the value.
     */
    public static QFilter matchText(QuerySchemeValueBo valueBo) {
        String alias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        String value = valueBo.getValue();
        EnumOperatorEnum textOperator = operator(valueBo);
        // IS_NULL and IS_NOT_NULL need no value, so only the other operators give up on empty
        // text.
        if (HRStringUtils.isEmpty(value) && textOperator != EnumOperatorEnum.IS_NULL && textOperator != EnumOperatorEnum.IS_NOT_NULL) {
            return null;
        }
        switch (textOperator) {
            case IS_NULL:
                // Null and "" both count as empty, so a row matches if either holds; IS_NOT_NULL
                // below needs both to fail.
                return new QFilter(alias, "is null", null).or(new QFilter(alias, "=", ""));
            case IS_NOT_NULL:
                return new QFilter(alias, "is not null", null).and(new QFilter(alias, "!=", ""));
            case EQUAL:
                return new QFilter(alias, "=", value);
            case NOT_EQUAL:
                return new QFilter(alias, "!=", value);
            case CONTAINS:
                return new QFilter(alias, "like", "%" + value + "%");
            case NOT_CONTAINS:
                return new QFilter(alias, "not like", "%" + value + "%");
            case STARTS_WITH:
                return new QFilter(alias, "like", value + "%");
            case ENDS_WITH:
                return new QFilter(alias, "like", "%" + value);
            default:
                return null;
        }
    }

    /**
     * A number field: the comparisons with one value, or between two values given as "from,to"
     * (either end may be left out).
     */
    public static QFilter matchNumber(QuerySchemeValueBo valueBo) {
        String alias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        String value = valueBo.getValue();
        EnumOperatorEnum operator = operator(valueBo);
        // The null checks come before the empty-value check because they carry no value.
        if (operator == EnumOperatorEnum.IS_NULL) {
            return new QFilter(alias, "is null", null);
        }
        if (operator == EnumOperatorEnum.IS_NOT_NULL) {
            return new QFilter(alias, "is not null", null);
        }
        if (HRStringUtils.isEmpty(value)) {
            return null;
        }
        if (operator == EnumOperatorEnum.BETWEEN) {
            // The limit -1 keeps empty ends, so "5," gives ["5",""] and ",10" gives ["","10"]; a
            // lone "5" gives one element and only a lower bound.
            String[] ends = value.split(",", -1);
            // Both ends are included; an end that is not a number throws NumberFormatException
            // from BigDecimal.
            QFilter from = HRStringUtils.isEmpty(ends[0]) ? null : new QFilter(alias, ">=", new BigDecimal(ends[0].trim()));
            QFilter to = ends.length < 2 || HRStringUtils.isEmpty(ends[1]) ? null : new QFilter(alias, "<=", new BigDecimal(ends[1].trim()));
            // "5,10" gives >= 5 and <= 10, ",10" gives only <= 10, and "," gives null.
            return from == null ? to : to == null ? from : from.and(to);
        }
        // compare() has a symbol only for the six plain comparisons, so any other operator here,
        // such as CONTAINS, gives null.
        String cp = compare(operator);
        return cp == null ? null : new QFilter(alias, cp, new BigDecimal(value.trim()));
    }

    /**
     * A yes-or-no field: equal or not equal to the value ("1" or "true" is yes).
     */
    public static QFilter matchBoolean(QuerySchemeValueBo valueBo) {
        String alias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        String value = valueBo.getValue();
        if (HRStringUtils.isEmpty(value)) {
            return null;
        }
        // Only "1" or "true" in any case is yes; "0", "false" or "yes" all count as no.
        boolean yes = "1".equals(value) || "true".equalsIgnoreCase(value);
        EnumOperatorEnum operator = operator(valueBo);
        // Every operator except NOT_EQUAL is treated as equal.
        return operator == EnumOperatorEnum.NOT_EQUAL ? new QFilter(alias, "!=", yes) : new QFilter(alias, "=", yes);
    }

    /**
     * A drop-down field: its values given comma-separated, one of them (equal, in), none of them
     * (not equal, not in), empty or not, or a value containing the text.
     */
    public static QFilter matchEnum(QuerySchemeValueBo valueBo) {
        String alias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        // Parts are trimmed and blanks dropped, so "a, ,b" gives [a, b]; the contains cases below
        // use the whole raw value instead.
        List<String> values = split(valueBo.getValue());
        switch (operator(valueBo)) {
            case IS_NULL:
                return new QFilter(alias, "is null", null).or(new QFilter(alias, "=", ""));
            case IS_NOT_NULL:
                return new QFilter(alias, "is not null", null).and(new QFilter(alias, "!=", ""));
            case EQUAL:
            case IN:
                // EQUAL and IN both match any of the listed values; an empty list gives no filter.
                return values.isEmpty() ? null : new QFilter(alias, "in", values);
            case NOT_EQUAL:
            case NOT_IN:
                return values.isEmpty() ? null : new QFilter(alias, "not in", values);
            case CONTAINS:
                return new QFilter(alias, "like", "%" + valueBo.getValue() + "%");
            case NOT_CONTAINS:
                return new QFilter(alias, "not like", "%" + valueBo.getValue() + "%");
            default:
                return null;
        }
    }

    /**
     * A base-data field (alias "x.name" or "x.number"): its records chosen by id (baseDataId,
     * comma-separated) on the reference "x", or the name or number compared with the text.
     */
    public static QFilter matchBaseData(QuerySchemeValueBo valueBo) {
        String alias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        // The last segment is dropped: "org.name" gives "org" and "a.b.number" gives "a.b"; an
        // alias without a dot is used whole.
        String reference = alias.contains(".") ? alias.substring(0, alias.lastIndexOf('.')) : alias;
        // The ids are parsed before the operator is looked at, so a part that is not a number
        // throws NumberFormatException for every operator.
        List<Long> ids = split(valueBo.getBaseDataId()).stream().map(Long::valueOf).collect(Collectors.toList());
        switch (operator(valueBo)) {
            case IS_NULL:
                // The empty checks and id lists apply to the reference, while the contains cases
                // below compare the name or number text on the full alias.
                return new QFilter(reference, "is null", null);
            case IS_NOT_NULL:
                return new QFilter(reference, "is not null", null);
            case EQUAL:
            case IN:
                return ids.isEmpty() ? null : new QFilter(reference, "in", ids);
            case NOT_EQUAL:
            case NOT_IN:
                return ids.isEmpty() ? null : new QFilter(reference, "not in", ids);
            case CONTAINS:
                return HRStringUtils.isEmpty(valueBo.getValue()) ? null : new QFilter(alias, "like", "%" + valueBo.getValue() + "%");
            case NOT_CONTAINS:
                return HRStringUtils.isEmpty(valueBo.getValue()) ? null : new QFilter(alias, "not like", "%" + valueBo.getValue() + "%");
            default:
                return null;
        }
    }

    /**
     * A date field: compared with a day (yyyy-MM-dd), between two days ("from,to", both
     * included), or within a period counted from today (today, this week, last three months, ...).
     */
    public static QFilter matchDate(QuerySchemeValueBo valueBo) throws ParseException {
        String alias = valueBo.getQuerySchemeFieldBo().getFieldAlias();
        EnumOperatorEnum operator = operator(valueBo);
        // This is taken once per call at local midnight, and every period relative to today is
        // built on it.
        Date today = startOfDay(new Date());
        switch (operator) {
            case IS_NULL:
                return new QFilter(alias, "is null", null);
            case IS_NOT_NULL:
                return new QFilter(alias, "is not null", null);
            case EQUAL:
            case NOT_EQUAL:
            case GREATER_THAN:
            case GREATER_OR_EQUAL:
            case LESS_THAN:
            case LESS_OR_EQUAL:
                // A day that does not parse throws ParseException to the caller.
                return HRStringUtils.isEmpty(valueBo.getValue()) ? null : dayFilter(alias, operator, parseDay(valueBo.getValue()));
            case BETWEEN:
            case SCOPE:
                // A null value gives an empty list, so both ends stay null and the result is null.
                List<String> ends = Arrays.asList(valueBo.getValue() == null ? new String[0] : valueBo.getValue().split(",", -1));
                QFilter from = ends.isEmpty() || HRStringUtils.isEmpty(ends.get(0)) ? null : new QFilter(alias, ">=", parseDay(ends.get(0)));
                // The upper end is "before the next midnight", so a value at any time during the
                // last day still matches.
                QFilter to = ends.size() < 2 || HRStringUtils.isEmpty(ends.get(1)) ? null
                        : new QFilter(alias, "<", add(parseDay(ends.get(1)), Calendar.DAY_OF_MONTH, 1));
                return from == null ? to : to == null ? from : from.and(to);
            case GREATER_TODAY:
                // "After today" starts at tomorrow's midnight, so any time later today does not
                // match.
                return new QFilter(alias, ">=", add(today, Calendar.DAY_OF_MONTH, 1));
            case GREATER_OR_EQUALS_TODAY:
                return new QFilter(alias, ">=", today);
            case LESS_TODAY:
                return new QFilter(alias, "<", today);
            case LESS_OR_EQUALS_TODAY:
                // "Today or earlier" runs up to tomorrow's midnight, so every time of today is
                // included.
                return new QFilter(alias, "<", add(today, Calendar.DAY_OF_MONTH, 1));
            default:
                // The remaining operators are periods relative to today; one that period() does
                // not know gives null.
                Date[] period = period(operator, today);
                return period == null ? null : new QFilter(alias, ">=", period[0]).and(new QFilter(alias, "<", period[1]));
        }
    }

    /**
     * The day is a midnight, and each comparison covers the whole day: EQUAL is [day, next),
     * NOT_EQUAL is outside it, and GREATER_THAN starts at next.
     */
    private static QFilter dayFilter(String alias, EnumOperatorEnum operator, Date day) {
        Date next = add(day, Calendar.DAY_OF_MONTH, 1);
        switch (operator) {
            case EQUAL:
                return new QFilter(alias, ">=", day).and(new QFilter(alias, "<", next));
            case NOT_EQUAL:
                return new QFilter(alias, "<", day).or(new QFilter(alias, ">=", next));
            case GREATER_THAN:
                return new QFilter(alias, ">=", next);
            case GREATER_OR_EQUAL:
                return new QFilter(alias, ">=", day);
            case LESS_THAN:
                return new QFilter(alias, "<", day);
            // matchDate passes only six operators, so this branch serves LESS_OR_EQUAL: anything
            // before the next midnight.
            default:
                return new QFilter(alias, "<", next);
        }
    }

    /**
     * The days [from, to) of a period counted from today, else null.
     */
    private static Date[] period(EnumOperatorEnum operator, Date today) {
        // With Monday as the first day, setting DAY_OF_WEEK to Monday moves to the Monday of the
        // same week, so a Sunday maps six days back.
        Calendar week = calendar(today);
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date weekStart = week.getTime();
        Calendar month = calendar(today);
        // Today is already at midnight, so this is midnight on the first of the month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        Date monthStart = month.getTime();
        Calendar quarter = calendar(monthStart);
        // Month indexes 0 to 11 round down to 0, 3, 6 or 9; August (7) gives July (6).
        quarter.set(Calendar.MONTH, quarter.get(Calendar.MONTH) / 3 * 3);
        Date quarterStart = quarter.getTime();
        Calendar year = calendar(monthStart);
        // This starts from the month start, so the result is midnight on the first of January.
        year.set(Calendar.MONTH, Calendar.JANUARY);
        Date yearStart = year.getTime();
        Date tomorrow = add(today, Calendar.DAY_OF_MONTH, 1);
        switch (operator) {
            case TODAY:
                return new Date[]{today, tomorrow};
            case YESTERDAY:
                return new Date[]{add(today, Calendar.DAY_OF_MONTH, -1), today};
            case TOMORROW:
                return new Date[]{tomorrow, add(today, Calendar.DAY_OF_MONTH, 2)};
            case THIS_WEEK:
                return new Date[]{weekStart, add(weekStart, Calendar.DAY_OF_MONTH, 7)};
            case LAST_WEEK:
                return new Date[]{add(weekStart, Calendar.DAY_OF_MONTH, -7), weekStart};
            case NEXT_WEEK:
                return new Date[]{add(weekStart, Calendar.DAY_OF_MONTH, 7), add(weekStart, Calendar.DAY_OF_MONTH, 14)};
            case THIS_MONTH:
                return new Date[]{monthStart, add(monthStart, Calendar.MONTH, 1)};
            case LAST_MONTH:
                return new Date[]{add(monthStart, Calendar.MONTH, -1), monthStart};
            case NEXT_MONTH:
                return new Date[]{add(monthStart, Calendar.MONTH, 1), add(monthStart, Calendar.MONTH, 2)};
            case THIS_QUARTER:
                return new Date[]{quarterStart, add(quarterStart, Calendar.MONTH, 3)};
            case LAST_QUARTER:
                return new Date[]{add(quarterStart, Calendar.MONTH, -3), quarterStart};
            case NEXT_QUARTER:
                return new Date[]{add(quarterStart, Calendar.MONTH, 3), add(quarterStart, Calendar.MONTH, 6)};
            case THIS_YEAR:
                return new Date[]{yearStart, add(yearStart, Calendar.YEAR, 1)};
            case LAST_YEAR:
                return new Date[]{add(yearStart, Calendar.YEAR, -1), yearStart};
            case NEXT_YEAR:
                return new Date[]{add(yearStart, Calendar.YEAR, 1), add(yearStart, Calendar.YEAR, 2)};
            case LAST3DAY:
                // The period ends at tomorrow's midnight and so counts today: LAST3DAY covers
                // today and the two days before, and LAST7DAY covers six days back.
                return new Date[]{add(today, Calendar.DAY_OF_MONTH, -2), tomorrow};
            case LAST7DAY:
                return new Date[]{add(today, Calendar.DAY_OF_MONTH, -6), tomorrow};
            case LAST15DAY:
                return new Date[]{add(today, Calendar.DAY_OF_MONTH, -14), tomorrow};
            case LAST60DAY:
                return new Date[]{add(today, Calendar.DAY_OF_MONTH, -59), tomorrow};
            case LAST1MONTH:
                // This runs from the same day one month earlier; Calendar clamps the day when that
                // month is shorter.
                return new Date[]{add(today, Calendar.MONTH, -1), tomorrow};
            case LAST3MONTH:
                return new Date[]{add(today, Calendar.MONTH, -3), tomorrow};
            case NEXT1MONTH:
                // The end is one month after tomorrow, so the same day of the next month is still
                // included.
                return new Date[]{today, add(tomorrow, Calendar.MONTH, 1)};
            case NEXT3MONTH:
                return new Date[]{today, add(tomorrow, Calendar.MONTH, 3)};
            case MONTH2TODAY:
                return new Date[]{monthStart, tomorrow};
            case YEAR2TODAY:
                return new Date[]{yearStart, tomorrow};
            default:
                return null;
        }
    }

    /**
     * The compare code is matched against each constant's value; an unknown or null code falls
     * back to EQUAL.
     */
    private static EnumOperatorEnum operator(QuerySchemeValueBo valueBo) {
        for (EnumOperatorEnum operator : EnumOperatorEnum.values()) {
            if (operator.getValue().equals(valueBo.getCompare())) {
                return operator;
            }
        }
        return EnumOperatorEnum.EQUAL;
    }

    private static String compare(EnumOperatorEnum operator) {
        switch (operator) {
            case EQUAL:
                return "=";
            case NOT_EQUAL:
                return "!=";
            case GREATER_THAN:
                return ">";
            case GREATER_OR_EQUAL:
                return ">=";
            case LESS_THAN:
                return "<";
            case LESS_OR_EQUAL:
                return "<=";
            default:
                return null;
        }
    }

    /**
     * A null value gives an empty list; "a,,b" gives [a, b].
     */
    private static List<String> split(String values) {
        List<String> result = new ArrayList<>(10);
        if (values != null) {
            Arrays.stream(values.split(",")).map(String::trim).filter(value -> !value.isEmpty()).forEach(result::add);
        }
        return result;
    }

    /**
     * A new formatter is made on each call, so no formatter is shared between threads.
     * parse(String) reads only the leading day and ignores any trailing time, giving local
     * midnight.
     */
    private static Date parseDay(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
    }

    private static Calendar calendar(Date date) {
        // Uses the default time zone and locale, and so do all the day boundaries built from it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Calendar.add carries into larger fields, so adding a month to the 31st lands on the last day
     * of a shorter month.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar calendar = calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
