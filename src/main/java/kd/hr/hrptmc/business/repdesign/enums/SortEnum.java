package kd.hr.hrptmc.business.repdesign.enums;

/**
 * How a report field sorts: not at all, ascending, descending, by another field, or in a custom
 * value order.
 */
public enum SortEnum {
    /**
     * These strings are the stored sort settings.
     */
    NONE("none"), ASC("asc"), DESC("desc"), FIELD("field"), CUSTOM("custom");

    private final String value;

    SortEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
