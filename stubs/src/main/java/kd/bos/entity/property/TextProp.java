// Stand-in for the host's kd.bos.entity.property.TextProp.
package kd.bos.entity.property;

/**
 * A text field, of a least and a greatest length (0 and 255 unless set); a new object holds "".
 */
public class TextProp extends FieldProp {
    private int minLenth;
    private int maxLenth = 255;

    public int getMinLenth() {
        return minLenth;
    }

    public void setMinLenth(int minLenth) {
        this.minLenth = minLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    @Override
    public Object createDefaultValue() {
        Object value = super.createDefaultValue();
        return value == null ? "" : value;
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
