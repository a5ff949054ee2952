package kd.hr.hrptmc.business.repdesign.info;

/**
 * How many leading columns of a report stay in place when it scrolls; none when the number is 0.
 */
public class FreezeInfo {

    /**
     * Starts at 0, meaning no columns are frozen.
     */
    private int freezeNum;

    public FreezeInfo() {
    }

    public FreezeInfo(int freezeNum) {
        this.freezeNum = freezeNum;
    }

    public int getFreezeNum() {
        return freezeNum;
    }

    public void setFreezeNum(int freezeNum) {
        this.freezeNum = freezeNum;
    }

    public boolean getIsFreeze() {
        // Negative counts also read as not frozen; only 1 and up freeze columns.
        return freezeNum > 0;
    }
}
