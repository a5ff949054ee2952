package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * The report's configuration after a work sheet is added, deleted or switched.
 */
public class WorkRptCallBackInfo {
    private final String method = "updateWorkRpt";
    private ReportManageConfigInfo reportManageConfigInfo;

    /**
     * This carries the whole configuration, not only the sheet that changed.
     */
    public WorkRptCallBackInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }
}
