package kd.hr.hrptmc.common.model.calfield;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A calculated field of an analysis object.
 */
public class CalculateFieldBo {

    private LocaleString fieldName;

    private String fieldNumber;

    private String valueType;

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
