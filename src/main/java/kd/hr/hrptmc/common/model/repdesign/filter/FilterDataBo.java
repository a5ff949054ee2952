/*
 * Wraps one FilterBo in data alongside three strings, method, type and status, each with a getter
 * and setter and no logic. The class validates none of them.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * A filter change message sent to the report designer.
 */
public class FilterDataBo {

    private String method;

    private String type;

    private String status;

    private FilterBo data;

    /**
     * Primitive long, so 0 on a new instance and never null.
     */
    private long radNum;

    /**
     * Creates an empty message.
     */
    public FilterDataBo() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public FilterBo getData() {
        return data;
    }

    /**
     * Holds the given FilterBo by reference, so later changes to it show through this message.
     */
    public void setData(FilterBo data) {
        this.data = data;
    }

    public long getRadNum() {
        return radNum;
    }

    public void setRadNum(long radNum) {
        this.radNum = radNum;
    }
}
