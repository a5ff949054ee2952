// Stand-in for the host's kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection: a type's properties.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * The properties of a type in their order, also found by name.
 */
public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {
    public DataEntityPropertyCollection(Collection<DynamicProperty> properties) {
        super(properties);
    }

    /**
     * The property of that name, else null.
     */
    public DynamicProperty get(String name) {
        return stream().filter(property -> name.equals(property.getName())).findFirst().orElse(null);
    }
}
