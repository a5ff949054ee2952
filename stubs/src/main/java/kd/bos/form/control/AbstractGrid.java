// Stand-in for the host's kd.bos.form.control.AbstractGrid: a grid of rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

/**
 * A grid whose row the user clicks: the clicked row gets the focus and the listeners hear of it.
 */
public class AbstractGrid extends Control {
    private final EntryState entryState = new EntryState();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    /**
     * Which row has the focus, -1 for none, and which rows are selected.
     */
    public static class EntryState {
        private int focusRow = -1;
        private int[] selectedRows = new int[0];

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows.clone();
        }
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /**
     * No row has the focus any more.
     */
    public void clearEntryState() {
        entryState.focusRow = -1;
    }

    /**
     * The rows are selected.
     */
    protected void setSelectedRows(int[] rows) {
        entryState.selectedRows = rows.clone();
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /**
     * The user clicks the row.
     */
    protected void clickRow(int row) {
        entryState.focusRow = row;
        RowClickEvent event = new RowClickEvent(this, row);
        new ArrayList<>(rowClickListeners).forEach(listener -> listener.entryRowClick(event));
    }
}
