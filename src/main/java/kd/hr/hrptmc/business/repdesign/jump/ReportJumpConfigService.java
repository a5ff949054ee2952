package kd.hr.hrptmc.business.repdesign.jump;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpRuleEntryBo;

/**
 * The jumps from a report's fields to other reports.
 */
public class ReportJumpConfigService {
    private static final ReportJumpConfigService INSTANCE = new ReportJumpConfigService();

    public static ReportJumpConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * The jump configs of a work report, each with its rules (the field jumped from and the
     * report jumped to).
     */
    public List<ReportJumpConfigBo> queryReportJumpConfig(long workRptId) {
        DynamicObject[] configDys = new HRBaseServiceHelper("hrptmc_rptjumpconfig").query("id,rulegroup,jumprule",
                new QFilter[]{new QFilter("workrptid", "=", String.valueOf(workRptId))});
        List<ReportJumpConfigBo> configs = new ArrayList<>(configDys.length);
        for (DynamicObject configDy : configDys) {
            ReportJumpConfigBo config = new ReportJumpConfigBo();
            config.setId(configDy.getLong("id"));
            config.setRuleGroup(configDy.getString("rulegroup"));
            List<ReportJumpRuleEntryBo> rules = new ArrayList<>();
            for (DynamicObject ruleDy : configDy.getDynamicObjectCollection("jumprule")) {
                ReportJumpRuleEntryBo rule = new ReportJumpRuleEntryBo();
                rule.setId(ruleDy.getLong("id"));
                rule.setField(ruleDy.getString("field"));
                rule.setTargetReportId(ruleDy.getLong("targetreport"));
                rules.add(rule);
            }
            config.setJumpRuleEntry(rules);
            configs.add(config);
        }
        return configs;
    }

    /**
     * Marks the heads of the fields a jump leaves from as hyperlinks.
     */
    public void setTableHeadHyperLink(ReportConfigInfo reportConfig, ReportInfo reportInfo) {
        if (reportConfig == null || reportConfig.getReportJumpConfigList() == null || reportInfo.getHead() == null) {
            return;
        }
        Set<String> fields = reportConfig.getReportJumpConfigList().stream()
                .filter(config -> config.getJumpRuleEntry() != null)
                .flatMap(config -> config.getJumpRuleEntry().stream()).map(ReportJumpRuleEntryBo::getField)
                .collect(Collectors.toSet());
        walk(reportInfo.getHead().getRows(), head -> head.setHyperLink(fields.contains(head.getCodeAlias())));
    }

    private static void walk(List<ReportHeadRowInfo> heads, Consumer<ReportHeadRowInfo> consumer) {
        if (heads == null) {
            return;
        }
        for (ReportHeadRowInfo head : heads) {
            consumer.accept(head);
            walk(head.getChildren(), consumer);
        }
    }
}
