package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * What the designer draws when it opens or starts over: the form's status and the report's
 * configuration.
 */
public class InitCallBackInfo {

    private final String method = "init";
    private String status;
    private ReportManageConfigInfo reportManageConfigInfo;
    private boolean publish;
    private boolean reportJump;

    public InitCallBackInfo(String status, ReportManageConfigInfo reportManageConfigInfo) {
        this.status = status;
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getStatus() {
        return status;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public boolean isReportJump() {
        return reportJump;
    }

    public void setReportJump(boolean reportJump) {
        this.reportJump = reportJump;
    }
}
