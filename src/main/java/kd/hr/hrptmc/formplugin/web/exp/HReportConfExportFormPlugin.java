/*
 * Drives a progress dialog for an export that runs as a realtime scheduled job. afterBindData
 * starts the progress bar. On its first tick, onProgress builds and dispatches the job. Later
 * ticks poll the task, show its progress capped at 99, and hand off to complete once the task
 * ends. The task id, the serialized job form info, and the started and finished flags are kept in
 * the page cache between events. The Cancel and Background buttons, and an attempt to close the
 * dialog, either end the dialog or pass the running task to a background monitor.
 */
package kd.hr.hrptmc.formplugin.web.exp;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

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
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.exp.util.ExpCommonUtil;

@ExcludeFromJacocoGeneratedReport
public class HReportConfExportFormPlugin extends AbstractFormPlugin implements ProgresssListener {
    private static Log LOGGER = LogFactory.getLog(HReportConfExportFormPlugin.class);
    //页面控件
    private static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String KEY_MAINTITLE = "maintitle";
    private static final String KEY_EXPORTFILENAME = "exportfilename";
    private static final String BTN_TOBACKGROUD = "tobackgroud";
    private static final String BTN_CANCEL = "btncancel";
    private static final String CACHEKEY_HR_TASKID = "HR_EXPORT_EXP_TASKID";
    private static final String CACHEKEY_HR_JOBFORMINFO = "HR_EXPORT_EXP_JOBFORMINFO";
    private static final String CACHEKEY_ISSTART = "isstart";
    /**
     * This is set only by closeForm, and it is kept in an instance field, not in the page cache.
     * While it is false, beforeClosed may stop the close of a running task to offer background
     * execution.
     */
    private boolean canClose = false;
    //上下文
    private static final String CUSTPARAM_CONTEXT = "requestcontext";
    //导出清单实体标识
    private static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";
    /**
     * This page-cache key holds the flag that complete sets the first time it sees the task ended.
     * The final success step is therefore delayed until the next tick.
     */
    private static final String CACHEKEY_EXPORT_ISFINISHED = "export_isfinished";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_PROGRESSDATAS = "progressdatas";

    /**
     * Stops at the first missing parameter and shows an error naming it, so only one problem is
     * reported at a time. exportAnObjPks only has to be non-null. entitynumber and entityName
     * count as missing when they are blank.
     */
    private boolean checkCustParams() {
        Object exportAnObjPks = this.getView().getFormShowParameter().getCustomParam("exportAnObjPks");
        if (Objects.isNull(exportAnObjPks)) {
            this.getView()
                    .showErrorNotification(
                            String.format(ResManager.loadKDString("请传入参数：%s。", "HReportConfExportFormPlugin_0", "hrmp-hrptmc-formplugin"),
                                    "exportAnObjPks"));
            return false;
        }
        if ((StringUtils.isBlank(getEntityNumber()))) {
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("请传入参数：%s。", "HReportConfExportFormPlugin_0", "hrmp-hrptmc-formplugin"), CUSTPARAM_ENTITYNUMBER));
            return false;
        }
        if ((StringUtils.isBlank(this.getEntityName()))) {
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("请传入参数：%s。", "HReportConfExportFormPlugin_0", "hrmp-hrptmc-formplugin"), "entityName"));
            return false;
        }
        return true;
    }

    private String getEntityNumber() {
        return (String) getView().getFormShowParameter().getCustomParam(CUSTPARAM_ENTITYNUMBER);
    }
    private String getEntityName() {
        return (String) getView().getFormShowParameter().getCustomParam("entityName");
    }

    /**
     * A task id passed in through the show parameters wins over the one that dispatchTask stores
     * in the page cache. This lets a dialog opened for an existing task follow that task instead
     * of starting a new one.
     */
    private String getTaskId() {
        if (getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_HR_TASKID)) {
            return (String) getView().getFormShowParameter().getCustomParam(CACHEKEY_HR_TASKID);
        }
        return getPageCache().get(CACHEKEY_HR_TASKID);
    }

    private void putTaskId(String taskId) {
        getPageCache().put(CACHEKEY_HR_TASKID, taskId);
    }
    /**
     * When the cache has no value, Boolean.parseBoolean returns false, so a freshly opened page
     * reads as not started. isFinished works the same way.
     */
    private boolean isStart() {
        String start = getPageCache().get(CACHEKEY_ISSTART);
        return Boolean.parseBoolean(start);
    }

    private void setStart(boolean start) {
        getPageCache().put(CACHEKEY_ISSTART, String.valueOf(start));
    }

    private boolean isFinished() {
        String finished = getPageCache().get(CACHEKEY_EXPORT_ISFINISHED);
        return Boolean.parseBoolean(finished);
    }
    private void setFinished(boolean finished) {
        getPageCache().put(CACHEKEY_EXPORT_ISFINISHED, String.valueOf(finished));
    }

    /**
     * Returns null when checkCustParams fails, and dispatchTask then dispatches nothing. The job
     * runs as the current user, language and service app, using the task class given in the custom
     * parameter taskClassName. The form info is marked as neither backgroundable nor stoppable.
     */
    private JobFormInfo buildJobFormInfo() {
        if (!checkCustParams()) {
            return null;
        }
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setName(this.getExpFileName());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId(getView().getFormShowParameter().getServiceAppId());
        jobInfo.setTaskClassname((String) getView().getFormShowParameter().getCustomParam("taskClassName"));

        // 把上下文关键信息传递给任务，让下游代码获得上下文
        Map<String, Object> params = new HashMap<>();
        params.put(CUSTPARAM_CONTEXT, RequestContext.get());

        jobInfo.setParams(params);
        // Every custom show parameter is added to the job parameters next to the request context,
        // so the task can read the export keys passed in by the caller.
        jobInfo.getParams().putAll(getView().getFormShowParameter().getCustomParams());

        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setParentPageId(getView().getFormShowParameter().getParentPageId());
        jobFormInfo.setRootPageId(getView().getFormShowParameter().getRootPageId());
        jobFormInfo.setCanBackground(false);
        jobFormInfo.setCanStop(false);

        jobFormInfo.getParams().putAll(getView().getFormShowParameter().getCustomParams());

        // A close callback supplied by the caller is kept. The default export callback is used
        // only when the caller gave none.
        if (getView().getFormShowParameter().getCloseCallBack() != null) {
            jobFormInfo.setCloseCallBack(getView().getFormShowParameter().getCloseCallBack());
        } else {
            // 设置默认的回调插件
            CloseCallBack closeCallBack =
                    new CloseCallBack("kd.bos.form.plugin.expt.ExportCallBack", "background_actionid");
            jobFormInfo.setCloseCallBack(closeCallBack);
        }

        jobFormInfo.setClickClassName("kd.bos.form.plugin.expt.ExportTaskClick");
        return jobFormInfo;
    }



    /**
     * A null value removes the cached entry. Otherwise the info is stored as JSON, and
     * getJobFormInfo reads it back when the task is moved to the background.
     */
    private void putJobFormInfo(JobFormInfo jobFormInfo) {
        if (jobFormInfo == null) {
            this.getPageCache().remove(CACHEKEY_HR_JOBFORMINFO);
        } else {
            String jobFormInfoJson = SerializationUtils.toJsonString(jobFormInfo);
            getPageCache().put(CACHEKEY_HR_JOBFORMINFO, jobFormInfoJson);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
        progressBar.addProgressListener(this);
        addClickListeners(BTN_CANCEL,BTN_TOBACKGROUD);
    }

    private String getExpFileName(){
        return (String) getView().getFormShowParameter().getCustomParam("exp_excel_name");
    }
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 图标区域
        Label title = this.getControl(KEY_MAINTITLE);
        String text = ResManager.loadKDString("正在导出数据...", "HReportConfExportFormPlugin_2", "hrmp-hrptmc-formplugin");
        title.setText(text);
        // 导出文件名
        Label fileName = this.getControl(KEY_EXPORTFILENAME);
        fileName.setText(ExpCommonUtil.getTempFilename(getExpFileName()));
        // 启动进度条，已有任务时恢复其进度
        this.startBar();
        String taskId = this.getTaskId();
        if (StringUtils.isNotBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            int progress = taskInfo.getProgress();
            // The display is capped at 99 so that only complete ever shows 100. For example, a
            // task reporting 100 while still running is shown as 99%.
            if (progress >= 100) {
                progress = 99;
            }
            ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
            Label progressLab = this.getView().getControl("progress");
            progressLab.setText(progress + "%");
            bar.setPercent(progress);
            showExportDetails(taskInfo);
        }
    }


    /**
     * Each tick sets the started flag before checking it, so only the very first tick with no task
     * id dispatches. If dispatchTask returns without a task id (for example, because parameters
     * are missing), later ticks stop at the blank-id check and never dispatch again.
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        String taskId = this.getTaskId();
        boolean start = this.isStart();
        this.setStart(true);
        if (!start && StringUtils.isBlank(taskId)) {
            // 还没有启动，这是打开页面后第一次调用
            dispatchTask();
            return;
        }
        if (StringUtils.isBlank(taskId)) {
            // 任务尚未派发
            return;
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // A task that has ended goes to complete, whether it succeeded or failed. Running tasks
        // only get their progress refreshed.
        if (taskInfo.isTaskEnd()) {
            complete(taskInfo, evt);
        } else {
            int progress = taskInfo.getProgress();
            if (progress >= 100) {
                progress = 99;
            }
            Label progressLab = this.getView().getControl("progress");
            progressLab.setText(progress + "%");
            evt.setProgress(progress);
            showExportDetails(taskInfo);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // 任务未启动或已被终止时不允许关闭
        if (!isStart() || isSuspending()) {
            event.setCancel(true);
            return;
        }
        // The prompt appears only for a dispatched task that has not been seen to end and was not
        // closed through closeForm. The close is cancelled while the user decides, and the answer
        // arrives in confirmCallBack.
        if ((!canClose && !isFinished() && StringUtils.isNotBlank(this.getTaskId()))) {
            // 关闭页面，把任务交给后台执行
            this.getView().showConfirm(
                    ResManager.loadKDString("您确认要把导出转为后台执行？", "HReportConfExportFormPlugin_3", "hrmp-hrptmc-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("MULTISHEET_CLOSE_CONFIRMED", this));
            // 等待用户确认期间停止进度条
            stopBar();
            event.setCancel(true);
        }
    }

    /**
     * Reads the page cache under the suspend key. A blank value means not suspending, and any
     * other value counts only if it parses as true.
     */
    private boolean isSuspending() {
        String suspending = getPageCache().get(getCurrentAppCacheKey());
        return !StringUtils.isBlank(suspending) && Boolean.parseBoolean(suspending);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes result moves the task to the background. Any other result restarts the bar
        // that beforeClosed stopped, so polling resumes.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            toBackground();
        } else {
            // 用户未确认转后台，重新启动进度条
            ProgressBar bar = this.getControl(KEY_PROGRESSBAR);
            bar.start();
        }
    }

    /**
     * The form is closed first. closeForm sets canClose, so the close is not turned back into
     * another background prompt. Without a task id there is nothing to hand over.
     */
    private void toBackground() {
        // 关闭当前页面
        closeForm();
        // 创建后台执行任务
        String taskId = getTaskId();
        if (StringUtils.isBlank(taskId)) {
            return;
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // The task is registered only if TaskClientProxy does not already hold it. This keeps a
        // second call for the same task from adding another entry and another monitoring thread.
        if (!TaskClientProxy.isExistTask(taskId)) {
            JobFormInfo jobFormInfo = getJobFormInfo();
            TaskClientProxy.addTask(getView(), jobFormInfo, taskInfo);
            BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(),
                    jobFormInfo, taskId);
            ThreadPools.executeOnce("task-background-monitor", subscriber);
        }
    }

    /**
     * As with the task id, a value passed in the show parameters takes precedence over the page
     * cache. A blank string yields null.
     */
    private JobFormInfo getJobFormInfo() {
        String jobFormInfoStr;
        if (this.getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_HR_JOBFORMINFO)) {
            jobFormInfoStr =
                    (String) this.getView().getFormShowParameter().getCustomParam(CACHEKEY_HR_JOBFORMINFO);
        } else {
            jobFormInfoStr = getPageCache().get(CACHEKEY_HR_JOBFORMINFO);
        }
        return StringUtils.isBlank(jobFormInfoStr) ? null
                : (JobFormInfo) SerializationUtils.fromJsonString(jobFormInfoStr, JobFormInfo.class);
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
     * canClose is set before the close call, so beforeClosed lets this close through without
     * prompting. The progress page id stored for the task is cleared.
     */
    private void closeForm() {
        canClose = true;
        TaskClientProxy.setProgressPageId(this.getTaskId(), "");
        this.getView().close();
    }

    /**
     * The returned task id and the job form info are stored only after the job has been
     * dispatched. getTaskId and getJobFormInfo return these stored values on later ticks.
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
     * 显示导出详情进度
     *
     * @param taskInfo 任务实例
     */
    private void showExportDetails(TaskInfo taskInfo) {
        // Nothing changes when the task has no data. The details control is updated only when the
        // task data JSON contains a total entry, and its metadata is then updated with gr set to
        // 1.
        String strData = taskInfo.getData();
        if (StringUtils.isBlank(strData)) {
            return;
        }
        Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
        if (data.containsKey(KEY_TOTAL)) {
            // 标签控件展现导出详情
            Map<String, Object> notHidden = new HashMap<>();
            notHidden.put("gr", 1);
            this.getView().updateControlMetadata(KEY_PROGRESSDATAS, notHidden);
        }
    }



    /**
     * 封装任务信息返回给调用页面
     */
    private Map<String, String> packageReturnResult(TaskInfo taskInfo) {
        // The result holds the serialized task info and its end flag as a string. A null task
        // gives a null result instead of a map.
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
     * Completion happens over two ticks. On the first tick that sees the ended task, the finished
     * flag was still false, so the dialog shows 99% and returns. On the next tick the flag is
     * true, and the result is returned to the parent, the file downloaded and 100% shown. A FAILED
     * status is handled before either step.
     */
    private void complete(TaskInfo taskInfo, ProgressEvent progressEvent) {
        boolean isFinished = this.isFinished();
        setFinished(true);
        // 获取taskKey对应内存数据
        Map<String, Object> taskData = this.getTaskCustData(taskInfo);
        //判断reduce任务是否跑错
        if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
            //提示重试或联系管理员
            String errMsg = String.format(Locale.ROOT, ResManager.loadKDString("导出失败，请联系管理员分析日志，traceid:%s。",
                    "HReportConfExportFormPlugin_5", "hrmp-hrptmc-formplugin"), RequestContext.get().getTraceId());
            this.stopBar();
            Label title = this.getControl(KEY_MAINTITLE);
            //提示客户traceid
            title.setText(errMsg);
            //错误信息页面，添加关闭按钮
            this.getView().setVisible(true, new String[]{"close1"});
            //隐藏取消和后台运行按钮
            this.getView().setVisible(false, new String[]{BTN_CANCEL,BTN_TOBACKGROUD});
            //返回给调用页面的信息，导出状态为失败
            Map<String, String> map = new HashMap<>();
            map.put("exp_status", "exp_fail");
            // getTaskCustData never returns null, so this lookup is safe to call. The value is
            // null when the task data holds no traceid.
            map.put("traceid", (String) taskData.get("traceid"));
            this.getView().returnDataToParent(map);
            // 标识任务已经结束
            this.closeForm();
            return;
        }
        //任务返回失败信息时提示并停止
        if (taskData.containsKey("fail")) {
            // The failure path is taken only when fail is true and a non-blank failmessage is
            // present. It stops the bar but leaves the dialog open, and the finished flag has
            // already been set above.
            boolean fail = (boolean) taskData.get("fail");
            String failmessage = (String) taskData.get("failmessage");
            if (fail && StringUtils.isNotBlank(failmessage)) {
                this.getView().showErrorNotification(failmessage);
                this.stopBar();
                return;
            }
        }
        if (!isFinished) {
            progressEvent.setProgress(99);
            Label progressLab = this.getView().getControl("progress");
            progressLab.setText("99%");
            showExportDetails(taskInfo);
        } else {
            // The serialized task info goes to the parent first. The status map further down is
            // returned afterwards.
            this.getView().returnDataToParent(packageReturnResult(taskInfo));
            if (taskData.containsKey("downloadurl")) {
                String url = (String) taskData.get("downloadurl");
                if (StringUtils.isNotBlank(url)) {
                    // A download starts only when the task data holds a non-blank downloadurl.
                    this.getView().download(url);
                }
            }
            progressEvent.setProgress(100);
            Label progressLab = this.getView().getControl("progress");
            progressLab.setText("100%");
            this.stopBar();
            //成功icon
            this.getView().setVisible(true, new String[]{"iconsucess"});
            //提示文案
            Label title = this.getControl(KEY_MAINTITLE);
            String text = ResManager.loadKDString("导出成功", "HReportConfExportFormPlugin_8", "hrmp-hrptmc-formplugin");
            title.setText(text);
            //页面添加关闭按钮
            this.getView().setVisible(true, new String[]{"close1"});
            //隐藏取消和后台运行按钮
            this.getView().setVisible(false, new String[]{BTN_CANCEL,BTN_TOBACKGROUD});
            // Removes this entity's and task's suspend entry from the app cache once the export
            // has succeeded.
            this.getCurrentAppCache().remove(this.getCurrentAppCacheKey());
            //返回给调用页面的信息，导出状态为成功
            Map<String, String> map = new HashMap<>();
            map.put("exp_status", "exp_sucess");
            this.getView().returnDataToParent(map);
            this.closeForm();
        }


    }

    /**
     * 获取map reduce返回的信息
     */
    private Map<String, Object> getTaskCustData(TaskInfo taskInfo) {
        // An empty map is returned for blank data, so complete can call containsKey without a null
        // check.
        String strData = taskInfo.getData();
        if (StringUtils.isBlank(strData)) {
            return new HashMap<>();
        }
        return (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
    }

    @Override
    public void click(EventObject evt) {
        String controlKey = ((Control) evt.getSource()).getKey();
        // Cancel stores the suspend key in the app cache, with the key itself as the value. It
        // tells the parent view, if there is one, that the export was stopped. It then sets the
        // started flag so that beforeClosed allows the close.
        if (BTN_CANCEL.equals(controlKey)) {
            this.getCurrentAppCache().put(this.getCurrentAppCacheKey(), this.getCurrentAppCacheKey());
            //提示取消
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.showSuccessNotification(
                        ResManager.loadKDString("导出数据已被终止。", "HReportConfExportFormPlugin_6", "hrmp-hrptmc-formplugin"));
                this.getView().sendFormAction(parentView);
            }
            this.setStart(true);
            closeForm();
        } else if (BTN_TOBACKGROUD.equals(controlKey)) {
            toBackground();
        }
    }
    /**
     * 获取当前app的appcache
     */
    private IAppCache getCurrentAppCache() {
        // The cache belongs to the app that owns the entity named by the entitynumber parameter.
        // checkCustParams requires that parameter before any job is built.
        return AppCache
                .get(EntityMetadataCache.getDataEntityType(this.getEntityNumber()).getAppId());
    }
    /**
     * 获取当前导出页面取消后的取消key
     */
    private String getCurrentAppCacheKey() {
        // The task id is appended only when one is known. For example, entity abc with task 123
        // gives EXPT_SUSPEND_abc_123, while the same entity before dispatch gives
        // EXPT_SUSPEND_abc.
        String taskId = StringUtils.isNotBlank(this.getTaskId()) ? "_" + this.getTaskId() : "";
        return "EXPT_SUSPEND_" + this.getEntityNumber() + taskId;
    }
}
