/*
 * Mutable holder for one column entry of a user's display scheme, kept in the col list of
 * UserDisplaySchemeInfo. Every field is primitive, so an entry that was never set reads as field
 * id 0, sequence 0, not enabled and not hidden.
 */
package kd.hr.hrptmc.business.repdesign.display;

/**
 * A column field of a user's display scheme: its place and whether it is hidden.
 */
public class UserDisplayCol {
    /**
     * Id of the report field this column stands for; it is 0 until set.
     */
    private long colField;
    private boolean enable;
    /**
     * Place of the column in the scheme's order.
     */
    private int seq;
    private boolean colHide;

    public long getColField() {
        return colField;
    }

    public void setColField(long colField) {
        this.colField = colField;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isColHide() {
        return colHide;
    }

    public void setColHide(boolean colHide) {
        this.colHide = colHide;
    }
}
