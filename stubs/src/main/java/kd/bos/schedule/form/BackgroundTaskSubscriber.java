// Stand-in for the host's kd.bos.schedule.form.BackgroundTaskSubscriber: watches a task in the background.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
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
    }
}
