/*
 * Plain bean keyed by fieldAlias, the same string key FilterBo carries, with no logic beyond its
 * two constructors.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A filter value as the report page lists it above the table: the filter, its caption and the chosen values as text.
 */
public class FilterValueBo {
    private String fieldAlias;
    /**
     * A LocaleString, so the caption can differ per language while filterText stays a single
     * String.
     */
    private LocaleString filterAlias;
    /**
     * Already-formatted text; the class does no formatting of the chosen values itself.
     */
    private String filterText;
    private String timeStr;

    public FilterValueBo() {
    }

    /**
     * Sets three of the four fields; timeStr stays null until setTimeStr is called.
     */
    public FilterValueBo(String fieldAlias, LocaleString filterAlias, String filterText) {
        this.fieldAlias = fieldAlias;
        this.filterAlias = filterAlias;
        this.filterText = filterText;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getFilterAlias() {
        return filterAlias;
    }

    public void setFilterAlias(LocaleString filterAlias) {
        this.filterAlias = filterAlias;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
