package kd.hr.hrptmc.business.repdesign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;

/**
 * Reads and writes a report's stored settings.
 */
public class ReportManageService {

    private static final String ENTITY_MARK_CONTENT = "hrptmc_rptmarkcontent";

    private static final String ENTITY_REPORT = "hrptmc_reportmanage";

    private static final String ENTITY_REPORT_CENTER = "hrptmc_reportcenter";

    private static final String ENTITY_WORK_REPORT = "hrptmc_workreport";

    private static final String ENTITY_REPORT_CONFIG = "hrptmc_reportconfig";

    private static final String ENTITY_SPLIT_DATE = "hrptmc_splitdate";

    private static final String ENTITY_USER_DISP_SCM_CHG = "hrptmc_userdispscmchg";

    private static final String ENTITY_USER_DISP_SCM = "hrptmc_userdispscm";

    private static final String ENTITY_RPT_DISP_SCM = "hrptmc_rptdispscm";

    private ReportManageService() {
    }

    /**
     * The content rows of a report mark, one per language.
     *
     * @param reportMarkId the mark's id
     */
    public static DynamicObject[] getRptMarkContent(long reportMarkId) {
        return new HRBaseServiceHelper(ENTITY_MARK_CONTENT).query("locale,markcontent",
                new QFilter[]{new QFilter("reportmark", "=", reportMarkId)});
    }

    /**
     * The content row of a report's mark in one language, or null when the report has none.
     *
     * @param rptManageId the report's id
     * @param locale      the language, such as zh_CN
     */
    public static DynamicObject getRptMarkContent(long rptManageId, String locale) {
        DynamicObject[] contents = new HRBaseServiceHelper(ENTITY_MARK_CONTENT).query("locale,markcontent",
                new QFilter[]{new QFilter("reportmark.rptmanage", "=", rptManageId), new QFilter("locale", "=", locale)});
        return contents.length == 0 ? null : contents[0];
    }

    /**
     * Whether a report has the number.
     */
    public static boolean isExistsRptNumber(String number) {
        return new HRBaseServiceHelper(ENTITY_REPORT).query("id",
                new QFilter[]{new QFilter("number", "=", number)}).length > 0;
    }

    /**
     * Whether a report has the name in the current language.
     */
    public static boolean isExistsRptName(String name) {
        return new HRBaseServiceHelper(ENTITY_REPORT).query("id",
                new QFilter[]{new QFilter("name", "=", name)}).length > 0;
    }

    /**
     * Puts the report into a group of the report center, moving it when it is in another group.
     *
     * @param rptGroupId  the group's id
     * @param rptManageId the report's id
     */
    public static void saveReportCenter(long rptGroupId, long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_REPORT_CENTER);
        DynamicObject[] centerDys = helper.query("reportgroup,rptmanage",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        DynamicObject centerDy = centerDys.length > 0 ? centerDys[0] : helper.generateEmptyDynamicObject();
        centerDy.set("reportgroup", rptGroupId);
        centerDy.set("rptmanage", rptManageId);
        helper.saveOne(centerDy);
    }

    /**
     * The work sheets of a report, in their order.
     *
     * @param rptManageId the report's id
     */
    public static DynamicObject[] getWorkRpt(long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_WORK_REPORT).query("id,key",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}, "key asc");
    }

    /**
     * The id of the report's mark, or 0 when it has none.
     */
    public static long getReportMarkId(Long rptManageId) {
        DynamicObject[] marks = new HRBaseServiceHelper("hrptmc_reportmark").query("id",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        return marks.length == 0 ? 0L : marks[0].getLong("id");
    }

    public static DynamicObject[] getRowFields(long workRptId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored row fields of a work report");
    }

    public static DynamicObject[] getRowFields(List<Long> rowIds) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored row fields by id");
    }

    public static DynamicObject[] getColFields(long rptManageId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored column fields of a report");
    }

    /**
     * The stored settings of a work sheet, with their entries, or null when it has none.
     */
    public static DynamicObject getRptConfig(Long workRptId) {
        return new HRBaseServiceHelper(ENTITY_REPORT_CONFIG).loadDynamicObject(
                new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    /**
     * The work sheets of a report loaded whole, in their order.
     *
     * @param rptManageId the report's id
     */
    public static DynamicObject[] loadWorkRpt(long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_WORK_REPORT).query(null,
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}, "key asc");
    }

    /**
     * The display scheme settings of a work sheet: the row, column and index fields (their number
     * aliases, in order) its users may arrange; null when it has none.
     */
    public static DisplaySchemeInfo getDisplaySchemeInfo(Long workRptId) {
        DynamicObject scmDy = new HRBaseServiceHelper(ENTITY_RPT_DISP_SCM).queryOne("id",
                new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        if (scmDy == null) {
            return null;
        }
        DisplaySchemeInfo displaySchemeInfo = new DisplaySchemeInfo();
        displaySchemeInfo.setId(scmDy.getLong("id"));
        displaySchemeInfo.getSelectedRowField().addAll(enabledAliases(ENTITY_RPT_DISP_SCM + "row", "rowfield", scmDy));
        displaySchemeInfo.getSelectedColField().addAll(enabledAliases(ENTITY_RPT_DISP_SCM + "col", "colfield", scmDy));
        displaySchemeInfo.getSelectedIdxField().addAll(enabledAliases(ENTITY_RPT_DISP_SCM + "idx", "rowfield", scmDy));
        return displaySchemeInfo;
    }

    private static List<String> enabledAliases(String entityId, String fieldKey, DynamicObject scmDy) {
        DynamicObject[] dys = new HRBaseServiceHelper(entityId).query(fieldKey + ".numberalias", new QFilter[]{
            new QFilter("rptdispscm", "=", scmDy.getLong("id")), new QFilter("enable", "=", Boolean.TRUE)}, "bizindex asc");
        return Arrays.stream(dys).map(dy -> dy.getString(fieldKey + ".numberalias")).collect(Collectors.toList());
    }

    /**
     * The date splits of a report: each names the analysis object's date field and the split type
     * ("number", such as fn_year).
     */
    public static DynamicObject[] getSplitDate(Long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_SPLIT_DATE).query("id,number,anobjfield",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static DynamicObject getRptManage(Long rptManageId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored record of a report");
    }

    /**
     * A user's display scheme as a report layout: the row fields and then the indexes that are not
     * hidden, in the scheme's order (rows under the same secondary head are merged under it), the
     * columns that are not hidden, and as many frozen columns as rows the scheme freezes. Fields are
     * named by their row field ids ("rowFieldId"); a merge head has type "0".
     */
    public static ReportManageConfigInfo getUserDispScmRptCfgInfo(long userDispScmId) {
        DynamicObject schemeDy = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM).loadSingle(userDispScmId);
        List<RowFieldInfo> rows = new ArrayList<>();
        Map<String, RowFieldInfo> mergedRows = new HashMap<>();
        int freezeNum = 0;
        for (DynamicObject rowDy : sortedBySeq(schemeDy, "rowentryentity")) {
            if (rowDy.getBoolean("rowhide")) {
                continue;
            }
            freezeNum += rowDy.getBoolean("rowfreeze") ? 1 : 0;
            FieldInfo field = fieldOf(rowDy.getLong("rowfield_id"));
            String head = rowDy.getString("rowsecondaryheader");
            if (head == null || head.isEmpty()) {
                rows.add(rowOf(field, null));
            } else if (mergedRows.containsKey(head)) {
                mergedRows.get(head).getFields().add(field);
            } else {
                FieldInfo headField = new FieldInfo();
                headField.setType("0");
                headField.setDisplayName(new LocaleString(head));
                RowFieldInfo mergedRow = rowOf(headField, new ArrayList<>(Collections.singletonList(field)));
                mergedRows.put(head, mergedRow);
                rows.add(mergedRow);
            }
        }
        for (DynamicObject indexDy : sortedBySeq(schemeDy, "indexentryentity")) {
            if (!indexDy.getBoolean("indexhide")) {
                rows.add(rowOf(fieldOf(indexDy.getLong("indexfield_id")), null));
            }
        }
        List<FieldInfo> columns = new ArrayList<>();
        for (DynamicObject colDy : sortedBySeq(schemeDy, "colentryentity")) {
            if (!colDy.getBoolean("colhide")) {
                columns.add(fieldOf(colDy.getLong("colfield_id")));
            }
        }
        ReportConfigInfo reportConfig = new ReportConfigInfo();
        reportConfig.setFreezeCol(new FreezeInfo(freezeNum));
        WorkRptInfo workRpt = new WorkRptInfo();
        workRpt.setShow(true);
        workRpt.setRows(rows);
        workRpt.setColumns(columns);
        workRpt.setReportConfig(reportConfig);
        ReportManageConfigInfo configInfo = new ReportManageConfigInfo();
        configInfo.setId(schemeDy.getLong("rptmanage_id"));
        configInfo.addWorkRpt(workRpt);
        return configInfo;
    }

    private static List<DynamicObject> sortedBySeq(DynamicObject schemeDy, String entryKey) {
        return schemeDy.getDynamicObjectCollection(entryKey).stream()
                .sorted(Comparator.comparingInt(dy -> dy.getInt("seq"))).collect(Collectors.toList());
    }

    private static FieldInfo fieldOf(long rowFieldId) {
        FieldInfo field = new FieldInfo();
        field.setRowFieldId(String.valueOf(rowFieldId));
        return field;
    }

    private static RowFieldInfo rowOf(FieldInfo groupName, List<FieldInfo> fields) {
        RowFieldInfo row = new RowFieldInfo();
        row.setMergeType(fields == null ? "0" : "1");
        row.setGroupName(groupName);
        row.setFields(fields);
        return row;
    }

    public static DynamicObject getParamConfigWithSchedule(Long reportId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: parameter settings of a report");
    }

    /**
     * The column total settings of a work sheet's settings, with their entries, or null.
     */
    public static DynamicObject getAlgorithmCol(long rptConfigId) {
        return new HRBaseServiceHelper("hrptmc_algorithmcol").loadDynamicObject(
                new QFilter[]{new QFilter("rptconfig", "=", rptConfigId)});
    }

    /**
     * Notes that the current user keeps display schemes of a report, so a later change of the
     * report's display scheme settings can be told to them; the note starts with nothing to tell.
     */
    public static void addUserDispScmChg(Long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM_CHG);
        long userId = RequestContext.get().getCurrUserId();
        if (helper.isExists(new QFilter("rptmanage", "=", rptManageId).and(new QFilter("user", "=", userId)))) {
            return;
        }
        DynamicObject chgDy = helper.generateEmptyDynamicObject();
        chgDy.set("rptmanage", rptManageId);
        chgDy.set("user", userId);
        helper.saveOne(chgDy);
    }
}
