package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * The report settings and row fields after a header merge or a row-column transposition.
 */
public class MergeOptCallBackInfo {
    private final String method = "mergeOpt";
    private ReportConfigInfo reportConfig;
    private List<RowFieldInfo> rows;

    /**
     * Both values are held as passed, without copies or null checks, so later changes by the
     * caller show in what the getters return.
     */
    public MergeOptCallBackInfo(ReportConfigInfo reportConfig, List<RowFieldInfo> rows) {
        this.reportConfig = reportConfig;
        this.rows = rows;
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

    public List<RowFieldInfo> getRows() {
        return rows;
    }
}
