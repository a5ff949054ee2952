package kd.hr.hrptmc.business.repdesign.info;

/**
 * A style applied where a rule matches: its key, rule and style.
 */
public class ReportStyleMapInfo {

    /**
     * The three parts are set separately and default to null, so a map may hold a key with no rule
     * or no style.
     */
    private String k;
    private ReportStyleRuleInfo r;
    private ReportStyleInfo s;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public ReportStyleRuleInfo getR() {
        return r;
    }

    public void setR(ReportStyleRuleInfo r) {
        this.r = r;
    }

    public ReportStyleInfo getS() {
        return s;
    }

    public void setS(ReportStyleInfo s) {
        this.s = s;
    }
}
