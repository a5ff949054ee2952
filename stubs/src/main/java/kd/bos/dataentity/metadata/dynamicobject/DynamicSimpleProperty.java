// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * A property holding a plain value.
 */
public class DynamicSimpleProperty extends DynamicProperty {
}
