/*
 * Holds a body row's cells in insertion order in r, which stays null until setR or the first
 * addCell creates it.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * A row of a report body: its cells.
 */
public class ReportBodyRowInfo {

    private List<ReportBodyCellInfo> r;

    public List<ReportBodyCellInfo> getR() {
        return r;
    }

    public void setR(List<ReportBodyCellInfo> r) {
        this.r = r;
    }

    public void addCell(ReportBodyCellInfo cell) {
        if (r == null) {
            r = new java.util.ArrayList<>();
        }
        r.add(cell);
    }
}
