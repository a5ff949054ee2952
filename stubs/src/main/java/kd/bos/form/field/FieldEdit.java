// Stand-in for the host's kd.bos.form.field.FieldEdit: the editor of a field.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

/**
 * The editor bound to a field of the same key.
 */
public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        record("mustInput=" + mustInput);
    }

    /**
     * The field this control edits.
     */
    /**
     * The user types or picks a value: the field takes it.
     */
    @Override
    public void input(String value) {
        getView().getModel().setValue(getKey(), value);
    }

    public IDataEntityProperty getProperty() {
        return getView().getModel().getDataEntityType().getProperty(getKey());
    }
    private String fieldKey;

    public String getFieldKey() {
        return fieldKey == null ? getKey() : fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
