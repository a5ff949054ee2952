// Stand-in for the host's kd.bos.entity.property.BooleanProp.
package kd.bos.entity.property;

/**
 * A check box field; a new object holds false, and so does a field set to null.
 */
public class BooleanProp extends FieldProp {
    @Override
    public Object createDefaultValue() {
        Object value = super.createDefaultValue();
        return value == null ? Boolean.FALSE : value;
    }

    @Override
    public Object convert(Object value) {
        if (value == null) {
            return Boolean.FALSE;
        }
        if (value instanceof Boolean) {
            return value;
        }
        return Boolean.valueOf(value.toString().trim());
    }
}
