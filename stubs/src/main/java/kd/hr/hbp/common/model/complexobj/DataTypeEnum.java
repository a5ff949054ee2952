// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.DataTypeEnum.
package kd.hr.hbp.common.model.complexobj;

/**
 * The value type of an analysis-object field.
 */
public enum DataTypeEnum {
    STRING("string"), LOCALESTRING("localestring"), INTEGER("integer"), LONG("long"), BIGDECIMAL("bigdecimal"),
    DATETIME("datetime"), BOOLEAN("boolean");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /**
     * The type of that key, or null.
     */
    public static DataTypeEnum of(String dataTypeKey) {
        for (DataTypeEnum type : values()) {
            if (type.dataTypeKey.equals(dataTypeKey)) {
                return type;
            }
        }
        return null;
    }
}
