// Stand-in for the host's kd.bos.form.events.BeforeClosedEvent.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * Raised on a form's plug-ins before it closes; the source is the form's view. A listener may
 * cancel the close.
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

    /**
     * Whether closing asks about unsaved changes; the stand-in never asks.
     */
    public void setCheckDataChange(boolean checkDataChange) {
    }
}
