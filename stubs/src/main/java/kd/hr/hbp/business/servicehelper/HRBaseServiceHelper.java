// Stand-in for the HR base layer's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * Reads and writes one entity's records in the store.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The records that meet the filters, loaded whole.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Store.get().query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * A new, unsaved record of the entity.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return Metadata.entityType(entityName).createInstance();
    }

    /**
     * Saves the record, giving it an id if it has none, and returns its id.
     */
    public Object saveOne(DynamicObject record) {
        return Store.get().save(record).getPkValue();
    }

    /**
     * Flat rows of the selected paths of the records that meet the filters.
     */
    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return Store.rows(entityName, selectProperties, Store.get().query(entityName, filters));
    }
}
