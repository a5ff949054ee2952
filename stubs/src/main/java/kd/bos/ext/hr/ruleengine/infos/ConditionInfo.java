// Stand-in for the host's kd.bos.ext.hr.ruleengine.infos.ConditionInfo.
package kd.bos.ext.hr.ruleengine.infos;

/**
 * One condition of a rule: a parameter, an operator and values.
 */
public class ConditionInfo {

    private String id;

    private String param;

    private String operators;

    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
