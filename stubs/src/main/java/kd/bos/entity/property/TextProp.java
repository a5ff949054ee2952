// Stand-in for the host's kd.bos.entity.property.TextProp.
package kd.bos.entity.property;

/**
 * A text field; a new object holds "".
 */
public class TextProp extends FieldProp {
    @Override
    public Object createDefaultValue() {
        Object value = super.createDefaultValue();
        return value == null ? "" : value;
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
