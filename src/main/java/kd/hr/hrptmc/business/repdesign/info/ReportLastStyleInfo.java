package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * The colours last used in a report's head or body.
 */
public class ReportLastStyleInfo {

    private List<String> cs;
    private List<String> bgs;

    public List<String> getCs() {
        return cs;
    }

    public void setCs(List<String> cs) {
        this.cs = cs;
    }

    public List<String> getBgs() {
        return bgs;
    }

    public void setBgs(List<String> bgs) {
        this.bgs = bgs;
    }
}
