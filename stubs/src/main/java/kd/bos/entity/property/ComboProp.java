// Stand-in for the host's kd.bos.entity.property.ComboProp.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A drop-down field holding the chosen item's value; a new object holds the default or null.
 */
public class ComboProp extends FieldProp {
    private final Map<String, String> comboItems = new LinkedHashMap<>();

    /**
     * The items offered, value to caption.
     */
    public Map<String, String> getComboItems() {
        return comboItems;
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
