/*
 * Carries one work sheet's layout as mutable state that callers read and replace through accessor
 * pairs with no checks. Rows, columns and report settings start as empty objects, so a new sheet
 * can be filled at once. The dimension maps stay null until they are set or until clear runs.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * A work sheet of a report: its rows, columns, settings and dimension maps.
 */
public class WorkRptInfo {

    private String workRptId;
    private int key;
    private boolean show;
    private List<RowFieldInfo> rows = new ArrayList<>(10);
    private List<FieldInfo> columns = new ArrayList<>(10);
    /**
     * Each sheet gets its own settings object, and setReportConfig may replace it with null.
     */
    private ReportConfigInfo reportConfig = new ReportConfigInfo();
    private List<DimMapBo> dimMaps;

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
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

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }

    public List<DimMapBo> getDimMaps() {
        return dimMaps;
    }

    public void setDimMaps(List<DimMapBo> dimMaps) {
        this.dimMaps = dimMaps;
    }

    /**
     * Empties the sheet's rows, columns and dimension maps.
     */
    public void clear() {
        // New lists replace the old ones instead of emptying them, so a list a caller got earlier
        // from getRows, getColumns or getDimMaps keeps its contents.
        rows = new ArrayList<>(10);
        columns = new ArrayList<>(10);
        dimMaps = new ArrayList<>(10);
    }
}
