/*
 * Drives a progress dialog for an export job run by the scheduler. On the first progress-bar tick
 * it builds a job from the form's custom parameters, dispatches it, and stores the task id and the
 * serialized job form info in the page cache. Later ticks poll the task through
 * ScheduleServiceHelper, keep the shown progress at 99 or below until the task ends, and show
 * total and completed counts from the task's JSON data. After the task ends, complete() either
 * reports a failure or, on the following tick, returns the task info to the parent, downloads the
 * file and closes the dialog. Closing early can move the job to a background monitor, or set a
 * suspend flag through the cancel button.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;

public class HRExportProgressFormPlugin extends AbstractFormPlugin implements ProgresssListener {
    /**
     * Custom-parameter keys that the dialog requires and copies into the job parameters.
     */
    private static final String CUSTPARAM_CONTEXT = "requestcontext";
    private static final String CUSTPARAM_ENTITYNAME = "entityname";
    private static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";

    /**
     * The task id and job form info keys are looked up first among the form's custom parameters
     * and only then in the page cache, so a caller can open this dialog for a task that is already
     * running.
     */
    private static final String CACHEKEY_HR_JOBFORMINFO = "export_jobforminfo";
    private static final String CACHEKEY_HR_TASKID = "export_taskid";
    private static final String CACHEKEY_ISSTART = "isstart";
    private static final String CACHEKEY_EXPORT_ISFINISHED = "export_isfinished";

    private static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String KEY_BILLNAME = "listname";

    private static final String KEY_TOTAL = "total";
    private static final String KEY_COMPLETE = "complete";
    private static final String KEY_INITTIPS = "inittips";
    private static final String KEY_PROGRESSDATAS = "progressdatas";


    private static Log LOGGER = LogFactory.getLog(HRExportProgressFormPlugin.class);
    /**
     * Set by closeForm just before view.close(), so that beforeClosed lets this close through
     * without the move-to-background prompt.
     */
    private boolean canClose = false;

    /**
     * Checks entity number first and then entity name, showing an error for the first blank one;
     * false makes buildJobFormInfo return null, so no job is dispatched.
     */
    private boolean checkCustParams() {
        if (StringUtils.isBlank(getEntityNumber())) {
            getView().showErrorNotification(
                    String.format(ResManager.loadKDString("请传入参数：%s。", "HRExportProgressFormPlugin_0", "hrmp-hrptmc-formplugin"), CUSTPARAM_ENTITYNUMBER));
            return false;
        }
        if (StringUtils.isBlank(getEntityName())) {
            getView()
                    .showErrorNotification(String.format(ResManager.loadKDString("请传入参数：%s。", "HRExportProgressFormPlugin_0", "hrmp-hrptmc-formplugin"), CUSTPARAM_ENTITYNAME));
            return false;
        }
        return true;
    }

    private String getEntityNumber() {
        return (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_ENTITYNUMBER);
    }

    private String getEntityName() {
        return (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_ENTITYNAME);
    }

    private String getTaskId() {
        if (this.getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_HR_TASKID)) {
            return (String) this.getView().getFormShowParameter().getCustomParam(CACHEKEY_HR_TASKID);
        }
        return this.getPageCache().get(CACHEKEY_HR_TASKID);
    }

    private void putTaskId(String taskId) {
        this.getPageCache().put(CACHEKEY_HR_TASKID, taskId);
    }

    /**
     * A missing cache entry parses as false, so the dialog counts as not started until the first
     * tick.
     */
    private boolean isStart() {
        String start = this.getPageCache().get(CACHEKEY_ISSTART);
        return Boolean.parseBoolean(start);
    }

    private void setStart(boolean start) {
        this.getPageCache().put(CACHEKEY_ISSTART, String.valueOf(start));
    }

    private boolean isFinished() {
        String finished = getPageCache().get(CACHEKEY_EXPORT_ISFINISHED);
        return Boolean.parseBoolean(finished);
    }

    private void setFinished(boolean finished) {
        getPageCache().put(CACHEKEY_EXPORT_ISFINISHED, String.valueOf(finished));
    }

    /**
     * Builds a realtime job that runs as the current user and language, with its task class taken
     * from the "taskClassName" custom parameter. The job params get the request context, entity
     * number and entity name, and then every custom parameter is merged over them, so a custom
     * parameter with the same key wins. Backgrounding and stopping are disabled in the job form.
     * The caller's close callback is used when one is given; otherwise the ExportCallBack default
     * is used.
     */
    private JobFormInfo buildJobFormInfo() {
        if (!this.checkCustParams()) {
            return null;
        }
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setName(String.format(ResManager.loadKDString("导出 - %s", "HRExportProgressFormPlugin_1", "hrmp-hrptmc-formplugin"), getEntityName()));
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId(this.getView().getFormShowParameter().getServiceAppId());
        jobInfo.setTaskClassname(
                (String) this.getView().getFormShowParameter().getCustomParam("taskClassName"));
        Map<String, Object> params = new HashMap<>();

        params.put(CUSTPARAM_CONTEXT, RequestContext.get());
        params.put(CUSTPARAM_ENTITYNUMBER, getEntityNumber());
        params.put(CUSTPARAM_ENTITYNAME, getEntityName());
        jobInfo.setParams(params);
        jobInfo.getParams().putAll(this.getView().getFormShowParameter().getCustomParams());

        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setParentPageId(this.getView().getFormShowParameter().getParentPageId());
        jobFormInfo.setRootPageId(this.getView().getFormShowParameter().getRootPageId());
        jobFormInfo.setCanBackground(false);
        jobFormInfo.setCanStop(false);
        jobFormInfo.getParams().putAll(this.getView().getFormShowParameter().getCustomParams());
        if (this.getView().getFormShowParameter().getCloseCallBack() != null) {
            jobFormInfo.setCloseCallBack(this.getView().getFormShowParameter().getCloseCallBack());
        } else {
            CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.plugin.expt.ExportCallBack", "background_actionid");
            jobFormInfo.setCloseCallBack(closeCallBack);
        }
        jobFormInfo.setClickClassName("kd.hr.hrptmc.formplugin.web.export.ReportExportTaskClick");
        return jobFormInfo;
    }

    /**
     * A null argument removes the cached entry instead of storing a serialized null.
     */
    private void putJobFormInfo(JobFormInfo jobFormInfo) {
        if (jobFormInfo == null) {
            getPageCache().remove(CACHEKEY_HR_JOBFORMINFO);
        } else {
            String jobFormInfoJson = SerializationUtils.toJsonString(jobFormInfo);
            getPageCache().put(CACHEKEY_HR_JOBFORMINFO, jobFormInfoJson);
        }
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        ProgressBar progressBar = getControl(KEY_PROGRESSBAR);
        progressBar.addProgressListener(this);
        this.addClickListeners("btncancel", "btnok");
    }

    /**
     * When the dialog opens for a task id that already exists, it shows that task's current
     * progress capped at 99. A finished-looking bar is left to complete() to set.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Label title = getControl(KEY_BILLNAME);
        String text = String.format(ResManager.loadKDString("正在导出%s，完成后将自动下载", "HRExportProgressFormPlugin_2", "hrmp-hrptmc-formplugin"), getEntityName());
        title.setText(text);
        startBar();
        String taskId = getTaskId();
        if (StringUtils.isNotBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            int progress = taskInfo.getProgress();
            if (progress >= 100) {
                progress = 99;
            }
            ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
            bar.setPercent(progress);
            showExportDetails(taskInfo);
        }
    }

    /**
     * start is read before setStart(true), so only the first tick that has no task id dispatches a
     * job. A later tick without a task id returns without polling, which happens, for example,
     * when dispatch stopped because of a missing parameter.
     */
    @Override
    public void onProgress(final ProgressEvent evt) {
        String taskId = getTaskId();
        boolean start = isStart();
        setStart(true);
        if (!start && StringUtils.isBlank(taskId)) {
            dispatchTask();
            return;
        } else if (StringUtils.isBlank(taskId)) {
            return;
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // An ended task goes through complete(), which needs two ticks before it closes the
        // dialog.
        if (taskInfo.isTaskEnd()) {
            complete(taskInfo, evt);
        } else {
            int progress = taskInfo.getProgress();
            if (progress >= 100) {
                progress = 99;
            }
            evt.setProgress(progress);
            showExportDetails(taskInfo);
        }
    }

    /**
     * Closing is refused before the first tick and while suspended. Otherwise a close not started
     * by closeForm, for a task that exists and is not finished, is cancelled, the bar stops, and
     * the confirm callback decides whether the job moves to the background.
     */
    @Override
    public void beforeClosed(final BeforeClosedEvent event) {
        if (!isStart() || isSuspending()) {
            event.setCancel(true);
            return;
        }
        if (!canClose && !isFinished() && StringUtils.isNotBlank(getTaskId())) {
            this.getView().showConfirm(
                    ResManager.loadKDString("您确认要把导出转为后台执行？", "HRExportProgressFormPlugin_3", "hrmp-hrptmc-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("MULTISHEET_CLOSE_CONFIRMED", this));
            stopBar();
            event.setCancel(true);
        }
    }

    /**
     * Reads the suspend key from the page cache; a blank or non-"true" value counts as not
     * suspending.
     */
    private boolean isSuspending() {
        String suspending = getPageCache().get(this.getCurrentAppCacheKey());
        return !StringUtils.isBlank(suspending) && Boolean.parseBoolean(suspending);
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.toBackground();
        } else {
            // Any other result restarts the bar that beforeClosed stopped.
            ProgressBar bar = getControl(KEY_PROGRESSBAR);
            bar.start();
        }
    }

    /**
     * Closes the form first, so canClose is set and the progress page id is cleared. If
     * TaskClientProxy does not know the task yet, it is registered with the cached job form info
     * and a one-off BackgroundTaskSubscriber thread is started to watch it.
     */
    private void toBackground() {
        this.closeForm();
        String taskId = getTaskId();
        if (!StringUtils.isBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            if (!TaskClientProxy.isExistTask(taskId)) {
                JobFormInfo jobFormInfo = getJobFormInfo();
                TaskClientProxy.addTask(this.getView(), jobFormInfo, taskInfo);
                BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), jobFormInfo,
                        taskId);
                ThreadPools.executeOnce("task-background-monitor", subscriber);
            }
        }
    }

    /**
     * Returns null when neither the custom parameters nor the page cache hold the JSON.
     */
    private JobFormInfo getJobFormInfo() {
        String jobFormInfoJson = null;
        if (this.getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_HR_JOBFORMINFO)) {
            jobFormInfoJson = (String) this.getView().getFormShowParameter()
                    .getCustomParam(CACHEKEY_HR_JOBFORMINFO);
        } else {
            jobFormInfoJson = getPageCache().get(CACHEKEY_HR_JOBFORMINFO);
        }
        return StringUtils.isBlank(jobFormInfoJson) ? null
                : (JobFormInfo) SerializationUtils.fromJsonString(jobFormInfoJson, JobFormInfo.class);
    }

    private void startBar() {
        ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
        bar.start();
    }

    private void stopBar() {
        ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
        bar.stop();
    }

    /**
     * canClose must be set before view.close(), or beforeClosed would prompt again and cancel the
     * close.
     */
    private void closeForm() {
        this.canClose = true;
        TaskClientProxy.setProgressPageId(getTaskId(), "");
        this.getView().close();
    }

    /**
     * A null job form info means checkCustParams has already shown an error, so nothing is
     * dispatched. The stored task id and job form info are what later ticks and toBackground read.
     */
    private void dispatchTask() {
        JobFormInfo jobFormInfo = buildJobFormInfo();
        if (jobFormInfo == null) {
            return;
        }
        String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        this.putTaskId(taskId);
        this.putJobFormInfo(jobFormInfo);
    }

    /**
     * Counts missing from the task data show a localized "unknown". Once a total is present, the
     * initial tip is hidden and the progress data control's metadata is updated with gr set to 1.
     */
    private void showExportDetails(TaskInfo taskInfo) {
        String strData = taskInfo.getData();
        if (StringUtils.isBlank(strData)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
        String totalCount = data.containsKey(KEY_TOTAL) ? String.valueOf(data.get(KEY_TOTAL))
                : ResManager.loadKDString("未知", "HRExportProgressFormPlugin_4", "hrmp-hrptmc-formplugin");
        String completeCount = data.containsKey(KEY_COMPLETE) ? String.valueOf(data.get(KEY_COMPLETE))
                : ResManager.loadKDString("未知", "HRExportProgressFormPlugin_4", "hrmp-hrptmc-formplugin");
        Label totalLabel = this.getControl(KEY_TOTAL);
        totalLabel.setText(totalCount);
        Label completeLabel = this.getControl(KEY_COMPLETE);
        completeLabel.setText(completeCount);
        if (data.containsKey(KEY_TOTAL)) {
            getView().setVisible(false, KEY_INITTIPS);
            Map<String, Object> notHidden = new HashMap<>();
            notHidden.put("gr", 1);
            getView().updateControlMetadata(KEY_PROGRESSDATAS, notHidden);
        }
    }

    /**
     * Returns two entries for the parent: the task serialized as JSON and its end flag as a
     * string.
     */
    private Map<String, String> packageReturnResult(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(2);
        String taskInfoStr = SerializationUtils.toJsonString(taskInfo);
        result.put("taskinfo", taskInfoStr);
        result.put("taskend", String.valueOf(taskInfo.isTaskEnd()));
        return result;
    }

    /**
     * isFinished is read before it is set, so the first call after the task ends only shows 99 and
     * details and returns. The next tick does the final steps. A FAILED status, or custom data
     * with fail true and a non-blank message, shows the error and stops the bar without closing. A
     * fail flag with a blank message falls through to normal completion.
     */
    private void complete(TaskInfo taskInfo, ProgressEvent progressEvent) {
        boolean isFinished = isFinished();
        setFinished(true);
        Map<String, Object> taskData = getTaskCustData(taskInfo);
        if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
            String errMsg = ResManager.loadKDString("导出失败，请查日志分析。", "HRExportProgressFormPlugin_5", "hrmp-hrptmc-formplugin");
            this.getView().showErrorNotification(errMsg);
            stopBar();
            return;
        } else if (taskData.containsKey("fail")) {
            boolean fail = (boolean) taskData.get("fail");
            String failmessage = (String) taskData.get("failmessage");
            if (fail && StringUtils.isNotBlank(failmessage)) {
                this.getView().showErrorNotification(failmessage);
                stopBar();
                return;
            }
        }
        if (!isFinished) {
            progressEvent.setProgress(99);
            showExportDetails(taskInfo);
            return;
        }
        // Final pass: hands the result to the parent, downloads the URL when one was reported,
        // sets the bar to 100, closes, and clears the suspend key from the app cache.
        this.getView().returnDataToParent(packageReturnResult(taskInfo));
        if (taskData.containsKey("downloadurl")) {
            String url = (String) taskData.get("downloadurl");
            if (StringUtils.isNotBlank(url)) {
                this.getView().download(url);
            }
        }
        progressEvent.setProgress(100);
        stopBar();
        closeForm();
        getCurrentAppCache().remove(getCurrentAppCacheKey());
    }

    /**
     * A blank data string gives an empty map, so the containsKey checks in complete() still work.
     */
    private Map<String, Object> getTaskCustData(TaskInfo taskInfo) {
        String strData = taskInfo.getData();
        if (StringUtils.isBlank(strData)) {
            return new HashMap<>();
        }
        return (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
    }

    @Override
    public void click(final EventObject evt) {
        String controlKey = ((Control) evt.getSource()).getKey();
        if ("btncancel".equals(controlKey)) {
            // Stores the suspend key under itself in the app cache. setStart(true) below keeps
            // beforeClosed from refusing the close that follows.
            this.getCurrentAppCache().put(this.getCurrentAppCacheKey(), this.getCurrentAppCacheKey());
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.showSuccessNotification(
                        ResManager.loadKDString("导出数据已被终止。", "HRExportProgressFormPlugin_6", "hrmp-hrptmc-formplugin"));
                this.getView().sendFormAction(parentView);
            }
            setStart(true);
            closeForm();
        } else if ("btnok".equals(controlKey)) {
            this.toBackground();
        }
    }

    /**
     * Uses the cache of the app that owns the entity, so the entity number must resolve to a known
     * entity type.
     */
    private IAppCache getCurrentAppCache() {
        return AppCache.get(EntityMetadataCache.getDataEntityType(getEntityNumber()).getAppId());
    }

    /**
     * For entity "abc" with task "123" the key is "EXPT_SUSPEND_abc_123"; without a task id it is
     * "EXPT_SUSPEND_abc".
     */
    private String getCurrentAppCacheKey() {
        String taskId = (StringUtils.isNotBlank(this.getTaskId())) ? "_" + getTaskId() : "";
        return "EXPT_SUSPEND_" + getEntityNumber() + taskId;
    }
}
