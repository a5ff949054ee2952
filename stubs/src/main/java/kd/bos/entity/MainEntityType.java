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

    /**
     * The application the entity belongs to: the prefix of its id.
     */
    public String getAppId() {
        String name = getName();
        return name.indexOf('_') < 0 ? name : name.substring(0, name.indexOf('_'));
    }
}
