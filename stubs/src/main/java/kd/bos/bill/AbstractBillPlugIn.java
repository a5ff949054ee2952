// Stand-in for the host's kd.bos.bill.AbstractBillPlugIn: the base of bill form plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A plug-in of a form that edits one stored record.
 */
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
