// Stand-in for the host's kd.bos.form.ConfirmCallBackListener.
package kd.bos.form;

/**
 * Names the plug-in and the callback id that a confirm box's answer reaches.
 */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }
}
