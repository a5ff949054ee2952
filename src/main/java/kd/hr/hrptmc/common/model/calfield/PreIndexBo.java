package kd.hr.hrptmc.common.model.calfield;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A preset index a report's calculated field may refer to.
 */
public class PreIndexBo {

    private String fieldNumber;

    private LocaleString fieldName;

    private String valueType;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
