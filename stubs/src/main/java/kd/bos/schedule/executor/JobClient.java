// Stand-in for the host's kd.bos.schedule.executor.JobClient.
package kd.bos.schedule.executor;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import standin.Tasks;

/**
 * Runs jobs: the job's task class in a background thread, with the job's parameters.
 */
public final class JobClient {
    private JobClient() {
    }

    public static void dispatch(JobInfo job) {
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task " + job.getTaskClassname(), e);
        }
        RequestContext context = RequestContext.get();
        new Thread(Tasks.track(() -> task.execute(context,
                job.getParams() == null ? new HashMap<>() : new HashMap<>(job.getParams())))).start();
    }
}
