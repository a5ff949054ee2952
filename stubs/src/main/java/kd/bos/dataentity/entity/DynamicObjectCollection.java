// Stand-in for the host's kd.bos.dataentity.entity.DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A list of data objects of one type: entry rows, or the rows of a query.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent,
            Collection<DynamicObject> rows) {
        super(rows);
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    /**
     * Appends a new row of the collection's type and returns it.
     */
    public DynamicObject addNew() {
        DynamicObject row = dynamicObjectType.createInstance();
        add(row);
        return row;
    }
}
