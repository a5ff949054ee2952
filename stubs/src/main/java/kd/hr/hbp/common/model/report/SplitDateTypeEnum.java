// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.SplitDateTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * How a date field is split into a report dimension, by the key a field alias carries after "!":
 * by year, quarter, month or day, as a number (SN) or a name (FN), in the order a split dialog lists them.
 */
public enum SplitDateTypeEnum {
    SN_YEAR("sn_year", "年序号", "2024", 0), FN_YEAR("fn_year", "年", "2024年", 1),
    SN_QUARTER("sn_quarter", "季度序号", "1", 2), FN_QUARTER("fn_quarter", "季度", "第1季度", 3),
    SN_YEAR_QUARTER("sn_year_quarter", "年季度序号", "20241", 4), FN_YEAR_QUARTER("fn_year_quarter", "年季度", "2024年第1季度", 5),
    SN_MONTH("sn_month", "月序号", "01", 6), FN_MONTH("fn_month", "月", "1月", 7),
    SN_YEAR_MONTH("sn_year_month", "年月序号", "202401", 8), FN_YEAR_MONTH("fn_year_month", "年月", "2024年01月", 9),
    SN_DAY("sn_day", "日序号", "01", 10), FN_DAY("fn_day", "日", "1日", 11),
    FN_YEAR_MONTH_DAY("fn_year_month_day", "年月日", "2024年01月01日", 12);

    private final String key;
    private final String name;
    private final String value;
    private final int index;

    SplitDateTypeEnum(String key, String name, String value, int index) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * A sample of what the split shows, for 1 January 2024.
     */
    public String getValue() {
        return value;
    }

    /**
     * The type's place in the list of split types (the order a split dialog lists them).
     */
    public int getIndex() {
        return index;
    }

    /**
     * The place of the type with that key, or -1.
     */
    public static int getIndex(String key) {
        SplitDateTypeEnum type = getEnum(key);
        return type == null ? -1 : type.index;
    }

    /**
     * The split type of that key, or null.
     */
    public static SplitDateTypeEnum getEnum(String key) {
        for (SplitDateTypeEnum type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
