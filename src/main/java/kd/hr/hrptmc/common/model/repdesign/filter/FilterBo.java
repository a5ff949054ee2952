package kd.hr.hrptmc.common.model.repdesign.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One filter of a report.
 */
public class FilterBo {

    private String fieldAlias;

    private LocaleString fieldName;

    private LocaleString filterAlias;

    private String filterType;

    private Boolean mustInput;

    private String dateType;

    /**
     * Creates an empty filter.
     */
    public FilterBo() {
    }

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

    public LocaleString getFilterAlias() {
        return filterAlias;
    }

    public void setFilterAlias(LocaleString filterAlias) {
        this.filterAlias = filterAlias;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }
}
