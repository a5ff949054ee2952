// Stand-in for the host's kd.hr.hbp.common.util.time.CostTimeHelper: logs how long steps took.
package kd.hr.hbp.common.util.time;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Times the steps of a job from its start and logs each one.
 */
public final class CostTimeHelper {
    private final Log log;
    private long start = System.currentTimeMillis();
    private long last = start;

    private CostTimeHelper(Class<?> owner) {
        this.log = LogFactory.getLog(owner);
    }

    public static CostTimeHelper create(Class<?> owner) {
        return new CostTimeHelper(owner);
    }

    /**
     * Starts the clock again.
     */
    public void nestedStart(boolean nested) {
        start = System.currentTimeMillis();
        last = start;
    }

    /**
     * Logs the time since the last step under the key.
     */
    public void logCostKey(String scene, boolean debug, String key) {
        long now = System.currentTimeMillis();
        log.info(scene + " " + key + " cost " + (now - last) + "ms");
        last = now;
    }

    public long getTotalCostTime() {
        return System.currentTimeMillis() - start;
    }
}
