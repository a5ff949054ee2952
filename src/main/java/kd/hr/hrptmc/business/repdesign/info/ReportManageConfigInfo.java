package kd.hr.hrptmc.business.repdesign.info;

/**
 * A report's whole configuration as the designer edits it.
 */
public class ReportManageConfigInfo {

    private ReportConfigInfo reportConfig;

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }
}
