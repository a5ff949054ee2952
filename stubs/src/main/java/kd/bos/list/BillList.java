// Stand-in for the host's kd.bos.list.BillList: the grid of a list form.
package kd.bos.list;

import kd.bos.form.control.Control;
import standin.FormView;

/**
 * Shows the list's rows; a plug-in has it fetch them again or drop the user's selection.
 */
public class BillList extends Control {
    public void clearSelection() {
        record("selection cleared");
    }

    /**
     * Fetches the rows again, once the list has shown them.
     */
    public void refresh() {
        ((FormView) getView()).refreshList();
    }
}
