// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.FieldControlType.
package kd.hr.hbp.common.model.complexobj;

/**
 * The control an analysis-object field is edited with.
 */
public enum FieldControlType {
    TEXT("text"), LARGE_TEXT("largetext"), MUL_LANG_TEXT("mullangtext"), INTEGER("integer"), DECIMAL("decimal"),
    DATE("date"), DATE_TIME("datetime"), CHECKBOX("checkbox"), COMBO("combo"), MUL_COMBO("mulcombo"),
    BASE_DATA("basedata"), HIS_BASE_DATA("hisbasedata"), DATE_RANGE("daterange"), BIGINT("bigint"),
    STEPPER("stepper");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type of that value, or null.
     */
    public static FieldControlType getFieldControlTypeByValue(String value) {
        for (FieldControlType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
