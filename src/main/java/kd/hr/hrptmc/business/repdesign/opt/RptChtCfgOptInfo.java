package kd.hr.hrptmc.business.repdesign.opt;

/**
 * A chart setting sent by the designer: its operation and value (a flag or a text in each language).
 */
public class RptChtCfgOptInfo {
    private String operateType;
    /**
     * It is typed Object because the value is a flag for some operations and a text per language
     * for others.
     */
    private Object value;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
