// Stand-in for the HR base layer's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper.
package kd.hr.hbp.business.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * Reads and writes one entity's records in the store.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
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
     * The records that meet the filters (all of them with none), loaded whole.
     */
    public DynamicObject[] query(QFilter[] filters) {
        return Store.get().query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The records that meet the filters, loaded whole, sorted by "field [asc|desc], ...".
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = Store.get().query(entityName, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(record -> (Comparable) QFilter.valueAt(record, words[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            records.sort(order);
        }
        return records.toArray(new DynamicObject[0]);
    }

    /**
     * The first record that meets the filters, loaded whole, or null.
     */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = Store.get().query(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * The records that meet the filters, loaded whole with their entries.
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    /**
     * The first record that meets the filters, loaded whole with its entries, or null.
     */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    /**
     * The record with that id, loaded whole, or null.
     */
    public DynamicObject loadSingle(Object pkId) {
        return queryOne(null, new QFilter[]{new QFilter("id", "=", pkId)});
    }

    /**
     * Whether a record has that id.
     */
    public boolean isExists(Object pkId) {
        return loadSingle(pkId) != null;
    }

    /**
     * Deletes the records that meet the filters and returns how many there were.
     */
    public int deleteByFilter(QFilter[] filters) {
        List<DynamicObject> records = Store.get().query(entityName, filters);
        records.forEach(record -> Store.get().delete(entityName, record.getPkValue()));
        return records.size();
    }

    /**
     * Saves the records, giving each an id if it has none.
     */
    public Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.get().save(record);
        }
        return records;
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

    /**
     * Whether a record meets the filter.
     */
    public boolean isExists(QFilter filter) {
        return !Store.get().query(entityName, new QFilter[]{filter}).isEmpty();
    }

    /**
     * The record of that id, with all its fields; null when there is none.
     */
    public DynamicObject queryOne(Object pk) {
        DynamicObject[] records = query(null, new QFilter[]{new QFilter("id", "=", pk)});
        return records.length == 0 ? null : records[0];
    }
}
