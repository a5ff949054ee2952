// Stand-in for the host's kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A property of a data entity type.
 */
public interface IDataEntityProperty extends IMetadata {

    /**
     * The type that holds this property.
     */
    DynamicObjectType getParent();
}
