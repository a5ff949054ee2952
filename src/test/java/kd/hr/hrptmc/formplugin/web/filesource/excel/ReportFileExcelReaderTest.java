/*
 * Builds the same one-sheet layout in memory as .xlsx and as .xls, reads each back through
 * ReportFileExcelReader and logs the handler's callbacks in order. A file name is passed along
 * with the bytes. Empty bytes under a .csv name are expected to produce only the end callback.
 */
package kd.hr.hrptmc.formplugin.web.filesource.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ReportFileExcelReaderTest {

    private static final class RecordingHandler extends AbstractExcelHandler {
        private final List<String> events = new ArrayList<>();

        @Override
        protected void startDocument(Sheet sheet) {
            events.add("start " + sheet.getSheetName());
        }

        @Override
        protected void handle(Row row) {
            // A null row is logged as "blank", so a gap in the sheet becomes an event of its own.
            // Any non-null row must hold a string in its first cell.
            events.add(row == null ? "blank" : row.getCell(0).getStringCellValue());
        }

        @Override
        protected void endDocument() {
            events.add("end");
        }
    }

    /**
     * Writes rows 0, 1 and 3, then closes the workbook and returns its bytes. The caller supplies
     * XSSF or HSSF, so one layout serves both formats.
     */
    private static byte[] workbook(Workbook workbook) throws IOException {
        Sheet sheet = workbook.createSheet("data");
        sheet.createRow(0).createCell(0).setCellValue("name");
        sheet.createRow(1).createCell(0).setCellValue("Li Lei");
        // row 2 stays blank; the row after it must still be read
        sheet.createRow(3).createCell(0).setCellValue("Wang Fang");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        workbook.close();
        return out.toByteArray();
    }

    private static List<String> read(byte[] bytes, String fileName) throws IOException {
        RecordingHandler handler = new RecordingHandler();
        new ReportFileExcelReader().read(new ByteArrayInputStream(bytes), fileName, handler);
        return handler.events;
    }

    @Test
    void xlsxAndXlsReachEveryRowUpToTheLast() throws IOException {
        // Row 2 is never created, so it must appear as "blank" between Li Lei and Wang Fang; this
        // shows the reader goes on past a missing row up to the last one.
        List<String> expected = List.of("start data", "name", "Li Lei", "blank", "Wang Fang", "end");
        assertEquals(expected, read(workbook(new XSSFWorkbook()), "people.xlsx"));
        assertEquals(expected, read(workbook(new HSSFWorkbook()), "people.xls"));
    }

    @Test
    void otherExtensionStillEndsTheDocument() throws IOException {
        // Empty bytes are enough for this case, since the expected result contains no sheet start.
        assertEquals(List.of("end"), read(new byte[0], "people.csv"));
    }
}
