/*
 * Drives the progress page of an HR report import. On opening, it creates an import log and gives
 * an HReportImportPlugin a context naming the "resolveExcel" and "importData" steps. It then
 * submits that plugin to a shared thread pool. The progress bar polls onProgress, which reads JSON
 * logger state from the page cache, updates row counters and opens a base-data confirmation page
 * once, then shows a success summary or a validation-fail form. Flags shared with the worker, a
 * per-run suspend key and a "notify" flag, live in the "HRPTMC" app cache.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.imp.HReportImportPlugin;
import kd.hr.hrptmc.business.imp.HReportImportUtil;
import kd.hr.hrptmc.business.imp.model.ReportImportDetailVo;

/**
 * Acts as both form plugin and progress listener, so the progress bar calls onProgress repeatedly
 * once progress.start() runs in afterCreateNewData.
 */
public class HReportImportingPlugin extends AbstractFormPlugin implements ProgresssListener {

	private static final String BTNSUSPEND = "btnsuspend";
	private static final String PROGRESSBARAP = "progressbarap";
	/**
	 * Thread cap read once when the class loads; it is one of the sizing arguments for the shared
	 * pool built below.
	 */
	public static int THREAD_COUNT;
	private static final Log LOGGER = LogFactory.getLog(HReportImportingPlugin.class);
	public final Object syncLock = new Object();
	/**
	 * One import worker per form plugin instance; afterCreateNewData gives it its context before
	 * submitting it.
	 */
	private final HReportImportPlugin importPlugin = new HReportImportPlugin();
	protected static ThreadPool threadPool;

	static {
		// A non-numeric "bos.importing.thread.max" value, such as "twelve", fails parseInt, logs
		// the error and falls back to 12; a missing property also yields 12.
		try {
			THREAD_COUNT = Integer.parseInt(System.getProperty("bos.importing.thread.max", "12"));
		} catch (NumberFormatException e) {
			LOGGER.error(ResManager.loadKDString("警告：MC参数bos.importing.thread.max配置错误，请联系运维检查。", "HReportImportingPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]));
			THREAD_COUNT = 12;
		}

		// The pool is static, so every import page in this JVM shares it; it is given 2 and
		// THREAD_COUNT as its sizing arguments.
		threadPool = ThreadPools.newCachedThreadPool("HReportImportThreadPool", 2, THREAD_COUNT);
	}

	@Override
	public void initialize() {
		// 添加按钮监听器
		addClickListeners(new String[] { "btndetails", "btnresult", "btnsuspend", "lblfilename1" });
		// Registering here is what routes the bar's polling to onProgress in this plugin.
		ProgressBar progressbar = this.getControl(PROGRESSBARAP);
		progressbar.addProgressListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter params = getView().getFormShowParameter();
		String url = (String) params.getCustomParam("serverUrl");
		String importType = (String) params.getCustomParam("importtype");
		String billFormId = (String) params.getCustomParam("formId");
		this.getView().getFormShowParameter().setCustomParam("BillFormId", billFormId);
		displayFilename(params);
		ProgressBar progress = this.getControl(PROGRESSBARAP);
		// Resets the "notify" flag to "false" before the run; onProgress and closedCallBack later
		// set it to "true".
		IAppCache appCache = AppCache.get("HRPTMC");
		appCache.put(HReportImportUtil.getImportCacheKeySuffix("notify"), "false");

		try {
			progress.start();
			String listName = (String) params.getCustomParam("entityName");
			// The log is keyed by the ImportDataTask cache key of the form id and this page id;
			// detailClick and importProgressDone query bos_importlog with that same key as billno.
			Object logId = ImportLogHelper.create(ImportDataTask.getCacheKey(billFormId, this.getView().getPageId()),
					listName);
			// The log id is kept in the page cache because getSuspendKey needs it on later
			// requests.
			this.getPageCache().put("logId", logId.toString());
			RequestContext rc = RequestContext.get();

			// The context carries the view, log id, entity name, form id and server url;
			// "duplicateDataSet" is added only when the caller passed one, while "anObjIsTemplate"
			// is always added, possibly as null.
			ImportContext ctx = new ImportContext(this.getView(), logId, "hrptmc", null, listName, billFormId, null, url).addOption("importtype", importType);
			Object duplicateDataSet = params.getCustomParam("duplicateDataSet");
			if (duplicateDataSet != null) {
				ctx.addOption("duplicateDataSet", duplicateDataSet);
			}
			ctx.addOption("anObjIsTemplate", params.getCustomParam("anObjIsTemplate"));
			// The worker receives the RequestContext captured on this request thread, since it
			// runs later on a pool thread.
			this.importPlugin.setContext(rc, ctx, Arrays.asList("resolveExcel", "importData"));
			threadPool.submit(importPlugin);
			threadPool.submit(importPlugin);
		} catch (Throwable ex) {
			// Business exceptions show their own message; any other throwable shows a generic text
			// pointing to the logs, and the page stays open.
			String errMsg = ex instanceof KDBizException ? ex.getMessage() : ResManager.loadKDString("导入过程中失败，请查日志分析。", "HReportImportingPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]);
			this.getView().showErrorNotification(errMsg);
		}
	}

	private void displayFilename(FormShowParameter params) {
		// Result panels, the OK button and the stop button stay hidden until progress data
		// arrives; onProgress shows the stop button again.
		this.getView().setVisible(Boolean.FALSE, new String[] { "failpanel", "successpanel", "okbtn", "buttonap", BTNSUSPEND });
		this.getModel().setValue("clienturl", params.getCustomParam("clienturl"));
		Label lblfilename1 = this.getControl("lblfilename1");
		lblfilename1.setText((String) params.getCustomParam("filename"));
	}

	public void onProgress(ProgressEvent evt) {
		// Stays 0 when no logger JSON is cached yet, so early polls report 0.
		int importProgress = 0;
		// 缓存中读取logger信息
		String cacheLogStr = this.getPageCache().get("Cached_Import_Logger");

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Cached_Import_Logger" + "<----" + cacheLogStr);
		}

		// fastjson returns null for a null or empty string, which skips every update below.
		JSONObject info = JSON.parseObject(cacheLogStr);

		if (info != null) {
			importProgress = info.getIntValue("progress");
			// Any negative progress counts as failure: the error is shown, the bar is stopped and
			// the counters are left untouched.
			if (importProgress < 0) {//错误状态
				importProgressError(info);
				return;
			}
			// Runs on every poll, so the page-cache flag checked next is what limits the confirm
			// page to one opening even while the app cache still holds the ids.
			String baseDataIdStr = this.getAppCache().get(HReportImportUtil.getImportCacheKeySuffix("HR_REPORT_IMP_BaseDataId"), String.class);
			String baseDataIdPageIsOpen = this.getView().getPageCache().get("BaseDataIdPageIsOpen");
			if (!HRStringUtils.equals(baseDataIdPageIsOpen, "true") && HRStringUtils.isNotEmpty(baseDataIdStr)) {//基础资料id确认页只能打开一次
				// 打开基础资料id确认页
				openHandleBaseDataIdPage(baseDataIdStr);
			}
			IAppCache appCache = AppCache.get("HRPTMC");
			// 基础资料id处理结果
			String handleResult = appCache.get(HReportImportUtil.getImportCacheKeySuffix("HR_REPORT_IMP_baseDataIdResult"), String.class);
			// Once the confirm page's result is present in the app cache, each later poll sets
			// "notify" to "true".
			if (HRStringUtils.isNotEmpty(handleResult)) {
				appCache.put(HReportImportUtil.getImportCacheKeySuffix("notify"), "true");
			}

			this.getView().setVisible(Boolean.TRUE, new String[] { BTNSUSPEND });
			Label currRow = this.getControl("currentrow");
			Label rowCount = this.getControl("rowcount");
			Label handleCount = this.getControl("handlecount");
			// Raw indexes are shifted before display: rowindex 12 shows 10 and lastrowindex 53
			// shows 50. The current-row and row-count labels are written only when the shifted row
			// is 0 or more.
			int row = info.getIntValue("rowindex") - 2;
			int lastRow = info.getIntValue("lastrowindex") - 3;
			int total = info.getIntValue("total");
			int succeed = info.getIntValue("succeed");

			if (row >= 0) {
				currRow.setText("" + row);
				rowCount.setText("" + lastRow);
			}

			handleCount.setText("" + total);
			// Progress of 100 or more switches to the result view; succeed is passed separately
			// and clamped there.
			if (importProgress >= 100) {//导入结束
				importProgressDone(info, succeed);
			}

			// While a positive last row is known, each poll rewrites the bar's "itime" metadata.
			if (lastRow > 0) {
				importProcessing();
			}
		}

		// Reports the cached progress, or 0 when nothing was parsed, back to the bar.
		evt.setProgress(importProgress);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// Only the base-data confirmation page opened by openHandleBaseDataIdPage uses this action
		// id.
		if (HRStringUtils.equals("handleBaseDataId", evt.getActionId())) {
			String cancelImportFlag = this.getView().getPageCache().get("cancelImport");
			if (HRStringUtils.equals(cancelImportFlag, "true")) { //取消导入
				// Cancelling writes the same suspend key as the stop button, raises "notify", then
				// closes this page.
				this.getAppCache().put(this.getSuspendKey(), this.getSuspendKey());
				this.getAppCache().put(HReportImportUtil.getImportCacheKeySuffix("notify"), "true");
				this.getView().close();
			}
		}
	}

	/**
	 * Replaces this page's content with hrptmc_validatefail, passing the full logger JSON plus the
	 * menu form id, the entity name and this page id as "vid".
	 */
	private void importProgressFinish(JSONObject info) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hrptmc_validatefail");
		showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
		showParameter.setCustomParam("validateInfo", info);
		String menuFormId = (String) getView().getFormShowParameter().getCustomParam("formId");
		showParameter.setCustomParam("formId", menuFormId);
		String menuEntityName = (String) getView().getFormShowParameter().getCustomParam("entityName");
		showParameter.setCustomParam("entityName", menuEntityName);
		showParameter.setCustomParam("vid", getView().getPageId());
		getView().showForm(showParameter);
	}

	/**
	 * 打开基础资料id确认页，并在页面缓存中标记已打开
	 */
	private void openHandleBaseDataIdPage(String baseDataIdStr) {
		// The flag is set before the form is shown, so a poll arriving while the modal is open
		// does not open a second one.
		this.getView().getPageCache().put("BaseDataIdPageIsOpen", "true");
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("hrptmc_bdimportconfirm");
		formShowParameter.setCaption(ResManager.loadKDString("导入确认", "HReportImportingPlugin_7", "hrmp-hrptmc-formplugin", new Object[0]));
		OpenStyle style = new OpenStyle();
		style.setShowType(ShowType.Modal);
		formShowParameter.setOpenStyle(style);
		formShowParameter.setCustomParam("baseDataBoSet", baseDataIdStr);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, "handleBaseDataId"));
		getView().showForm(formShowParameter);
	}

	@Override
	public void click(EventObject evt) {
		// Dispatches on the key of the clicked control registered in initialize.
		String controlKey = ((Control) evt.getSource()).getKey();
		if (HRStringUtils.equals("btndetails", controlKey)) {
			detailClick();
		} else if (HRStringUtils.equals("lblfilename1", controlKey)) { // 下载导入文件
			getView().download((String) getModel().getValue("clienturl"));
		} else if (HRStringUtils.equals(BTNSUSPEND, controlKey)) {//【终止】按钮

			// When there is a parent view, it gets the stop notice, and sendFormAction pushes that
			// notice to it before this page closes.
			IFormView parentView = this.getView().getParentView();
			if (parentView != null) {
				parentView.showSuccessNotification(ResManager.loadKDString("导入数据已被终止。", "HReportImportingPlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
				getView().sendFormAction(parentView);
			}
			// Stopping only writes the suspend key to the app cache; nothing here waits for the
			// worker.
			this.getAppCache().put(this.getSuspendKey(), this.getSuspendKey());
			this.getView().close();
		}
	}

	/**
	 * Builds a per-run key: form "hrptmc_reportmanage" with log id 1001 gives
	 * "IMPT_SUSPEND_hrptmc_reportmanage_1001". If no logId was cached, the text "null" is
	 * embedded.
	 */
	private String getSuspendKey() {
		String logId = this.getPageCache().get("logId");
		String billFormId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
		return "IMPT_SUSPEND_" + billFormId + "_" + logId;
	}

	private IAppCache getAppCache() {
		return AppCache.get("HRPTMC");
	}

	/**
	 * Finds this page's import log and, for every entry of its "info" object, starts a download or
	 * shows a message.
	 */
	private void detailClick() {
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
		DynamicObject taskData = QueryServiceHelper.queryOne("bos_importlog", "data", new QFilter[] { new QFilter("billno", "=", ImportDataTask.getCacheKey(entityId, this.getView().getPageId()))});
		if ((taskData == null) || StringUtils.isBlank(taskData.getString("data"))) {
			this.getView().showErrorNotification(ResManager.loadKDString("日志数据不存在。", "HReportImportingPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
			return;
		}

		String jsonData = taskData.getString("data");
		JSONObject data = JSON.parseObject(jsonData);

		// A missing "info" object or an entry that is not a JSONObject throws inside this block
		// and ends in the log-format message below.
		try {
			JSONObject info = data.getJSONObject("info");
			for (Object obj : info.values()) {
				downloadDetail(obj);
			}
		} catch (Exception e) {
			this.getView().showMessage(ResManager.loadKDString("提取下载地址失败。可能是因为日志格式太旧，请手动从日志中提取地址并在地址栏下载。", "HReportImportingPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
		}
	}

	private void downloadDetail(Object obj) {
		// Each entry is re-serialized and bound to ImportLogger to read its error file and failure
		// count.
		ImportLogger logger = JSONObject.parseObject(((JSONObject) obj).toJSONString(), ImportLogger.class);
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// With an error file, the client downloads it; entries without one fall back to a message.
		if (StringUtils.isNotBlank(logger.getErrFile())) {
			proxy.addAction("download", logger.getErrFile() + "&a=t");
		} else {
			this.detailClickErrorShow(logger);
		}
	}

	private void detailClickErrorShow(ImportLogger logger) {
		// Failed rows with no error file yet produce a retry hint.
		if (logger.getFailed() > 0) {
			this.getView().showErrorNotification(ResManager.loadKDString("请稍后再试", "HReportImportingPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));

			return;
		}

		// Otherwise the logger's text form is shown, and nothing at all when it is blank.
		String msg = logger.toString().trim();

		if (!msg.isEmpty()) {
			this.getView().showErrorNotification(msg);
		}
	}

	/**
	 * The worker's "err" text is preferred; without that key, a generic progress-failure text is
	 * used, and the bar is stopped either way.
	 */
	private void importProgressError(JSONObject info) {
		String err = info.containsKey("err") ? (String) info.get("err") : ResManager.loadKDString("进度条失败", "HReportImportingPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]);
		this.getView().showErrorNotification(err);
		ProgressBar progressbar = this.getControl(PROGRESSBARAP);
		progressbar.stop();
	}

	/**
	 * Chooses the result view from the failed count and the per-object details stored in the
	 * import log.
	 */
	private void importProgressDone(JSONObject info, int succeed) {
		// A negative success count is shown as 0.
		if (succeed < 0) {
			succeed = 0;
		}
		this.getView().setVisible(Boolean.FALSE, new String[] { "importpanel", "btncancel", BTNSUSPEND });
		int failed = info.getIntValue("failed");
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
		// "dataCount" is read only when the log row exists and its data is not blank; otherwise
		// dataCount stays null and ignore stays false.
		DynamicObject taskData = QueryServiceHelper.queryOne("bos_importlog", "data", new QFilter[] { new QFilter("billno", "=", ImportDataTask.getCacheKey(entityId, this.getView().getPageId()))});
		JSONObject dataCount = null;
		if ((taskData != null) && !StringUtils.isBlank(taskData.getString("data"))) {
			String jsonData = taskData.getString("data");
			JSONObject data = JSON.parseObject(jsonData);
			dataCount = data.getJSONObject("dataCount");
		}
		boolean ignore = false;
		if (dataCount != null) {
			// Becomes true as soon as any dataCount value, converted to ReportImportDetailVo, has
			// a non-empty error message.
			ignore = dataCount.values().stream().anyMatch(value -> {
				String valueStr = SerializationUtils.toJsonString(value);
				ReportImportDetailVo detailVo = (ReportImportDetailVo)SerializationUtils.fromJsonString(valueStr, ReportImportDetailVo.class);
				if (HRStringUtils.isNotEmpty(detailVo.getErrMsg())){
					return true;
				}
				return false;
			});
		}
		// Takes the success view when nothing failed or when a detail carries an error message.
		// For example, failed 3 with one detail holding an errMsg still shows the success panel
		// and the complete page. Otherwise the fail panel, the OK button and the validation form
		// appear.
		if (failed == 0 || ignore) {
			Label successLabel = this.getControl("successall");
			successLabel.setText("" + succeed);
			this.getView().setVisible(Boolean.TRUE, new String[] { "successpanel" });
			Map<String, Object> notHidden = Maps.newHashMap();
			notHidden.put("gr", 1);
			this.getView().updateControlMetadata("successpanel", notHidden);
			openImportCompletePage(dataCount);
		} else {
			Label successLabel = this.getControl("success");
			Label failLabel = this.getControl("failed");
			successLabel.setText("" + succeed);
			failLabel.setText("" + failed);
			this.getView().setVisible(Boolean.TRUE, new String[] { "failpanel" });
			Map<String, Object> notHidden = Maps.newHashMap();
			notHidden.put("gr", 1);
			this.getView().updateControlMetadata("failpanel", notHidden);
			this.getView().setVisible(Boolean.TRUE, new String[] { "okbtn" });
			importProgressFinish(info);
		}
	}

	/**
	 * Shows the per-object import summary in the current form, or an error notice when there is no
	 * detail to show.
	 */
	private void openImportCompletePage(JSONObject dataCount) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("hrptmc_importcomplete");
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
		String caption = null;
		// The caption depends on the imported entity; any other form id leaves the caption null.
		if (HRStringUtils.equals(entityId, "hrptmc_analyseobject")) {
			caption = ResManager.loadKDString("分析对象导入", "HReportImportingPlugin_8", "hrmp-hrptmc-formplugin", new Object[0]);
		} else if (HRStringUtils.equals(entityId, "hrptmc_reportmanage")) {
			caption = ResManager.loadKDString("报表导入", "HReportImportingPlugin_9", "hrmp-hrptmc-formplugin", new Object[0]);
		} else if (HRStringUtils.equals(entityId, "hrptmc_preindex")) {
			caption = ResManager.loadKDString("预置指标导入", "HReportImportingPlugin_10", "hrmp-hrptmc-formplugin", new Object[0]);
		}
		parameter.setCaption(caption);
		// A null or empty dataCount, for instance when the log row was missing, yields the error
		// notice instead of the page.
		if (dataCount != null && dataCount.size() != 0) {
			parameter.setCustomParam("dataCount", SerializationUtils.toJsonString(dataCount));
			parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
			this.getView().showForm(parameter);
		}else {
			this.getView().showErrorNotification(ResManager.loadKDString("导入异常", "HReportImportingPlugin_11", "hrmp-hrptmc-formplugin", new Object[0]));
		}
	}

	/**
	 * Pushes "itime" as 3000 into the progress bar's client metadata through
	 * updateControlMetadata.
	 */
	private void importProcessing() {
		HashMap<String, Object> meta = Maps.newHashMap();
		meta.put("itime", 3000);
		this.getView().updateControlMetadata(PROGRESSBARAP, meta);
	}
}
