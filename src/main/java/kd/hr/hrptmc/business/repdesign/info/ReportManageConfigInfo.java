/*
 * Holds a report's whole configuration and resolves which work sheet is current. The row, column
 * and report-settings accessors all go through getCurWorkRpt, which picks the first sheet whose
 * show flag is true, or else the first sheet; if several sheets are marked shown, the earliest
 * wins. The derived getters are left out of JSON output, so only the sheet list itself is
 * serialized. setReportConfig creates a shown sheet when the list is null or empty, so it can be
 * called before any sheet is added.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * A report's whole configuration: its analysis object, work sheets, filters and data filter.
 */
public class ReportManageConfigInfo {

    private Long id;
    private AnObjDetailInfo assignObj;
    private List<WorkRptInfo> workRpt;
    /**
     * Starts as an empty list, while workRpt starts null and is only created by addWorkRpt or
     * setWorkRpt.
     */
    private List<FilterBo> filter = new ArrayList<>(10);
    private String dataFilter;
    private Map<String, String> drillingDrl;
    private boolean publishQuery;
    private VirtualConfigInfo virtualConfigInfo;
    private ReportInfo reportDetail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AnObjDetailInfo getAssignObj() {
        return assignObj;
    }

    public void setAssignObj(AnObjDetailInfo assignObj) {
        this.assignObj = assignObj;
    }

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }

    public List<FilterBo> getFilter() {
        return filter;
    }

    public void setFilter(List<FilterBo> filter) {
        this.filter = filter;
    }

    public String getDataFilter() {
        return dataFilter;
    }

    public void setDataFilter(String dataFilter) {
        this.dataFilter = dataFilter;
    }

    public Map<String, String> getDrillingDrl() {
        return drillingDrl;
    }

    public void setDrillingDrl(Map<String, String> drillingDrl) {
        this.drillingDrl = drillingDrl;
    }

    public boolean isPublishQuery() {
        return publishQuery;
    }

    public void setPublishQuery(boolean publishQuery) {
        this.publishQuery = publishQuery;
    }

    public VirtualConfigInfo getVirtualConfigInfo() {
        return virtualConfigInfo;
    }

    public void setVirtualConfigInfo(VirtualConfigInfo virtualConfigInfo) {
        this.virtualConfigInfo = virtualConfigInfo;
    }

    public ReportInfo getReportDetail() {
        return reportDetail;
    }

    public void setReportDetail(ReportInfo reportDetail) {
        this.reportDetail = reportDetail;
    }

    /**
     * Creates the list on first use, so adding works whether or not setWorkRpt was called.
     */
    public void addWorkRpt(WorkRptInfo workRptInfo) {
        if (workRpt == null) {
            workRpt = new java.util.ArrayList<>();
        }
        workRpt.add(workRptInfo);
    }

    /**
     * The work report shown: the one marked shown, else the first.
     */
    @JSONField(serialize = false)
    public WorkRptInfo getCurWorkRpt() {
        if (workRpt == null || workRpt.isEmpty()) {
            return null;
        }
        // Example: sheets A (show false), B (show true) and C (show true) give B, and all three
        // false give A. orElse evaluates workRpt.get(0) eagerly, which cannot throw here because
        // the list was checked non-empty above.
        return workRpt.stream().filter(WorkRptInfo::getShow).findFirst().orElse(workRpt.get(0));
    }

    /**
     * The shown work report's row fields.
     */
    @JSONField(serialize = false)
    public List<RowFieldInfo> getRows() {
        WorkRptInfo cur = getCurWorkRpt();
        // Returns null, not an empty list, when there is no sheet.
        return cur == null ? null : cur.getRows();
    }

    /**
     * The shown work report's column fields.
     */
    @JSONField(serialize = false)
    public List<FieldInfo> getColumns() {
        WorkRptInfo cur = getCurWorkRpt();
        return cur == null ? null : cur.getColumns();
    }

    /**
     * The shown work report's settings.
     */
    @JSONField(serialize = false)
    public ReportConfigInfo getReportConfig() {
        WorkRptInfo cur = getCurWorkRpt();
        return cur == null ? null : cur.getReportConfig();
    }

    /**
     * Sets the shown work report's settings; with no work report yet, one is added for them.
     */
    public void setReportConfig(ReportConfigInfo reportConfig) {
        // With no sheets, the new sheet is appended and, being shown, is then found by
        // getCurWorkRpt. With existing sheets, nothing is added and the settings go to the current
        // one.
        if (getCurWorkRpt() == null) {
            WorkRptInfo workRptInfo = new WorkRptInfo();
            workRptInfo.setShow(true);
            addWorkRpt(workRptInfo);
        }
        // The sheet is looked up again rather than held in a variable, so a sheet just added above
        // is the one that receives the settings.
        getCurWorkRpt().setReportConfig(reportConfig);
    }
}
