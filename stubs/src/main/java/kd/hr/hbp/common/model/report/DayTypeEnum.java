// Stand-in for the HR base layer's kd.hr.hbp.common.model.report.DayTypeEnum.
package kd.hr.hbp.common.model.report;

/**
 * The days of a month, as a split date dimension.
 */
public enum DayTypeEnum {
    D01("01", "1日"),
    D02("02", "2日"),
    D03("03", "3日"),
    D04("04", "4日"),
    D05("05", "5日"),
    D06("06", "6日"),
    D07("07", "7日"),
    D08("08", "8日"),
    D09("09", "9日"),
    D10("10", "10日"),
    D11("11", "11日"),
    D12("12", "12日"),
    D13("13", "13日"),
    D14("14", "14日"),
    D15("15", "15日"),
    D16("16", "16日"),
    D17("17", "17日"),
    D18("18", "18日"),
    D19("19", "19日"),
    D20("20", "20日"),
    D21("21", "21日"),
    D22("22", "22日"),
    D23("23", "23日"),
    D24("24", "24日"),
    D25("25", "25日"),
    D26("26", "26日"),
    D27("27", "27日"),
    D28("28", "28日"),
    D29("29", "29日"),
    D30("30", "30日"),
    D31("31", "31日");

    private final String value;
    private final String name;

    DayTypeEnum(String value, String name) {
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
    public static DayTypeEnum getEnum(String value) {
        for (DayTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
