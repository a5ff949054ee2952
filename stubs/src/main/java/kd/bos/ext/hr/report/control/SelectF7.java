// Stand-in for the host's kd.bos.ext.hr.report.control.SelectF7: a report's lookup filter control over enumerated base data.
package kd.bos.ext.hr.report.control;

import java.util.Map;
import kd.bos.form.field.FieldEdit;

public class SelectF7 extends FieldEdit {
    private Map<String, Object> controlValue;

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
