// Stand-in for the host's kd.bos.bill.BillShowParameter: opens a form on a stored record.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * The parameters of a form that edits one record: the record's id, when it opens an existing one.
 */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
