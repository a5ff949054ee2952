// Stand-in for the host's kd.bos.ext.form.control.CustomControl: a control drawn by custom code.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * Receives data from a plug-in.
 */
public class CustomControl extends Control {
    public void setData(Object data) {
        record("data " + data);
    }
}
