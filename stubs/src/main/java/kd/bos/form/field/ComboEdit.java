// Stand-in for the host's kd.bos.form.field.ComboEdit: the editor of a drop-down field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down editor whose choices a plug-in sets.
 */
public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
        record("items " + this.comboItems);
    }
    private boolean fireEvtUp;

    public boolean isFireEvtUp() {
        return fireEvtUp;
    }

    public void setFireEvtUp(boolean fireEvtUp) {
        this.fireEvtUp = fireEvtUp;
    }
}
