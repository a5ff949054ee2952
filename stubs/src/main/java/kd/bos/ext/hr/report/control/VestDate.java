// Stand-in for the host's kd.bos.ext.hr.report.control.VestDate: a report's date filter control.
package kd.bos.ext.hr.report.control;

import java.util.Map;
import kd.bos.form.field.FieldEdit;

public class VestDate extends FieldEdit {
    private Map<String, Object> controlValue;

    /**
     * The user picks a date or a range (JSON of datePickerType and datePickerContent): the control
     * keeps it in the page cache under its key and "_vestdate", and the field takes it.
     */
    @Override
    public void input(String value) {
        getView().getPageCache().put(getKey() + "_vestdate", value);
        super.input(value);
    }

    public Map<String, Object> getControlValue() {
        return controlValue;
    }

    /**
     * Sends the client control its value (a date range and its picker type, or chosen items).
     */
    public void setControlValue(Map<String, Object> controlValue) {
        this.controlValue = controlValue;
        record("value " + controlValue);
    }
}
