// Stand-in for the host's kd.bos.threads.ThreadPools.
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Tasks;

/**
 * Creates pools of daemon threads.
 */
public final class ThreadPools {
    private ThreadPools() {
    }

    /**
     * Runs the task once on a daemon thread of its own.
     */
    public static void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(Tasks.track(task), name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A pool of at most maxSize threads, idle ones ending after a minute; what its threads can't
     * take at once waits in its queue.
     */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(Math.max(maxSize, coreSize), Math.max(maxSize, coreSize), 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
                    Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return new ThreadPool(executor);
    }
}
