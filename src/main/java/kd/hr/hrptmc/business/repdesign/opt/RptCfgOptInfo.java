package kd.hr.hrptmc.business.repdesign.opt;

/**
 * A report setting sent by the designer: its operation and value.
 */
public class RptCfgOptInfo {
    private String operateType;
    /**
     * The value is always text, whatever type the setting has.
     */
    private String value;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
