/*
 * Mutable holder for one index entry of a user's display scheme, kept in the index list of
 * UserDisplaySchemeInfo. Its shape matches UserDisplayCol. Because all fields are primitive, an
 * unset entry reads as field id 0, sequence 0, not enabled and shown.
 */
package kd.hr.hrptmc.business.repdesign.display;

/**
 * An index of a user's display scheme: its place and whether it is hidden.
 */
public class UserDisplayIndex {
    /**
     * Id of the index field this entry stands for; it is 0 until set.
     */
    private long indexField;
    private boolean enable;
    /**
     * Place of the index in the scheme's order.
     */
    private int seq;
    private boolean indexHide;

    public long getIndexField() {
        return indexField;
    }

    public void setIndexField(long indexField) {
        this.indexField = indexField;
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

    public boolean isIndexHide() {
        return indexHide;
    }

    public void setIndexHide(boolean indexHide) {
        this.indexHide = indexHide;
    }
}
