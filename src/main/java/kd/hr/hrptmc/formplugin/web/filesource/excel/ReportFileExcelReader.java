package kd.hr.hrptmc.formplugin.web.filesource.excel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 自定义excel reader,兼容03版本excel解析
 *
 */
public class ReportFileExcelReader {

    /**
     * Picks the POI workbook type by file extension; any other extension reads nothing, yet
     * endDocument still runs, so handlers see an end event with no rows.
     */
    public void read(InputStream inputStream, String fileName,AbstractExcelHandler handler) throws IOException {
        if (fileName.endsWith(".xlsx")) {
            handleXlsX(inputStream, handler);
        } else if (fileName.endsWith(".xls")) {
            handleXls(inputStream, handler);
        }
        handler.endDocument();
    }

    private void handleXlsX(InputStream inputStream, AbstractExcelHandler handler) throws IOException {
        Workbook workbook = new XSSFWorkbook(inputStream);
        handleSheet(workbook, handler);
    }

    private void handleXls(InputStream inputStream, AbstractExcelHandler handler) throws IOException {
        Workbook workbook = new HSSFWorkbook(inputStream);
        handleSheet(workbook, handler);
    }

    /**
     * Only the first sheet is read. Row indices run from 0 up to the last row, so getRow
     * may return null for blank rows and handlers must accept a null row.
     */
    private void handleSheet(Workbook workbook, AbstractExcelHandler handler){
        Sheet sheet = workbook.getSheetAt(0);
        handler.startDocument(sheet);
        int rowCount = sheet.getLastRowNum() + 1;
        for (int rowIndex = 0;  rowIndex< rowCount; rowIndex++) {
                handler.handle(sheet.getRow(rowIndex));
        }
    }



}
