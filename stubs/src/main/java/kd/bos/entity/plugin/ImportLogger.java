// Stand-in for the host's kd.bos.entity.plugin.ImportLogger: the errors of one imported file.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The rows of a file, and the error messages logged against each row number.
 */
public class ImportLogger {
    private final Map<Integer, List<ImportLog>> logCache = new ConcurrentSkipListMap<>();
    private volatile int total;
    private List<int[]> delRows = new ArrayList<>();
    private String errFile;

    /**
     * One error of one row.
     */
    public static class ImportLog {
        private final int rowNum;
        private final String message;

        @JSONCreator
        public ImportLog(@JSONField(name = "rowNum") int rowNum, @JSONField(name = "message") String message) {
            this.rowNum = rowNum;
            this.message = message;
        }

        public int getRowNum() {
            return rowNum;
        }

        public String getMessage() {
            return message;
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

    /**
     * The url of the file that lists the failed rows with their errors.
     */
    public String getErrFile() {
        return errFile;
    }

    public void setErrFile(String errFile) {
        this.errFile = errFile;
    }

    /**
     * The errors, one line a row.
     */
    @Override
    public String toString() {
        return logCache.entrySet().stream().map(entry -> entry.getKey() + ": " + entry.getValue().stream()
                .map(ImportLog::getMessage).collect(Collectors.joining("; "))).collect(Collectors.joining("\n"));
    }

    public void setDelRows(List<int[]> delRows) {
        this.delRows = delRows;
    }

    public static String formatException(Exception e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
