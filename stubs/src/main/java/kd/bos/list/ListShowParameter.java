// Stand-in for the host's kd.bos.list.ListShowParameter: opens a list of an entity's records.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * The parameters of a list form: the entity listed and its filters.
 */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /**
     * Not kept: a list the stand-in opens from a field fills that field, any other returns the
     * rows picked.
     */
    public void setLookUp(boolean lookUp) {
    }

    /**
     * Not kept: the user picks as many rows as the select command names.
     */
    public void setMultiSelect(boolean multiSelect) {
    }

    /**
     * Not kept: the stand-in shows no ticks.
     */
    public void setSelectedRows(Object[] selectedRows) {
    }

    /**
     * Not kept: the stand-in draws no title.
     */
    public void setShowTitle(boolean showTitle) {
    }
}
