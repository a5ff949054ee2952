// Stand-in for the host's kd.bos.ext.hr.report.field.VestDateAp: the design of a report's date filter.
package kd.bos.ext.hr.report.field;

import java.util.Map;
import kd.bos.metadata.form.control.FieldAp;

public class VestDateAp extends FieldAp {
    private Map<String, Object> argsJson;

    public Map<String, Object> getArgsJson() {
        return argsJson;
    }

    public void setArgsJson(Map<String, Object> argsJson) {
        this.argsJson = argsJson;
    }
}
