/*
 * Mutable holder for one row entry of a user's display scheme, kept in the row list of
 * UserDisplaySchemeInfo. Compared with the column and index entries, it also carries a freeze flag
 * and a secondary header text. Apart from that header, every field is primitive, so an unset entry
 * reads as id 0, sequence 0, not enabled, not hidden and not frozen.
 */
package kd.hr.hrptmc.business.repdesign.display;

/**
 * A row field of a user's display scheme: its place, whether it is hidden or frozen, and the head it
 * is merged under.
 */
public class UserDisplayRow {
    /**
     * Id of the report field this row stands for; it is 0 until set.
     */
    private long rowField;
    private boolean enable;
    private int seq;
    /**
     * The only field that can be null; it stays null until the setter is called.
     */
    private String rowSecondaryHeader;
    private boolean rowHide;
    /**
     * Set apart from rowHide, so a row can be hidden and frozen at the same time.
     */
    private boolean rowFreeze;

    public long getRowField() {
        return rowField;
    }

    public void setRowField(long rowField) {
        this.rowField = rowField;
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

    public String getRowSecondaryHeader() {
        return rowSecondaryHeader;
    }

    public void setRowSecondaryHeader(String rowSecondaryHeader) {
        this.rowSecondaryHeader = rowSecondaryHeader;
    }

    public boolean isRowHide() {
        return rowHide;
    }

    public void setRowHide(boolean rowHide) {
        this.rowHide = rowHide;
    }

    public boolean isRowFreeze() {
        return rowFreeze;
    }

    public void setRowFreeze(boolean rowFreeze) {
        this.rowFreeze = rowFreeze;
    }
}
