// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.SplitDateTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * The ways a date field splits into a dimension: by quarter, month or day, as a number (SN) or a
 * name (FN).
 */
public enum SplitDateTypeEnum {
    SN_QUARTER("snquarter", "季度", 0), FN_QUARTER("fnquarter", "季度名称", 1), SN_MONTH("snmonth", "月份", 2),
    FN_MONTH("fnmonth", "月份名称", 3), SN_DAY("snday", "日", 4), FN_DAY("fnday", "日名称", 5);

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
     * The split type with that key, or null.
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
