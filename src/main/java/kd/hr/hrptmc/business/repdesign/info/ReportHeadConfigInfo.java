/*
 * Holds the settings a report head is built from as plain mutable state: a type string, the row
 * groups, the column fields and two merge settings. No field has a default, so each getter returns
 * null until its setter is called. Lists are kept by reference, so changes made to a list after it
 * is passed in show through the getter.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * What a report's head is built from: its kind, rows, columns and merges.
 */
public class ReportHeadConfigInfo {

    /**
     * Header merging and row/column transposition are two separate settings of the same type, each
     * set on its own.
     */
    private MergeInfo headerMerge;
    private MergeInfo rowColTransposition;

    private String type;
    private List<RowFieldInfo> rows;
    private List<FieldInfo> columns;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }

    public MergeInfo getHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(MergeInfo headerMerge) {
        this.headerMerge = headerMerge;
    }

    public MergeInfo getRowColTransposition() {
        return rowColTransposition;
    }

    public void setRowColTransposition(MergeInfo rowColTransposition) {
        this.rowColTransposition = rowColTransposition;
    }
}
