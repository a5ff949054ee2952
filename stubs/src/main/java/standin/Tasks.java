// Stand-in for the host's background task tracking: what runs off the request thread.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Counts the background tasks still running, so the start can wait for them, and keeps the
 * records of the jobs the scheduler dispatched.
 */
public final class Tasks {
    private static final Log LOGGER = LogFactory.getLog(Tasks.class);
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final List<Thread> DISPATCHED = new ArrayList<>();

    private Tasks() {
    }

    /**
     * The task, counted while it runs; what it throws is logged.
     */
    public static Runnable track(Runnable task) {
        RUNNING.incrementAndGet();
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("background task failed: {}", e);
            } finally {
                RUNNING.decrementAndGet();
            }
        };
    }

    public static int running() {
        return RUNNING.get();
    }

    /**
     * Runs the job's task class on a thread of its own, started when the host next lets background
     * tasks run, and returns the id of its task record, which ends COMPLETED, or FAILED when the
     * task throws.
     */
    public static String dispatch(JobInfo job) {
        TaskInfo task = new TaskInfo();
        task.setId(String.valueOf(Store.get().nextId()));
        task.setJobName(job.getName());
        task.setStatus("RUNNING");
        TASKS.put(task.getId(), task);
        // The scheduler keeps a job's parameters as JSON, so the task reads them back from it.
        Map<String, Object> params = new HashMap<>(JSON.parseObject(JSON.toJSONString(job.getParams())));
        Thread thread = new Thread(track(() -> {
            try {
                AbstractTask code = (AbstractTask) Class.forName(job.getTaskClassname())
                        .getDeclaredConstructor().newInstance();
                code.setTaskId(task.getId());
                code.execute(RequestContext.get(), params);
                end(task, "COMPLETED");
            } catch (ReflectiveOperationException | RuntimeException e) {
                synchronized (task) {
                    task.setFailureReason(e.getMessage());
                }
                end(task, "FAILED");
                LOGGER.error("task " + task.getId() + " failed", e);
            }
        }), "task-" + task.getId());
        thread.setDaemon(true);
        synchronized (DISPATCHED) {
            DISPATCHED.add(thread);
        }
        return task.getId();
    }

    /**
     * Starts the tasks dispatched since the last call: as a scheduler takes a job from its queue
     * after the request that dispatched it, so what the user does in between (a cancel) reaches
     * the task before it runs.
     */
    public static void startDispatched() {
        synchronized (DISPATCHED) {
            DISPATCHED.forEach(Thread::start);
            DISPATCHED.clear();
        }
    }

    private static void end(TaskInfo task, String status) {
        synchronized (task) {
            task.setStatus(status);
            if ("COMPLETED".equals(status)) {
                task.setProgress(100);
            }
        }
    }

    /**
     * The live record of a dispatched task.
     */
    public static TaskInfo task(String taskId) {
        TaskInfo task = TASKS.get(taskId);
        if (task == null) {
            throw new IllegalArgumentException("no task " + taskId);
        }
        return task;
    }
}
