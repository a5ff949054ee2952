// Stand-in for the host's kd.bos.metadata.entity.commonfield.ComboField: a drop-down field.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

public class ComboField extends Field {
    private List<ComboItem> items;

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }
}
