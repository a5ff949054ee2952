// Stand-in for the host's kd.bos.entity.property.FieldProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A field of an entity: a simple property with a display name.
 */
public class FieldProp extends DynamicSimpleProperty {
    private boolean dbIgnore;

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }
}
