package kd.hr.hrptmc.common.constant.repdesign.filter;

/**
 * Types of report filters, each identified by a string value.
 */
public enum FilterType {

    STRING("string"),
    NUMBER("number"),
    DATE("date"),
    BOOLEAN("boolean"),
    ENUM("enum"),
    BASE_DATA("basedata"),
    BASE_DATA_ENUM("basedataenum"),
    HIS_BASE_DATA("hisbasedata"),
    ADMIN_ORG("adminorg"),
    ADMIN_DIVISION("admindivision");

    private final String value;

    FilterType(String value) {
        this.value = value;
    }

    /**
     * The string this type is stored and matched by, e.g. "basedata" for BASE_DATA.
     */
    public String getValue() {
        return value;
    }

    /**
     * Finds the filter type with the given value.
     *
     * @param value the filter type value, e.g. "basedata"
     * @return the matching filter type, or null if none matches
     */
    public static FilterType getFilterTypeByValue(String value) {
        // Case-sensitive: "BaseData" matches nothing, and a null value returns null instead of
        // throwing.
        for (FilterType filterType : values()) {
            if (filterType.value.equals(value)) {
                return filterType;
            }
        }
        return null;
    }
}
