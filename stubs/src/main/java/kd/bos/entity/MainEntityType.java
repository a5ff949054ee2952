// Stand-in for the host's kd.bos.entity.MainEntityType.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type of an entity's head object.
 */
public class MainEntityType extends DynamicObjectType {
    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }
}
