/*
 * A scheduled task that exports HR report configuration data into a spreadsheet, one sheet per
 * data kind, and records the run in an export log entity. execute restores the request context
 * from the task parameters, builds the log record, counts the planned items, then export writes
 * analyse objects and their query fields, then optionally services, preset indices and report
 * sheets, depending on the exp_all_sheet flag. Each item written advances curFinishTotal and
 * pushes a percentage through a lazily created progress object tied to taskId. A suspend key in
 * the app cache stops the loop. The log is saved and the progress completed in execute's finally
 * block.
 */
package kd.hr.hrptmc.formplugin.web.exp;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hrptmc.business.exp.HReportConfExpEntityConf;
import kd.hr.hrptmc.business.exp.HReportConfExpEntityConfHolder;
import kd.hr.hrptmc.business.exp.HReportConfExpService;
import kd.hr.hrptmc.business.exp.HReportConfExpWriter;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.model.exp.ExpEntityBo;
import kd.hr.hrptmc.formplugin.web.export.HRExportProgressImpl;

/**
 * @ClassName HReportConfExportTask
 * @Description HRSheet导出数据定时任务
 **/
public class HReportConfExportTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(HReportConfExportTask.class);
    /**
     * Private copy of the incoming task parameters; as a ConcurrentHashMap it rejects null keys
     * and values, so a caller map holding a null makes putAll throw, which execute wraps as an
     * export error.
     */
    private final ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
    /**
     * Created on first use by getExportProgress and shared by the progress, URL, log-id and
     * completion callbacks.
     */
    private ExportProgress exportProgress;
    private IFormView parentView;
    /**
     * Built before the export starts; export fills in the URL and count, the failure path fills in
     * the message, and saveExportLog persists it.
     */
    private DynamicObject exportLogObj;
    /**
     * Denominator for the progress percentage, fixed before any sheet is written.
     */
    private int totalEntity;
    /**
     * Counts items written across all sheets, so the percentage keeps rising from one sheet to the
     * next.
     */
    private int curFinishTotal = 0;

    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDBizException {
        LOGGER.info("HRSheetExportDataTask execute start ---------");

        if (params != null) {
            try {
                this.params.putAll(params);

                // The context may arrive as a live object or as its JSON text, which is parsed
                // back into a RequestContext; when absent, the current thread's context is left as
                // it is.
                Object requestContext = params.get("requestcontext");
                if (requestContext instanceof RequestContext) {
                    RequestContext.set((RequestContext) requestContext);
                } else if (requestContext != null) {
                    RequestContext reqctx = JSONObject.parseObject(requestContext.toString(), RequestContext.class);
                    RequestContext.set(reqctx);
                }
            } catch (Exception ex) {
                // Only the cause of the failure is attached, so an exception without a cause is
                // reported with a null cause.
                throw new KDBizException(ex.getCause(), new ErrorCode("exportDataError",
                        ResManager.loadKDString("导出数据异常",
                                "HReportConfExportTask_0", "hrmp-hrptmc-formplugin", new Object[0])));
            }
        }

        // Resolves and caches the parent view when a parentpageid parameter is present.
        this.getParentView();

        try {
            exportLogObj = buildExportLogObj();
            totalEntity = this.getTotalEntity();
            this.export(this.params);
        } catch (Throwable throwable) {
            // A business exception keeps its own message, while other errors show the formatted
            // stack trace only when the system parameter allows it. Anything still blank falls
            // back to the generic text.
            String errMsg = null;
            if (throwable instanceof KDBizException) {
                errMsg = throwable.getMessage();
            } else if (SystemParamServiceHelper.isShowStackTrace()) {
                errMsg = ListExporter.formatException(throwable);
            }
            if (StringUtils.isBlank(errMsg)) {
                errMsg = ResManager.loadKDString("导出失败，请查日志分析。",
                        "HReportConfExportTask_1", "hrmp-hrptmc-formplugin", new Object[0]);
            }
            LOGGER.error("hr report conf exp error", throwable);
            if (exportLogObj != null) {
                exportLogObj.set("logs", errMsg);
                // complete is reset to 0 so a failed run never shows a finished count.
                exportLogObj.set("complete", 0);
            }
            HashMap<String, Object> result = Maps.newHashMapWithExpectedSize(3);
            // The trace id goes back to the progress page so the failure can be matched to the
            // server logs.
            result.put("traceid", rc.getTraceId());
            this.getExportProgress().feedbackCustData(result);
            throw new KDBizException(throwable, new ErrorCode("exportdataerror", ResManager.loadKDString("导出数据异常",
                    "HReportConfExportTask_0", "hrmp-hrptmc-formplugin", new Object[0])));
        } finally {
            // Runs on success and failure alike, so the log record is saved whenever it was built
            // and the progress is always marked complete.
            if (exportLogObj != null) {
                this.saveExportLog();
                Object pkValue = exportLogObj.getPkValue();

                this.getExportProgress().feedbackLogId(pkValue);
            }
            this.getExportProgress().complete();

        }

    }

    /**
     * Returns the parameter itself when it is a List, otherwise an empty list, so a missing or
     * wrongly typed key exports nothing.
     */
    private List<Object> getListParamVal(Map<String, Object> params, String key) {
        Object reportPkObj = params.get(key);
        List<Object> pkList = new ArrayList<>(0);
        if (reportPkObj instanceof List) {
            pkList = (List<Object>) reportPkObj;
        }
        return pkList;
    }

    private void export(Map<String, Object> params) {
        LOGGER.info("HRSheetExportDataTask_exportBatch start ---------");
        HReportConfExpWriter expWriter = new HReportConfExpWriter();
        try {
            // Unlike the other keys this one is cast directly with no fallback, so it must be
            // present as a list.
            List<Object> objectList = (List<Object>) params.get("exportAnObjPks");
            // 分析对象
            this.expSingleData(objectList, expWriter, HREXPImpEnum.ANALYSEOBJECT);
            this.expSingleData(objectList, expWriter, HREXPImpEnum.QUERYFIELD, true);
            // Any other or missing value exports only the analyse object and query field sheets;
            // "preindex" adds services and preset indices, and "all" adds the three report sheets
            // as well.
            Object paramAllFlagObj = params.get("exp_all_sheet");
            if (Objects.nonNull(paramAllFlagObj) && "preindex".equals(paramAllFlagObj.toString())) {
                List<Object> servicePkList = this.getListParamVal(params, "servicePks");
                // 指标业务服务
                this.expSingleData(servicePkList, expWriter, HREXPImpEnum.BUSISERVICE);
                List<Object> preIdxPkList = this.getListParamVal(params, "preIndexPks");
                // 预置指标
                this.expSingleData(preIdxPkList, expWriter, HREXPImpEnum.PREINDEX);
            } else if (Objects.nonNull(paramAllFlagObj) && "all".equals(paramAllFlagObj.toString())) {
                List<Object> servicePkList = this.getListParamVal(params, "servicePks");
                // 指标业务服务
                this.expSingleData(servicePkList, expWriter, HREXPImpEnum.BUSISERVICE);

                List<Object> preIdxPkList = this.getListParamVal(params, "preIndexPks");
                // 预置指标
                this.expSingleData(preIdxPkList, expWriter, HREXPImpEnum.PREINDEX);

                List<Object> reportPkList = this.getListParamVal(params, "exportReportPks");
                this.expSingleData(reportPkList, expWriter, HREXPImpEnum.REPORTMANAGE);
                this.expSingleData(reportPkList, expWriter, HREXPImpEnum.CUSTOMSORT, true);
                this.expSingleData(reportPkList, expWriter, HREXPImpEnum.WORKREPORT, true);
            }
            // writeFile returns a path that is then prefixed with the domain context and wrapped
            // as an attachment URL for the entity named by entitynumber.
            String url = expWriter.writeFile((String) params.getOrDefault("exp_excel_name", ""));

            String fullUrl = getDownLoadFullUrl(url);
            DisposableUrlParam urlParam = new DisposableUrlParam();
            urlParam.setEntityNum((String) params.get("entitynumber"));
            urlParam.setPath(fullUrl);
            urlParam.setPermItem("4730fc9f000004ae");
            urlParam.setPkId(0L);
            fullUrl = AttachmentServiceHelper.genCustomAttachUrl(urlParam);
            this.getExportProgress().feedbackFileUrl(fullUrl);

            exportLogObj.set("downloadurl", fullUrl);
            // On success the log's complete field holds the planned total recounted from the
            // parameters, not the number of items written.
            exportLogObj.set("complete", this.getTotalEntity());
            exportLogObj.set("isdeleted", "0");
        } catch (KDException kdException) {
            throw kdException;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }

    }

    /**
     * Joins the domain context and the relative path with exactly one slash added when missing;
     * "ctx" and "f.xlsx" give "ctx/f.xlsx". A null context throws.
     */
    public static String getDownLoadFullUrl(String url) {
        String domainContext = UrlService.getDomainContextUrl();
        if (domainContext == null) {
            throw new RuntimeException("getDomainContextUrl is empty");
        } else {
            if (!domainContext.endsWith("/")) {
                domainContext = domainContext + "/";
            }

            return domainContext + url;
        }
    }

    private int getTotalEntity() {
        int total = 0;
        List<Object> objectList = (List<Object>) params.get("exportAnObjPks");
        if (objectList != null) {
            // Each analyse object pk is counted twice, once for the ANALYSEOBJECT sheet and once
            // for the QUERYFIELD sheet.
            total += objectList.size() * 2;
        }
        List<Object> preIndexList = (List<Object>) params.get("preIndexPks");
        if (preIndexList != null) {
            total += preIndexList.size();
        }
        List<Object> serviceList = (List<Object>) params.get("servicePks");
        if (serviceList != null) {
            total += serviceList.size();
        }
        List<Object> reportList = (List<Object>) params.get("exportReportPks");
        if (reportList != null) {
            // Each report pk is counted three times, for the REPORTMANAGE, CUSTOMSORT and
            // WORKREPORT sheets.
            total += reportList.size() * 3;
        }
        return total;
    }

    /**
     * Creates the sheet named "#" plus the enum number, writes its title row from the entity
     * configuration, then writes rows for each distinct pk in first-seen order. An enum with no
     * configuration fails before any sheet is created.
     */
    private void expSingleData(List<Object> objectList, HReportConfExpWriter expWriter, HREXPImpEnum hrexpImpEnum, boolean batch) {
        // 导出
        HReportConfExpEntityConf expConfInstance = HReportConfExpEntityConfHolder.getExpConfInstance(entityTypeUtil, hrexpImpEnum);
        if (expConfInstance == null) {
            throw new KDBizException("UNKNOWN HREXPImpEnum");
        }
        String sheetName = "#" + hrexpImpEnum.getNumber();
        expWriter.genSheetAndTitle(sheetName, expConfInstance);
        HReportConfExpService expService = new HReportConfExpService();
        // Repeated pks are written once.
        objectList = objectList.stream().distinct().collect(Collectors.toList());

        for (int i = 0; i < objectList.size(); i++) {
            Object pk = objectList.get(i);
            // The progress page's cancel leaves its suspend key for this task: the export stops.
            String suspendKey = "EXPT_SUSPEND_" + params.get("entitynumber") + "_" + taskId;
            // The cache is looked up per application, using the app id of the entity named by
            // entitynumber, and is checked before every item so a cancel takes effect between
            // rows.
            if (AppCache.get(EntityMetadataCache.getDataEntityType((String) params.get("entitynumber")).getAppId())
                    .get(suspendKey) != null) {
                throw new KDBizException(ResManager.loadKDString("导出数据已被终止。", "HReportConfExportTask_2",
                        "hrmp-hrptmc-formplugin"));
            }

            if (batch) {
                // In batch mode one pk can yield several rows, such as all query fields of one
                // analyse object; otherwise it yields exactly one row.
                List<ExpEntityBo> expEntityDataList = expService.getExpEntityDataList(expConfInstance, pk);
                for (ExpEntityBo expEntityBo : expEntityDataList) {
                    expWriter.genData(sheetName, expEntityBo);
                }
            } else {
                ExpEntityBo expEntityBo = expService.getExpEntityData(expConfInstance, pk);
                expWriter.genData(sheetName, expEntityBo);
            }
            // 导出进度
            curFinishTotal++;
            int completePercent = 0;
            // Integer percentage of finished items over the planned total; for example 3 analyse
            // objects, 2 services, 4 preset indices and 5 reports give 3*2+2+4+5*3 = 27, so after 9
            // items the percent is 9*100/27 = 33.
            completePercent = curFinishTotal * 100 / totalEntity;
            this.getExportProgress().feedbackProgress(totalEntity, completePercent);
        }
    }

    /**
     * Single-row form used for sheets where each pk maps to one record.
     */
    private void expSingleData(List<Object> objectList, HReportConfExpWriter expWriter, HREXPImpEnum hrexpImpEnum) {
        this.expSingleData(objectList, expWriter, hrexpImpEnum, false);
    }

    /**
     * Returns null without caching when no parentpageid was passed, so a later call looks again.
     */
    public IFormView getParentView() {
        if (this.parentView == null) {
            String parentPageId = (String) this.params.get("parentpageid");
            if (StringUtils.isBlank(parentPageId)) {
                return null;
            }

            this.parentView = SessionManager.getCurrent().getView(parentPageId);
        }

        return this.parentView;
    }

    private ExportProgress getExportProgress() {
        if (this.exportProgress == null) {
            // Bound to this task's id so the progress page polling that id sees the updates.
            this.exportProgress = new HRExportProgressImpl(this.taskId);
        }
        return this.exportProgress;
    }


    /**
     * The log starts with exportstatus 0 and saveExportLog changes it to 1. The bill number comes
     * from the code rule configured for bos_exportlog, and the id is a new global id set before
     * saving.
     */
    private DynamicObject buildExportLogObj() {
        // 生成日志
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
        DynamicObject obj = (DynamicObject) objType.createInstance();

        // The export file name doubles as the logged business object text, defaulting to an empty
        // string.
        obj.set("bizobject", (String) params.getOrDefault("exp_excel_name", ""));
        obj.set("sourceobj", params.get("entitynumber"));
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
     * Stamps the finish time and saves whatever state the success or failure path left on the
     * record.
     */
    private void saveExportLog() {
        exportLogObj.set("exportstatus", "1");
        exportLogObj.set("finishtime", TimeServiceHelper.now());
        SaveServiceHelper.save(exportLogObj.getDataEntityType(), new DynamicObject[]{exportLogObj});
    }


}
