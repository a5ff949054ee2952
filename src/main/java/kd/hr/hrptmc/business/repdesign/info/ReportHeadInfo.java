package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * A report's head: its rows and style.
 */
public class ReportHeadInfo {

    public ReportHeadInfo() {
    }

    public ReportHeadInfo(List<ReportHeadRowInfo> rows, ReportStyleInfo hs) {
        this.rows = rows;
        this.hs = hs;
    }


    private List<ReportHeadRowInfo> rows;
    private ReportStyleInfo hs;

    public List<ReportHeadRowInfo> getRows() {
        return rows;
    }

    public void setRows(List<ReportHeadRowInfo> rows) {
        this.rows = rows;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }
}
