// Stand-in for the HR base layer's kd.hr.hbp.business.virtulentity.VirtualConfigInfo.
package kd.hr.hbp.business.virtulentity;

/**
 * Which report scenes a virtual entity's handler supports; none unless set.
 */
public class VirtualConfigInfo {
    private boolean totalRow;
    private boolean orgTree;
    private boolean customSort;
    private boolean fieldSort;
    private boolean hisDateQuery;

    public boolean getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(boolean totalRow) {
        this.totalRow = totalRow;
    }

    public boolean getOrgTree() {
        return orgTree;
    }

    public void setOrgTree(boolean orgTree) {
        this.orgTree = orgTree;
    }

    public boolean getCustomSort() {
        return customSort;
    }

    public void setCustomSort(boolean customSort) {
        this.customSort = customSort;
    }

    public boolean getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(boolean fieldSort) {
        this.fieldSort = fieldSort;
    }

    public boolean getHisDateQuery() {
        return hisDateQuery;
    }

    public void setHisDateQuery(boolean hisDateQuery) {
        this.hisDateQuery = hisDateQuery;
    }
}
