// Stand-in for the host's kd.bos.form.events.OnGetControlArgs: a plug-in may make the control of a key.
package kd.bos.form.events;

import kd.bos.form.control.Control;

public class OnGetControlArgs {
    private final Object source;
    private final String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        this.source = source;
        this.key = key;
    }

    public Object getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
