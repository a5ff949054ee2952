// Stand-in for the host's kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The value of a multi-select base-data field: one row per record picked, holding the record
 * ("fbasedataid"), whose id a row reads as "fbasedataid_id".
 */
public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType rowType) {
        super(rowType, null);
    }
}
