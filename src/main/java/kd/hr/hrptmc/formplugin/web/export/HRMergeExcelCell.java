package kd.hr.hrptmc.formplugin.web.export;

/**
 * A head cell while the head is merged: its value and whether a merged region already holds it.
 */
public class HRMergeExcelCell {
    private final String value;
    /**
     * False when the cell is made; only setMerged changes it, once a merged region holds the
     * value.
     */
    private boolean merged;

    public HRMergeExcelCell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
