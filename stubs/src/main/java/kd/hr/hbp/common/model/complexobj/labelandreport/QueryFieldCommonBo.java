// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A query field of a complex object: its alias, name, path and value type.
 */
public class QueryFieldCommonBo {

    private String fieldAlias;

    private LocaleString fieldName;

    private String fieldPath;

    private String valueType;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
