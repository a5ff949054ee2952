package kd.hr.hrptmc.common.model.anobj;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An index field an analysis object's pivot makes: one per dimension value and index field.
 */
public class PivotIndexFieldBo {

    private LocaleString fieldName;

    private String fieldAlias;

    private String valueType;

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
