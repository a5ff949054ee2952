package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * The filter whose value the user removed from the list above the table.
 */
public class FilterValueDelBo {
    /**
     * The alias is the only thing carried, so it alone has to pick out the filter.
     */
    private String fieldAlias;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
