// Stand-in for the host's kd.bos.base.AbstractBasePlugIn: the base of base-data form plug-ins.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * A plug-in of a base-data form.
 */
public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
