// Stand-in for the host's kd.bos.entity.property.BasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Metadata;
import standin.Store;

/**
 * A reference to a record of another entity: an id that is set is looked up in the store.
 */
public class BasedataProp extends FieldProp implements IBasedataField {
    private String baseEntityId;

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value.toString().isEmpty() || "0".equals(value.toString())) {
            return null;
        }
        String id = value.toString().trim();
        boolean textId = Metadata.entityType(baseEntityId).getProperty("id") instanceof TextProp;
        return Store.get().find(baseEntityId, textId ? id : Long.valueOf(id));
    }
}
