// Stand-in for the host's kd.bos.servicehelper.QueryServiceHelper: flat queries of the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Queries that return flat rows of the selected paths.
 */
public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    /**
     * The first row that meets the filters, or null.
     */
    public static DynamicObject queryOne(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = Store.get().query(entityName, filters);
        return records.isEmpty() ? null : Store.rows(entityName, selectProperties, records.subList(0, 1)).get(0);
    }

    /**
     * The rows that meet the filters.
     */
    public static DynamicObjectCollection query(String entityName, String selectProperties, QFilter[] filters) {
        return Store.rows(entityName, selectProperties, Store.get().query(entityName, filters));
    }
}
