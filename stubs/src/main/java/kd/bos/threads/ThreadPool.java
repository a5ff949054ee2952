// Stand-in for the host's kd.bos.threads.ThreadPool.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import standin.Tasks;

/**
 * A pool of worker threads; what it runs is counted so the start can wait for it.
 */
public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(Tasks.track(task));
    }

    public void execute(Runnable task) {
        executor.execute(Tasks.track(task));
    }
}
