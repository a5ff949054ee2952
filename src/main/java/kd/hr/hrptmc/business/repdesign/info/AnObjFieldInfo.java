/*
 * Carries one analysis-object field as the report designer offers it: ids, names, path, value and
 * control types, source, entity and base-data numbers, plus two flags. Every value is a plain
 * string or a LocaleString, unlike the typed enums on LatitudeField. Objects start null and flags
 * start false.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A field of an analysis object as a report offers it.
 */
public class AnObjFieldInfo {

    /**
     * A string here, while ReportField keeps its id as a Long; converting between them is up to
     * the caller.
     */
    private String fieldId;
    /**
     * Locale-aware display name; all other names here are plain strings.
     */
    private LocaleString fieldName;
    private String fieldAlias;
    private String fieldNumber;
    private String fieldPath;
    private String valueType;
    /**
     * Control type as a string, not FieldControlType. It must be converted before
     * ControlType2ParamType can map it.
     */
    private String controlType;
    private String fieldSrc;
    private String entityNumber;
    private String baseDataNum;
    /**
     * Marks a calculated field rather than one read from the entity.
     */
    private boolean calculateField;
    /**
     * Marks a field that comes from a virtual entity. Like calculateField, its getter uses the get
     * prefix.
     */
    private boolean virtualEntityField;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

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

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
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

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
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

    public boolean getCalculateField() {
        return calculateField;
    }

    public void setCalculateField(boolean calculateField) {
        this.calculateField = calculateField;
    }

    public boolean getVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }
}
