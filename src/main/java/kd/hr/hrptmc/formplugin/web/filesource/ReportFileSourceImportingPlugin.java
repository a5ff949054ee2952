/*
 * Runs and watches the import of an uploaded file data source in a modal page, then hands the
 * result back to the page that opened it. When data is created, it starts the progress bar and
 * creates an import log. It then builds an import context with the steps resolveExcel and
 * importData and submits the import plugin to a shared thread pool. onProgress reads a JSON record
 * from the page cache and updates the row labels; at 100 it reads the result map from the app
 * cache under "fileSource_" plus the page id and returns it to the parent. Stopping, through the
 * suspend button or a cancelled callback, writes a suspend key built from the form id and log id
 * into the app cache.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.plugin.impt.ImportDataTask;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 文件数据源 导入页插件
 */
public class ReportFileSourceImportingPlugin extends AbstractFormPlugin  implements ProgresssListener
{
    private static final String BTNSUSPEND = "btnsuspend";
    private static final String PROGRESSBARAP = "progressbarap";
    /**
     * Maximum pool size, read once from the bos.importing.thread.max system property (default 12);
     * if the value is not a number the error is logged and the field keeps its default 0.
     */
    public static int THREAD_COUNT;
    private static final Log LOGGER = LogFactory.getLog(ReportFileSourceImportingPlugin.class);
    /**
     * One import plugin instance per page; it receives the request and import contexts in
     * afterCreateNewData before it is submitted.
     */
    private final ReportFileSourceImportPlugin importPlugin = new ReportFileSourceImportPlugin();
    /**
     * Shared by all pages of this class; created in the static block with the sizes 2 and
     * THREAD_COUNT.
     */
    protected static ThreadPool threadPool;

    static {
        try {
            THREAD_COUNT = Integer.parseInt(System.getProperty("bos.importing.thread.max", "12"));
        } catch (NumberFormatException ex) {
            LOGGER.error(ResManager.loadKDString("警告：MC参数bos.importing.thread.max配置错误，请联系运维检查。",
                    "ReportFileSourceImportingPlugin_1", "hrmp-hrptmc-formplugin"));
        }
        threadPool = ThreadPools.newCachedThreadPool("ReportFileSourceImportThreadPool", 2, THREAD_COUNT);
    }

    @Override
    public void initialize() {
        // lblfilename1 is clickable so the user can download the uploaded file; progress events go
        // to onProgress.
        this.addClickListeners(new String[]{"btndetails", "btnresult",BTNSUSPEND, "lblfilename1"});
        ProgressBar progressbar = this.getControl(PROGRESSBARAP);
        progressbar.addProgressListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter params = this.getView().getFormShowParameter();
        final String serverUrl = (String)params.getCustomParam("serverUrl");
        // 归属单据标识
        final String billFormId = (String)params.getCustomParam("formId");
        this.getView().getFormShowParameter().setCustomParam("BillFormId", billFormId);
        displayFilename(params);
        ProgressBar progress = this.getControl(PROGRESSBARAP);

        // 等待导入
        IAppCache appCache = getAppCache();
        // notify starts as "false"; it becomes "true" only when a cancelled import closes this
        // page through closedCallBack.
        appCache.put("notify", "false");
        String fileName = (String)this.getView().getFormShowParameter().getCustomParam("filename");
        try {
            progress.start();

            // The log is keyed by the bill form and this page id; its id is cached because
            // getSuspendKey builds the stop key from it.
            Object logId = ImportLogHelper.create(ImportDataTask.getCacheKey(billFormId, getView().getPageId()),
                    null);
            getPageCache().put("logId", logId.toString());
            RequestContext rc = RequestContext.get();
            ImportContext ctx =
                    new ImportContext(this.getView(), logId, "hrptmc", null, null, billFormId, null, serverUrl);
            // The plugin is given the steps resolveExcel and importData; pageId and fileName are
            // then added to the same context as options.
            importPlugin.setContext(rc, ctx, Arrays.asList("resolveExcel", "importData"));
            ctx.addOption("pageId", getView().getPageId());
            ctx.addOption("fileName", fileName);
            threadPool.submit(importPlugin);
            threadPool.submit(importPlugin);
        }
        catch (Throwable ex) {
            // Business exceptions show their own message; anything else shows a generic one.
            String errMsg = ex instanceof KDBizException ?
                    ex.getMessage() :
                    ResManager.loadKDString(
                            "导入过程中失败，请查日志分析。", "ReportFileSourceImportingPlugin_2", "hrmp-hrptmc-formplugin");
            this.getView().showErrorNotification(errMsg);
        }
    }

    private void displayFilename(FormShowParameter params) {
        // Result panels, buttons and the suspend button stay hidden until progress is reported.
        this.getView().setVisible(false, "failpanel", "successpanel", "okbtn", "buttonap", BTNSUSPEND);
        this.getModel().setValue("clienturl", params.getCustomParam("clienturl"));
        Label lblfilename1 = this.getControl("lblfilename1");
        lblfilename1.setText((String) params.getCustomParam("filename"));
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // The cached record may be missing; then the bar is set to 0 and no label changes.
        String cacheLogStr = getPageCache().get("Cached_Import_Logger");
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info("FileSource Cached_Import_Logger<----" + cacheLogStr);
        }
        JSONObject info = JSON.parseObject(cacheLogStr);
        int importProgress = 0;
        if (info != null) {

            importProgress = info.getIntValue("progress");
            // A negative progress means failure: the error is shown, the bar stops and setProgress
            // is not called.
            if (importProgress < 0) {
                importProgressError(info);
                return;
            }
            this.getView().setVisible(true, BTNSUSPEND);
            Label currRow = this.getControl("currentrow");
            Label rowCount = this.getControl("rowcount");
            Label handleCount = this.getControl("handlecount");

            // The labels show rowindex minus 2 and lastrowindex minus 3, e.g. rowindex 12 and
            // lastrowindex 103 display 10 of 100; the row labels are only written once the current
            // row is at least 0.
            int row = info.getIntValue("rowindex")-2;
            int lastRow = info.getIntValue("lastrowindex")-3;
            int total = info.getIntValue("total");
            if (row >= 0) {
                currRow.setText(String.valueOf(row));
                rowCount.setText(String.valueOf(lastRow));
            }

            handleCount.setText(String.valueOf(total));
            // At 100 or more the page returns the result and closes; when lastRow is positive the
            // bar's itime metadata is also set to 3000.
            if (importProgress >= 100) {
                importProgressDone();
            }
            if (lastRow > 0) {
                importProcessing();
            }
        }
        evt.setProgress(importProgress);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only handleBaseDataId callbacks matter: when the cached cancelImport flag is "true", the
        // suspend key and notify "true" are written before this page closes.
        if (HRStringUtils.equals("handleBaseDataId", evt.getActionId())) {
            String cancelImportFlag = this.getView().getPageCache().get("cancelImport");
            if (HRStringUtils.equals(cancelImportFlag, "true")) {
                getAppCache().put(getSuspendKey(), getSuspendKey());
                getAppCache().put("notify","true");
                this.getView().close();
            }
        }
    }

    @Override
    public void click(EventObject evt) {

        String controlKey = ((Control)evt.getSource()).getKey();
        if ("lblfilename1".equals(controlKey)) {
            // Downloads the uploaded file through the client URL stored by displayFilename.
            this.getView().download((String)this.getModel().getValue("clienturl"));
        } else if(BTNSUSPEND.equals(controlKey)) {
            IFormView parentView = this.getView().getParentView();
            if (null != parentView) {
                parentView.showSuccessNotification(
                        ResManager.loadKDString("导入数据已被终止。", "ReportFileSourceImportingPlugin_3", "hrmp-hrptmc-formplugin"));
                // The parent is told the import stopped before the suspend key is written and this
                // page closes.
                this.getView().sendFormAction(parentView);
            }
            getAppCache().put(getSuspendKey(), getSuspendKey());
            this.getView().close();
        }
    }

    private String getSuspendKey() {
        String logId = getPageCache().get("logId");
        // 归属单据标识
        String billFormId = (String)this.getView().getFormShowParameter().getCustomParam("formId");
        // Example: formId "f1" and logId "99" give "IMPT_SUSPEND_f1_99"; logId comes from the page
        // cache, so the key only carries a log id after afterCreateNewData has cached it.
        return "IMPT_SUSPEND_" + billFormId + "_" + logId;
    }

    private IAppCache getAppCache() {
        // Suspend and notify flags live in the HRPTMC app cache, while importProgressDone reads
        // the result through HRAppCache "hrptmc".
        return AppCache.get("HRPTMC");
    }

    private void importProgressError(JSONObject info) {
        // Uses the record's err text when present, else a default message.
        String err = info.containsKey("err") ? (String)info.get("err") :
                ResManager.loadKDString("进度条失败", "", "hrmp-hrptmc-formplugin");
        this.getView().showErrorNotification(err);
        ProgressBar progressbar = this.getControl(PROGRESSBARAP);
        progressbar.stop();
    }

    private void importProgressDone() {
        this.getView().setVisible(false, "importpanel", "btncancel", BTNSUSPEND);
        String fileName = (String) this.getView().getFormShowParameter().getCustomParam("filename");
        // The file name is also put in the parent page's cache under fileName.
        this.getView().getParentView().getPageCache().put("fileName", fileName);
        IHRAppCache appCache = HRAppCache.get("hrptmc");
        String pageId = this.getView().getPageId();
        String cacheKey = "fileSource_" + pageId;
        // The result map is removed from the cache once read and returned as is; the start page
        // treats a missing or empty map as a failed import and reads success, errorMsg, tableName,
        // anObjId and anObjName from it.
        Map<String, Object> msg = appCache.get(cacheKey, Map.class);
        // 移除缓存
        appCache.remove(cacheKey);
        this.getView().returnDataToParent(msg);
        this.getView().close();
    }

    private void importProcessing() {
        HashMap<String, Object> meta = Maps.newHashMap();
        meta.put("itime", 3000);
        this.getView().updateControlMetadata(PROGRESSBARAP, meta);
    }

}
