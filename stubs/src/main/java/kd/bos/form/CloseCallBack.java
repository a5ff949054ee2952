// Stand-in for the host's kd.bos.form.CloseCallBack: who hears that a child form closed.
package kd.bos.form;

/**
 * Names the plug-in and the action id that a child form's closing reports to.
 */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
