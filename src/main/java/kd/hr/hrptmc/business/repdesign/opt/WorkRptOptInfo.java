package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;

/**
 * A work sheet operation sent by the designer: add, del, switch, or the edited sheets.
 */
public class WorkRptOptInfo {
    /**
     * type is free text, so add, del and switch are not checked here.
     */
    private String type;
    private String workRptId;
    /**
     * This holds the edited sheets and stays null until set.
     */
    private List<WorkRptInfo> workRpt;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }
}
