// Stand-in for the host's kd.bos.entity.property.MulBasedataProp.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A field that refers to several records of another entity; a list of ids that is set becomes
 * one row per record.
 */
public class MulBasedataProp extends BasedataProp {
    private DynamicObjectType rowType;

    private DynamicObjectType rowType() {
        if (rowType == null) {
            rowType = new DynamicObjectType(getBaseEntityId() + "_mul");
            LongProp id = new LongProp();
            id.setName("id");
            rowType.addProperty(id);
            BasedataProp record = new BasedataProp();
            record.setName("fbasedataid");
            record.setBaseEntityId(getBaseEntityId());
            rowType.addProperty(record);
        }
        return rowType;
    }

    @Override
    public Object createDefaultValue() {
        return new MulBasedataDynamicObjectCollection(rowType());
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return value;
        }
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(rowType());
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                DynamicObject record = (DynamicObject) super.convert(item);
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", record);
                if (rowType().getProperty("fbasedataid_id") != null) {
                    // a row type its caller built keeps the id in a field of its own
                    row.set("fbasedataid_id", record == null ? null : record.getPkValue());
                }
            }
        }
        return rows;
    }

    /**
     * The row type of the collection, when the caller builds it.
     */
    public void setItemType(DynamicObjectType itemType) {
        this.rowType = itemType;
    }
}
