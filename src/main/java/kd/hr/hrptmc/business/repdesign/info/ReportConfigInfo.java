package kd.hr.hrptmc.business.repdesign.info;

/**
 * Report-wide settings: total row, paging, sequence column and cell merging.
 */
public class ReportConfigInfo {

    private boolean total;

    private boolean page;

    private boolean showSeq;

    private boolean mergeCell;

    private DisplaySchemeInfo displaySchemeInfo;

    /**
     * Creates settings with every option switched off.
     */
    public ReportConfigInfo() {
    }

    public boolean getTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean getPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public boolean getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean getMergeCell() {
        return mergeCell;
    }

    public void setMergeCell(boolean mergeCell) {
        this.mergeCell = mergeCell;
    }

    public DisplaySchemeInfo getDisplaySchemeInfo() {
        return displaySchemeInfo;
    }

    public void setDisplaySchemeInfo(DisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }
}
