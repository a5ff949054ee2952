// Stand-in for the host's kd.bos.entity.property.FieldProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A field of an entity.
 */
public class FieldProp extends DynamicSimpleProperty {
}
