// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.SplitDateTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * How a date field is split into a report dimension, by the key a field alias carries after "!".
 */
public enum SplitDateTypeEnum {
    FN_YEAR_MONTH_DAY("fn_year_month_day"), FN_YEAR_MONTH("fn_year_month"), SN_YEAR_MONTH("sn_year_month"),
    SN_YEAR_QUARTER("sn_year_quarter"), FN_YEAR_QUARTER("fn_year_quarter"), SN_YEAR("sn_year"), FN_YEAR("fn_year");

    private final String key;

    SplitDateTypeEnum(String key) {
        this.key = key;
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
