// Stand-in for the host's kd.bos.form.plugin.impt.ImportContext: one import's shared state.
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;

/**
 * The files of an import, a queue of parsed rows and a logger for each, the options, and the
 * progress the import reports to the page that waits for it.
 */
public class ImportContext {
    private final IFormView view;
    private final Object logId;
    private final String billFormId;
    private final List<String> urls;
    private final Map<String, Object> options = new ConcurrentHashMap<>();
    private final Map<String, ImportLogger> urlLoggers = new LinkedHashMap<>();
    private final Map<String, LinkedBlockingQueue<ImportBillData>> dataQueues = new ConcurrentHashMap<>();
    private final Set<String> resolved = ConcurrentHashMap.newKeySet();

    public ImportContext(IFormView view, Object logId, String appId, String importType, String listName,
            String billFormId, String pluginName, String url) {
        this.view = view;
        this.logId = logId;
        this.billFormId = billFormId;
        this.urls = List.of(url);
        urls.forEach(file -> {
            urlLoggers.put(file, new ImportLogger());
            dataQueues.put(file, new LinkedBlockingQueue<>(10000));
        });
    }

    /**
     * The entity the import was started for.
     */
    public String getBillFormId() {
        return billFormId;
    }

    public List<String> getAllUrls() {
        return urls;
    }

    public ImportLogger getLogger(String url) {
        return urlLoggers.get(url);
    }

    public Map<String, ImportLogger> getUrlLoggers() {
        return urlLoggers;
    }

    public LinkedBlockingQueue<ImportBillData> getDataQueue(String url) {
        return dataQueues.get(url);
    }

    public Map<String, Object> getOption() {
        return options;
    }

    public ImportContext addOption(String key, Object value) {
        if (value != null) {
            options.put(key, value);
        }
        return this;
    }

    public Object getLogId() {
        return logId;
    }

    public void setResolveComplete(String url) {
        resolved.add(url);
    }

    public boolean isResolveComplete(String url) {
        return resolved.contains(url);
    }

    /**
     * Puts the progress where the waiting page's progress bar reads it: a percentage, and the
     * total and failed rows (or the logger that counts them).
     */
    public void feedbackProgress(int progress, Object total, Object failed) {
        JSONObject info = new JSONObject();
        info.put("progress", progress);
        if (total instanceof ImportLogger) {
            info.put("total", ((ImportLogger) total).getTotal());
            info.put("failed", ((ImportLogger) total).getFailed());
            info.put("succeed", ((ImportLogger) total).getTotal() - ((ImportLogger) total).getFailed());
        } else {
            info.put("total", total);
            info.put("failed", failed);
            if (total instanceof Integer && failed instanceof Integer) {
                info.put("succeed", (Integer) total - (Integer) failed);
            }
        }
        view.getPageCache().put("Cached_Import_Logger", info.toJSONString());
    }
}
