// Stand-in for the host's kd.bos.form.events.BeforeClosedEvent.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * Raised on a form's plug-ins before it closes; the source is the form's view.
 */
public class BeforeClosedEvent extends EventObject {
    public BeforeClosedEvent(Object source) {
        super(source);
    }
}
