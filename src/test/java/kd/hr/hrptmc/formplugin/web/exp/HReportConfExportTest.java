/*
 * Tests the export progress form, which runs the named export task in the background. The class
 * loads an analysis object with one query field and two reports, each with a work report. "wait"
 * lets the task finish, and the tests check the title, the status, the export log and the
 * workbook, read back with POI. Other tests cover a missing record, an export moved to the
 * background, and a cancelled one.
 */
package kd.hr.hrptmc.formplugin.web.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The export progress form runs the export task in the background: reports and their analysis
 * object go to one workbook, and the export log keeps its download link.
 */
class HReportConfExportTest {
    /**
     * Ends with a space so callers can append more parameters; ":=" parameters carry JSON id
     * lists.
     */
    private static final String OPEN = "open hrptmc_confexport entitynumber=hrptmc_reportmanage entityName=报表 "
            + "taskClassName=kd.hr.hrptmc.formplugin.web.exp.HReportConfExportTask ";

    @BeforeAll
    static void load() {
        // Loaded once for the class: both reports point to object 96001, and each work report
        // points to one report.
        Store.get().load(JSON.parseObject("{"
                + "\"hrptmc_analyseobject\": [{\"id\": 96001, \"number\": \"T10E_AO\", \"name\": \"导出分析\"}],"
                + "\"hrptmc_anobjqueryfield\": [{\"id\": 96011, \"anobj\": 96001, \"fieldalias\": \"f_1\"}],"
                + "\"hrptmc_reportmanage\": [{\"id\": 96201, \"number\": \"T10E_R1\", \"name\": \"一\", \"anobjid\": 96001},"
                + "  {\"id\": 96202, \"number\": \"T10E_R2\", \"name\": \"二\", \"anobjid\": 96001}],"
                + "\"hrptmc_workreport\": [{\"id\": 96211, \"rptmanage\": 96201}, {\"id\": 96212, \"rptmanage\": 96202}]}"));
    }

    @Test
    void reportsAndTheirAnalysisObjectGoToOneWorkbook() throws IOException {
        String out = HostScript.run(OPEN + "exp_excel_name=t10导出 exp_all_sheet=all exportAnObjPks:=[96001] "
                + "exportReportPks:=[96201,96202]", "wait", "query bos_exportlog bizobject t10导出");
        assertTrue(out.contains("maintitle: text 导出成功") && out.contains("exp_status=exp_sucess"), out);
        assertTrue(out.contains("saved target/downloads/t10导出.xlsx") && out.contains("complete = 8"), out);
        try (Workbook book = WorkbookFactory.create(Path.of("target/downloads/t10导出.xlsx").toFile())) {
            List<String> sheets = new ArrayList<>();
            // getLastRowNum is zero-based, so with a header row the number equals the count of
            // data rows: 2 for the two reports and 0 for a sheet with only its header.
            book.forEach(sheet -> sheets.add(sheet.getSheetName() + ":" + sheet.getLastRowNum()));
            assertEquals(List.of("#hrptmc_analyseobject:1", "#hrptmc_anobjqueryfield:1", "#hrptmc_busiservice:0",
                    "#hrptmc_preindex:0", "#hrptmc_reportmanage:2", "#hrptmc_customsort:0", "#hrptmc_workreport:2"), sheets);
            Sheet reports = book.getSheet("#hrptmc_reportmanage");
            DataFormatter cell = new DataFormatter();
            // The report sheet carries the referenced object's number and name next to its id; row
            // 2 is the second report.
            assertTrue(rowText(reports, 0, cell).startsWith("id number name anobjid anobjid.number anobjid.name"));
            assertTrue(rowText(reports, 2, cell).startsWith("96202 T10E_R2 二 96001 T10E_AO 导出分析"), rowText(reports, 2, cell));
        }
    }

    @Test
    void aMissingRecordFailsTheTaskAndTheLogKeepsWhy() {
        // Id 96999 was never loaded, so the task fails, nothing completes and the log keeps the
        // reason.
        String out = HostScript.run(OPEN + "exp_excel_name=t10缺失 exportAnObjPks:=[96999]", "wait",
                "query bos_exportlog bizobject t10缺失");
        assertTrue(out.contains("maintitle: text 导出失败，请联系管理员分析日志") && out.contains("exp_status=exp_fail"), out);
        assertTrue(out.contains("complete = 0") && out.contains("logs = 分析对象中不存在ID为96999的数据。"), out);
    }

    @Test
    void aBackgroundExportIsDownloadedWhenItsTaskIsClickedAndACancelledOneStops() {
        // OPEN.substring(5) drops "open " so the export form opens as a child of the list form.
        // Moved to the background, its download goes through the list form. The second export is
        // cancelled and its log has no download link.
        String out = HostScript.run("open hrptmc_virtualentitylist", "child " + OPEN.substring(5) + "exp_excel_name=t10后台 "
                + "exportAnObjPks:=[96001]", "wait 0", "click tobackgroud", "wait", OPEN + "exp_excel_name=t10取消 "
                + "exportAnObjPks:=[96001]", "wait 0", "click btncancel", "wait", "query bos_exportlog bizobject t10取消");
        assertTrue(out.contains("[hrptmc_virtualentitylist] saved target/downloads/t10后台.xlsx"), out);
        assertTrue(out.contains("downloadurl = \n") && out.contains("logs = 导出数据已被终止。"), out);
    }

    /**
     * Joins a row's formatted cell texts with spaces. DataFormatter prints each cell as shown, so
     * ids appear without decimals. A missing row makes getRow return null and the call throw.
     */
    private static String rowText(Sheet sheet, int row, DataFormatter cell) {
        List<String> cells = new ArrayList<>();
        sheet.getRow(row).forEach(value -> cells.add(cell.formatCellValue(value)));
        return String.join(" ", cells);
    }
}
