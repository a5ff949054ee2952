package kd.hr.hrptmc.business.repdesign.jump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpRuleEntryBo;

/**
 * The jumps from a report's fields to other reports.
 */
public class ReportJumpConfigService {
    /** The page parameter holding the filters a jump passes on to the report it opens. */
    public static final String PARAM_JUMP_QFILTERS = "jumpQFilters";
    /**
     * The entity that jump targets are read from, both when listing targets and when following a
     * rule.
     */
    private static final String ENTITY_REPORT = "hrptmc_reportmanage";

    /**
     * The service holds no fields of its own; every call works only on its arguments and on
     * queries.
     */
    private static final ReportJumpConfigService INSTANCE = new ReportJumpConfigService();

    public static ReportJumpConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * The jump configs of a work report, each with its rules (the field jumped from and the
     * report jumped to).
     */
    public List<ReportJumpConfigBo> queryReportJumpConfig(long workRptId) {
        // Runs one query for all configs of the sheet. Each config's rules come from its
        // jumpruleentry collection.
        DynamicObject[] configDys = new HRBaseServiceHelper("hrptmc_reportjump").query("id,rulegroup,jumpruleentry",
                new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        List<ReportJumpConfigBo> configs = new ArrayList<>(configDys.length);
        for (DynamicObject configDy : configDys) {
            ReportJumpConfigBo config = new ReportJumpConfigBo();
            config.setId(configDy.getLong("id"));
            config.setRuleGroup(configDy.getString("rulegroup"));
            List<ReportJumpRuleEntryBo> rules = new ArrayList<>();
            for (DynamicObject ruleDy : configDy.getDynamicObjectCollection("jumpruleentry")) {
                ReportJumpRuleEntryBo rule = new ReportJumpRuleEntryBo();
                rule.setId(ruleDy.getLong("id"));
                rule.setField(ruleDy.getString("sourcefield"));
                rule.setTargetReportId(ruleDy.getLong("targetreport"));
                rules.add(rule);
            }
            config.setJumpRuleEntry(rules);
            configs.add(config);
        }
        return configs;
    }

    /**
     * Drops the jump rules that leave from a field the report no longer shows, and the jump
     * configs left with no rule.
     *
     * @param fieldAlias   the deleted field's alias
     * @param reportConfig the report settings holding the jump configs
     */
    public void updateJumpConfigCache(String fieldAlias, ReportConfigInfo reportConfig) {
        // A single alias is wrapped in a one-element set so it shares the removal with the
        // transposition case.
        removeRules(reportConfig, Collections.singleton(fieldAlias));
    }

    /**
     * Drops the jump rules that leave from the fields a row-column transposition turns into
     * values, and the jump configs left with no rule.
     */
    public void updateJumpConfigCache(MergeInfo transposition, ReportConfigInfo reportConfig) {
        if (transposition == null || transposition.getHeaders() == null) {
            return;
        }
        // Each header row's group field is the one whose values become columns. Its number alias
        // is what a rule records as its field.
        removeRules(reportConfig, transposition.getHeaders().stream()
                .map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toSet()));
    }

    /**
     * Edits the lists held by reportConfig in place, so they must be modifiable.
     */
    private static void removeRules(ReportConfigInfo reportConfig, Set<String> fields) {
        if (reportConfig == null || reportConfig.getReportJumpConfigList() == null) {
            return;
        }
        // Rules are removed first so that the second pass also drops configs emptied by this one.
        // Reversing the two passes would keep configs whose last rule was just removed.
        reportConfig.getReportJumpConfigList().forEach(config -> {
            if (config.getJumpRuleEntry() != null) {
                config.getJumpRuleEntry().removeIf(rule -> fields.contains(rule.getField()));
            }
        });
        // Also drops configs that had no rule to begin with.
        reportConfig.getReportJumpConfigList().removeIf(config -> config.getJumpRuleEntry() == null
                || config.getJumpRuleEntry().isEmpty());
    }

    /**
     * The reports made on an analysis object (id, number and name), the targets a jump may go to.
     */
    public List<Map<String, Object>> queryReportsByAnObjId(long anObjId) {
        DynamicObject[] reportDys = new HRBaseServiceHelper(ENTITY_REPORT).query("id,number,name",
                new QFilter[]{new QFilter("anobjid", "=", anObjId)});
        List<Map<String, Object>> reports = new ArrayList<>(reportDys.length);
        for (DynamicObject reportDy : reportDys) {
            // A capacity of 4 holds the three entries without resizing, since 4 × 0.75 = 3.
            Map<String, Object> report = new HashMap<>(4);
            report.put("id", reportDy.getLong("id"));
            report.put("number", reportDy.getString("number"));
            // Read with get, not getString, so the name is passed on as stored.
            report.put("name", reportDy.get("name"));
            reports.add(report);
        }
        return reports;
    }

    /**
     * Names each jump rule after the field it leaves from, as the report shows it, and drops the
     * rules whose target report no longer exists.
     *
     * @return whether a rule was dropped
     */
    public boolean setJumpRuleSourceFieldDisplayName(List<ReportJumpConfigBo> configs, ReportManageConfigInfo reportManageConfigInfo) {
        if (configs == null) {
            return false;
        }
        boolean dropped = false;
        // reportManageConfigInfo must be non-null even when configs is not.
        WorkRptInfo workRpt = reportManageConfigInfo.getCurWorkRpt();
        for (ReportJumpConfigBo config : configs) {
            if (config.getJumpRuleEntry() == null) {
                continue;
            }
            // Runs one query per rule. Dead targets are removed before naming, so dropped rules
            // are never named, and |= keeps the result true once any config drops a rule.
            dropped |= config.getJumpRuleEntry().removeIf(rule -> findReport(rule.getTargetReportId()) == null);
            for (ReportJumpRuleEntryBo rule : config.getJumpRuleEntry()) {
                // Only row group fields are searched, so a rule on a column field keeps whatever
                // name it already had.
                if (workRpt != null && workRpt.getRows() != null) {
                    workRpt.getRows().stream().map(RowFieldInfo::getGroupName)
                            .filter(field -> rule.getField().equals(field.getNumberAlias())).findFirst()
                            .ifPresent(field -> rule.setFieldName(field.getDisplayName()));
                }
            }
        }
        return dropped;
    }

    /**
     * The page of the report a table cell jumps to, or null when no rule leaves from the field or
     * its target report no longer exists.
     *
     * @param field   the alias of the clicked field
     * @param rowData the clicked row's values
     */
    public FormShowParameter clickLink(String field, List<Map<String, String>> rowData,
            ReportManageConfigInfo reportManageConfigInfo, List<String> filters) {
        // A cell matches a rule only when the field alias is exactly equal.
        return jumpTo(reportManageConfigInfo, rule -> rule.getField().equals(field), rowData, filters);
    }

    /**
     * The page of the report a chart point jumps to, or null when no rule leaves from one of the
     * point's fields or its target report no longer exists.
     */
    public FormShowParameter chartClickLink(Map<String, String> fieldData, ReportManageConfigInfo reportManageConfigInfo,
            List<String> filters) {
        // A chart point matches any rule whose field is one of the point's keys. The point is
        // passed on as a single clicked row.
        return jumpTo(reportManageConfigInfo, rule -> fieldData.containsKey(rule.getField()),
                Collections.singletonList(fieldData), filters);
    }

    private FormShowParameter jumpTo(ReportManageConfigInfo reportManageConfigInfo, Predicate<ReportJumpRuleEntryBo> matches,
            List<Map<String, String>> clicked, List<String> filters) {
        // The report needs a work sheet here, because with none getReportConfig returns null.
        List<ReportJumpConfigBo> configs = reportManageConfigInfo.getReportConfig().getReportJumpConfigList();
        // The first config in list order with a matching rule wins. Later configs are not tried,
        // even when this config's target is gone.
        ReportJumpConfigBo config = configs == null ? null : configs.stream()
                .filter(jump -> jump.getJumpRuleEntry() != null && jump.getJumpRuleEntry().stream().anyMatch(matches))
                .findFirst().orElse(null);
        // get() cannot fail here, because the config was picked for having a rule that matches.
        ReportJumpRuleEntryBo rule = config == null ? null : config.getJumpRuleEntry().stream().filter(matches).findFirst().get();
        // A target report deleted since the rule was made turns the click into null.
        DynamicObject reportDy = rule == null ? null : findReport(rule.getTargetReportId());
        if (reportDy == null) {
            return null;
        }
        FormShowParameter parameter = new FormShowParameter();
        // The target report's number serves as the id of the form to open.
        parameter.setFormId(reportDy.getString("number"));
        parameter.setCustomParam("reportId", reportDy.getLong("id"));
        parameter.setCustomParam("reportName", reportDy.getString("name"));
        parameter.setCustomParam("mark_is_report_jump_view", "true");
        // Copies the list so the caller's filters are not changed; filters must be non-null.
        List<String> jumpFilters = new ArrayList<>(filters);
        clickedValues(config, rule, clicked).forEach((field, shown) -> {
            List<String> values = shown.stream().map(value -> storedValue(reportManageConfigInfo, field, value)).collect(Collectors.toList());
            // One clicked value gives "=" and several give "in". A field with no value is absent
            // from the map, so "in" never gets an empty list. For example, rows clicked with A, B,
            // A give in (A, B).
            jumpFilters.add((values.size() == 1 ? new QFilter(field, "=", values.get(0)) : new QFilter(field, "in", values)).toSerializedString());
        });
        // The filters are stored as serialized strings, and addJumpQFilters reads them back on the
        // opened page.
        parameter.setCustomParam(PARAM_JUMP_QFILTERS, jumpFilters);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }

    /**
     * The clicked values of the fields the jump's settings group (its rule's field when they name
     * none), by field: what narrows the report jumped to.
     */
    private static Map<String, Set<String>> clickedValues(ReportJumpConfigBo config, ReportJumpRuleEntryBo rule,
            List<Map<String, String>> clicked) {
        String group = config.getRuleGroup();
        // A blank group means only the rule's own field is used. A group starting with "[" is read
        // as a JSON array, and anything else is split on commas. For example, ["a","b"] and a,b
        // both give the fields a and b.
        List<String> fields = group == null || group.trim().isEmpty() ? Collections.singletonList(rule.getField())
                : group.trim().startsWith("[") ? JSON.parseArray(group, String.class) : Arrays.asList(group.split(","));
        // Linked map and set keep the fields in group order and the values in first-seen order, so
        // the filters come out in a stable order.
        Map<String, Set<String>> values = new LinkedHashMap<>();
        for (Map<String, String> row : clicked == null ? Collections.<Map<String, String>>emptyList() : clicked) {
            for (String field : fields) {
                // A row that lacks the field or holds null for it adds nothing.
                if (row.get(field) != null) {
                    values.computeIfAbsent(field, key -> new LinkedHashSet<>()).add(row.get(field));
                }
            }
        }
        return values;
    }

    /**
     * The value a clicked cell stands for: a combo field's cell shows its value's caption, which
     * the report jumped to filters on as the stored value.
     */
    private static String storedValue(ReportManageConfigInfo reportManageConfigInfo, String field, String shown) {
        List<FieldInfo> fields = new ArrayList<>();
        // Row group fields come first, then column fields, and the first match by alias is used.
        Optional.ofNullable(reportManageConfigInfo.getRows()).ifPresent(rows -> rows.forEach(row -> fields.add(row.getGroupName())));
        Optional.ofNullable(reportManageConfigInfo.getColumns()).ifPresent(fields::addAll);
        // Only combo fields whose path contains a dot are mapped; every other value is filtered on
        // its shown text.
        FieldInfo fieldInfo = fields.stream().filter(info -> info != null && field.equals(info.getNumberAlias())
                && "combo".equals(info.getControlType()) && info.getFieldPath() != null && info.getFieldPath().contains("."))
                .findFirst().orElse(null);
        if (fieldInfo == null) {
            return shown;
        }
        // The property is looked up by the path after the first dot, so "a.b.c" looks up "b.c" on
        // the field's entity.
        DynamicProperty property = new MainEntityTypeUtil().getMainEntityType(fieldInfo.getEntityNumber())
                .findProperty(fieldInfo.getFieldPath().substring(fieldInfo.getFieldPath().indexOf('.') + 1));
        // The shown text is compared with each item's getLocaleValue caption. No match, or a
        // property that is not a combo, returns the shown text unchanged.
        return !(property instanceof ComboProp) ? shown : ((ComboProp) property).getComboItems().stream()
                .filter(item -> shown.equals(item.getName().getLocaleValue())).map(ValueMapItem::getValue).findFirst().orElse(shown);
    }

    private static DynamicObject findReport(Long reportId) {
        // A null id finds nothing without running a query.
        return reportId == null ? null : new HRBaseServiceHelper(ENTITY_REPORT).queryOne("id,number,name",
                new QFilter[]{new QFilter("id", "=", reportId)});
    }

    /**
     * Adds the source page's filters that a jump passed on (serialized, in the page's parameters)
     * to the filters of the report it opened.
     */
    public void addJumpQFilters(RptFilterInfo rptFilterInfo, IFormView view) {
        Object filters = view.getFormShowParameter().getCustomParam(PARAM_JUMP_QFILTERS);
        // Anything other than a List, including a missing parameter, adds nothing.
        if (filters instanceof List) {
            for (Object filter : (List<?>) filters) {
                // Each entry is a serialized QFilter string, as jumpTo writes it, and goes into
                // the where filters.
                rptFilterInfo.addWhereQFilter(QFilter.fromSerializedString((String) filter));
            }
        }
    }

    /**
     * Marks the heads of the fields a jump leaves from as hyperlinks.
     */
    public void setTableHeadHyperLink(ReportConfigInfo reportConfig, ReportInfo reportInfo) {
        if (reportConfig == null || reportConfig.getReportJumpConfigList() == null || reportInfo.getHead() == null) {
            return;
        }
        // Collects the fields of every rule across all configs.
        Set<String> fields = reportConfig.getReportJumpConfigList().stream()
                .filter(config -> config.getJumpRuleEntry() != null)
                .flatMap(config -> config.getJumpRuleEntry().stream()).map(ReportJumpRuleEntryBo::getField)
                .collect(Collectors.toSet());
        // setHyperLink is called on every head, so a head whose field lost its rule is set back to
        // false.
        walk(reportInfo.getHead().getRows(), head -> head.setHyperLink(fields.contains(head.getCodeAlias())));
    }

    /**
     * Walks depth first, visiting each head before its children and keeping the children in order.
     */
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
