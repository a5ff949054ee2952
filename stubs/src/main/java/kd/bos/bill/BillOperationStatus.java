// Stand-in for the host's kd.bos.bill.BillOperationStatus.
package kd.bos.bill;

/**
 * The status a bill form is shown in.
 */
public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
