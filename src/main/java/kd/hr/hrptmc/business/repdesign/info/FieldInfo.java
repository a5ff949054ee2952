package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A report field: a column, row or index field of the report designer.
 */
public class FieldInfo {

    private String number;

    private String numberAlias;

    private LocaleString name;

    private LocaleString displayName;

    private String sort;

    private FieldSortInfo fieldSortInfo;

    private DataFormatInfo dataFormat;

    private String displayMode;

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
}
