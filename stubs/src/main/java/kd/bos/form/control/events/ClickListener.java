// Stand-in for the host's kd.bos.form.control.events.ClickListener.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Hears the clicks on a control.
 */
public interface ClickListener {
    default void click(EventObject evt) {
    }
}
