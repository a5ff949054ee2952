// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.DataTypeEnum.
package kd.hr.hbp.common.model.complexobj;

/**
 * The value types of analysis-object fields, by the key stored with a field.
 */
public enum DataTypeEnum {
    STRING("string"), INTEGER("integer"), LONG("long"), BIGDECIMAL("bigdecimal"), BOOLEAN("boolean"),
    DATETIME("datetime"), DATE("date");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /**
     * The type with that key, or null.
     */
    public static DataTypeEnum of(String key) {
        for (DataTypeEnum type : values()) {
            if (type.dataTypeKey.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
