/*
 * Round-trips the configuration export and import. Once before all tests, records are loaded into
 * Store and exported into two workbooks under target/downloads. The referencing analyse object and
 * its virtual entity are then removed, so base data has to be matched on import. Each test uploads
 * one workbook to hrptmc_configimportstart through importFile and checks the printed forms and the
 * query results. All tests share the Store state and the two files, and several of them reload or
 * delete the records they need first.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * A workbook the configuration export wrote is imported back: the records come back under their
 * ids, existing ones are skipped or overwritten as the user chooses, refused rows are listed, and
 * base data the store lacks is matched by the user first.
 */
class HReportConfImportTest {
    /**
     * Shared prefix of the export command. Callers append the file name and the primary keys to
     * export, and the named task class writes the workbook.
     */
    private static final String EXPORT = "open hrptmc_confexport entitynumber=hrptmc_reportmanage entityName=报表 "
            + "taskClassName=kd.hr.hrptmc.formplugin.web.exp.HReportConfExportTask ";
    /**
     * Both files are written by export(), so the tests that upload them need it to have run.
     */
    private static final String REPORTS = "target/downloads/t10导入.xlsx";
    private static final String ANOBJ = "target/downloads/t10虚拟实体.xlsx";

    @TempDir
    Path folder;

    @BeforeAll
    static void export() {
        Store.get().load(JSON.parseObject("{"
                + "\"hrptmc_virtualentity\": [{\"id\": 96501, \"number\": \"T10_VE\", \"name\": \"旧\"}],"
                + "\"hrptmc_analyseobject\": [{\"id\": 96101, \"number\": \"T10_AO\", \"name\": \"导入分析\"},"
                + "  {\"id\": 96401, \"number\": \"T10_AOVE\", \"name\": \"引用\", \"virtualentity\": 96501}],"
                + "\"hrptmc_anobjqueryfield\": [{\"id\": 96111, \"anobj\": 96101, \"fieldalias\": \"f_1\"}],"
                + "\"hrptmc_reportmanage\": [{\"id\": 96301, \"number\": \"T10_R1\", \"name\": \"导入一\", \"anobjid\": 96101},"
                + "  {\"id\": 96302, \"number\": \"T10_R2\", \"name\": \"导入二\", \"anobjid\": 96101}],"
                + "\"hrptmc_workreport\": [{\"id\": 96311, \"rptmanage\": 96301}],"
                + "\"hrptmc_preindex\": [{\"id\": 96601, \"number\": \"T10_PI\", \"name\": \"指标\", \"entryentity_col\":"
                + "  [{\"colnumber\": \"dept\", \"colname\": \"部门\", \"isrequired1\": true}]}]}"));
        // The first export takes the analyse object, both reports and the preset index with
        // exp_all_sheet=all. The second takes only analyse object 96401, which points to virtual
        // entity 96501.
        HostScript.run(EXPORT + "exp_excel_name=t10导入 exp_all_sheet=all exportAnObjPks:=[96101] "
                + "exportReportPks:=[96301,96302] preIndexPks:=[96601]", "wait",
                EXPORT + "exp_excel_name=t10虚拟实体 exportAnObjPks:=[96401]", "wait");
        // With 96501 and 96401 gone, importing ANOBJ has to recreate 96401 and resolve its virtual
        // entity reference again.
        delete("hrptmc_virtualentity", 96501L);
        delete("hrptmc_analyseobject", 96401L);
        // Under the file's id the store now holds another virtual entity.
        Store.get().load(JSON.parseObject("{\"hrptmc_virtualentity\": [{\"id\": 96502, \"number\": \"T10_VE\", \"name\": \"新\"},"
                + "  {\"id\": 96501, \"number\": \"T10_VE9\", \"name\": \"别的\"}]}"));
    }

    private static void delete(String entity, Object... ids) {
        // Deletes rows whose id is in the given list; callers pass Long values such as 96101L.
        new HRBaseServiceHelper(entity).deleteByFilter(new QFilter("id", "in", ids).toArray());
    }

    private static String importFile(String formId, String file, String... then) {
        // The three fixed lines come first: open the start form for formId, upload the file, then
        // "wait 2". The caller's lines are copied after them, which is why the array is three
        // longer than then.
        String[] lines = new String[then.length + 3];
        lines[0] = "open hrptmc_configimportstart formId=" + formId + " entityName=导入";
        lines[1] = "upload fileupload " + file;
        lines[2] = "wait 2";
        System.arraycopy(then, 0, lines, 3, then.length);
        return HostScript.run(lines);
    }

    @Test
    void theWorkbookRecreatesItsRecordsAndTheResultCountsThem() {
        // Deleting every exported record first makes each row new, so the result must count it
        // under newcount and not under updatecount.
        delete("hrptmc_analyseobject", 96101L);
        delete("hrptmc_anobjqueryfield", 96111L);
        delete("hrptmc_reportmanage", 96301L, 96302L);
        delete("hrptmc_workreport", 96311L);
        delete("hrptmc_preindex", 96601L);
        String out = importFile("hrptmc_reportmanage", REPORTS, "show", "query hrptmc_reportmanage number T10_R1",
                "query hrptmc_workreport id 96311", "query hrptmc_anobjqueryfield id 96111", "query hrptmc_preindex id 96601");
        assertTrue(out.contains("sheetname = analyseObject\n      total = 1\n      newcount = 1"), out);
        assertTrue(out.contains("sheetname = report\n      total = 2\n      newcount = 2\n      updatecount = 0\n"
                + "      failcount = 0"), out);
        // The relinks are checked by id: report to analyse object 96101, work report to report
        // 96301, query field to 96101. The preset index is expected back with its one column row.
        assertTrue(out.contains("name = 导入一\n    anobjid = hrptmc_analyseobject#96101 导入分析"), out);
        assertTrue(out.contains("rptmanage = hrptmc_reportmanage#96301 导入一"), out);
        assertTrue(out.contains("anobj = hrptmc_analyseobject#96101 导入分析"), out);
        assertTrue(out.contains("entryentity_col: 1 row(s)") && out.contains("colname = 部门\n        coltype = null\n"
                + "        isrequired1 = true"), out);
    }

    @Test
    void existingRecordsAreSkippedOrOverwrittenAsChosen() {
        // Reloading both reports, with T10_R1 renamed 改名, makes them existing records, so the
        // import has to ask how to treat them.
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\": [{\"id\": 96101, \"number\": \"T10_AO\", \"name\": \"导入分析\"}],"
                + "\"hrptmc_reportmanage\": [{\"id\": 96301, \"number\": \"T10_R1\", \"name\": \"改名\", \"anobjid\": 96101},"
                + "  {\"id\": 96302, \"number\": \"T10_R2\", \"name\": \"导入二\", \"anobjid\": 96101}]}"));
        // Confirming without a choice gives 请确认处理方式。. importtype 1 then skips the existing
        // records, so the name stays 改名. Clicking the file-name label saves the uploaded workbook
        // again.
        String skip = importFile("hrptmc_reportmanage", REPORTS, "show", "click confirmbtn", "set importtype 1",
                "click confirmbtn", "click lblfilename1", "wait", "show", "query hrptmc_reportmanage number T10_R1");
        assertTrue(skip.contains("[hrptmc_configimporting] saved target/downloads/t10导入.xlsx"), skip);
        assertTrue(skip.contains("originumber = T10_R1\n      originame = 导入一\n      correctfield = 编码在系统中已存在。"), skip);
        assertTrue(skip.contains("error: 请确认处理方式。"), skip);
        assertTrue(skip.contains("errormsg = 以下数据在系统中已存在，未导入：T10_R1、T10_R2。"), skip);
        assertTrue(skip.contains("name = 改名"), skip);
        // importtype 2 overwrites the existing records: both reports count as updated, and T10_R1
        // gets back the file's name 导入一.
        String overwrite = importFile("hrptmc_reportmanage", REPORTS, "set importtype 2", "click confirmbtn", "wait", "show",
                "query hrptmc_reportmanage number T10_R1");
        assertTrue(overwrite.contains("sheetname = report\n      total = 2\n      newcount = 0\n      updatecount = 2"), overwrite);
        assertTrue(overwrite.contains("name = 导入一\n    anobjid"), overwrite);
    }

    @Test
    void filesThatAreNoConfigurationAreRefusedWithTheReason() throws IOException {
        Path text = Files.writeString(folder.resolve("notes.txt"), "no workbook");
        // Its id cell is not a number and its name is empty, so the one row is expected to be
        // refused on the validate-fail form.
        Path bad = book("bad.xlsx", "#hrptmc_reportmanage", new String[][]{{"id", "number", "name"}, {"x", "T10_BAD", ""}});
        // A well-formed report sheet whose id is not in the store; uploading it is expected to
        // bring the old-version message.
        Path old = book("old.xlsx", "#hrptmc_reportmanage", new String[][]{{"id", "number", "name"}, {"96399", "T10_OLD", "旧"}});
        // In order: start with no file, upload a text file and save it through the label, upload
        // ANOBJ into a report import (wrong entry point), upload bad.xlsx, then old.xlsx in a
        // fresh start form.
        String out = HostScript.run("open hrptmc_configimportstart formId=hrptmc_reportmanage entityName=报表",
                "click btnstart", "upload fileupload " + text, "click lblfilename1", "upload fileupload " + ANOBJ,
                "open hrptmc_configimportstart formId=hrptmc_reportmanage entityName=报表", "upload fileupload " + bad,
                "show", "click btnok",
                "open hrptmc_configimportstart formId=hrptmc_reportmanage entityName=报表", "upload fileupload " + old);
        assertTrue(out.contains("error: 请上传数据文件后操作。"), out);
        assertTrue(out.contains("error: 文件不是Excel工作簿，无法解析。") && out.contains("saved target/downloads/notes.txt"), out);
        assertTrue(out.contains("error: 请选择正确导入口。"), out);
        // bad.xlsx is expected to reach the validate-fail form with one sheet 报表 of one row, all
        // of it failed, and a download of the failure file.
        assertTrue(out.contains("failcount: text 1") && out.contains("sheetname = 报表\n      sheettotalrow = 1\n"
                + "      sheetfailrow = 1"), out);
        assertTrue(out.contains("action download /hrptmc/impfail/"), out);
        // A refused row stops the import at the validate-fail form; a file that passes the check goes on.
        assertTrue(out.indexOf("message: 请注意，旧版本报表配置已不被支持。") > out.indexOf("upload fileupload " + old), out);
    }

    /**
     * A workbook of the sheets given as a name and its rows of cells, one after another.
     */
    private Path book(String name, Object... sheets) throws IOException {
        // sheets must alternate a String sheet name and a String[][] of rows. An odd count fails
        // at sheets[s + 1], and other types fail the casts.
        Path file = folder.resolve(name);
        // try-with-resources closes both the workbook and the stream even if writing fails.
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            for (int s = 0; s < sheets.length; s += 2) {
                Sheet sheet = book.createSheet((String) sheets[s]);
                String[][] cells = (String[][]) sheets[s + 1];
                for (int i = 0; i < cells.length; i++) {
                    Row row = sheet.createRow(i);
                    for (int j = 0; j < cells[i].length; j++) {
                        row.createCell(j).setCellValue(cells[i][j]);
                    }
                }
            }
            book.write(out);
        }
        return file;
    }

    @Test
    void aRefusedRowStopsTheImportAndTheStoredRecordsStay() throws IOException {
        // The stored work report is named 原表. The file's work report row has an empty rptmanage
        // and the name 改表, so that row is the one refused.
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\": [{\"id\": 96301, \"number\": \"T10_R1\", \"name\": \"导入一\"}],"
                + "\"hrptmc_workreport\": [{\"id\": 96311, \"rptmanage\": 96301, \"name\": \"原表\"}]}"));
        Path file = book("refused.xlsx", "#hrptmc_reportmanage", new String[][]{{"id", "number", "name"}, {"96301", "T10_R1", "导入一"}},
                "#hrptmc_workreport", new String[][]{{"id", "rptmanage", "name"}, {"96311", "", "改表"}});
        String out = importFile("hrptmc_reportmanage", file.toString(), "wait", "forms", "query hrptmc_workreport id 96311");
        assertTrue(out.contains("[hrptmc_validatefail] failcount: text 1"), out);
        // Neither the correction form nor the importing form may open: a refused row stops the
        // import, so 原表 stays as stored.
        assertFalse(out.contains("hrptmc_correctimport") || out.contains("hrptmc_configimporting"), out);
        assertTrue(out.contains("rptmanage = hrptmc_reportmanage#96301 导入一\n    key = 0\n    name = 原表"), out);
    }

    @Test
    void missingBaseDataIsMatchedByTheUserOrTheImportIsCancelled() {
        // The file's T10_VE is found by number under the new id 96502 and offered as the match.
        // Closing the match form cancels the import, so 96401 is not created.
        String cancelled = importFile("hrptmc_analyseobject", ANOBJ, "show", "close", "wait",
                "query hrptmc_analyseobject id 96401");
        assertTrue(cancelled.contains("originnumber = T10_VE\n      originname = 旧\n      matchresult = T10_VE 新\n"
                + "      msg = 分析对象\n      matchedid = 96502"), cancelled);
        assertTrue(cancelled.contains("hrptmc_analyseobject: 0 record(s)"), cancelled);
        // confirmandimport accepts the offered match, and the created analyse object is expected
        // to point at 96502, not at 96501.
        String confirmed = importFile("hrptmc_analyseobject", ANOBJ, "op confirmandimport", "wait",
                "query hrptmc_analyseobject id 96401");
        assertTrue(confirmed.contains("virtualentity = hrptmc_virtualentity#96502 新"), confirmed);
        assertFalse(confirmed.contains("operation confirmandimport cancelled"), confirmed);
    }
}
