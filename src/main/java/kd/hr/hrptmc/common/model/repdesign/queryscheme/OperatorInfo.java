/*
 * Pairs a comparison's caption (name) with the value stored for it; the no-argument constructor
 * leaves both null for the setters to fill.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

/**
 * A comparison a query scheme offers: its caption and stored value.
 */
public class OperatorInfo {
    private String name;
    private String value;

    public OperatorInfo() {
    }

    public OperatorInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
