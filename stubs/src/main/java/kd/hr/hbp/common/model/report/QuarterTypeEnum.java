// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.QuarterTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * The quarters, as a split date dimension.
 */
public enum QuarterTypeEnum {
    Q1("Q1", "第1季度"),
    Q2("Q2", "第2季度"),
    Q3("Q3", "第3季度"),
    Q4("Q4", "第4季度");

    private final String value;
    private final String name;

    QuarterTypeEnum(String value, String name) {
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
     * The item with that value, or null.
     */
    public static QuarterTypeEnum getEnum(String value) {
        for (QuarterTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
