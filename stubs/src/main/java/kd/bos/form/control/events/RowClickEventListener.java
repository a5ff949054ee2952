// Stand-in for the host's kd.bos.form.control.events.RowClickEventListener.
package kd.bos.form.control.events;

/**
 * Hears the clicks on a grid's rows.
 */
public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
