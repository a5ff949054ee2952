package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

/**
 * The report settings after a field change.
 */
public class RptCfgCallBackInfo {
    private final String method = "setReportConfig";
    private ReportConfigInfo reportConfig;

    /**
     * The configuration is held as passed, with no copy, so later edits by the caller show through
     * the getter.
     */
    public RptCfgCallBackInfo(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }
}
