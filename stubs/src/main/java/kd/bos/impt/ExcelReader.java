// Stand-in for the host's kd.bos.impt.ExcelReader: reads every sheet of an uploaded workbook.
package kd.bos.impt;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.exception.KDBizException;

/**
 * Reads an Excel workbook (xlsx or xls) sheet by sheet, row by row, as the cells show their
 * values; anything else is refused.
 */
public class ExcelReader {
    public void read(InputStream in, SheetHandler handler) throws IOException {
        Workbook workbook;
        try {
            workbook = WorkbookFactory.create(in);
        } catch (IOException | RuntimeException e) {
            throw new KDBizException("文件不是Excel工作簿，无法解析。");
        }
        DataFormatter formatter = new DataFormatter();
        try (workbook) {
            for (Sheet sheet : workbook) {
                handler.startSheet(sheet.getSheetName());
                for (Row row : sheet) {
                    Map<Integer, String> cells = new LinkedHashMap<>();
                    for (Cell cell : row) {
                        String text = formatter.formatCellValue(cell).trim();
                        if (!text.isEmpty()) {
                            cells.put(cell.getColumnIndex(), text);
                        }
                    }
                    if (!cells.isEmpty()) {
                        handler.handle(sheet.getSheetName(), row.getRowNum() + 1, cells);
                    }
                }
                handler.endSheet(sheet.getSheetName());
            }
        }
        handler.endDocument();
    }
}
