// Stand-in for the host's kd.bos.base.BaseShowParameter: opens a base-data form.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/**
 * The parameters of a base-data form.
 */
public class BaseShowParameter extends BillShowParameter {
}
