/*
 * Serializable base class for the report-calculation fields. It holds the id, alias, unique key,
 * type, dependency flag, sort settings and time zone. Subclasses add their own data. getUniqueKey
 * is the only accessor with logic: it falls back to the alias when no unique key is set.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * A field of a report calculation: its alias, unique key (the output column), type and sort.
 */
public class ReportField implements java.io.Serializable {

    /**
     * Fixed so that serialized forms stay readable as long as the class's fields are kept
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null means no id; unboxing it while null throws NullPointerException.
     */
    private Long fieldId;
    private String fieldAlias;
    private String uniqueKey;
    private String fieldType;
    /**
     * Marks a field taken in because another field depends on it; it starts false.
     */
    private boolean dependField;
    /**
     * Position of the field among the sort keys; it starts at 0.
     */
    private int sortSeq;
    /**
     * Sort order kept as a plain string rather than a SortEnum.
     */
    private String sortord;
    private CustomSortInfo customSort;
    private String timeZone;
    private FieldSortInfo fieldSort;

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    /**
     * The output column of the field: its unique key, or its alias when none was given.
     */
    public String getUniqueKey() {
        // Only null triggers the fallback. With uniqueKey null and alias "age", the result is
        // "age". An empty uniqueKey is returned as is. When both are null, the result is null.
        return uniqueKey != null ? uniqueKey : fieldAlias;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isDependField() {
        return dependField;
    }

    public void setDependField(boolean dependField) {
        this.dependField = dependField;
    }

    public int getSortSeq() {
        return sortSeq;
    }

    public void setSortSeq(int sortSeq) {
        this.sortSeq = sortSeq;
    }

    public String getSortord() {
        return sortord;
    }

    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public FieldSortInfo getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(FieldSortInfo fieldSort) {
        this.fieldSort = fieldSort;
    }

    /**
     * The time zone a date-time field's values are shown in, or null.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
