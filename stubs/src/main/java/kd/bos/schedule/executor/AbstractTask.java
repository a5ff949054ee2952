// Stand-in for the host's kd.bos.schedule.executor.AbstractTask: the code a background job runs.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * A background task; the scheduler sets its id before it runs.
 */
public abstract class AbstractTask {
    protected String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public abstract void execute(RequestContext rc, Map<String, Object> params);
}
