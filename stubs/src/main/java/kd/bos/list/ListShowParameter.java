// Stand-in for the host's kd.bos.list.ListShowParameter: opens a list of an entity's records.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * The parameters of a list form: the entity listed.
 */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * A list the stand-in opens returns every row the user selects, so the flag is not kept.
     */
    public void setMultiSelect(boolean multiSelect) {
    }

    /**
     * A list opened by a form returns its selected rows to the opener either way, so the flag is
     * not kept.
     */
    public void setLookUp(boolean lookUp) {
    }
}
