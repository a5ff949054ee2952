// Stand-in for the host's kd.bos.form.control.events.RowClickEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * The row of a grid the user clicked.
 */
public class RowClickEvent extends EventObject {
    private final int row;

    public RowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
