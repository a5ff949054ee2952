// Stand-in for the host's kd.bos.entity.property.ComboProp.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

/**
 * A drop-down field holding the chosen item's value; a new object holds the default or null.
 */
public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    /**
     * The items offered, each a value and its caption.
     */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /**
     * The caption of the item of that value, else null.
     */
    public String getItemByName(String value) {
        return comboItems.stream().filter(item -> item.getValue().equals(value)).findFirst()
                .map(item -> item.getName().getLocaleValue()).orElse(null);
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
