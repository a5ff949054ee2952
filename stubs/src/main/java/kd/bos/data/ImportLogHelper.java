// Stand-in for the host's kd.bos.data.ImportLogHelper: the import log records.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * Keeps one bos_importlog record per import, known by its cache key (billno).
 */
public final class ImportLogHelper {
    private ImportLogHelper() {
    }

    /**
     * Starts the log of an import and returns its id; a new import of the same key starts over.
     */
    public static Object create(String cacheKey, Object option) {
        Store.get().query("bos_importlog", new QFilter[]{new QFilter("billno", "=", cacheKey)})
                .forEach(old -> Store.get().delete("bos_importlog", old.getPkValue()));
        DynamicObject log = Metadata.entityType("bos_importlog").createInstance();
        log.set("billno", cacheKey);
        return Store.get().save(log).getPkValue();
    }

    /**
     * Writes the import's result to its log.
     */
    public static void logAll(Object logId, String result, int total, int failed) {
        DynamicObject log = Store.get().find("bos_importlog", Long.parseLong(logId.toString()));
        log.set("data", result);
        log.set("total", total);
        log.set("failed", failed);
        Store.get().save(log);
    }
}
