// Stand-in for the host's kd.bos.entity.property.LongProp.
package kd.bos.entity.property;

/**
 * A long integer field, such as an id; a new object holds 0.
 */
public class LongProp extends PKFieldProp {
    @Override
    public Object createDefaultValue() {
        Object value = super.createDefaultValue();
        return value == null ? 0L : value;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Long) {
            return value;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    @Override
    public Class<?> getPropertyType() {
        return long.class;
    }
}
