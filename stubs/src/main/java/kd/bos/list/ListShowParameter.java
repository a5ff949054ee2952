// Stand-in for the host's kd.bos.list.ListShowParameter: opens a list of an entity's records.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * The parameters of a list form: the entity listed, its filter, whether it is a lookup, and the
 * rows it opens selected.
 */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean lookUp;
    private boolean multiSelect;
    private Object[] selectedRows;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /**
     * Not kept: the stand-in draws no title.
     */
    public void setShowTitle(boolean showTitle) {
    }

    private boolean f7ClickByFilter;

    public boolean isF7ClickByFilter() {
        return f7ClickByFilter;
    }

    /**
     * Whether the lookup was opened from a filter control.
     */
    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
