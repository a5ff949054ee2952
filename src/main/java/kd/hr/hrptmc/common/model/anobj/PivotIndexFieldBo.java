package kd.hr.hrptmc.common.model.anobj;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An index field an analysis object's pivot makes: one per dimension value and index field.
 */
public class PivotIndexFieldBo {

    private String id;
    private String fieldPath;
    private String controlType;
    private String entityNumber;
    private String baseDataNum;
    private String pivotDimAlias;
    private String pivotDimName;
    private String pivotDimVal;
    private String pivotIndexAlias;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getPivotDimAlias() {
        return pivotDimAlias;
    }

    public void setPivotDimAlias(String pivotDimAlias) {
        this.pivotDimAlias = pivotDimAlias;
    }

    public String getPivotDimName() {
        return pivotDimName;
    }

    public void setPivotDimName(String pivotDimName) {
        this.pivotDimName = pivotDimName;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndexAlias() {
        return pivotIndexAlias;
    }

    public void setPivotIndexAlias(String pivotIndexAlias) {
        this.pivotIndexAlias = pivotIndexAlias;
    }
}
