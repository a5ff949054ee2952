// Stand-in for the host's kd.bos.schedule.form.AbstractTaskClick: what a click on a background task does.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Handles a click on a task the user handed to the background: it knows the task, its job form,
 * the page that started it and the main page.
 */
public abstract class AbstractTaskClick {
    private JobFormInfo jobFormInfo;
    private String taskId;
    private IFormView mainView;
    private IFormView parentView;

    /**
     * Binds the click to its task; the host does this before it calls click.
     */
    public void init(JobFormInfo jobFormInfo, String taskId, IFormView mainView, IFormView parentView) {
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
        this.mainView = mainView;
        this.parentView = parentView;
    }

    public void click(ClickEventArgs e) {
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    public IFormView getMainView() {
        return mainView;
    }

    /**
     * The page that started the task, or null when it is closed.
     */
    public IFormView getParentView() {
        return parentView;
    }

    /**
     * The task's record, or null when the scheduler has none.
     */
    public TaskInfo queryTask() {
        try {
            return ScheduleServiceHelper.queryTask(taskId);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whether the progress page shown for the task is still open.
     */
    public boolean isExistProgressForm() {
        String pageId = TaskClientProxy.getProgressPageId(taskId);
        return pageId != null && !pageId.isEmpty() && mainView != null && mainView.getView(pageId) != null;
    }

    public void setProgressPageId(String pageId) {
        TaskClientProxy.setProgressPageId(taskId, pageId);
    }
}
