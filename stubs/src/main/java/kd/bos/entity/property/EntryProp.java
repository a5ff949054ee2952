// Stand-in for the host's kd.bos.entity.property.EntryProp.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * An entry entity: a collection of rows of its own type.
 */
public class EntryProp extends DynamicProperty {
    private DynamicObjectType itemType;
    private int defaultRows;

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /**
     * How many rows a new form's data starts with.
     */
    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    @Override
    public Object createDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }

    @Override
    public Object convert(Object value) {
        return value == null ? createDefaultValue() : value;
    }
}
