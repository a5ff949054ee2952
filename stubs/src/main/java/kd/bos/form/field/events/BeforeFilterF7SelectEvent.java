// Stand-in for the host's kd.bos.form.field.events.BeforeFilterF7SelectEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

/**
 * Raised before a base-data field of a list's filter panel opens its lookup.
 */
public class BeforeFilterF7SelectEvent extends EventObject {
    public BeforeFilterF7SelectEvent(Object source) {
        super(source);
    }
}
