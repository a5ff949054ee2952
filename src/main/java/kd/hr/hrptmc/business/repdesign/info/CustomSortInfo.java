/*
 * Holds one custom sort as mutable fields: the entity and field it targets, two type strings, and
 * the list of values in the order the sort is to follow.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * A custom sort: the field and the order of its values.
 */
public class CustomSortInfo {

    private String entityNumber;
    private String field;
    private String fieldType;
    private String valueType;
    /**
     * Starts null rather than empty, and setValue keeps the caller's list by reference, so edits
     * to that list show here.
     */
    private List<String> value;


    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
