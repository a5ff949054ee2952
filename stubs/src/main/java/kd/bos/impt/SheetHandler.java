// Stand-in for the host's kd.bos.impt.SheetHandler: hears the rows of a workbook's sheets.
package kd.bos.impt;

import java.util.Map;

/**
 * Hears each sheet of a workbook as it is read: its start, its rows and its end, then the end of
 * the workbook.
 */
public abstract class SheetHandler {
    public void startSheet(String sheetName) {
    }

    /**
     * One row: its number in the sheet (from 1) and its non-blank cells by column index (from 0).
     */
    public abstract void handle(String sheetName, int rowNum, Map<Integer, String> cells);

    public void endSheet(String sheetName) {
    }

    public void endDocument() {
    }
}
