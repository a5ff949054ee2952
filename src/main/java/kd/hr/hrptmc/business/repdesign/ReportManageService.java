/*
 * Reads a report's stored settings through HRBaseServiceHelper queries keyed by report, work sheet
 * or settings id, and writes them back. saveReportManageConfigInfo replaces the stored design
 * whole: it updates the report record and deletes every work sheet with the rows hanging off it
 * (settings, column totals, row and column fields, dimension maps, jump rules, display schemes).
 * It then writes each sheet anew and replaces split dates, filters, chosen preset indexes and
 * calculated fields. Order matters: field ids are given out before the sheet's row JSON, subtotal
 * fields and display scheme entries take them, and split dates are written before the filters that
 * look them up. A per-user change note tells whether a user keeping display schemes of a report
 * must learn that its display scheme settings changed ("1") or were dropped ("0"); no state means
 * nothing to tell.
 */
package kd.hr.hrptmc.business.repdesign;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpRuleEntryBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;

/**
 * Reads and writes a report's stored settings.
 */
public class ReportManageService {

    private static final String ENTITY_MARK_CONTENT = "hrptmc_rptmarkcontent";

    private static final String ENTITY_REPORT = "hrptmc_reportmanage";

    private static final String ENTITY_REPORT_CENTER = "hrptmc_reportcenter";

    private static final String ENTITY_WORK_REPORT = "hrptmc_workreport";

    /**
     * Holds one settings row per work sheet, written by saveRptConfig; the column total rows refer
     * to its id.
     */
    private static final String ENTITY_RPT_CONFIG = "hrptmc_reportconfig";

    private static final String ENTITY_ALGORITHM_COL = "hrptmc_algorithmcol";

    /**
     * Row fields are stored flat, group heads and nested fields included, under the same ids the
     * sheet's row JSON carries.
     */
    private static final String ENTITY_ROW_FIELD = "hrptmc_rowfield";

    private static final String ENTITY_COL_FIELD = "hrptmc_colfield";

    private static final String ENTITY_SPLIT_DATE = "hrptmc_rptsplitdate";

    private static final String ENTITY_FILTER = "hrptmc_filter";

    private static final String ENTITY_JUMP_CONFIG = "hrptmc_reportjump";

    private static final String ENTITY_DIM_MAP = "hrptmc_dimmap";

    /**
     * One note per report and user; its state is "1" (settings changed), "0" (settings dropped) or
     * empty (nothing to tell).
     */
    private static final String ENTITY_USER_DISP_SCM_CHG = "hrptmc_userdispscmchg";

    private static final String ENTITY_USER_DISP_SCM = "hrptmc_userdispscm";

    /**
     * A scheme's row, column and index entries live in entities named by this name with "row",
     * "col" or "idx" appended.
     */
    private static final String ENTITY_RPT_DISP_SCM = "hrptmc_rptdispscm";

    /**
     * Only static members; no instances are made.
     */
    private ReportManageService() {
    }

    /**
     * The content rows of a report mark, one per language.
     *
     * @param reportMarkId the mark's id
     */
    public static DynamicObject[] getRptMarkContent(long reportMarkId) {
        // No sort order is asked for; each row carries its locale and content.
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
        // Joins through the mark's report reference; when more than one row matches, the first one
        // returned is taken.
        DynamicObject[] contents = new HRBaseServiceHelper(ENTITY_MARK_CONTENT).query("locale,markcontent",
                new QFilter[]{new QFilter("reportmark.rptmanage", "=", rptManageId), new QFilter("locale", "=", locale)});
        return contents.length == 0 ? null : contents[0];
    }

    /**
     * Whether a report has the number.
     */
    public static boolean isExistsRptNumber(String number) {
        // Any report counts, the one being edited included, since no id is left out of the match.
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
        // Reuses the report's first center row when there is one, so saving again moves the report
        // rather than adding it to a second group.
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
        // Loads only the id, the key, and the row and column JSON that saveWorkRpt writes;
        // deleteWorkRpt walks these ids.
        return new HRBaseServiceHelper(ENTITY_WORK_REPORT).query("id,key,row,column",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}, "key asc");
    }

    /**
     * The id of the report's mark, or 0 when it has none.
     */
    public static long getReportMarkId(Long rptManageId) {
        DynamicObject[] marks = new HRBaseServiceHelper("hrptmc_reportmark").query("id",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        // 0 stands for no mark; with several marks the first one returned wins.
        return marks.length == 0 ? 0L : marks[0].getLong("id");
    }

    /**
     * The stored row fields of a work sheet: their ids, aliases and display names.
     */
    public static DynamicObject[] getRowFields(long workRptId) {
        return new HRBaseServiceHelper(ENTITY_ROW_FIELD).query("id,numberalias,displayname",
                new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    /**
     * The stored row fields of the ids.
     */
    public static DynamicObject[] getRowFields(List<Long> rowIds) {
        // No sort is asked for, so the rows need not follow the order of rowIds.
        return new HRBaseServiceHelper(ENTITY_ROW_FIELD).query("id,numberalias,displayname",
                new QFilter[]{new QFilter("id", "in", rowIds)});
    }

    /**
     * The stored column fields of a work sheet: their ids, aliases and display names.
     *
     * @param workRptId the work sheet's id
     */
    public static DynamicObject[] getColFields(long workRptId) {
        return new HRBaseServiceHelper(ENTITY_COL_FIELD).query("id,numberalias,displayname",
                new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    /**
     * The stored settings of a work sheet, with their entries, or null when it has none.
     */
    public static DynamicObject getRptConfig(Long workRptId) {
        // This is the row saveRptConfig writes. getDisplaySchemeInfo reads its displayscheme JSON,
        // and deleteWorkRpt reads its id to find the column totals.
        return new HRBaseServiceHelper(ENTITY_RPT_CONFIG).queryOne(null,
                new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    /**
     * The work sheets of a report loaded whole, in their order.
     *
     * @param rptManageId the report's id
     */
    public static DynamicObject[] loadWorkRpt(long rptManageId) {
        // Loads whole sheet records, unlike getWorkRpt's four properties, ordered by key the same
        // way.
        return new HRBaseServiceHelper(ENTITY_WORK_REPORT).query(null,
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}, "key asc");
    }

    /**
     * The display scheme a work sheet was saved with, or null.
     */
    public static DisplaySchemeInfo getDisplaySchemeInfo(Long workRptId) {
        DynamicObject configDy = getRptConfig(workRptId);
        String scheme = configDy == null ? null : configDy.getString("displayscheme");
        // An empty string counts as no scheme, the same as a missing settings row or a null value.
        return scheme == null || scheme.isEmpty() ? null : SerializationUtils.fromJsonString(scheme, DisplaySchemeInfo.class);
    }

    /**
     * The date split fields of a report: the analysis object's field and the split's number.
     */
    public static DynamicObject[] getSplitDate(Long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_SPLIT_DATE).query("id,anobjfield,number",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * The stored record of a report, or null.
     */
    public static DynamicObject getRptManage(Long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_REPORT).queryOne(null,
                new QFilter[]{new QFilter("id", "=", rptManageId)});
    }

    /**
     * A user's display scheme as a report layout: the row fields and then the indexes that are not
     * hidden, in the scheme's order (rows under the same secondary head are merged under it), the
     * columns that are not hidden, and as many frozen columns as rows the scheme freezes. Fields are
     * named by their row field ids ("rowFieldId"); a merge head has type "0".
     */
    public static ReportManageConfigInfo getUserDispScmRptCfgInfo(long userDispScmId) {
        // Loads the user's scheme with its row, index and column entries; each set of entries is
        // read in seq order below.
        DynamicObject schemeDy = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM).loadSingle(userDispScmId);
        List<RowFieldInfo> rows = new ArrayList<>();
        Map<String, RowFieldInfo> mergedRows = new HashMap<>();
        // Counts every visible frozen row entry, one merged under a head included, while a whole
        // merge group makes one layout row. Example: rows A (frozen), then B and C (both under
        // head "X", C frozen) give the layout [A, X{B, C}] and freezeNum 2.
        int freezeNum = 0;
        for (DynamicObject rowDy : sortedBySeq(schemeDy, "rowentryentity")) {
            // A hidden row is neither shown nor counted as frozen.
            if (rowDy.getBoolean("rowhide")) {
                continue;
            }
            freezeNum += rowDy.getBoolean("rowfreeze") ? 1 : 0;
            FieldInfo field = fieldOf(rowDy.getLong("rowfield_id"));
            String head = rowDy.getString("rowsecondaryheader");
            // Rows merge by exact head text; the merged row takes the place of its first member.
            if (head == null || head.isEmpty()) {
                rows.add(rowOf(field, null));
            } else if (mergedRows.containsKey(head)) {
                mergedRows.get(head).getFields().add(field);
            } else {
                FieldInfo headField = new FieldInfo();
                headField.setType("0");
                headField.setDisplayName(new LocaleString(head));
                // The list must be mutable because later rows under the same head are added to it;
                // a singleton list alone would refuse them.
                RowFieldInfo mergedRow = rowOf(headField, new ArrayList<>(Collections.singletonList(field)));
                mergedRows.put(head, mergedRow);
                rows.add(mergedRow);
            }
        }
        // Indexes come after all row fields and are never merged or frozen.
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
        // The layout takes the report's id, read from the scheme's report reference.
        configInfo.setId(schemeDy.getLong("rptmanage_id"));
        configInfo.addWorkRpt(workRpt);
        return configInfo;
    }

    private static List<DynamicObject> sortedBySeq(DynamicObject schemeDy, String entryKey) {
        // Orders entries by seq, ascending. The stream sort is stable, so entries with equal seq
        // keep their collection order.
        return schemeDy.getDynamicObjectCollection(entryKey).stream()
                .sorted(Comparator.comparingInt(dy -> dy.getInt("seq"))).collect(Collectors.toList());
    }

    private static FieldInfo fieldOf(long rowFieldId) {
        // Sets only the row field id; number, alias, type and name stay unset for the caller to
        // resolve.
        FieldInfo field = new FieldInfo();
        field.setRowFieldId(String.valueOf(rowFieldId));
        return field;
    }

    private static RowFieldInfo rowOf(FieldInfo groupName, List<FieldInfo> fields) {
        RowFieldInfo row = new RowFieldInfo();
        // Merge type "0" is a single field standing as its own group name; "1" is a head carrying
        // its member fields.
        row.setMergeType(fields == null ? "0" : "1");
        row.setGroupName(groupName);
        row.setFields(fields);
        return row;
    }

    /**
     * The parameter settings of a report (whether its data is extracted, and the extraction's
     * schedule status), or null when it has none.
     */
    public static DynamicObject getParamConfigWithSchedule(Long reportId) {
        return new HRBaseServiceHelper("hrptmc_rptparamconfig").queryOne("enableextract,schedulestatus",
                new QFilter[]{new QFilter("report", "=", reportId)});
    }

    /**
     * The column total settings of a work sheet's settings, or null.
     */
    public static DynamicObject getAlgorithmCol(long rptConfigId) {
        // The row saveWorkRpt writes from the settings' column total info, keyed by the settings
        // row's id.
        return new HRBaseServiceHelper(ENTITY_ALGORITHM_COL).queryOne(null,
                new QFilter[]{new QFilter("rptconfig", "=", rptConfigId)});
    }

    /**
     * Saves a report's design in place of the one saved before: its data filter and drilling, its
     * work sheets with their row and column fields, settings, column totals, dimension maps and jump
     * rules, its filters, the calculated fields it made and the preset indexes it chose. A field
     * with no id gets one, so that what refers to it (a subtotal) finds it again.
     *
     * @param config the design, as the designer keeps it
     */
    public static void saveReportManageConfigInfo(ReportManageConfigInfo config) {
        long rptManageId = config.getId();
        // The report record must already exist: it is updated here, never created.
        DynamicObject reportDy = getRptManage(rptManageId);
        reportDy.set("datafilter", config.getDataFilter());
        reportDy.set("drillingdrl", config.getDrillingDrl() == null ? null : SerializationUtils.toJsonString(config.getDrillingDrl()));
        new HRBaseServiceHelper(ENTITY_REPORT).saveOne(reportDy);
        // Every sheet of the earlier save goes first. A sheet whose info carries an id is written
        // back under that id; the others get new ids.
        deleteWorkRpt(rptManageId);
        // A null sheet list leaves the report with no sheets.
        List<WorkRptInfo> workRpts = config.getWorkRpt() == null ? new ArrayList<>() : config.getWorkRpt();
        for (WorkRptInfo workRpt : workRpts) {
            saveWorkRpt(rptManageId, workRpt);
        }
        AnObjDetailInfo anObj = config.getAssignObj();
        // Split dates must be written before the filters, since saveFilters looks up each split
        // filter's split date among the rows written here.
        saveSplitDates(rptManageId, anObj);
        saveFilters(rptManageId, config.getFilter());
        HRBaseServiceHelper preIndexHelper = new HRBaseServiceHelper("hrptmc_rptpresetindex");
        // Chosen preset indexes are replaced wholesale. All rows of the report are deleted, then
        // one row is written per index of source "2", whose field id must parse as a long.
        preIndexHelper.deleteByFilter(new QFilter[]{new QFilter("report", "=", rptManageId)});
        if (anObj != null && anObj.getIndexList() != null) {
            for (IndexFieldInfo index : anObj.getIndexList()) {
                if ("2".equals(index.getFieldSrc())) {
                    DynamicObject chosenDy = preIndexHelper.generateEmptyDynamicObject();
                    chosenDy.set("report", rptManageId);
                    chosenDy.set("presetindex", Long.parseLong(index.getFieldId()));
                    preIndexHelper.saveOne(chosenDy);
                }
            }
        }
        HRBaseServiceHelper calFieldHelper = new HRBaseServiceHelper("hrptmc_calculatefield");
        // Every calculated field row of the report is deleted, whatever its source, and the
        // design's own fields are written back with source "report". The analysis object's id must
        // parse as a long.
        calFieldHelper.deleteByFilter(new QFilter[]{new QFilter("report", "=", rptManageId)});
        if (anObj != null && anObj.getReportCalFields() != null) {
            for (CalculateFieldBo calField : anObj.getReportCalFields()) {
                DynamicObject fieldDy = calFieldHelper.generateEmptyDynamicObject();
                fieldDy.set("anobj", Long.parseLong(anObj.getAnObj().getId()));
                fieldDy.set("report", rptManageId);
                fieldDy.set("number", calField.getFieldNumber());
                fieldDy.set("name", calField.getFieldName());
                fieldDy.set("valuetype", calField.getValueType());
                fieldDy.set("expr", calField.getExpr());
                fieldDy.set("viewexpr", calField.getViewExpr());
                fieldDy.set("hidden", calField.isHideField());
                fieldDy.set("source", "report");
                calFieldHelper.saveOne(fieldDy);
            }
        }
    }

    private static void deleteWorkRpt(long rptManageId) {
        for (DynamicObject workRptDy : getWorkRpt(rptManageId)) {
            long workRptId = workRptDy.getLong("id");
            // The settings row is read before it is deleted, because the column total rows can be
            // found only through its id.
            DynamicObject configDy = getRptConfig(workRptId);
            if (configDy != null) {
                new HRBaseServiceHelper(ENTITY_ALGORITHM_COL).deleteByFilter(
                        new QFilter[]{new QFilter("rptconfig", "=", configDy.getLong("id"))});
            }
            QFilter[] ofSheet = {new QFilter("workrpt", "=", workRptId)};
            new HRBaseServiceHelper(ENTITY_RPT_CONFIG).deleteByFilter(ofSheet);
            new HRBaseServiceHelper(ENTITY_ROW_FIELD).deleteByFilter(ofSheet);
            new HRBaseServiceHelper(ENTITY_COL_FIELD).deleteByFilter(ofSheet);
            new HRBaseServiceHelper(ENTITY_DIM_MAP).deleteByFilter(ofSheet);
            new HRBaseServiceHelper(ENTITY_JUMP_CONFIG).deleteByFilter(
                    new QFilter[]{new QFilter("workrpt", "=", workRptId)});
            // A display scheme's row, column and index entries are found through the scheme's id,
            // so they are deleted before the sheet's schemes.
            for (DynamicObject scmDy : new HRBaseServiceHelper(ENTITY_RPT_DISP_SCM).query("id", ofSheet)) {
                QFilter[] ofScheme = {new QFilter("rptdispscm", "=", scmDy.getLong("id"))};
                for (String part : new String[]{"row", "col", "idx"}) {
                    new HRBaseServiceHelper(ENTITY_RPT_DISP_SCM + part).deleteByFilter(ofScheme);
                }
            }
            new HRBaseServiceHelper(ENTITY_RPT_DISP_SCM).deleteByFilter(ofSheet);
        }
        // The sheet rows go last, after everything that is found through their ids.
        new HRBaseServiceHelper(ENTITY_WORK_REPORT).deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    private static void saveWorkRpt(long rptManageId, WorkRptInfo workRpt) {
        HRBaseServiceHelper workRptHelper = new HRBaseServiceHelper(ENTITY_WORK_REPORT);
        DynamicObject workRptDy = workRptHelper.generateEmptyDynamicObject();
        if (workRpt.getWorkRptId() != null) {
            // Keeping the sheet's id lets records that refer to it by id find it again after the
            // delete-and-rewrite.
            workRptDy.set("id", Long.parseLong(workRpt.getWorkRptId()));
        }
        workRptDy.set("rptmanage", rptManageId);
        workRptDy.set("key", workRpt.getKey());
        // This first save gives out the sheet id that the field, settings, dimension map and jump
        // rows below refer to. The row and column JSON are filled in afterwards.
        long workRptId = (long) workRptHelper.saveOne(workRptDy);
        List<FieldInfo> rowFields = new ArrayList<>(10);
        if (workRpt.getRows() != null) {
            // Flattens each layout row to its group name, then its fields with their nested
            // fields, then its gns. A row with head G and fields A (nesting A1) and B gives [G, A,
            // A1, B]. saveFields skips a null group name.
            workRpt.getRows().forEach(row -> {
                rowFields.add(row.getGroupName());
                addFields(row.getFields(), rowFields);
                addFields(row.getGns(), rowFields);
            });
        }
        // saveFields writes ids into the FieldInfo objects themselves, so the row and column JSON
        // serialized next carry the ids of the stored field rows.
        saveFields(ENTITY_ROW_FIELD, rptManageId, workRptId, rowFields);
        saveFields(ENTITY_COL_FIELD, rptManageId, workRptId, workRpt.getColumns());
        workRptDy.set("row", workRpt.getRows() == null ? null : SerializationUtils.toJsonString(workRpt.getRows()));
        workRptDy.set("column", workRpt.getColumns() == null ? null : SerializationUtils.toJsonString(workRpt.getColumns()));
        // This second save of the same record stores the JSON that holds those ids.
        workRptHelper.saveOne(workRptDy);
        // A sheet with no settings still gets an empty settings row.
        ReportConfigInfo reportConfig = workRpt.getReportConfig() == null ? new ReportConfigInfo() : workRpt.getReportConfig();
        // Matching is by number alias and the first row field wins. A subtotal field with no match
        // keeps whatever id it had.
        if (reportConfig.getSubtotal() != null && reportConfig.getSubtotal().getFields() != null) {
            // a subtotal keeps copies of its row fields: they take the ids the rows got
            reportConfig.getSubtotal().getFields().forEach(field -> rowFields.stream()
                    .filter(row -> row != null && row.getNumberAlias() != null
                            && row.getNumberAlias().equals(field.getNumberAlias())).findFirst()
                    .ifPresent(row -> field.setRowFieldId(row.getRowFieldId())));
        }
        // Runs after the ids are given out, because each display scheme entry stores its field's
        // id.
        saveDisplayScheme(rptManageId, workRptId, reportConfig.getDisplaySchemeInfo(), rowFields, workRpt.getColumns());
        // The settings id is what the column total row refers to.
        long configId = saveRptConfig(workRptId, reportConfig);
        ReportTotalColConfigBo algorithmCol = reportConfig.getAlgorithmCol();
        if (algorithmCol != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ALGORITHM_COL);
            DynamicObject colDy = helper.generateEmptyDynamicObject();
            colDy.set("rptconfig", configId);
            colDy.set("showlocation", algorithmCol.getShowLocation());
            // Null flags are stored as false.
            colDy.set("total", Boolean.TRUE.equals(algorithmCol.getShowTotalCol()));
            colDy.set("totalname", algorithmCol.getTotalColName());
            colDy.set("subtotal", Boolean.TRUE.equals(algorithmCol.getShowSubTotalCol()));
            colDy.set("subtotalname", algorithmCol.getSubTotalColName());
            colDy.set("dimfield", algorithmCol.getDimField());
            addAlgorithms(colDy.getDynamicObjectCollection("entryentity"), algorithmCol.getIndexAlgorithmList());
            helper.saveOne(colDy);
        }
        saveDimMaps(rptManageId, workRptId, workRpt.getDimMaps());
        // Each jump config becomes one record with one rule entry per field, every rule typed
        // "field".
        if (reportConfig.getReportJumpConfigList() != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_JUMP_CONFIG);
            for (ReportJumpConfigBo jumpConfig : reportConfig.getReportJumpConfigList()) {
                DynamicObject jumpDy = helper.generateEmptyDynamicObject();
                jumpDy.set("workrpt", workRptId);
                jumpDy.set("rulegroup", jumpConfig.getRuleGroup());
                if (jumpConfig.getJumpRuleEntry() != null) {
                    for (ReportJumpRuleEntryBo rule : jumpConfig.getJumpRuleEntry()) {
                        DynamicObject ruleDy = jumpDy.getDynamicObjectCollection("jumpruleentry").addNew();
                        ruleDy.set("type", "field");
                        ruleDy.set("sourcefield", rule.getField());
                        ruleDy.set("targetreport", rule.getTargetReportId());
                    }
                }
                helper.saveOne(jumpDy);
            }
        }
    }

    private static void saveDimMaps(long rptManageId, long workRptId, List<DimMapBo> dimMaps) {
        if (dimMaps == null) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_DIM_MAP);
        // Writes one record per dimension map, with an entry per dimension; a null list writes
        // nothing.
        for (DimMapBo dimMap : dimMaps) {
            DynamicObject dimMapDy = helper.generateEmptyDynamicObject();
            dimMapDy.set("report", rptManageId);
            dimMapDy.set("workrpt", workRptId);
            dimMapDy.set("preindex", dimMap.getPreIndexId());
            dimMapDy.set("preindexnumber", dimMap.getPreIndexNumber());
            for (DimMapEntryBo entry : dimMap.getDimMapEntryBos()) {
                DynamicObject row = dimMapDy.getDynamicObjectCollection("entryentity").addNew();
                row.set("dimnumber", entry.getDimNumber());
                row.set("dim", entry.getDim());
                row.set("dimtype", entry.getDimType());
                row.set("dimfrom", entry.getDimFrom());
                row.set("dimrealfrom", entry.getDimRealFrom());
                row.set("paramrule", entry.getParamRule());
                row.set("preindexparam", entry.getPreIndexParam());
            }
            helper.saveOne(dimMapDy);
        }
    }

    /**
     * Depth-first: each field is added before its nested fields, so a parent always comes before
     * its children in the flat list.
     */
    private static void addFields(List<FieldInfo> fields, List<FieldInfo> all) {
        if (fields != null) {
            fields.forEach(field -> {
                all.add(field);
                addFields(field.getFields(), all);
            });
        }
    }

    private static void saveFields(String entity, long rptManageId, long workRptId, List<FieldInfo> fields) {
        if (fields == null) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        for (FieldInfo field : fields) {
            // Null entries, such as a layout row with no group name, are skipped.
            if (field == null) {
                continue;
            }
            // A field with no id gets a fresh global id, written into the caller's FieldInfo so
            // that the later steps of saveWorkRpt see it.
            if (field.getRowFieldId() == null || field.getRowFieldId().isEmpty()) {
                field.setRowFieldId(String.valueOf(DB.genGlobalLongIds(1)[0]));
            }
            DynamicObject fieldDy = helper.generateEmptyDynamicObject();
            // The id is set explicitly, so a field keeps the same id across saves even though
            // deleteWorkRpt removed its old row.
            fieldDy.set("id", Long.parseLong(field.getRowFieldId()));
            fieldDy.set("rptmanage", rptManageId);
            fieldDy.set("workrpt", workRptId);
            fieldDy.set("number", field.getNumber());
            fieldDy.set("numberalias", field.getNumberAlias());
            fieldDy.set("displayname", field.getDisplayName());
            helper.saveOne(fieldDy);
        }
    }

    /**
     * Stores a sheet's display scheme settings as the users' display scheme pages read them: every
     * row field, column and index of the sheet, in order, enabled when the settings let users
     * arrange it. A sheet with columns keeps its index fields (type "2") apart from its rows.
     */
    private static void saveDisplayScheme(long rptManageId, long workRptId, DisplaySchemeInfo scheme,
            List<FieldInfo> rowFields, List<FieldInfo> colFields) {
        // A null or empty scheme stores no display scheme rows.
        if (scheme == null || scheme.isEmpty()) {
            return;
        }
        HRBaseServiceHelper scmHelper = new HRBaseServiceHelper(ENTITY_RPT_DISP_SCM);
        DynamicObject scmDy = scmHelper.generateEmptyDynamicObject();
        scmDy.set("rptmanage", rptManageId);
        scmDy.set("workrpt", workRptId);
        // The scheme head is saved first, since each entry refers to its id.
        long scmId = (long) scmHelper.saveOne(scmDy);
        // With columns, index fields (type "2") go to the index entries. Without columns, every
        // field with an alias becomes a row entry and no column entries are written.
        boolean withColumns = colFields != null && !colFields.isEmpty();
        List<FieldInfo> rows = new ArrayList<>();
        List<FieldInfo> indexes = new ArrayList<>();
        for (FieldInfo field : rowFields) {
            // Fields without an alias are left out, as an entry's enable flag is looked up by
            // alias.
            if (field != null && field.getNumberAlias() != null) {
                (withColumns && "2".equals(field.getType()) ? indexes : rows).add(field);
            }
        }
        saveDisplaySchemeFields("row", "rowfield", scmId, rows, scheme.getSelectedRowField());
        saveDisplaySchemeFields("idx", "rowfield", scmId, indexes, scheme.getSelectedIdxField());
        saveDisplaySchemeFields("col", "colfield", scmId, withColumns ? colFields : new ArrayList<>(),
                scheme.getSelectedColField());
    }

    private static void saveDisplaySchemeFields(String part, String fieldKey, long scmId, List<FieldInfo> fields,
            java.util.Collection<String> selected) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_RPT_DISP_SCM + part);
        for (int i = 0; i < fields.size(); i++) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("rptdispscm", scmId);
            // Each field's id must be set by this point, as saveFields does for every non-null row
            // and column field.
            dy.set(fieldKey, Long.parseLong(fields.get(i).getRowFieldId()));
            dy.set("enable", selected.contains(fields.get(i).getNumberAlias()));
            // Positions are 1-based in list order: the third field gets bizindex 3.
            dy.set("bizindex", i + 1);
            helper.saveOne(dy);
        }
    }

    private static long saveRptConfig(long workRptId, ReportConfigInfo reportConfig) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_RPT_CONFIG);
        DynamicObject configDy = helper.generateEmptyDynamicObject();
        configDy.set("workrpt", workRptId);
        configDy.set("type", reportConfig.getType());
        configDy.set("headermerge", toJson(reportConfig.getHeaderMerge()));
        configDy.set("rowcoltransposition", toJson(reportConfig.getRowColTransposition()));
        configDy.set("mergecell", reportConfig.getMergeCell());
        configDy.set("page", reportConfig.getPage());
        SubtotalInfo subtotal = reportConfig.getSubtotal();
        if (subtotal != null) {
            configDy.set("subtotal", subtotal.getSubtotal());
            configDy.set("subtotalname", subtotal.getName());
            if (subtotal.getFields() != null) {
                // A subtotal field with no id is stored with a null reference.
                for (FieldInfo field : subtotal.getFields()) {
                    configDy.getDynamicObjectCollection("subtotalfield").addNew().set("fbasedataid",
                            field.getRowFieldId() == null ? null : Long.parseLong(field.getRowFieldId()));
                }
            }
        }
        configDy.set("total", reportConfig.getTotal());
        configDy.set("totalname", reportConfig.getTotalName());
        // Index algorithms go to entryentity1; this record's entryentity holds the styles that
        // addLastStyle adds.
        addAlgorithms(configDy.getDynamicObjectCollection("entryentity1"), reportConfig.getIndexAlgorithmList());
        configDy.set("showseq", reportConfig.getShowSeq());
        // No freeze info stores 0 frozen columns.
        configDy.set("freeze", reportConfig.getFreezeCol() == null ? 0 : reportConfig.getFreezeCol().getFreezeNum());
        configDy.set("headstyle", toJson(reportConfig.getHs()));
        // Style types "0" to "3" hold the Cs and Bgs lists of Hls, then those of Bls. An empty or
        // missing list adds no entry.
        addLastStyle(configDy, "0", reportConfig.getHls() == null ? null : reportConfig.getHls().getCs());
        addLastStyle(configDy, "1", reportConfig.getHls() == null ? null : reportConfig.getHls().getBgs());
        addLastStyle(configDy, "2", reportConfig.getBls() == null ? null : reportConfig.getBls().getCs());
        addLastStyle(configDy, "3", reportConfig.getBls() == null ? null : reportConfig.getBls().getBgs());
        configDy.set("rowadvancesort", toJson(reportConfig.getAdvanceSortRowList()));
        configDy.set("coladvancesort", toJson(reportConfig.getAdvanceSortColList()));
        configDy.set("showdatalabel", reportConfig.getShowDataLabel());
        configDy.set("categoryname", reportConfig.getCategoryName());
        configDy.set("categoryunit", reportConfig.getCategoryUnit());
        configDy.set("valuename", reportConfig.getValueName());
        configDy.set("valueunit", reportConfig.getValueUnit());
        configDy.set("legend", toJson(reportConfig.getLegend()));
        // getDisplaySchemeInfo reads this JSON back.
        configDy.set("displayscheme", toJson(reportConfig.getDisplaySchemeInfo()));
        return (long) helper.saveOne(configDy);
    }

    private static void addAlgorithms(DynamicObjectCollection entries, List<Map<String, String>> algorithms) {
        if (algorithms != null) {
            for (Map<String, String> algorithm : algorithms) {
                DynamicObject entry = entries.addNew();
                // Each map gives the index alias under "indexField" and its algorithm under
                // "algorithm"; a missing key stores null.
                entry.set("numberalias", algorithm.get("indexField"));
                entry.set("algorithm", algorithm.get("algorithm"));
            }
        }
    }

    private static void addLastStyle(DynamicObject configDy, String styleType, List<String> colors) {
        if (colors != null && !colors.isEmpty()) {
            DynamicObject entry = configDy.getDynamicObjectCollection("entryentity").addNew();
            entry.set("styletype", styleType);
            entry.set("laststyle", SerializationUtils.toJsonString(colors));
        }
    }

    private static void saveFilters(long rptManageId, List<FilterBo> filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_FILTER);
        // Filters are replaced wholesale; a null list leaves the report with none.
        helper.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        if (filters == null) {
            return;
        }
        for (FilterBo filter : filters) {
            DynamicObject filterDy = helper.generateEmptyDynamicObject();
            filterDy.set("rptmanage", rptManageId);
            filterDy.set("anobjfield", toLong(filter.getFieldId()));
            filterDy.set("isgroupfield", filter.getGroupField());
            filterDy.set("groupfield", toLong(filter.getGroupFieldId()));
            filterDy.set("name", filter.getFilterAlias());
            filterDy.set("index", filter.getIndex());
            filterDy.set("orglevel", filter.getOrgLevel());
            filterDy.set("basedataismul", filter.getBaseDataMul());
            filterDy.set("enable", filter.getEnable());
            filterDy.set("quickscope", filter.getQuickScope());
            filterDy.set("filtertype", filter.getFilterType());
            filterDy.set("suborg", filter.getContainSub());
            filterDy.set("hisscope", filter.getHisData());
            filterDy.set("hisdate", filter.getHisDate());
            filterDy.set("datescope", filter.getDateScope());
            filterDy.set("datetype", filter.getDateType());
            filterDy.set("ismust", filter.getMustInput());
            filterDy.set("groupdate", filter.getGroupDate());
            filterDy.set("begindate", toLong(filter.getBeginDateId()));
            filterDy.set("enddate", toLong(filter.getEndDateId()));
            // A date string that does not parse throws, and the filters already saved in this loop
            // stay in place.
            filterDy.set("filterstartdate", toDate(filter.getFilterStartDateStr()));
            filterDy.set("filterenddate", toDate(filter.getFilterEndDateStr()));
            // Needs the split dates that saveSplitDates wrote earlier in the same save.
            filterDy.set("splitdate", splitDateOf(rptManageId, filter));
            filterDy.set("textdefaultvalue", filter.getTextDefaultValue());
            filterDy.set("textfilterrange", filter.getTextFilterRange());
            filterDy.set("datefiltertype", filter.getDateFilterType());
            filterDy.set("datefiltertext", filter.getDateFilterText());
            filterDy.set("bddefaultvalue", filter.getBdDefaultValue());
            filterDy.set("bdfilterrange", filter.getBdFilterRange());
            filterDy.set("opt", filter.getOpt());
            helper.saveOne(filterDy);
        }
    }

    /**
     * The split dates a report's dimensions make of its date fields, one per date field and split
     * key ("fn_year" of "e1.joindate!fn_year"), in place of the ones saved before.
     */
    private static void saveSplitDates(long rptManageId, AnObjDetailInfo anObj) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_SPLIT_DATE);
        helper.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        if (anObj == null || anObj.getDimensionList() == null) {
            return;
        }
        for (DimensionFieldInfo dimension : anObj.getDimensionList()) {
            String alias = dimension.getFieldAlias();
            // Stores only dimensions flagged as split dates whose alias has a "!". The key is what
            // follows the first "!", so "e1.joindate!fn_year" stores "fn_year".
            if (dimension.getSplitDateSub() && alias != null && alias.contains("!")) {
                DynamicObject splitDy = helper.generateEmptyDynamicObject();
                splitDy.set("rptmanage", rptManageId);
                splitDy.set("anobjfield", toLong(dimension.getFieldId()));
                splitDy.set("number", alias.substring(alias.indexOf('!') + 1));
                helper.saveOne(splitDy);
            }
        }
    }

    /**
     * The saved split date a filter on a split dimension ("e1.joindate!fn_year") filters by, else
     * null.
     */
    private static Long splitDateOf(long rptManageId, FilterBo filter) {
        String alias = filter.getFieldAlias();
        if (alias == null || !alias.contains("!")) {
            return null;
        }
        // Matches on the report, the filter's field and the split key; the first match wins.
        DynamicObject[] splitDys = new HRBaseServiceHelper(ENTITY_SPLIT_DATE).query("id", new QFilter[]{
            new QFilter("rptmanage", "=", rptManageId), new QFilter("anobjfield", "=", toLong(filter.getFieldId())),
            new QFilter("number", "=", alias.substring(alias.indexOf('!') + 1))});
        return splitDys.length == 0 ? null : splitDys[0].getLong("id");
    }

    private static Date toDate(String date) {
        try {
            // An empty or null string gives null rather than an error.
            return HRStringUtils.isEmpty(date) ? null : HRDateTimeUtils.parseDate(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date, e);
        }
    }

    private static Long toLong(String id) {
        // Empty or null gives null; any other text must parse as a long, or Long.valueOf throws.
        return id == null || id.isEmpty() ? null : Long.valueOf(id);
    }

    private static String toJson(Object value) {
        return value == null ? null : SerializationUtils.toJsonString(value);
    }

    /**
     * Notes that the current user keeps display schemes of a report, so a later change of the
     * report's display scheme settings can be told to them; the note starts with nothing to tell.
     */
    public static void addUserDispScmChg(Long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM_CHG);
        long userId = RequestContext.get().getCurrUserId();
        // Keeps at most one note per report and user; an existing note keeps its state.
        if (helper.isExists(new QFilter("rptmanage", "=", rptManageId).and(new QFilter("user", "=", userId)))) {
            return;
        }
        DynamicObject chgDy = helper.generateEmptyDynamicObject();
        chgDy.set("rptmanage", rptManageId);
        chgDy.set("user", userId);
        // The state is left unset, which getUserDispScmChgState reads as nothing to tell.
        helper.saveOne(chgDy);
    }

    /**
     * The report's display scheme settings changed: every user who keeps display schemes of it is
     * to be told ("1"); when the settings were dropped ("0"), their display schemes go too.
     */
    public static void noteDispScmChange(Long rptManageId, boolean dropped) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM_CHG);
        // Marks every user's note on the report, not only the current user's.
        for (DynamicObject chgDy : helper.query("id,state", new QFilter[]{new QFilter("rptmanage", "=", rptManageId)})) {
            chgDy.set("state", dropped ? "0" : "1");
            helper.saveOne(chgDy);
        }
        if (dropped) {
            // Dropping the settings deletes the display schemes of all users of the report.
            new HRBaseServiceHelper(ENTITY_USER_DISP_SCM).deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        }
    }

    /**
     * Whether the report's pages offer query schemes: as its parameters say, yes when it has none.
     */
    public static boolean isEnableScheme(Long rptManageId) {
        DynamicObject[] params = new HRBaseServiceHelper("hrptmc_rptparamconfig").query("enablescheme",
                new QFilter[]{new QFilter("report", "=", rptManageId)});
        // With several parameter rows, the first one returned decides.
        return params.length == 0 || params[0].getBoolean("enablescheme");
    }

    /**
     * The state of the current user's note on a report's display scheme settings: "0" when the
     * settings were switched off, "1" when they changed, null when there is nothing to tell.
     */
    public static String getUserDispScmChgState(Long rptManageId) {
        DynamicObject chgDy = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM_CHG).queryOne("state",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                    new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        // An empty state reads the same as no note.
        return chgDy == null || HRStringUtils.isEmpty(chgDy.getString("state")) ? null : chgDy.getString("state");
    }

    /**
     * The current user was told of the change: the note goes back to nothing to tell.
     */
    public static void updateUserDispScmChg(Long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_USER_DISP_SCM_CHG);
        for (DynamicObject chgDy : helper.query("id,state", new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                new QFilter("user", "=", RequestContext.get().getCurrUserId())})) {
            // Clearing the state makes getUserDispScmChgState return null until the next change.
            chgDy.set("state", null);
            helper.saveOne(chgDy);
        }
    }

    /**
     * Whether the current user keeps display schemes of the report.
     */
    public static boolean isExistUserDispScmByRptId(Long rptManageId) {
        // Looks at the user's schemes themselves, not at the change note that addUserDispScmChg
        // writes.
        return new HRBaseServiceHelper(ENTITY_USER_DISP_SCM).isExists(new QFilter("rptmanage", "=", rptManageId)
                .and(new QFilter("user", "=", RequestContext.get().getCurrUserId())));
    }

    /**
     * Whether the report's pages show its help mark: as the mark's setting says, no when it has none.
     */
    public static boolean isShowReportMark(long rptManageId) {
        DynamicObject markDy = new HRBaseServiceHelper("hrptmc_reportmark").queryOne("show",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        // Only a show value of "1" counts; any other value, or a missing mark, hides it.
        return markDy != null && "1".equals(markDy.getString("show"));
    }

    /**
     * The stored record of the report a published page shows: the page takes the report's number.
     */
    public static DynamicObject getRptManage(String formId) {
        // Matches the report whose number equals the form id.
        return new HRBaseServiceHelper(ENTITY_REPORT).queryOne(null,
                new QFilter[]{new QFilter("number", "=", formId)});
    }
}
