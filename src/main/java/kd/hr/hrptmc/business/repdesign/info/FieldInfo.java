/*
 * Describes one field placed in the report designer: its type, source and path, the entity and
 * base data it comes from, summary, index and pivot settings, sort, data format, style maps and
 * nested child fields. Apart from two derived checks, every other method is a plain getter or
 * setter over these fields. The two underscore-prefixed methods decide from complexType and
 * fieldPath, through AnalyseObjectUtil, whether the field is base data or a base data id, and
 * those two answers never both hold. The class-level fastjson feature leaves false booleans out of
 * the JSON, while fastjson skips null fields by default, so a reader must treat a missing key as
 * false or null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;

/**
 * A report field: a column, row or index field of the report designer.
 */
@JSONType(serialzeFeatures = SerializerFeature.NotWriteDefaultValue)
public class FieldInfo {

    private String calculateField;
    private String paramType;

    /**
     * groupField and groupFieldId are independent; setting one does not change the other.
     */
    private boolean groupField;
    private String groupFieldId;
    private boolean splitDateSub;

    private String fieldId;
    private String rowFieldId;
    private String type;
    private String fieldSrc;
    private String fieldPath;
    private String entityNumber;
    private String valueType;
    private String complexType;
    private String controlType;
    private String baseDataNum;
    private String algorithm;
    private String align;
    private String summaryChar;
    private String idxType;
    /**
     * These three flags start false and, while false, are omitted from serialized JSON under the
     * class's NotWriteDefaultValue feature.
     */
    private boolean pivotIndex;
    private boolean mergeRef;
    private boolean showEmptyCol;
    private CustomSortInfo customSort;
    /**
     * Child fields of the same type, letting a FieldInfo form a tree; the list starts null rather
     * than empty and setFields keeps the caller's list by reference.
     */
    private List<FieldInfo> fields;
    private List<ReportStyleMapInfo> styleMaps;

    /**
     * number and numberAlias are kept as separate strings; setting one does not derive or change
     * the other.
     */
    private String number;

    private String numberAlias;

    private LocaleString name;

    private LocaleString displayName;

    private String sort;

    /**
     * fieldSortInfo and the plain sort string are separate members, and this class does not keep
     * them in step.
     */
    private FieldSortInfo fieldSortInfo;

    private DataFormatInfo dataFormat;

    private String displayMode;

    /**
     * Held as a String, not a Date, so no date parsing or format check happens here.
     */
    private String orgVersionDate;

    /**
     * Creates an empty field.
     */
    public FieldInfo() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public FieldSortInfo getFieldSortInfo() {
        return fieldSortInfo;
    }

    public void setFieldSortInfo(FieldSortInfo fieldSortInfo) {
        this.fieldSortInfo = fieldSortInfo;
    }

    public DataFormatInfo getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormatInfo dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getOrgVersionDate() {
        return orgVersionDate;
    }

    public void setOrgVersionDate(String orgVersionDate) {
        this.orgVersionDate = orgVersionDate;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getRowFieldId() {
        return rowFieldId;
    }

    public void setRowFieldId(String rowFieldId) {
        this.rowFieldId = rowFieldId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getSummaryChar() {
        return summaryChar;
    }

    public void setSummaryChar(String summaryChar) {
        this.summaryChar = summaryChar;
    }

    public String getIdxType() {
        return idxType;
    }

    public void setIdxType(String idxType) {
        this.idxType = idxType;
    }

    /**
     * Boolean getters use the get prefix, which JavaBeans tooling accepts for booleans, so the
     * property still reads as pivotIndex; the same holds for mergeRef, showEmptyCol, groupField
     * and splitDateSub.
     */
    public boolean getPivotIndex() {
        return pivotIndex;
    }

    public void setPivotIndex(boolean pivotIndex) {
        this.pivotIndex = pivotIndex;
    }

    public boolean getMergeRef() {
        return mergeRef;
    }

    public void setMergeRef(boolean mergeRef) {
        this.mergeRef = mergeRef;
    }

    public boolean getShowEmptyCol() {
        return showEmptyCol;
    }

    public void setShowEmptyCol(boolean showEmptyCol) {
        this.showEmptyCol = showEmptyCol;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list change this
     * field's children too.
     */
    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public List<ReportStyleMapInfo> getStyleMaps() {
        return styleMaps;
    }

    public void setStyleMaps(List<ReportStyleMapInfo> styleMaps) {
        this.styleMaps = styleMaps;
    }

    /**
     * Whether the field shows base data (or an admin org) by a property, its id in a column beside
     * it; the base data's id field itself does not.
     */
    public boolean _isBaseData() {
        // Example: with a complexType that AnalyseObjectUtil treats as base data, a fieldPath of
        // org.name gives true, while org.id makes _isBaseDataId true and so this false; a null
        // fieldPath leaves only the type check deciding.
        return AnalyseObjectUtil.isBaseDataType(complexType) && !_isBaseDataId();
    }

    /**
     * Whether the field is a base data's id.
     */
    public boolean _isBaseDataId() {
        // fieldPath is null-checked before endsWith, so an unset path yields false rather than a
        // NullPointerException; the match is case-sensitive and needs the dot, so a path ending in
        // orgid does not count.
        return AnalyseObjectUtil.isBaseDataType(complexType) && fieldPath != null && fieldPath.endsWith(".id");
    }

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public boolean getSplitDateSub() {
        return splitDateSub;
    }

    public void setSplitDateSub(boolean splitDateSub) {
        this.splitDateSub = splitDateSub;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getCalculateField() {
        return calculateField;
    }

    public void setCalculateField(String calculateField) {
        this.calculateField = calculateField;
    }
}
