package kd.hr.hrptmc.business.repdesign.info;

/**
 * Sort setting of a report field: which field is sorted, in which direction, and the field's data type.
 */
public class FieldSortInfo {

    /**
     * Plain string with no default; it stays null until set, and nothing here checks it against a
     * field.
     */
    private String number;

    /**
     * Direction as a free string; no value is checked here, so readers must cope with null and
     * unknown values.
     */
    private String sort;

    private String fieldType;

    /**
     * Creates an empty sort setting.
     */
    public FieldSortInfo() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
