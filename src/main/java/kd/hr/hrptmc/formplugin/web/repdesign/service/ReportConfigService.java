/*
 * Handles the report designer's configuration actions. Each handler reads models from the page
 * cache ("reportConfigInfo", "rowAndColumnCfgInfo", "reportManageConfigInfo",
 * "oldReportManageConfigInfo", "reportInfo"), changes them and writes them back. Some actions then
 * push a callback object to the client control through invokeControl. setReportConfig routes most
 * options by operateType. Chart-type changes may ask for confirmation first and finish in
 * changePageChartType. Paging and row-style changes also update the older config snapshot, and
 * paging re-queries the report through ReportQueryService.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportLastStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.MergeOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptPaginationInfo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportBodyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;

/**
 * @description: 报表配置选项业务处理层
 */
public class ReportConfigService extends ReportService {

    private static final Log LOGGER = LogFactory.getLog(ReportOptService.class);

    /**
     * Built on the same plugin and cache service as this class; used only by
     * setPageAndUpdateReport to rebuild report data after a paging change.
     */
    private final ReportQueryService rptQueryService;

    public ReportConfigService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.rptQueryService = new ReportQueryService(plugin, rptCacheService);
    }

    /**
     * @description: 设置报表配置选项
     * @param param:
     * @return: void
     */
    public void setReportConfig(String param) {
        // The same JSON string is parsed here as RptCfgOptInfo and, for "setPage", again as
        // RptPaginationInfo, so that payload carries the fields of both shapes.
        RptCfgOptInfo rptCfgOptInfo = (RptCfgOptInfo)SerializationUtils.fromJsonString(param, RptCfgOptInfo.class);
        // Loaded once for every branch; a branch that changes it writes it back under the same
        // key, and branches that only open a dialog leave the cache untouched.
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        String value = rptCfgOptInfo.getValue();
        String operateType = rptCfgOptInfo.getOperateType();
        // A switch on a String throws NullPointerException if operateType is null; an unknown
        // operateType reaches the empty default and changes nothing.
        switch (operateType) {
            case "setDisplayScheme":
                // The display-scheme dialog is refused when transposition headers exist or when
                // any field has fieldSrc "2". Each refusal shows a tip and returns before anything
                // is cached.
                if (this.checkRowColTransposition(reportConfigInfo)) {
                    String msg = ResManager.loadKDString("已配置行列转置，无法使用显示方案设置功能。", "ReportManageEditPlugin_13", "hrmp-hrptmc-formplugin");
                    this.plugin.getView().showTipNotification(msg);
                    return;
                }

                ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                if (this.checkHasPreIdx(reportHeadRowAndColCfgInfo)) {
                    String msg = ResManager.loadKDString("已配置预置指标，无法使用显示方案设置功能。", "ReportManageEditPlugin_14", "hrmp-hrptmc-formplugin");
                    this.plugin.getView().showTipNotification(msg);
                    return;
                }

                ReportManagePopUtil.openDisplaySchemePop(this.plugin, reportHeadRowAndColCfgInfo, reportConfigInfo.getDisplaySchemeInfo());
                return;
            case "setType":
                // May only ask for confirmation and defer the actual switch; see changeChartType.
                this.changeChartType(value);
                return;
            case "setPage":
                this.setPage(param, reportConfigInfo);
                return;
            case "setShowSeq":
                // Boolean.parseBoolean yields true only for case-insensitive "true"; any other
                // text or null turns the option off.
                reportConfigInfo.setShowSeq(Boolean.parseBoolean(value));
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                return;
            case "setMergeCell":
                reportConfigInfo.setMergeCell(Boolean.parseBoolean(value));
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                return;
            case "setFreezeCol":
                // Here value is itself a JSON object string, parsed into FreezeInfo rather than
                // read as a flag.
                FreezeInfo freezeInfo = (FreezeInfo)SerializationUtils.fromJsonString(value, FreezeInfo.class);
                reportConfigInfo.setFreezeCol(freezeInfo);
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                return;
            case "setRowColTransposition":
                // The order matters. The transposition is stored first, then the jump config cache
                // is updated, then rows are rebuilt from it in updateRowField, which also caches
                // them and refreshes advanced sort. Only then is the config cached.
                MergeInfo rowColTransposition = (MergeInfo)SerializationUtils.fromJsonString(value, MergeInfo.class);
                reportConfigInfo.setRowColTransposition(rowColTransposition);
                ReportJumpConfigService.getInstance().updateJumpConfigCache(rowColTransposition, reportConfigInfo);
                this.updateRowField(reportConfigInfo, rowColTransposition);
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                // Re-read after updateRowField so the callback receives the rebuilt rows that
                // method just saved.
                ReportHeadRowAndColCfgInfo cachedRowAndColCfg = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                this.invokeControl(new MergeOptCallBackInfo(reportConfigInfo, cachedRowAndColCfg.getRows()));
                return;
            case "setMulHead":
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(value, RowFieldInfo.class);
                // With columns present, existing rows are kept only if their group field type is
                // "1", and the incoming rows are appended. For example, rows [A(type "1"), B(type
                // "0")] plus value [C] give [A, C]. Without columns, the incoming list replaces
                // all rows.
                if (!CollectionUtils.isEmpty(rowAndColCfgInfo.getColumns())) {
                    rowAndColCfgInfo.getRows().removeIf((rowFieldInfo) -> !"1".equals(rowFieldInfo.getGroupName().getType()));
                    rowAndColCfgInfo.getRows().addAll(rows);
                } else {
                    rowAndColCfgInfo.setRows(rows);
                }

                this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
                MergeInfo mergeInfo = new MergeInfo();
                // Header merge is built only from the incoming rows whose mergeType is "1"; kept
                // older rows are not included.
                mergeInfo.setHeaders(rows.stream().filter((rowFieldInfo) -> "1".equals(rowFieldInfo.getMergeType())).collect(Collectors.toList()));
                reportConfigInfo.setHeaderMerge(mergeInfo);
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                this.invokeControl(new MergeOptCallBackInfo(reportConfigInfo, rowAndColCfgInfo.getRows()));
                return;
            case "sumCol":
                // Column and row totals share one routine; the string selects the form id and how
                // dimensions are collected.
                this.showTotalConfigPage("col");
                return;
            case "sumRow":
                this.showTotalConfigPage("row");
                return;
            case "setHeadStyle":
                ReportStyleInfo reportStyleInfo = (ReportStyleInfo)SerializationUtils.fromJsonString(value, ReportStyleInfo.class);
                // The new background and colour are added to the cached "last style" record before
                // the current head style hs is replaced.
                ReportLastStyleInfo reportLastStyleInfo = reportConfigInfo.getHls();
                reportLastStyleInfo.addBg(reportStyleInfo.getBg());
                reportLastStyleInfo.addCs(reportStyleInfo.getC());
                reportConfigInfo.setHls(reportLastStyleInfo);
                reportConfigInfo.setHs(reportStyleInfo);
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                return;
            default:
        }
    }

    /**
     * Splits the cached rows into dimension and index fields. For rows with mergeType "1", child
     * fields are walked recursively and each goes to the index list if its value type is an index
     * type or it is a pre-index, otherwise to the dimension list. For mergeType "2", only such
     * index children are kept and the rest are dropped. Any other row is sorted by its group field
     * with the same test. Example: rows [dept, salary] give dims [dept] and indexes [salary].
     */
    private void showTotalConfigPage(String rowOrCol) {
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // 10 is only the initial capacity; both lists grow as fields are added.
        List<FieldInfo> dimFields = Lists.newArrayListWithCapacity(10);
        List<FieldInfo> indexFields = Lists.newArrayListWithCapacity(10);
        rowAndColCfgInfo.getRows().forEach((row) -> {
            if (HRStringUtils.equals(row.getMergeType(), "1")) {
                FieldInfoUtil.recursive(row._getChildFields(), (field) -> {
                    if (!AnalyseObjectService.getInstance().isIndexField(field.getValueType()) && !this.isPreIndex(field)) {
                        dimFields.add(field);
                    } else {
                        indexFields.add(field);
                    }

                });
            } else if (HRStringUtils.equals(row.getMergeType(), "2")) {
                FieldInfoUtil.recursive(row._getChildFields(), (field) -> {
                    if (AnalyseObjectService.getInstance().isIndexField(field.getValueType()) || this.isPreIndex(field)) {
                        indexFields.add(field);
                    }

                });
            } else if (AnalyseObjectService.getInstance().isIndexField(row.getGroupName().getValueType()) || this.isPreIndex(row.getGroupName())) {
                indexFields.add(row.getGroupName());
            } else {
                dimFields.add(row.getGroupName());
            }

        });
        String formId;
        // A total row needs at least one row dimension and one index field; otherwise a tip is
        // shown and no dialog opens.
        if (HRStringUtils.equals(rowOrCol, "row")) {
            formId = "hrptmc_totalrow";
            if (dimFields.size() == 0 || indexFields.size() == 0) {
                this.plugin.getView().showTipNotification(ResManager.loadKDString("当前报表配置不支持配置汇总行，请补充行维度和指标后重试。", "ReportManageEditPlugin_22", "hrmp-hrptmc-formplugin"));
                return;
            }
        } else {
            formId = "hrptmc_totalcolumn";
            // For a total column the row dimensions are discarded and replaced by the configured
            // columns, while index fields still come from the rows. Both lists must be non-empty.
            dimFields.clear();
            dimFields.addAll(rowAndColCfgInfo.getColumns());
            if (dimFields.size() == 0 || indexFields.size() == 0) {
                this.plugin.getView().showTipNotification(ResManager.loadKDString("当前报表配置不支持配置汇总列，请补充列维度和指标后重试。", "ReportManageEditPlugin_23", "hrmp-hrptmc-formplugin"));
                return;
            }
        }

        // Unlike the other lookups here, this one passes no default object.
        ReportManageConfigInfo rptManageConfigInfo = (ReportManageConfigInfo)this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        ReportManagePopUtil.openSummaryAlgorithm(this.plugin, formId, rptManageConfigInfo, dimFields, indexFields, rowOrCol);
    }

    /**
     * A field counts as a pre-index when fieldSrc is "2", the same test checkHasPreIdx applies.
     */
    private boolean isPreIndex(FieldInfo fieldInfo) {
        return HRStringUtils.equals(fieldInfo.getFieldSrc(), "2");
    }

    private void changeChartType(String value) {
        ReportManageConfigInfo cacheReportManageConfigInfo = this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
        // The confirm id puts the chosen chart type after the "isChangeChartType_" prefix, so the
        // confirm callback can recover it and call changePageChartType.
        if (this.judgeRptConfig(cacheReportManageConfigInfo)) {
            this.plugin.getView().showConfirm(ResManager.loadKDString("切换图表类型将清空当前已配置内容，是否确认切换？", "ReportManageEditPlugin_7", "hrmp-hrptmc-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("isChangeChartType_" + value, this.plugin));
        } else {
            this.changePageChartType(value);
        }

    }

    /**
     * Returns true as soon as anything is configured: report calculated fields, rows or columns,
     * total, subtotal, paging, sequence numbers, merged cells, a header merge or a transposition.
     * Only an all-empty, all-false, all-null config returns false. A non-null header merge counts
     * even if it has no headers.
     */
    private boolean judgeRptConfig(ReportManageConfigInfo reportManageConfigInfo) {
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getAssignObj().getReportCalFields())) {
            return true;
        } else if (!CollectionUtils.isEmpty(reportManageConfigInfo.getRows()) || !CollectionUtils.isEmpty(reportManageConfigInfo.getColumns())) {
            return true;
        } else {
            ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
            if (reportConfig.getTotal()) {
                return true;
            } else {
                SubtotalInfo subtotalInfo = reportConfig.getSubtotal();
                if (subtotalInfo.getSubtotal()) {
                    return true;
                } else if (reportConfig.getPage()) {
                    return true;
                } else if (reportConfig.getShowSeq()) {
                    return true;
                } else if (reportConfig.getMergeCell()) {
                    return true;
                } else if (Objects.nonNull(reportConfig.getHeaderMerge())) {
                    return true;
                } else {
                    return Objects.nonNull(reportConfig.getRowColTransposition());
                }
            }
        }
    }

    /**
     * Public because it runs either directly from changeChartType or after the user confirms. It
     * removes pre-index calculated fields tied to the current work report, replaces that report's
     * config with a fresh one of the new type, clears it, and reinitialises the client with the
     * form's status.
     */
    public void changePageChartType(String value) {
        ReportManageConfigInfo reportManageConfigInfo = this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
        PreIndexReportPageHandler preIndexReportPageHandler = new PreIndexReportPageHandler(this.getPlugin());
        AnObjDetailInfo anObjDetailInfo = preIndexReportPageHandler.removeRefPreIdxCalFields(reportManageConfigInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId());
        // The pruned analysis-object detail returned by the handler is cached for later steps.
        this.putPageCache("anObjDetailInfo", anObjDetailInfo);
        WorkRptInfo workRptInfo = WorkRptUtil.getCurWorkRptInfo(reportManageConfigInfo.getWorkRpt());
        workRptInfo.setReportConfig(new ReportConfigInfo(value));
        workRptInfo.clear();
        // The whole work-report collection taken from reportManageConfigInfo is cached, not just
        // the single workRptInfo changed above.
        this.putPageCache("workRptInfo", reportManageConfigInfo.getWorkRpt());
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);
        this.invokeControl(new InitCallBackInfo(this.plugin.getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo));
    }

    /**
     * Paging is on only when isShowPage equals exactly "true", which is case-sensitive, unlike the
     * parseBoolean flags. When it is off, the page resets to 1 with size 100, so a later re-enable
     * starts from known values.
     */
    private void setPage(String param, ReportConfigInfo reportConfigInfo) {
        RptPaginationInfo rptPaginationInfo = (RptPaginationInfo)SerializationUtils.fromJsonString(param, RptPaginationInfo.class);
        boolean isShowPage = "true".equals(rptPaginationInfo.getIsShowPage());
        reportConfigInfo.setPage(isShowPage);
        if (isShowPage) {
            reportConfigInfo.setCurrentPage(rptPaginationInfo.getCurrentPage());
            reportConfigInfo.setPageSize(rptPaginationInfo.getPageSize());
        } else {
            reportConfigInfo.setCurrentPage(1);
            reportConfigInfo.setPageSize(100);
        }

        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * Rebuilds the row list for a transposition in this order: refFields that are not merged, then
     * existing rows with mergeType "1", then the transposition headers. Example: refFields [A,
     * B(merged)], old rows [X(mergeType "1"), Y] and headers [H] give [A, X, H]. updateRowFieldId
     * then reconciles ids against the old rows before they are replaced.
     */
    private void updateRowField(ReportConfigInfo reportConfigInfo, MergeInfo mergeInfo) {
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        List<RowFieldInfo> rowFieldInfos = Lists.newArrayListWithCapacity(10);
        for (RowFieldInfo rowFieldInfo : mergeInfo.getRefFields()) {
            if (!rowFieldInfo._isMerge()) {
                rowFieldInfos.add(rowFieldInfo);
            }
        }

        List<RowFieldInfo> otherMergeFields = (List)rowAndColCfgInfo.getRows().stream().filter((rowFieldInfo) -> "1".equals(rowFieldInfo.getMergeType())).collect(Collectors.toList());
        rowFieldInfos.addAll(otherMergeFields);
        rowFieldInfos.addAll(mergeInfo.getHeaders());
        FieldInfoUtil.updateRowFieldId(rowFieldInfos, rowAndColCfgInfo.getRows());
        rowAndColCfgInfo.setRows(rowFieldInfos);
        this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        // Runs after the new rows are cached so advanced sort is adjusted against the rebuilt row
        // set.
        AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
    }

    private boolean checkRowColTransposition(ReportConfigInfo reportConfigInfo) {
        // A transposition object with no headers does not count, so it does not block the
        // display-scheme dialog.
        return null != reportConfigInfo.getRowColTransposition() && !CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getHeaders());
    }

    /**
     * Returns at the first field with fieldSrc "2". It checks each row's group field, that row's
     * direct child fields only (no deeper nesting, unlike the recursive walk in
     * showTotalConfigPage), and then the columns.
     */
    private boolean checkHasPreIdx(ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo) {
        if (!CollectionUtils.isEmpty(reportHeadRowAndColCfgInfo.getRows())) {

            for (RowFieldInfo rowFieldInfo : reportHeadRowAndColCfgInfo.getRows()) {
                if ("2".equals(rowFieldInfo.getGroupName().getFieldSrc())) {
                    return true;
                }

                if (!CollectionUtils.isEmpty(rowFieldInfo._getChildFields())) {
                    for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                        if ("2".equals(fieldInfo.getFieldSrc())) {
                            return true;
                        }
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(reportHeadRowAndColCfgInfo.getColumns())) {

            for (FieldInfo fieldInfo : reportHeadRowAndColCfgInfo.getColumns()) {
                if ("2".equals(fieldInfo.getFieldSrc())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @description: 分页修改重新加载报表
     * @param param:
     * @return: void
     */
    public void setPageAndUpdateReport(String param) {
        // Any exception is logged and a hide-loading callback is sent, so the client's loading
        // state ends even when the query fails.
        try {
            // 设置页面分页信息
            ReportConfigInfo reportConfigInfo = this
                    .getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
            // Updates and caches the working config's paging first, then copies the resulting page
            // and size into the older snapshot used for the query.
            this.setPage(param, reportConfigInfo);

            // 分页数据修改后，重新加载报表
            ReportManageConfigInfo reportManageConfigInfo = this
                    .getPageCache("oldReportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
            // The snapshot is changed only in memory for this query; it is not written back to the
            // cache here.
            reportManageConfigInfo.getReportConfig().setCurrentPage(reportConfigInfo.getCurrentPage());
            reportManageConfigInfo.getReportConfig().setPageSize(reportConfigInfo.getPageSize());
            ReportInfo reportInfo = this.rptQueryService.getReportInfo(reportManageConfigInfo);
            // The rebuilt report is sent for drawing with the flag set to true.
            this.invokeControl(new RptDrawOptCallBackInfo(reportInfo, true));
        } catch (Exception e) {
            LOGGER.error("分页操作失败：", e);
            this.invokeControl(new HideLoadingCallBackInfo());
        }
    }

    /**
     * @description: 设置行样式
     * @param rowStyleStr: 行样式参数
     * @return: void
     */
    public void setRowStyle(String rowStyleStr) {
        // Timestamps bracket each phase, and each phase's duration in milliseconds is logged
        // separately.
        long startTime = System.currentTimeMillis();
        RowStyleInfo rowStyleInfo = (RowStyleInfo)SerializationUtils.fromJsonString(rowStyleStr, RowStyleInfo.class);
        long serializationTime = System.currentTimeMillis();
        LOGGER.info("SerializationUtils_cost:{}", serializationTime-startTime);
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // The last row style is stored on the working config here and, further down, on the older
        // snapshot, so both keep the same style.
        reportConfigInfo.setBls(rowStyleInfo.getLastStyle());
        this.putPageCache("reportConfigInfo", reportConfigInfo);
        long updateRptConfigInfoTime = System.currentTimeMillis();
        LOGGER.info("updateRptConfigInfoTime_cost:{}", updateRptConfigInfoTime-serializationTime);
        Map<String, List<ReportStyleMapInfo>> fieldStyleMap = rowStyleInfo.getFieldStyleMap();

        // 缓存行和列字段的最新样式
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // Applies the per-field style map to the working rows; the same map is applied to the
        // snapshot's rows below.
        FieldInfoUtil.setStyleMap(rowAndColCfgInfo.getRows(), fieldStyleMap);
        this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);

        long updateRowAndColCfgInfoTime = System.currentTimeMillis();
        LOGGER.info("updateRowAndColCfgInfoTime_cost:{}", updateRowAndColCfgInfoTime-updateRptConfigInfoTime);

        // 设置老的配置信息中最新样式
        ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo)this.getPageCache("oldReportManageConfigInfo", ReportManageConfigInfo.class);
        // The older snapshot is optional; if it has not been cached, only the working config is
        // updated.
        if (null != reportManageConfigInfo) {
            reportManageConfigInfo.getReportConfig().setBls(rowStyleInfo.getLastStyle());
            FieldInfoUtil.setStyleMap(reportManageConfigInfo.getRows(), fieldStyleMap);
            this.putPageCache("oldReportManageConfigInfo", reportManageConfigInfo);
        }

        // The body is restyled only when a report has already been drawn and cached; otherwise no
        // callback is sent.
        ReportInfo reportInfo = (ReportInfo)this.getPageCache("reportInfo", ReportInfo.class);
        if (null != reportInfo) {
            // 更新报表样式行样式
            for (ReportBodyRowInfo reportBodyRowInfo : reportInfo.getBody()) {
                for (ReportBodyCellInfo cellInfo : reportBodyRowInfo.getR()) {
                    String mark = cellInfo.getS();
                    // Subtotal and total cells keep their marker in S and are skipped, so a field
                    // style never overwrites the marker.
                    if ("kingdeeSubtotalMark".equals(mark) || "kingdeeTotalMark".equals(mark)) {
                        continue;
                    }
                    // Styles are keyed by the number alias derived from the cell key; cells whose
                    // alias has no styles keep their current S.
                    String numberAlias = FieldInfoUtil.getNumberAlias(cellInfo.getK());
                    if (!CollectionUtils.isEmpty(fieldStyleMap.get(numberAlias))) {
                        Object val;
                        // The style is matched on the cell id when it is non-empty, otherwise on
                        // the displayed value. For example, a cell with id "1001" and v "Sales" is
                        // matched on "1001".
                        if (StringUtils.isNotEmpty(cellInfo.getId())) {
                            val = cellInfo.getId();
                        } else {
                            val = cellInfo.getV();
                        }
                        cellInfo.setS(ReportBodyUtils.getStyle(val, fieldStyleMap, numberAlias));
                    }
                }
            }

            long updateBodyStyleTime = System.currentTimeMillis();
            LOGGER.info("updateBodyStyleTime_cost:{}", updateBodyStyleTime-updateRowAndColCfgInfoTime);
            // Only the restyled body rows are sent to the client; reportInfo is not put back into
            // the page cache here.
            this.invokeControl(new RowStyleCallBackInfo(reportInfo.getBody()));
            long invokeControlTime = System.currentTimeMillis();
            LOGGER.info("invokeControlTime_cost:{}", invokeControlTime-updateBodyStyleTime);
        }
    }

    /**
     * @description: 添加图例
     * @param legendStr:
     * @return: void
     */
    public void addLegend(String legendStr) {
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        List<FieldInfo> legends = SerializationUtils.fromJsonStringToList(legendStr, FieldInfo.class);
        if (!CollectionUtils.isEmpty(legends)) {
            // One global id is generated for each legend and assigned in list order as its
            // rowFieldId.
            long[] longs = DB.genGlobalLongIds(legends.size());
            int i = 0;
            for (FieldInfo fieldInfo : legends) {
                fieldInfo.setRowFieldId(String.valueOf(longs[i++]));
            }
        }
        // The parsed list replaces any earlier legends, so an empty list removes them all.
        reportConfigInfo.setLegend(legends);
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * @description: 删除图例
     * @return: void
     */
    public void delLegend() {
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // Clears the cached list in place and then writes the config back; this needs getLegend to
        // return a list, and a null would throw.
        reportConfigInfo.getLegend().clear();
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

}
