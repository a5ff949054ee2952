// Stand-in for the host's kd.bos.schedule.form.BackgroundTaskSubscriber: watches a task in the background.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import standin.Forms;

/**
 * Waits for a task handed to the background to end, then tells the user how it ended.
 */
public class BackgroundTaskSubscriber implements Runnable {
    private final JobFormInfo jobFormInfo;
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext rc, JobFormInfo jobFormInfo, String taskId) {
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
        while (!task.isTaskEnd()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            task = ScheduleServiceHelper.queryTask(taskId);
        }
        Forms.notice("background task " + task.getJobName() + " " + task.getStatus().toLowerCase()
                + (task.getData() == null ? "" : ": " + task.getData()));
        click();
    }

    /**
     * The user clicks the ended task in the task list: the job's click class handles it, on the
     * page that started the task (null once closed) and the top page.
     */
    private void click() {
        AbstractTaskClick taskClick;
        try {
            taskClick = (AbstractTaskClick) Class.forName(jobFormInfo.getClickClassName())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return;
        }
        IFormView parent = find(jobFormInfo.getParentPageId());
        IFormView main = find(jobFormInfo.getRootPageId());
        taskClick.init(jobFormInfo, taskId, main == null ? parent : main, parent);
        ClickEventArgs args = new ClickEventArgs();
        taskClick.click(args);
        if (args.isClearTask()) {
            TaskClientProxy.removeTask(taskId);
        }
    }

    private static IFormView find(String pageId) {
        return Forms.openForms().stream().filter(view -> view.getPageId().equals(pageId)).findFirst().orElse(null);
    }
}
