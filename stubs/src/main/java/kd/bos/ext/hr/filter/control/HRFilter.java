// Stand-in for the host's kd.bos.ext.hr.filter.control.HRFilter: the HR condition filter control.
package kd.bos.ext.hr.filter.control;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

/**
 * Holds a condition (rule JSON) the user builds from the parameters it is given.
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
     * Sends the parameters, value and page state to the client.
     */
    public void updateControlData(Map<String, Object> data) {
        record("data " + JSON.toJSONString(data));
    }

    @Override
    public void input(String value) {
        this.value = value;
    }
}
