/*
 * Bundles the inputs of one lookup query into one value. Fields are set only through the
 * nine-argument constructor and read through getters. With no setters, an instance built with the
 * no-argument constructor keeps every field null for its whole life. The constructor stores each
 * argument as given, including the QFilter reference itself, with no null or range checks.
 */
package kd.hr.hrptmc.common.model.center;

import kd.bos.orm.query.QFilter;

/**
 * A lookup query over a published report's values: the report's index, the base data and field
 * asked for, a permission filter, and the paging and search the lookup sends.
 */
public class EsF7QueryParam {
    private String reportEsIndexId;
    private String groupId;
    private String baseDataNum;
    private String fieldAlias;
    private QFilter qFilter;
    /**
     * The paging position is kept as a String while limit is a boxed Integer. Either may be null,
     * and nothing here parses or bounds them.
     */
    private String start;
    private String searchText;
    private String searchField;
    private Integer limit;

    public EsF7QueryParam() {
    }

    public EsF7QueryParam(String reportEsIndexId, String groupId, String baseDataNum, String fieldAlias, QFilter qFilter,
            String start, String searchText, String searchField, Integer limit) {
        this.reportEsIndexId = reportEsIndexId;
        this.groupId = groupId;
        this.baseDataNum = baseDataNum;
        this.fieldAlias = fieldAlias;
        this.qFilter = qFilter;
        this.start = start;
        this.searchText = searchText;
        this.searchField = searchField;
        this.limit = limit;
    }

    public String getReportEsIndexId() {
        return reportEsIndexId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public String getStart() {
        return start;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getSearchField() {
        return searchField;
    }

    public Integer getLimit() {
        return limit;
    }
}
