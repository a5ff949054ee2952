/*
 * Holds the three string parts of a style rule, each null until set and returned unchanged.
 * Matching a rule against data is done by whatever code reads these values.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * A style rule: its parameter type, value and shown value.
 */
public class ReportStyleRuleInfo {

    private String pt;
    private String v;
    private String dv;

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getDv() {
        return dv;
    }

    public void setDv(String dv) {
        this.dv = dv;
    }
}
