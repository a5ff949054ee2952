/*
 * Holds four style values as strings, each null until set. Nothing here converts or checks them,
 * so their format is whatever the writer and reader agree on.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * A cell style: background, colour, font size and weight.
 */
public class ReportStyleInfo {

    private String bg;
    private String c;
    private String fs;
    private String fw;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getFw() {
        return fw;
    }

    public void setFw(String fw) {
        this.fw = fw;
    }
}
