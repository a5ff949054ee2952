// Stand-in for the host's kd.bos.servicehelper.BusinessDataServiceHelper: loads whole records.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Loads the records of an entity that meet the filters.
 */
public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /**
     * The first whole record that meets the filters, or null.
     */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] records = new HRBaseServiceHelper(entityName).query("", filters);
        return records.length == 0 ? null : records[0];
    }

    /**
     * The records by id, in the order given.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : new HRBaseServiceHelper(entityName).query(selectProperties, filters, orderBy)) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }
}
