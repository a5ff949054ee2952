// Stand-in for the HR base layer's kd.hr.hbp.business.virtulentity.VirtualConfigInfo: what a virtual entity supports.
package kd.hr.hbp.business.virtulentity;

/**
 * The report features a virtual entity supports.
 */
public class VirtualConfigInfo {
    private boolean totalRow;

    public boolean getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(boolean totalRow) {
        this.totalRow = totalRow;
    }
}
