// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.MonthTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * The months, as a split date dimension.
 */
public enum MonthTypeEnum {
    M01("01", "1月"),
    M02("02", "2月"),
    M03("03", "3月"),
    M04("04", "4月"),
    M05("05", "5月"),
    M06("06", "6月"),
    M07("07", "7月"),
    M08("08", "8月"),
    M09("09", "9月"),
    M10("10", "10月"),
    M11("11", "11月"),
    M12("12", "12月");

    private final String value;
    private final String name;

    MonthTypeEnum(String value, String name) {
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
    public static MonthTypeEnum getEnum(String value) {
        for (MonthTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
