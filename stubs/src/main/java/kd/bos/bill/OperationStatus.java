// Stand-in for the host's kd.bos.bill.OperationStatus: whether a form adds, edits or views.
package kd.bos.bill;

/**
 * The status a form is opened in.
 */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
