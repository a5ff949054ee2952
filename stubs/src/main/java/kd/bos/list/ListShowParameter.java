// Stand-in for the host's kd.bos.list.ListShowParameter: opens a list of an entity's records.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * The parameters of a list form: the entity listed.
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

    /**
     * The filters the list's rows must meet.
     */
    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
