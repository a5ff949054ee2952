// Stand-in for the host's kd.bos.metadata.form.control.FieldAp: the design of a field editor on a form.
package kd.bos.metadata.form.control;

import java.util.Map;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {
    private Field field;
    private boolean quickAddNew;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public boolean getQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        if (field != null) {
            control.put("field", field.getClass().getSimpleName());
            control.put("mustInput", field.isMustInput());
        }
        return control;
    }
}
