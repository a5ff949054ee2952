/*
 * Describes one field that a query scheme condition can be set on, as a mutable bean with no logic
 * of its own. It keeps identifiers and paths for the field, its display name and entity, base-data
 * settings, control and grouping settings, history settings, a time zone and a list of search
 * results. A QuerySchemeValueBo holds one of these per condition, next to the chosen comparison
 * and value.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.anobj.TimeZoneInfo;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;

/**
 * A field a report's query scheme can set a condition on.
 */
public class QuerySchemeFieldBo {
    /**
     * The number, type, id, path and alias are kept side by side as plain text, and nothing here
     * checks that they agree with each other.
     */
    private String number;
    private String type;
    private String fieldId;
    private String fieldPath;
    private String fieldAlias;
    /**
     * A localized caption that is null until set, so code that renders it must handle a missing
     * name.
     */
    private LocaleString displayName;
    private String entityNumber;
    /**
     * The base-data number, the complex and control types, data and filter range are stored as the
     * strings they are given. This class parses none of them.
     */
    private String baseDataNum;
    private String complexType;
    private String controlType;
    private String data;
    private String bdFilterRange;
    /**
     * This is a String here, while QuerySchemeValueBo keeps containSub as a boolean, so code that
     * copies between the two must convert the value.
     */
    private String containSub;
    /**
     * Primitive flags such as this one read false until set and cannot be null.
     */
    private boolean groupDate;
    private boolean groupField;
    /**
     * Stored apart from groupField. Nothing ties a non-null id to that flag being true.
     */
    private String groupFieldId;
    private boolean hisData;
    /**
     * A date kept as a string rather than a date type, so its format is whatever the setter
     * received.
     */
    private String hisDate;
    private boolean enable;
    private boolean orgLevel;
    /**
     * The only boxed Boolean among the flags, so it can be null. Unboxing it directly, as in if
     * (getMustInput()), throws NullPointerException when it is unset.
     */
    private Boolean mustInput;
    private boolean virtualEntityField;
    private boolean splitDateSub;
    private boolean tree;
    private boolean baseDataEnum;
    private String baseDataEsIndexId;
    /**
     * A filter held as text rather than as a QFilter object. This class neither builds nor checks
     * it.
     */
    private String baseDataPermQFilter;
    private String rowFieldId;
    /**
     * Null until set, because no default zone is supplied here.
     */
    private TimeZoneInfo timeZoneInfo;
    /**
     * Null until set, not an empty list, so callers that iterate it need a null check first.
     */
    private List<EsF7QueryResult> esF7QueryResultList;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getBdFilterRange() {
        return bdFilterRange;
    }

    public void setBdFilterRange(String bdFilterRange) {
        this.bdFilterRange = bdFilterRange;
    }

    public String getContainSub() {
        return containSub;
    }

    public void setContainSub(String containSub) {
        this.containSub = containSub;
    }

    public boolean getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(boolean groupDate) {
        this.groupDate = groupDate;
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

    public boolean getHisData() {
        return hisData;
    }

    public void setHisData(boolean hisData) {
        this.hisData = hisData;
    }

    public String getHisDate() {
        return hisDate;
    }

    public void setHisDate(String hisDate) {
        this.hisDate = hisDate;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(boolean orgLevel) {
        this.orgLevel = orgLevel;
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    /**
     * Accepts null, which returns the setting to its unset state.
     */
    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean getVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }

    public boolean getSplitDateSub() {
        return splitDateSub;
    }

    public void setSplitDateSub(boolean splitDateSub) {
        this.splitDateSub = splitDateSub;
    }

    public boolean getTree() {
        return tree;
    }

    public void setTree(boolean tree) {
        this.tree = tree;
    }

    public boolean getBaseDataEnum() {
        return baseDataEnum;
    }

    public void setBaseDataEnum(boolean baseDataEnum) {
        this.baseDataEnum = baseDataEnum;
    }

    public String getBaseDataEsIndexId() {
        return baseDataEsIndexId;
    }

    public void setBaseDataEsIndexId(String baseDataEsIndexId) {
        this.baseDataEsIndexId = baseDataEsIndexId;
    }

    public String getBaseDataPermQFilter() {
        return baseDataPermQFilter;
    }

    public void setBaseDataPermQFilter(String baseDataPermQFilter) {
        this.baseDataPermQFilter = baseDataPermQFilter;
    }

    public String getRowFieldId() {
        return rowFieldId;
    }

    public void setRowFieldId(String rowFieldId) {
        this.rowFieldId = rowFieldId;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public List<EsF7QueryResult> getEsF7QueryResultList() {
        return esF7QueryResultList;
    }

    public void setEsF7QueryResultList(List<EsF7QueryResult> esF7QueryResultList) {
        this.esF7QueryResultList = esF7QueryResultList;
    }
}
