// Stand-in for the host's kd.bos.entity.plugin.ImportLogger: the errors of one imported file.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The rows of a file, and the error messages logged against each row number.
 */
public class ImportLogger {
    private final Map<Integer, List<ImportLog>> logCache = new ConcurrentSkipListMap<>();
    private volatile int total;
    private List<int[]> delRows = new ArrayList<>();

    /**
     * One error of one row.
     */
    public static class ImportLog {
        private final String message;

        public ImportLog(int rowNum, String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    public void log(int rowNum, String message) {
        logCache.computeIfAbsent(rowNum, key -> new ArrayList<>()).add(new ImportLog(rowNum, message));
    }

    /**
     * The errors by row number.
     */
    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * How many rows have an error.
     */
    public int getFailed() {
        return logCache.size();
    }

    public void setDelRows(List<int[]> delRows) {
        this.delRows = delRows;
    }

    public static String formatException(Exception e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
