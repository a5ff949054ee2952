package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * A further batch of report rows.
 */
public class RptLazyLoadCallBackInfo {
    private final String method = "lazyLoad";
    private ReportInfo reportInfo;

    /**
     * This carries only the report info, with none of the paging or drilling flags of
     * RptDrawOptCallBackInfo.
     */
    public RptLazyLoadCallBackInfo(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }
}
