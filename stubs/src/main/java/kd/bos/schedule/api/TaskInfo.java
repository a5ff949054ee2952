// Stand-in for the host's kd.bos.schedule.api.TaskInfo: the state of a dispatched task.
package kd.bos.schedule.api;

/**
 * A task's id, status (RUNNING, COMPLETED, FAILED), progress, description and the custom data
 * the task fed back as JSON.
 */
public class TaskInfo {
    private String id;
    private String jobName;
    private String status;
    private int progress;
    private String desc;
    private String data;
    private String failureReason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * Whether the task ended by failing.
     */
    public boolean isFailure() {
        return "FAILED".equals(status);
    }

    /**
     * Whether the task has ended, well or not.
     */
    public boolean isTaskEnd() {
        return "COMPLETED".equals(status) || "FAILED".equals(status);
    }
}
