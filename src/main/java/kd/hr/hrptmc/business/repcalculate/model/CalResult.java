package kd.hr.hrptmc.business.repcalculate.model;

import java.util.List;

import kd.bos.algo.Row;

/**
 * One row of a report result; on an admin-org tree, the org it belongs to and its child orgs'
 * rows.
 */
public class CalResult {
    /**
     * orgId and childResultList are set only on an admin-org tree. childResultList stays null, not
     * empty, for a row without children.
     */
    private Row rowData;
    private Long orgId;
    private List<CalResult> childResultList;

    public CalResult() {
    }

    public CalResult(Row rowData) {
        this.rowData = rowData;
    }

    public Row getRowData() {
        return rowData;
    }

    public void setRowData(Row rowData) {
        this.rowData = rowData;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public List<CalResult> getChildResultList() {
        return childResultList;
    }

    public void setChildResultList(List<CalResult> childResultList) {
        this.childResultList = childResultList;
    }

    /**
     * How many rows a tree shows in all: the rows and, under each, its children's rows.
     */
    public static long getTreeShowTotalValue(List<CalResult> calResultList) {
        // A null list counts 0, so a leaf without a child list adds only itself.
        if (calResultList == null) {
            return 0L;
        }
        long total = 0L;
        for (CalResult calResult : calResultList) {
            // Two roots, the first with three childless children and the second with none, give (1
            // + 3) + (1 + 0) = 5.
            total += 1 + getTreeShowTotalValue(calResult.getChildResultList());
        }
        return total;
    }
}
