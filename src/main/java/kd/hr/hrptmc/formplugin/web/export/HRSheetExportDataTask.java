/*
 * Runs as a scheduled task that exports every work report of an HR report into one streamed .xlsx
 * workbook, one or more sheets per work report. execute restores the request context, creates an
 * export log record and calls exportBatch4MulWork. That method rebuilds the query parameters and
 * filters from the task params, then walks the work reports. Chart types become a picture sheet;
 * the rest are fetched in batches by buildGridExcel, which ends each one through handleLastPage.
 * The finished file goes to the temp file cache, its download URL is reported through
 * ExportProgress, and the log record is saved in every case. The suspend flag in the app cache is
 * polled between work reports and between batches.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.export.ListExporter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRCloudServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportHeadUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Description 人力云多Sheet多工作表多分页 [分批读取导出] 导出
 *
 */
public class HRSheetExportDataTask extends AbstractTask {

    /**
     * Shared by all task instances; the timing helper below is per instance and reports the total
     * cost when execute ends.
     */
    private static final Log LOGGER = LogFactory.getLog(HRSheetExportDataTask.class);
    private final CostTimeHelper costTimeHelper = CostTimeHelper.create(HRSheetExportDataTask.class);
    /**
     * Copy of the task parameters that the helper methods read later (entitynumber, parentpageid,
     * entityname). ConcurrentHashMap rejects null keys and values, so a null entry in the incoming
     * map fails inside execute's first try and is reported as an export error.
     */
    private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap();
    /**
     * Export log record created at the start of execute and filled in as the export runs. The
     * finally block of execute saves it when it is not null.
     */
    private DynamicObject exportLogObj;
    /**
     * Created lazily by getExportProgress so the same progress object, keyed by taskId, receives
     * every update of this run.
     */
    private ExportProgress exportProgress;
    private IFormView parentView;

    /**
     * Upper cap on rows per query batch outside multi-tenant environments; see getBatchSize.
     */
    private static final int MAX_LIMIT = 20000;
    /**
     * Cap on rows per query batch in a multi-tenant environment.
     */
    private static final int MIN_LIMIT = 2000;

    /**
     * One million rows: a sheet that reaches this count is closed and the next batch starts a new
     * sheet. getBatchSize also divides this value by the column count.
     */
    private static final int sheetRowCount = 100_0000;

    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDBizException {
        // Starts the timer whose total is logged in the finally block.
        costTimeHelper.nestedStart(false);
        LOGGER.info("HRSheetExportDataTask execute start ---------");
        if (params != null) {
            try {
                // Copies the parameters before the request context is rebuilt, so getParentView,
                // isSuspended and buildExportLogObj can read them afterwards.
                this.params.putAll(params);
                Object requestContext = params.get("requestcontext");
                // The context may arrive as a live RequestContext or as its JSON form, which is
                // parsed back; it must be set before buildExportLogObj reads the current user.
                if (requestContext instanceof RequestContext) {
                    RequestContext.set((RequestContext) requestContext);
                } else if (requestContext != null) {
                    RequestContext reqctx = JSONObject.parseObject(requestContext.toString(), RequestContext.class);
                    RequestContext.set(reqctx);
                }
            } catch (Exception ex) {
                // Any failure while copying parameters or restoring the context stops the task
                // before a log record exists.
                throw new KDBizException(ex.getCause(),
                        new ErrorCode("exportDataError", ResManager.loadKDString("导出数据异常", "HRSheetExportDataTask_0", "hrmp-hrptmc-formplugin", new Object[0]))
                        , new Object[0]);
            }
        }
        // Resolves and caches the parent view when a parent page id was passed.
        getParentView();
        try {
            // The log record is built first, so a failure during the export can still write its
            // message into logs.
            exportLogObj = buildExportLogObj();
            exportBatch4MulWork(this.params);
        } catch (Throwable throwable) {
            // A business exception keeps its own message. Other errors show the formatted stack
            // trace only when the system parameter allows it, and otherwise fall back to the
            // generic message below.
            String errMsg = null;
            if (throwable instanceof KDBizException) {
                errMsg = throwable.getMessage();
            } else if (SystemParamServiceHelper.isShowStackTrace()) {
                errMsg = ListExporter.formatException(throwable);
            }
            if (StringUtils.isBlank(errMsg)) {
                errMsg = ResManager.loadKDString("导出失败，请查日志分析。", "HRSheetExportDataTask_1", "hrmp-hrptmc-formplugin", new Object[0]);
            }
            LOGGER.error(throwable);
            // Null here means the failure happened in buildExportLogObj itself, so no log record
            // is updated or saved.
            if (exportLogObj != null) {
                exportLogObj.set("logs", errMsg);
                exportLogObj.set("complete", 0);
            }
            throw new KDBizException(throwable,
                    new ErrorCode("exportdataerror", ResManager.loadKDString("导出数据异常", "HRSheetExportDataTask_0", "hrmp-hrptmc-formplugin", new Object[0]))
                    , new Object[0]);
        } finally {
            // The log is saved whenever it was built, and progress is marked complete, on success
            // and failure alike. On failure, logs holds the message and complete is set to 0.
            if (exportLogObj != null) {
                saveExportLog();
                Object pkValue = exportLogObj.getPkValue();
                getExportProgress().feedbackLogId(pkValue);
            }
            // Runs even when the log could not be built, so the progress form always learns the
            // task has ended.
            getExportProgress().complete();
            LOGGER.info("HRSheetExportDataTask execute end TotalCostTime:{};---------", costTimeHelper.getTotalCostTime());
        }
    }

    /**
     * Does the work of one export run. It rebuilds the query, works out the progress total, fills
     * the workbook one work report at a time, and then stores the file and its URL in the progress
     * object and the log. Suspension ends it early without a file. Any exception is wrapped in a
     * KDException, which execute wraps again.
     */
    private void exportBatch4MulWork(Map<String, Object> params) throws IOException {
        LOGGER.info("HRSheetExportDataTask_exportBatch start ---------");
        Object object = params.get("reportQueryParamInfo");
        // The query parameters travel as a JSON string; the flags set next make every batch read
        // live data rather than cached results.
        ReportQueryParamInfo reportQueryParamInfo = SerializationUtils.fromJsonString(object.toString(), ReportQueryParamInfo.class);
        // 不从缓存获取数据
        reportQueryParamInfo.setFromCache(false);
        //支持大数据
        reportQueryParamInfo.setRouteByBigData(true);
        // 关闭算法 x 的明细优化
        reportQueryParamInfo.setAlgoXDetailOptimize(false);

        // With a summary configuration present, every summary level is exported, not only the
        // levels shown on screen.
        if (reportQueryParamInfo.getAdminOrgSummaryInfo() != null) {
            // 导出报表的话，应该是全部汇总结果都导出
            reportQueryParamInfo.getAdminOrgSummaryInfo().setShowAllSummaryLevel(true);
        }

        // 过滤条件和所有属性分别传入
        Object serializeWhereQFilters = params.get("serializeWhereQFilters");
        // Each filter list arrives as a JSON array of serialized QFilter strings. Each string is
        // rebuilt separately, and an absent key leaves that filter list as it was in the
        // deserialized parameters.
        if (Objects.nonNull(serializeWhereQFilters)) {
            List<String> whereQFilters = HRJSONUtils.cast(serializeWhereQFilters.toString(), List.class, String.class);
            List<QFilter> whereQFilterList = whereQFilters.stream().map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
            reportQueryParamInfo.setWhereQFilter(whereQFilterList);
        }
        Object serializeOnQFilters = params.get("serializeOnQFilters");
        if (Objects.nonNull(serializeOnQFilters)) {
            List<String> onQFilters = HRJSONUtils.cast(serializeOnQFilters.toString(), List.class, String.class);
            List<QFilter> onQFilterList = onQFilters.stream().map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
            reportQueryParamInfo.setOnQFilter(onQFilterList);
        }
        Object serializePreIdxQFilters = params.get("serializePreIdxQFilters");
        if (Objects.nonNull(serializePreIdxQFilters)) {
            List<String> preIdxQFilters = HRJSONUtils.cast(serializePreIdxQFilters.toString(), List.class, String.class);
            List<QFilter> preIdxQFilterList = preIdxQFilters.stream().map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
            reportQueryParamInfo.setPreIdxQFilter(preIdxQFilterList);
        }
        costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo_buildParams");
        // 汇总等级
        AdminOrgSummaryInfo adminOrgSummaryInfo = reportQueryParamInfo.getAdminOrgSummaryInfo();

        try {
            // Work reports are handled in list order, each getting its own exporter on the shared
            // workbook.
            List<WorkRptInfo> workRpt = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt();
            // total first means the number of work reports, which drives the progress when there
            // are several. With exactly one non-chart work report, it is replaced below by the
            // report's row count.
            int total = workRpt.size();
            getExportProgress().feedbackProgress(total, 0);

            // 这个if块的目的只是为了获取导出数据的total
            if (workRpt.size() == 1) {
                String type = workRpt.get(0).getReportConfig().getType();
                // 类型 2、3、4 按图片导出，不统计数据总数
                boolean isChar = type.equals("2") || type.equals("3") || type.equals("4");
                // Start and limit of -1 ask for the whole result, with big-data routing turned off
                // for this one count query. Batch queries in buildGridExcel turn it back on.
                if (!isChar) {
                    reportQueryParamInfo.setStart(-1);
                    reportQueryParamInfo.setLimit(-1);
                    //不支持查询全部数据一次查询
                    reportQueryParamInfo.setRouteByBigData(false);
                    total = (int) ReportQueryUtil.getReportTotal(reportQueryParamInfo);
                }
            }
            // The log keeps whichever total was chosen: the work report count, or the row count
            // for a single table.
            this.exportLogObj.set("total", total);
            costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportTotal0");
            // 图片信息
            String picStr = (String) params.get("genPic");
            Map<String, String> picMap = null;
            if (!HRStringUtils.isEmpty(picStr)) {
                // genPic holds a JSON map from work report id to picture content for the chart
                // work reports; without it, chart work reports produce no sheet.
                picMap = SerializationUtils.fromJsonString(picStr, Map.class);
            }
            // 支持导出超过65535行的Excel
            SXSSFWorkbook wb = new SXSSFWorkbook(-1);
            wb.setCompressTempFiles(true);
            // 每次遍历工作表或图片而构建的导出核心类
            IHRExporter exporter;
            // The suspend flag is checked before each work report, so a stop request takes effect
            // at the next work report or, inside buildGridExcel, at the next batch.
            for (int i = 0; i < workRpt.size() && !isSuspended(); i++) {
                WorkRptInfo workRptInfo = workRpt.get(i);
                String workRptId = workRptInfo.getWorkRptId();
                // Switching makes this work report the current one in the shared configuration;
                // buildGridExcel reads getCurWorkRpt and the head column count from there.
                WorkRptUtil.switchWorkRpt(reportQueryParamInfo.getReportManageConfigInfo(), workRptId);
                String type = workRptInfo.getReportConfig().getType();

                // A new exporter per work report, all writing to the same workbook, so per-sheet
                // state (summary level, merge flag, sequence) does not carry over.
                exporter = new HRGridExcelExporter(wb);
                exporter.setShowSeq(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getShowSeq());
                exporter.setReportManageConfigInfo(reportQueryParamInfo.getReportManageConfigInfo());
                exporter.setAllIndexField(FieldInfoUtil.getAllRowIndexFieldMap(reportQueryParamInfo.getReportManageConfigInfo().getRows()));

                // Types 2, 3 and 4 fall through to the picture branch; any other type is exported
                // as a data table.
                switch (type) {
                    case "2":
                    case "3":
                        // 按照图片进行导出
                    case "4":
                        if (picMap != null) {
                            buildGridExcelByPic(workRptInfo, picMap.get(workRptId), exporter);
                        }
                        break;
                    default:
                        buildGridExcel(reportQueryParamInfo, adminOrgSummaryInfo, exporter, total);
                }
                if (workRpt.size() > 1) {
                    // 多个工作表时按已导出的工作表数量计算进度
                    int completePercent = (i + 1) * 100 / total;
                    getExportProgress().feedbackProgress(total, completePercent);
                }
            }

            // Also reached when buildGridExcel returned early on suspension; the workbook is
            // dropped, no URL is produced, and the log records the stop with complete = 0.
            if (isSuspended()) {
                // stopped on the progress form: no file, and the log says so
                wb.dispose();
                wb.close();
                this.exportLogObj.set("logs", ResManager.loadKDString("导出数据已被终止。", "HRExportProgressFormPlugin_6", "hrmp-hrptmc-formplugin"));
                this.exportLogObj.set("complete", 0);
                return;
            }
            // writeFile disposes and closes the workbook, so it must not be used after this call.
            // The file is named after the assigned object's number.
            String url = writeFile(wb, reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getNumber());
            String domainContext = UrlService.getDomainContextUrl();
            // Ensures exactly one separator between the domain context and the relative temp-file
            // URL.
            if (!domainContext.endsWith("/")) {
                domainContext += "/";
            }
            String fullUrl = domainContext + url;
            DisposableUrlParam urlParam = new DisposableUrlParam();
            urlParam.setEntityNum((String) params.get("entitynumber"));
            urlParam.setPath(fullUrl);
            urlParam.setPermItem("4730fc9f000004ae");
            urlParam.setPkId(0L);
            // 0只是stub
            fullUrl = AttachmentServiceHelper.genCustomAttachUrl(urlParam);
            getExportProgress().feedbackProgress(total, 100);
            getExportProgress().feedbackFileUrl(fullUrl);
            this.exportLogObj.set("downloadurl", fullUrl);
            // Marks completion with the same total used for progress.
            this.exportLogObj.set("complete", total);
            costTimeHelper.logCostKey("writeFile", true, "writeFile");
        } catch (Exception exception) {
            LOGGER.error("exportBatch_exception_pageId:{}", reportQueryParamInfo.getPageId(), exception);
            throw new KDException(exception, BosErrorCode.systemError, exception.getMessage());
        }
    }

    /**
     * Returns how deeply rows nest through cells keyed "children" (case-insensitive). A row with
     * no cells adds nothing. A children cell holding a list counts 1 plus the depth of that list.
     * For example, a row whose children list holds leaf rows gives 1 + 0 = 1, and one more nesting
     * level gives 2. The result is the maximum over all rows, and 0 for an empty list.
     */
    private int buildSummaryLevel(List<ReportBodyRowInfo> data) {
        Set<Integer> level = new HashSet<>();
        data.forEach(row -> {
            if (CollectionUtils.isEmpty(row.getR())) {
                return;
            }
            Set<Integer> levelSub = new HashSet<>();
            row.getR().stream().forEach(cell -> {
                if (!"children".equalsIgnoreCase(cell.getK())) {
                    return;
                }
                int i = 0;
                Object childrenList = cell.getV();
                // A children cell whose value is not a list still counts, with depth 0.
                if (childrenList instanceof List) {
                    i++;
                    List<ReportBodyRowInfo> childrenData = (List<ReportBodyRowInfo>) childrenList;
                    i += buildSummaryLevel(childrenData);
                }
                levelSub.add(i);
            });
            if (levelSub.size() > 0) {
                level.add(Collections.max(levelSub));
            }
        });
        return level.size() > 0 ? Collections.max(level) : 0;
    }

    /**
     * Fetches the current work report's rows batch by batch and writes them to one or more sheets.
     * Rows go to one sheet until it reaches a million rows or, in tree display, after each batch.
     * It returns when a batch is empty, when a page reports no successor (after writing merges and
     * totals through handleLastPage), or on suspension.
     */
    private void buildGridExcel(ReportQueryParamInfo reportQueryParamInfo, AdminOrgSummaryInfo adminOrgSummaryInfo,
            IHRExporter exporter, int total) throws IOException {
        // i counts batches across every sheet of this work report, so each batch starts at row i *
        // batchSize of the result.
        int i = 0, batchSize = getBatchSize(reportQueryParamInfo);
        WorkRptInfo curWorkRpt = reportQueryParamInfo.getReportManageConfigInfo().getCurWorkRpt();
        // Number of work reports; progress by exported rows is reported only when there is exactly
        // one.
        int size = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt().size();

        // todo 这里会不会导致同名？？毕竟大多数用户不会修改
        String sheetNamePre = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3", "hrmp-hrptmc-formplugin", new Object[] { curWorkRpt.getKey() });
        // j=sheetCount
        int j = 1;
        // Code of the leftmost leaf column, taken from the first batch's head. handleLastPage
        // writes the total row's label under it.
        String firstColumnCode = "";
        int workReportDataCount = 0;
        // Paging cursors returned by each batch and passed into the next query; the first batch
        // resets both to null.
        Map<Integer, Object[]> objSortValueMap = null;
        Map<Integer, Map<String, Object>> afterKeyMap = null;

        // 外层大重复 1. 拿到多少页放到多少sheet 2. 每个sheet，放常规工作表和放汇总、合计。每次大重复，就会开始一次新的sheet
        while (true) {
            String sheetName;
            // The first sheet uses the bare prefix, and later sheets add _j. When a sheet is
            // split, the full sheet is renamed to _1, and the next one is named _2, _3 and so on.
            if (j > 1) {
                sheetName = sheetNamePre + "_" + j;
            } else {
                sheetName = sheetNamePre;
            }
            // 起名字时，注意重名覆盖 workbook 的问题。可能一页导出完，但是有汇总，记录的时候会出现第一页一个工作表，第二页两个工作表（一个报表数据，一个汇总数据）
            // 原理都是name -> index
            exporter.initIndex(sheetName);
            // 单个report的已重复次数 重复k次，则row+k*batchSize了
            int k = 0;
            // 小重复 放常规工作表；树形展示时每页重新开始一轮大重复
            int totalRow = 0;
            // Inner loop: one iteration per batch written into the current sheet.
            do {
                // Stopping returns at once, with no merging or total row; exportBatch4MulWork then
                // discards the workbook.
                if (isSuspended()) {
                    return;
                }
                boolean isSubTotal = ReportSubTotalHandler.getIsSubTotal(reportQueryParamInfo.getReportManageConfigInfo());
                ReportInfo reportInfo;
                // Only the first batch configures the exporter (tree display, summary level, merge
                // setting) and reads the head for the first column code.
                if (i == 0) {
                    reportQueryParamInfo.setStart(0);
                    // 小计导出时直接按 batchSize 取数；明细导出时多取一行用于判断是否还有下一页
                    if (isSubTotal) {
                        reportQueryParamInfo.setLimit(batchSize);
                    } else {
                        reportQueryParamInfo.setLimit(batchSize + 1);
                        reportQueryParamInfo.setEsLimit(batchSize);
                    }
                    //支持大数据
                    reportQueryParamInfo.setRouteByBigData(true);
                    reportQueryParamInfo.setObjSortValueMap(null);
                    reportQueryParamInfo.setAfterKeyMap(null);
                    reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);

                    // Tree display, summary level and cell merging apply only to work reports of
                    // type "0".
                    if ("0".equals(curWorkRpt.getReportConfig().getType())) {
                        if (adminOrgSummaryInfo != null) {
                            exporter.isTreeShow(adminOrgSummaryInfo.getTreeShow());
                            // With tree display and no stored level, the level is the nesting
                            // depth of the first batch plus one: a body nested two levels deep
                            // gives 3.
                            if (adminOrgSummaryInfo.getTreeShow() && adminOrgSummaryInfo.getSummaryLevel() == null) {
                                // “超级模式”时，汇总级次由返回的结果集确定
                                exporter.setSummaryLevel(buildSummaryLevel(reportInfo.getBody()) + 1);
                            } else {
                                // “基础模式”，用户手动输入汇总等级
                                exporter.setSummaryLevel(adminOrgSummaryInfo.getSummaryLevel());
                            }
                        }
                        exporter.isMergeSameCell(curWorkRpt.getReportConfig().getMergeCell());
                    }
                    // 取表头第一列，用于在合计行中填写合计名称
                    ReportHeadInfo reportHeadInfo = reportInfo.getHead();
                    // Uses the first head field, descending through first children to a leaf; with
                    // no head fields this is null and no total label is filled in.
                    firstColumnCode = getFirstColumnCode(
                            (reportHeadInfo != null && CollectionUtils.isNotEmpty(reportHeadInfo.getHf())) ? reportHeadInfo.getHf().get(0) : null
                    );
                } else {
                    // Later batches continue from offset i * batchSize and pass the cursors from
                    // the previous batch.
                    reportQueryParamInfo.setStart(i * batchSize);
                    if (isSubTotal) {
                        reportQueryParamInfo.setLimit(batchSize);
                    } else {
                        reportQueryParamInfo.setLimit(batchSize + 1);
                        reportQueryParamInfo.setEsLimit(batchSize);
                    }
                    //支持大数据
                    reportQueryParamInfo.setRouteByBigData(true);
                    reportQueryParamInfo.setObjSortValueMap(objSortValueMap);
                    reportQueryParamInfo.setAfterKeyMap(afterKeyMap);

                    reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);
                }
                objSortValueMap = reportInfo.getObjSortValueMap();
                afterKeyMap = reportInfo.getAfterKeyMap();
                List<ReportBodyRowInfo> body = reportInfo.getBody();
                boolean hasNextPage;
                // Subtotal queries report paging themselves. Detail queries ask for batchSize + 1
                // rows, so with batchSize 2000, a reply of 2001 rows means more exist, and the
                // extra row is dropped before writing.
                if (isSubTotal) {
                    hasNextPage = reportInfo.getHasNextPage();
                } else {
                    // 去除多出的一行，解决分页边界计算
                    hasNextPage = reportInfo.getSize() > batchSize;
                }
                if (hasNextPage && !isSubTotal) {
                    body.remove(body.size() - 1);
                }
                costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo" + i + ",size:" + body.size());
                // Before each batch, the exporter gets the rows already in this sheet (totalRow)
                // and the batch number within the sheet (k).
                exporter.setSize(totalRow);
                exporter.setLoopTimes(k);
                exporter.export(reportInfo.getHead(), reportInfo.getBody(), sheetName);
                i++;
                k++;

                int curRowSize = body.size();
                // 所有报表导出完毕（比如总共4页，第五页 size=0）
                if (curRowSize == 0) {
                    return;
                }
                totalRow += curRowSize;
                workReportDataCount += curRowSize;
                // 只有一个工作表时按已导出行数计算进度，total 为上文获取的数据总数
                if (size == 1) {
                    // Capped at 100 because the row count can exceed total; for example, 5000 of
                    // 20000 rows gives 25 percent.
                    int completePercent = (workReportDataCount > total) ? 100 : (workReportDataCount * 100 / total);
                    getExportProgress().feedbackProgress(total, completePercent);
                }

                //一个sheet的数据刚刚超出100w行数据就换 sheet
                if (totalRow >= sheetRowCount) {
                    SXSSFSheet sheet = exporter.getWb().getSheet(sheetName);
                    exporter.mergeInTheEnd(sheetName);
                    // rename sheet name and move sheetIndex
                    int sheetIndex = exporter.getWb().getSheetIndex(sheet);
                    exporter.getWb().setSheetName(sheetIndex, sheetNamePre + "_" + j);
                    j++;
                    break;
                }

                // The last page merges cells and adds totals. The return means the outer loop
                // never starts another sheet for this work report.
                if (!hasNextPage) {
                    // 合并单元格
                    exporter.mergeInTheEnd(sheetName);
                    handleLastPage(reportInfo, reportQueryParamInfo, exporter, firstColumnCode, sheetName, totalRow, i, k, total);
                    return;
                }
            } while (adminOrgSummaryInfo == null || !adminOrgSummaryInfo.getTreeShow());
        }
    }

    /**
     * Called once after the last page of a work report. When the configuration asks for totals and
     * rows were written, it appends the total row. It then resets the exporter's sequence and
     * total flag.
     */
    private void handleLastPage(ReportInfo reportInfo, ReportQueryParamInfo reportQueryParamInfo, IHRExporter exporter,
            String firstColumnCode, String sheetName, int totalRow, int i, int k, int total) throws IOException {
        // 工作表数据导出完成，输出日志
        costTimeHelper.logCostKey("HRSheetExportDataTask", true,
                String.format("HRGridExcelExporter%1s(workRpt:%2s)", i, total));
        if (reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotal() && totalRow != 0) {
            // 合计只取一次
            reportQueryParamInfo.setStart(-1);
            reportQueryParamInfo.setLimit(-1);
            //不支持查询全部数据一次查询
            reportQueryParamInfo.setRouteByBigData(false);
            ReportInfo totalRowsReportInfo = ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
            // 导出合计行
            exporter.setSize(totalRow);
            exporter.setLoopTimes(k);
            exporter.setTotal(true);

            // A null result returns before the reset at the end of this method.
            if (totalRowsReportInfo == null) {
                return;
            }
            List<ReportBodyCellInfo> reportBodyCellInfoList = totalRowsReportInfo.getTotalRow().get(0).getR();
            for (ReportBodyCellInfo reportBodyCellInfo : reportBodyCellInfoList) {
                // Only the first matching cell is filled, and only when it is empty, so a value
                // from the query is kept over the configured total name.
                if (StringUtils.isNotEmpty(firstColumnCode) && reportBodyCellInfo.getK().equalsIgnoreCase(firstColumnCode)
                        && ObjectUtils.isEmpty(reportBodyCellInfo.getV())) {
                    reportBodyCellInfo.setV(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotalName());
                    break;
                }
            }
            exporter.export(reportInfo.getHead(), totalRowsReportInfo.getTotalRow(), sheetName);
        }
        // 置回r_seq
        exporter.setDataSeq(1);
        exporter.setTotal(false);
    }

    /**
     * Chart work reports become one sheet named like a table sheet, with the picture drawn over a
     * fixed cell range from row 1, column 1 to row 19, column 28.
     */
    private void buildGridExcelByPic(WorkRptInfo workRptInfo, String base64, IHRExporter exporter) throws IOException {
        String sheetName = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3", "hrmp-hrptmc-formplugin", new Object[] { workRptInfo.getKey() });
        exporter.initIndex(sheetName);

        int picStartRowIndex = 1;
        int picStartColIndex = 1;
        int picEndRowIndex = 19;
        int picEndColIndex = 28;
        exporter.drawPic(sheetName, base64, picStartRowIndex, picStartColIndex, picEndRowIndex, picEndColIndex);
    }

    /**
     * Follows the first child at each level until a node has no children, then returns that leaf's
     * code alias; a null node gives null.
     */
    private String getFirstColumnCode(ReportHeadRowInfo headRowInfo) {
        if (headRowInfo == null) {
            return null;
        }
        if (headRowInfo.getHasChildren() && null != headRowInfo.getChildren() && headRowInfo.getChildren().size() > 0) {
            return getFirstColumnCode(headRowInfo.getChildren().get(0));
        } else {
            return headRowInfo.getCodeAlias();
        }
    }

    /**
     * Serializes the whole workbook into memory, copies the bytes into an input stream for the
     * temp file cache, and returns the cache's relative URL. The finally block closes both streams
     * and disposes and closes the workbook, even when writing fails.
     */
    private String writeFile(SXSSFWorkbook wb, String formName) throws IOException {
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        String url;
        try {
            // 把文件内容写入内存
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);
            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());
            // 保存到临时file
            url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(getTempFilename(formName), inStream, 10000);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }

            if (wb != null) {
                wb.dispose();
                wb.close();
            }
        }
        return url;
    }

    /**
     * Builds names like form-timestamp-user.xlsx, with the time formatted to milliseconds from the
     * current clock.
     */
    protected String getTempFilename(String formName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String currDateTime = dateFormat.format(new Date());
        String userName = RequestContext.get().getUserName();
        return formName + "-" + currDateTime + "-" + userName + ".xlsx";
    }

    /**
     * Looks up the parent page's view once and caches it. With no parent page id, it returns null
     * and nothing is cached, so the lookup is tried again on the next call.
     */
    public IFormView getParentView() {
        if (parentView == null) {
            String parentPageId = (String) params.get("parentpageid");
            if (StringUtils.isBlank(parentPageId)) {
                return null;
            } else {
                this.parentView = SessionManager.getCurrent().getView(parentPageId);
            }
        }
        return this.parentView;
    }

    /**
     * Whether the user stopped this export on its progress form, which puts the key
     * EXPT_SUSPEND_ENTITY_TASKID in the app cache of the exported entity's app.
     */
    private boolean isSuspended() {
        // The suspend key combines the entity number with this task's id, so only a stop request
        // for this run is seen; any non-null cached value counts.
        String entityNumber = (String) params.get("entitynumber");
        return AppCache.get(EntityMetadataCache.getDataEntityType(entityNumber).getAppId())
                .get("EXPT_SUSPEND_" + entityNumber + "_" + taskId) != null;
    }

    /**
     * Lazily creates the progress object for this task id and reuses it for every update.
     */
    private ExportProgress getExportProgress() {
        if (exportProgress == null) {
            this.exportProgress = new HRExportProgressImpl(taskId);
        }
        return exportProgress;
    }


    /**
     * Creates, but does not save, a bos_exportlog record with export status "0". The bill number
     * comes from the code rule service and the id from the global id generator. saveExportLog
     * later stores it with export status "1".
     */
    private DynamicObject buildExportLogObj() {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
        DynamicObject obj = (DynamicObject) objType.createInstance();
        obj.set("bizobject", params.get("entityname"));
        obj.set("sourceobj", "hrptmc_reportmanage");
        obj.set("billstatus", "C");
        obj.set("exportstatus", "0");
        obj.set("createtime", TimeServiceHelper.now());
        obj.set("creator", RequestContext.get().getCurrUserId());
        ICodeRuleService coderule = (ICodeRuleService) ServiceFactory.getService(ICodeRuleService.class);
        String billno = coderule.getNumber("bos_exportlog", obj, null);
        obj.set("billno", billno);
        obj.set("id", DBServiceHelper.genGlobalLongId());
        return obj;
    }

    /**
     * 保存导出日志记录
     */
    private void saveExportLog() {
        // Export status becomes "1" on both success and failure; the complete and logs fields tell
        // the outcomes apart.
        exportLogObj.set("exportstatus", "1");
        exportLogObj.set("finishtime", TimeServiceHelper.now());
        SaveServiceHelper.save(exportLogObj.getDataEntityType(), new DynamicObject[] { exportLogObj });
    }

    /**
     * Splits one million rows across the head's columns. For example, 50 columns gives 20000 rows
     * per batch, capped at 2000 for multi-tenant and 20000 otherwise. A report opened from a
     * subscription or share is further limited to 9999 when the cap would exceed 10000: 10 columns
     * gives 100000, capped to 20000, then 9999.
     */
    private int getBatchSize(ReportQueryParamInfo reportQueryParamInfo) {
        int rowSize = sheetRowCount / ReportHeadUtils.getHeadColumnSize(reportQueryParamInfo.getReportManageConfigInfo());
        if (HRCloudServiceHelper.isMultiTenants()) {
            // 多租户环境下单批最多 2000 行
            return Math.min(rowSize, MIN_LIMIT);
        }
        int min = Math.min(rowSize, MAX_LIMIT);
        // Only the report center's mySubscribe and share sources trigger the lower limit.
        boolean esQuery = "mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom()) || "share".equals(reportQueryParamInfo.getReportCenterOpenFrom());
        //报表中心（订阅、分享）打开时，单批导出最多9999条记录
        if (esQuery && 10000 < min) {
            return 9999;
        }
        return min;
    }
}
