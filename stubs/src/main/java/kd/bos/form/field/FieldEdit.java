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
    public IDataEntityProperty getProperty() {
        return getView().getModel().getDataEntityType().getProperty(getKey());
    }
}
