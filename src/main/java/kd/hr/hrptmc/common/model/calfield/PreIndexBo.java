/*
 * Plain mutable bean with three string fields, each with a getter and setter and no checks. A new
 * instance has all three null, and any of them may be set to an empty string.
 */
package kd.hr.hrptmc.common.model.calfield;


/**
 * A preset index a calculated field refers to.
 */
public class PreIndexBo {

    private String id;
    private String fieldName;
    private String fieldNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
}
