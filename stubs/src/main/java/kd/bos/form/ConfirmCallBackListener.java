// Stand-in for the host's kd.bos.form.ConfirmCallBackListener.
package kd.bos.form;

/**
 * Names the plug-in and the callback id that a confirm box's answer reaches.
 */
public class ConfirmCallBackListener {
    public ConfirmCallBackListener(String callBackId, Object plugin) {
    }
}
