// Stand-in for the host's kd.bos.entity.property.IntegerProp.
package kd.bos.entity.property;

/**
 * An integer field; a new object holds 0.
 */
public class IntegerProp extends FieldProp {
    @Override
    public Object createDefaultValue() {
        Object value = super.createDefaultValue();
        return value == null ? 0 : value;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Integer) {
            return value;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }
}
