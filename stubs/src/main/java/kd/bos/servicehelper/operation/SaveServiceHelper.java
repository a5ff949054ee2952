// Stand-in for the host's kd.bos.servicehelper.operation.SaveServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

/**
 * Saves records in the store.
 */
public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObjectType type, DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.get().save(record);
        }
        return records;
    }
}
