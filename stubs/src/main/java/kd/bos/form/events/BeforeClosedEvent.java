// Stand-in for the host's kd.bos.form.events.BeforeClosedEvent.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * Raised before a form closes; a listener may cancel the close.
 */
public class BeforeClosedEvent extends EventObject {
    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
