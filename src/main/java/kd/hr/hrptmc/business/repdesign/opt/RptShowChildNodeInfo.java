/*
 * The node an expansion starts from is kept as three values that are set and read back unchanged,
 * with no checks and nothing derived from them.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * A tree node the designer expands: its row id, org id and level.
 */
public class RptShowChildNodeInfo {
    /**
     * parentId is a String while parentOrgId is a primitive long, so an org id that was never set
     * reads as 0 rather than null; currentLevel also defaults to 0.
     */
    private String parentId;
    private long parentOrgId;
    private int currentLevel;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}
