/*
 * Carries a computed report's rows, their row meta and a row count that can differ from the list's
 * size. The constructor takes the count from the list, while the setters let a tree keep only its
 * roots and the count of all rows.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * A computed report: its rows, their row meta and how many rows there are.
 */
public class ReportResult {
    private RowMeta rowMeta;
    private List<CalResult> calResultList;
    private long dataCount;

    public ReportResult() {
    }

    public ReportResult(RowMeta rowMeta, List<CalResult> calResultList) {
        this.rowMeta = rowMeta;
        this.calResultList = calResultList;
        // A null list throws here. The count is fixed at this point and does not follow later
        // changes to the list.
        this.dataCount = calResultList.size();
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void setRowMeta(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public List<CalResult> getCalResultList() {
        return calResultList;
    }

    public void setCalResultList(List<CalResult> calResultList) {
        this.calResultList = calResultList;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }
}
