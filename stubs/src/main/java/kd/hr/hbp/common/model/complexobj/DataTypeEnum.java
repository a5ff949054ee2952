// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.DataTypeEnum.
package kd.hr.hbp.common.model.complexobj;

/**
 * The value types of analysis-object fields, by the key a field records.
 */
public enum DataTypeEnum {
    STRING("string"), DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }
}
