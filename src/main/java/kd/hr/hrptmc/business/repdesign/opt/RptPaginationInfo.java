/*
 * Paging the designer sends is kept as three plain properties that callers fill and read; nothing
 * here checks them or relates one to another.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * Paging sent by the designer.
 */
public class RptPaginationInfo {
    /**
     * The show-page flag is a String, not a boolean, so the text sent is stored unchanged and
     * callers compare it themselves.
     */
    private String isShowPage;
    /**
     * currentPage and pageSize are primitive ints, so a value that was never set reads as 0, not
     * null.
     */
    private int currentPage;
    private int pageSize;

    public String getIsShowPage() {
        return isShowPage;
    }

    public void setIsShowPage(String isShowPage) {
        this.isShowPage = isShowPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
