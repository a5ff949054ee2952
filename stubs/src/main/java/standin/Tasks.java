// Stand-in for the host's background task tracking: what runs off the request thread.
package standin;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Counts the background tasks still running, so the start can wait for them.
 */
public final class Tasks {
    private static final Log LOGGER = LogFactory.getLog(Tasks.class);
    private static final AtomicInteger RUNNING = new AtomicInteger();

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
}
