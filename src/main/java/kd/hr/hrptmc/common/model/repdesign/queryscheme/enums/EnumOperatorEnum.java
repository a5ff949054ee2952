/*
 * Lists the comparisons a query scheme condition can use, each pairing the lowercase value stored
 * in a scheme with an English caption. getName(String) maps a stored value back to its caption by
 * scanning the constants in declaration order. It returns null for a value that no constant has.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme.enums;

/**
 * The comparisons a query scheme's condition can use: the value a scheme stores and the caption it shows.
 */
public enum EnumOperatorEnum {
    /**
     * The constants from EQUAL to ENDS_WITH have captions that compare or test for emptiness. The
     * constants from TODAY onward have captions that name a period relative to today.
     */
    EQUAL("equal", "Equal"),
    NOT_EQUAL("not_equal", "Not equal"),
    GREATER_THAN("greater_than", "Greater than"),
    GREATER_OR_EQUAL("greater_or_equal", "Greater or equal"),
    LESS_THAN("less_than", "Less than"),
    LESS_OR_EQUAL("less_or_equal", "Less or equal"),
    BETWEEN("between", "Between"),
    SCOPE("scope", "Scope"),
    IN("in", "In"),
    NOT_IN("not_in", "Not in"),
    IS_NULL("is_null", "Is empty"),
    IS_NOT_NULL("is_not_null", "Is not empty"),
    CONTAINS("contains", "Contains"),
    NOT_CONTAINS("not_contains", "Does not contain"),
    STARTS_WITH("starts_with", "Starts with"),
    ENDS_WITH("ends_with", "Ends with"),
    TODAY("today", "Today"),
    YESTERDAY("yesterday", "Yesterday"),
    TOMORROW("tomorrow", "Tomorrow"),
    GREATER_TODAY("greater_today", "After today"),
    GREATER_OR_EQUALS_TODAY("greater_or_equals_today", "Today or later"),
    LESS_TODAY("less_today", "Before today"),
    LESS_OR_EQUALS_TODAY("less_or_equals_today", "Today or earlier"),
    THIS_WEEK("this_week", "This week"),
    LAST_WEEK("last_week", "Last week"),
    NEXT_WEEK("next_week", "Next week"),
    THIS_MONTH("this_month", "This month"),
    LAST_MONTH("last_month", "Last month"),
    NEXT_MONTH("next_month", "Next month"),
    THIS_QUARTER("this_quarter", "This quarter"),
    LAST_QUARTER("last_quarter", "Last quarter"),
    NEXT_QUARTER("next_quarter", "Next quarter"),
    THIS_YEAR("this_year", "This year"),
    LAST_YEAR("last_year", "Last year"),
    NEXT_YEAR("next_year", "Next year"),
    LAST3DAY("last3day", "Last 3 days"),
    LAST7DAY("last7day", "Last 7 days"),
    LAST15DAY("last15day", "Last 15 days"),
    LAST60DAY("last60day", "Last 60 days"),
    LAST1MONTH("last1month", "Last month to date"),
    LAST3MONTH("last3month", "Last 3 months"),
    NEXT1MONTH("next1month", "Next month from today"),
    NEXT3MONTH("next3month", "Next 3 months"),
    MONTH2TODAY("month2today", "Month to date"),
    YEAR2TODAY("year2today", "Year to date");

    /**
     * Both fields are final and set once in the constructor, so a constant's pair never changes.
     */
    private final String value;
    private final String name;

    EnumOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The caption of the comparison stored as that value, else null.
     */
    public static String getName(String value) {
        // This scans all 45 constants. getName("last7day") reaches LAST7DAY and returns "Last 7
        // days". getName("Last 7 days") matches nothing, because the check compares against value,
        // not name, and is case-sensitive.
        for (EnumOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator.name;
            }
        }
        // A null argument also ends here, since equals(null) is false for every constant.
        return null;
    }
}
