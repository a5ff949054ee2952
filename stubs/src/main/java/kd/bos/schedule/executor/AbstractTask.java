// Stand-in for the host's kd.bos.schedule.executor.AbstractTask.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * A task a job runs, with the job's parameters.
 */
public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> params);
}
