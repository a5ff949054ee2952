// Stand-in for the host's kd.bos.form.control.EntryGrid: the grid of an entry entity.
package kd.bos.form.control;

import java.util.Arrays;

/**
 * Shows an entry's rows; the user or a plug-in selects some of them.
 */
public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        setSelectedRows(rows);
        record("selected rows " + Arrays.toString(rows) + ", focus " + focusRow);
    }

    /**
     * The user selects the rows given as indexes separated by spaces, clicking the first.
     */
    @Override
    public void input(String value) {
        selectRows = Arrays.stream(value.trim().split("\\s+")).mapToInt(Integer::parseInt).toArray();
        setSelectedRows(selectRows);
        clickRow(selectRows[0]);
    }

    /**
     * Puts the focus on a cell of a row.
     */
    public void focusCell(int row, String fieldKey) {
        record("focus " + fieldKey + " of row " + row);
    }
}
