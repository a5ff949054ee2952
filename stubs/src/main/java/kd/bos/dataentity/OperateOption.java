// Stand-in for the host's kd.bos.dataentity.OperateOption: named values an operation carries.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables passed to an operation.
 */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /**
     * The variable's value, or null when it was not set.
     */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    /**
     * The variable's value, or the default when it was not set.
     */
    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }
}
