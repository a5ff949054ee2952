// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.FieldComplexType.
package kd.hr.hbp.common.model.complexobj;

/**
 * What kind of value an analysis-object field holds.
 */
public enum FieldComplexType {
    NORMAL("normal"), BASE_DATA("basedata"), HIS_BASE_DATA("hisbasedata"), ADMIN_ORG("adminorg");

    private final String value;

    FieldComplexType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The complex type with that value, or null.
     */
    public static FieldComplexType getEnum(String value) {
        for (FieldComplexType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
