// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.SplitDateTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * How a date field is split into a report dimension, by the key a field alias carries after "!":
 * by year, quarter, month or day, as a number (SN) or a name (FN).
 */
public enum SplitDateTypeEnum {
    FN_YEAR_MONTH_DAY("fn_year_month_day", "年月日", 0), FN_YEAR_MONTH("fn_year_month", "年月", 1),
    SN_YEAR_MONTH("sn_year_month", "年月序号", 2), SN_YEAR_QUARTER("sn_year_quarter", "年季度序号", 3),
    FN_YEAR_QUARTER("fn_year_quarter", "年季度", 4), SN_YEAR("sn_year", "年序号", 5), FN_YEAR("fn_year", "年", 6),
    SN_QUARTER("sn_quarter", "季度序号", 7), FN_QUARTER("fn_quarter", "季度", 8), SN_MONTH("sn_month", "月序号", 9),
    FN_MONTH("fn_month", "月", 10), SN_DAY("sn_day", "日序号", 11), FN_DAY("fn_day", "日", 12);

    private final String key;
    private final String name;
    private final int index;

    SplitDateTypeEnum(String key, String name, int index) {
        this.key = key;
        this.name = name;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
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
