// Stand-in for the host's kd.bos.form.ICloseCallBack: a plug-in that hears child forms close.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

/**
 * Hears that a form it opened has closed.
 */
public interface ICloseCallBack {
    void closedCallBack(ClosedCallBackEvent event);
}
