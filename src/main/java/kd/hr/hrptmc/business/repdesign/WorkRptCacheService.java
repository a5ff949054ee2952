package kd.hr.hrptmc.business.repdesign;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * The computed tables of a report's work sheets, kept for the page that shows them so that a
 * switch to another sheet shows its table without computing it again.
 */
public class WorkRptCacheService {
    /**
     * Keys are the prefix plus the sheet id, and the cache is per page, so the same sheet on two
     * pages is kept apart.
     */
    private static final String CACHE_KEY = "mulWorkDbCache_";

    private WorkRptCacheService() {
    }

    /**
     * Keeps a sheet's computed table for the page.
     */
    public static void saveMulWorkDbCache(String workRptId, ReportInfo reportInfo, String pageId) {
        // A null table is not stored, so any table kept earlier for the sheet stays.
        if (reportInfo != null) {
            new PageCache(pageId).put(CACHE_KEY + workRptId, SerializationUtils.toJsonString(reportInfo));
        }
    }

    /**
     * The sheet's table kept for the page, else null.
     */
    public static ReportInfo getMulWork4DbCache(String workRptId, String reportType, String pageId) {
        String cached = new PageCache(pageId).get(CACHE_KEY + workRptId);
        // Null means the sheet was never kept for this page or was cleared.
        return cached == null ? null : SerializationUtils.fromJsonString(cached, ReportInfo.class);
    }

    /**
     * Drops the page's tables of these sheets.
     */
    public static void clearMulWorkDbCache(List<String> workRptIds, String pageId) {
        PageCache cache = new PageCache(pageId);
        // A null list throws NullPointerException.
        workRptIds.forEach(workRptId -> cache.remove(CACHE_KEY + workRptId));
    }
}
