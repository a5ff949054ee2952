/*
 * Handles a click on a background export job: it queries the task and, while the task runs, opens
 * a single progress modal on the view that started it. Once the task has ended it reports the
 * failure, taken from the export log record or the task itself, or a fail message found in the
 * result data. Otherwise it opens the export log record, then marks the task for clearing. In
 * every non-null case it then sends the parent view's queued actions through the main view when
 * the two are different pages.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 导出批量作业点击事件类
 */
public class ReportExportTaskClick extends AbstractTaskClick {
    /**
     * Used only when the log id in a failed task's data cannot be parsed as a number.
     */
    private static final Log log = LogFactory.getLog(ReportExportTaskClick.class);

    private static final String BOS_EXPORT = "bos-export";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    public void click(ClickEventArgs e) {
        super.click(e);
        // With no task found the click does nothing, and nothing is forwarded to the parent view.
        TaskInfo taskInfo = queryTask();
        if (taskInfo == null) {
            return;
        }
        if (!taskInfo.isTaskEnd()) {
            showProgress();
        } else {
            complete(taskInfo);
            // The task is cleared only after its result has been shown, never while it is still
            // running.
            e.setClearTask(true);
        }

        IFormView view = this.getParentView();
        // When the parent view is a different page from the main view, its queued forms and
        // messages reach the client only through this call.
        if (view != null && !StringUtils.equals(getMainView().getPageId(), view.getPageId())) {
            getMainView().sendFormAction(view);
        }
    }

    /**
     * 显示导出进度页面
     */
    private void showProgress() {
        // Repeated clicks while the task runs must not stack a second progress window.
        if (isExistProgressForm()) {
            return;
        }

        IFormView view = this.getParentView();
        final JobFormInfo jobFormInfo = getJobFormInfo();
        if (view != null && jobFormInfo != null) {
            final FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hrptmc_exportdataprogress");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The progress form receives the job parameters plus the serialized job info and task
            // id under export_ keys.
            showParameter.getCustomParams().putAll(jobFormInfo.getParams());
            showParameter.getCustomParams().put("export_jobforminfo", SerializationUtils.toJsonString(jobFormInfo));
            showParameter.getCustomParams().put("export_taskid", getTaskId());
            view.showForm(showParameter);
            // Records the progress page id with the base class so a later click can find the
            // window already open.
            setProgressPageId(showParameter.getPageId());
        } else {
            getMainView().showMessage(ResManager.loadKDString(
                    "启动导出任务的列表界面已关闭，无法再打开导出进度界面", "ExportTaskClick_0", BOS_FORM_BUSINESS,
                    new Object[0]));
        }

    }

    /**
     * 导出完成处理，分为成功和失败处理
     *
     * @param taskInfo 任务信息
     */
    private void complete(TaskInfo taskInfo) {
        IFormView view = this.getParentView();
        if (view == null) {
            // If the launching view is gone, messages fall back to the main view.
            view = this.getMainView();
        }

        String strData = taskInfo.getData();
        if (taskInfo.isFailure()) {
            // 批量服务异常
            if (StringUtils.isNotBlank(strData)) {
                Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
                Object logId = data.get("logid");
                // A logid read from JSON may arrive as another number type or as text; for example
                // Integer 12 becomes "12" and then 12L, while text that cannot be parsed ends with
                // the default message.
                if (!(logId instanceof Long)) {
                    try {
                        logId = Long.parseLong(String.valueOf(logId));
                    } catch (Exception ex) {
                        log.error(ex);
                        showFailMessage(view, "");
                        return;
                    }
                }

                // The failed run's export log record holds the error text in its logs field, and
                // that text is shown.
                DynamicObject exportLog = BusinessDataServiceHelper.loadSingle("bos_exportlog",
                        new QFilter[]{new QFilter("id", "=", logId)});

                String logs = exportLog.getString("logs");

                showFailMessage(view, logs);
            } else {
                // Without result data the task's own failure reason is shown.
                showFailMessage(view, taskInfo.getFailureReason());
            }
        } else if (StringUtils.isBlank(strData)) {
            return;
        } else {
            // 任务完成处理结果
            Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
            // 导出日志中取导出失败消息
            if (data.containsKey("fail") && data.containsKey("failmessage")) {
                boolean fail = (Boolean) data.get("fail");
                String failmessage = (String) data.get("failmessage");
                if (fail && StringUtils.isNotBlank(failmessage)) {
                    view.showErrMessage(failmessage, "");
                    return;
                }
            }

            Object logId = data.get("logid");
            // The detail form opens only when a non-blank logid came back.
            if (StringUtils.isNotBlank(logId)) {
                showExportDetailForm(view, logId);
            }
        }
    }

    /**
     * 显示导出失败信息
     *
     * @param view    视图
     * @param message 错误信息
     */
    private void showFailMessage(IFormView view, String message) {
        // A blank message, including one from an unparsable logid, becomes the localized "task
        // terminated, refresh" text.
        if (StringUtils.isBlank(message)) {
            message = ResManager.loadKDString("后台任务已终止，请刷新页面。",
                    "ExportTaskClick_0", BOS_EXPORT,
                    new Object[0]);
        }
        // Text longer than 50 characters that mentions an exception, such as a stack trace, goes
        // to a full message dialog; anything else is a short notification.
        if (message.length() > 50 && (message.contains("Exception") || message.contains("exception"))) {
            view.showErrMessage(message, "");
        } else {
            view.showErrorNotification(message);
        }
    }

    /**
     * 打开导出日志详情界面
     *
     * @param view  视图
     * @param logId 导出日志id
     */
    private void showExportDetailForm(IFormView view, Object logId) {
        final BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hrptmc_exportlog");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The log id becomes the primary key, so the modal opens that export log record.
        showParameter.setPkId(logId);
        view.showForm(showParameter);
    }
}
