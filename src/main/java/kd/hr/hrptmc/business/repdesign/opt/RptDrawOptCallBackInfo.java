package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * A computed report to draw: the whole table, or only its total count or its total rows for a
 * work sheet.
 */
public class RptDrawOptCallBackInfo {

    public static final String DRAW = "draw";
    public static final String DRAW_TOTAL = "drawTotal";
    public static final String DRAW_TOTAL_ROW = "drawTotalRow";

    private String method = DRAW;
    private ReportInfo reportInfo;
    private ReportManageConfigInfo reportManageConfigInfo;
    private boolean drilling;
    private boolean pageChange;
    private String workRptId;

    /**
     * A page of the report after paging changed.
     */
    public RptDrawOptCallBackInfo(ReportInfo reportInfo, boolean pageChange) {
        this.reportInfo = reportInfo;
        this.pageChange = pageChange;
    }

    /**
     * The report computed from the configuration, drilled or not.
     */
    public RptDrawOptCallBackInfo(ReportInfo reportInfo, ReportManageConfigInfo reportManageConfigInfo, boolean drilling) {
        this.reportInfo = reportInfo;
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.drilling = drilling;
    }

    /**
     * The total count or total rows of a work sheet.
     */
    public RptDrawOptCallBackInfo(String method, ReportInfo reportInfo, String workRptId) {
        this.method = method;
        this.reportInfo = reportInfo;
        this.workRptId = workRptId;
    }

    public String getMethod() {
        return method;
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public boolean isDrilling() {
        return drilling;
    }

    public boolean isPageChange() {
        return pageChange;
    }

    public String getWorkRptId() {
        return workRptId;
    }
}
