/*
 * Holds the five string parts of a clicked row or column operation as plain mutable state. Each
 * part is read and written through its own accessor pair with no checks or defaults, so any part
 * left unset reads as null.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * An operation clicked on a row or column field: the area, field, method, type and data.
 */
public class RowOrColClickOptInfo {

    /**
     * Kept as raw text, and this class does not parse it.
     */
    private String data;
    private String fieldAlias;
    private String method;
    private String operateArea;
    private String operateType;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOperateArea() {
        return operateArea;
    }

    public void setOperateArea(String operateArea) {
        this.operateArea = operateArea;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
