package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;

/**
 * The row and column fields after an advanced sort.
 */
public class RptFieldCallBackInfo {
    private final String method = "setReportField";
    private ReportHeadRowAndColCfgInfo rowAndColCfgInfo;

    /**
     * The configuration is held as passed, and the method stays setReportField whatever the sort
     * changed.
     */
    public RptFieldCallBackInfo(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        this.rowAndColCfgInfo = rowAndColCfgInfo;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public ReportHeadRowAndColCfgInfo getRowAndColCfgInfo() {
        return rowAndColCfgInfo;
    }
}
