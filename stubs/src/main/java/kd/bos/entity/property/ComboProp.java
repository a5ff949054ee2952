// Stand-in for the host's kd.bos.entity.property.ComboProp.
package kd.bos.entity.property;

/**
 * A drop-down field holding the chosen item's value; a new object holds the default or null.
 */
public class ComboProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
