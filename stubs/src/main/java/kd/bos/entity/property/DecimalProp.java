// Stand-in for the host's kd.bos.entity.property.DecimalProp.
package kd.bos.entity.property;

import java.math.BigDecimal;

/**
 * A decimal field; a new object holds 0.
 */
public class DecimalProp extends FieldProp {
    @Override
    public Object createDefaultValue() {
        Object value = super.createDefaultValue();
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return value;
        }
        return new BigDecimal(value.toString().trim());
    }
    private int scale;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
