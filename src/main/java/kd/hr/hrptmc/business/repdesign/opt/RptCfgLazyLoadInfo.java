package kd.hr.hrptmc.business.repdesign.opt;

/**
 * The first row of the next batch the designer asks for.
 */
public class RptCfgLazyLoadInfo {
    /**
     * It is boxed, so it stays null when never set instead of reading as 0.
     */
    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
