// Stand-in for the host's kd.bos.servicehelper.QueryServiceHelper: flat query rows from the store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Queries stored records, returning rows keyed by the selected paths.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Store.rows(entityName, selectFields, Store.get().query(entityName, filters));
    }
}
