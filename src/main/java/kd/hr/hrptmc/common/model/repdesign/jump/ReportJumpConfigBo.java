/*
 * Holds one report's jump settings as a mutable bean: the owning report's id, a rule group string
 * and a list of rule entries, each naming a source field and a target report. setJumpRuleEntry
 * keeps the list it is given, and getJumpRuleEntry returns that same list, so edits through either
 * one show in both.
 */
package kd.hr.hrptmc.common.model.repdesign.jump;

import java.util.List;

/**
 * A jump from a report's fields to another report: its rule group and rules.
 */
public class ReportJumpConfigBo {

    private Long id;
    private Long reportId;
    /**
     * Null until set, because no default list is created here.
     */
    private List<ReportJumpRuleEntryBo> jumpRuleEntry;

    private String ruleGroup;

    public String getRuleGroup() {
        return ruleGroup;
    }

    public void setRuleGroup(String ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public List<ReportJumpRuleEntryBo> getJumpRuleEntry() {
        return jumpRuleEntry;
    }

    public void setJumpRuleEntry(List<ReportJumpRuleEntryBo> jumpRuleEntry) {
        this.jumpRuleEntry = jumpRuleEntry;
    }
}
