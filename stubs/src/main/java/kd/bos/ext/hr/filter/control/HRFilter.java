// Stand-in for the host's kd.bos.ext.hr.filter.control.HRFilter: the rule-engine condition control.
package kd.bos.ext.hr.filter.control;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * Offers parameters to build a condition from and holds the condition the user set (JSON, see
 * RuleUtil); what a plug-in sends it is recorded.
 */
public class HRFilter extends Control {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The date the condition's values are taken at, as yyyy-MM-dd.
     */
    public void setDate(String date) {
        record("date " + date);
    }

    public void setParamAndUpdateControl(List<Map<String, String>> params) {
        record("params " + params);
    }

    public void updateControlData(Map<String, Object> data) {
        record("data " + data);
    }

    /**
     * The user sets the condition.
     */
    @Override
    public void input(String condition) {
        value = condition;
    }
}
