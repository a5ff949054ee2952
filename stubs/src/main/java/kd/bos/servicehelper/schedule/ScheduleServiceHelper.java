// Stand-in for the host's kd.bos.servicehelper.schedule.ScheduleServiceHelper.
package kd.bos.servicehelper.schedule;

import com.alibaba.fastjson.JSON;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import standin.Tasks;

/**
 * Dispatches jobs to the in-process scheduler and reads their tasks.
 */
public final class ScheduleServiceHelper {
    private ScheduleServiceHelper() {
    }

    /**
     * Starts the job and returns its task id.
     */
    public static String dispatch(JobInfo jobInfo) {
        return Tasks.dispatch(jobInfo);
    }

    /**
     * A snapshot of the task's record.
     */
    public static TaskInfo queryTask(String taskId) {
        TaskInfo task = Tasks.task(taskId);
        synchronized (task) {
            return JSON.parseObject(JSON.toJSONString(task), TaskInfo.class);
        }
    }
}
