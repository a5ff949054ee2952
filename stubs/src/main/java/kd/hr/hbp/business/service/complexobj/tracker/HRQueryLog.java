// Stand-in for the HR base layer's kd.hr.hbp.business.service.complexobj.tracker.HRQueryLog: the query tracking log.
package kd.hr.hbp.business.service.complexobj.tracker;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Writes query tracking lines for the report being tracked on this thread.
 */
public class HRQueryLog {
    private static final Log LOGGER = LogFactory.getLog(HRQueryLog.class);
    private static final ThreadLocal<Long> TRACKED = new ThreadLocal<>();

    /**
     * Tracks the queries of that report on this thread.
     */
    public static void initTrackConfig(Long reportId) {
        TRACKED.set(reportId);
    }

    public static void info(String message, List<String> values) {
        LOGGER.info("[track " + TRACKED.get() + "] " + message, values);
    }
}
