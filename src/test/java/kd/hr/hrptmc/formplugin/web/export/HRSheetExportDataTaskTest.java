/*
 * Drives the report export through HostScript command lines and checks the printed output: the
 * workbook's rows and merges, the background task and its export log, a stopped export, an empty
 * filtered export and a report with no query fields. Before any test runs, the employee data is
 * replaced by the export.json fixture. The command that opens the progress form is read once from
 * the recorded session file and reused by every test, so all the expected figures come from that
 * one fixture.
 */
package kd.hr.hrptmc.formplugin.web.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * A saved report's data exported from its page through the progress form, with the parameters of
 * the session stubs/tries/export.txt: salary by department and city, gender as columns, a subtotal
 * per department and equal cells merged.
 */
class HRSheetExportDataTaskTest {
    /**
     * Set once in load() and only read by the tests, which append their own steps or parameter
     * overrides to it.
     */
    private static String openProgress;

    @BeforeAll
    static void load() throws IOException {
        // Dropping the employees first leaves only the fixture's rows, so a sum such as the 研发部
        // subtotal for 男 (25000 + 12000 = 37000) depends on export.json alone.
        Store.get().dropAll("hrpi_employee");
        Store.get().load(JSON.parseObject(Files.readString(Path.of("stubs/tries/export.json"))));
        // orElseThrow fails the whole class at once if the session file has no progress-form line,
        // instead of each test running with a null command.
        openProgress = Files.readAllLines(Path.of("stubs/tries/export.txt")).stream()
                .filter(line -> line.startsWith("child hrptmc_exportdataprogress")).findFirst().orElseThrow();
    }

    @Test
    void theWorkbookHoldsTheTwoLevelHeadTheSubtotalsAndTheMerges() {
        String out = HostScript.run("open hrptmc_reportmanage pkId=47001", openProgress, "wait", "xlsx");
        // Rows 1 and 2 are the two-level head, with gender above 月薪. Each 小计 row adds its
        // department's city rows: 市场部 女 is 18500 + 8500 = 27000. Row 9 adds the subtotals: 37000 +
        // 8000 = 45000. The merges join equal head cells and each department's city rows.
        assertTrue(out.contains("    1: 部门 | 工作城市 | 男 | 女\n    2: 部门 | 工作城市 | 月薪 | 月薪\n"
                + "    3: 研发部 | 上海 | 25000 | 0\n    4: 研发部 | 北京 | 12000 | 11000\n    5: 研发部 | 小计 | 37000 | 11000\n"
                + "    6: 市场部 | 北京 | 0 | 18500\n    7: 市场部 | 广州 | 8000 | 8500\n    8: 市场部 | 小计 | 8000 | 27000\n"
                + "    9:  |  | 45000 | 38000\n    merged [A1:A2, A3:A4, A6:A7, B1:B2]"), out);
    }

    @Test
    void aTaskHandedToTheBackgroundOpensItsLogWhichDownloadsTheFile() {
        // "wait 0" opens the progress form without letting the task finish, so "click btnok" hands
        // the task to the background; the export log then opens and is used to download the file.
        String out = HostScript.run("open hrptmc_reportmanage pkId=47001", openProgress, "wait 0", "click btnok", "wait",
                "show usetime", "click btnexport", "click btnok", "close");
        assertTrue(out.contains("[hrptmc_exportlog] opened") && out.contains("usetime = "), out);
        assertTrue(out.contains("[bos_file_encrypt_confirm] closed\n  [hrptmc_exportlog] download ")
                && out.contains("[hrptmc_exportlog] saved target/downloads/AO_SAL-"), out);
    }

    @Test
    void aStoppedExportTellsThePageAFilterWithNoRowsLeavesOnlyTheHeadAndAReportWithoutFieldsIsRefused() {
        // The second export adds a serializeWhereQFilters override limiting e1.dept to 财务部, and
        // the assertions expect that export to contain only the head row.
        String out = HostScript.run("open hrptmc_reportmanage pkId=47001", openProgress, "wait 0", "click btncancel",
                "wait", "query bos_exportlog logs 导出数据已被终止。", "switch hrptmc_reportmanage", openProgress + " serializeWhereQFilters:=[\"{\\\"property\\\":"
                        + "\\\"e1.dept\\\",\\\"cp\\\":\\\"=\\\",\\\"value\\\":\\\"财务部\\\",\\\"nests\\\":[]}\"]", "wait", "xlsx",
                "open rpt_salempty", "op hrptexport");
        assertTrue(out.contains("[hrptmc_reportmanage] success: 导出数据已被终止。\n  [hrptmc_exportdataprogress] closed"), out);
        // Stopping the export still leaves one bos_exportlog record, with an empty download url,
        // total 4 and complete 0.
        assertTrue(out.contains("bos_exportlog: 1 record(s)") && out.contains("downloadurl = \n    total = 4\n    complete = 0\n"), out);
        assertTrue(out.contains("total: text 0") && out.contains("    1: 部门 | 工作城市\n    merged []"), out);
        assertTrue(out.contains("[rpt_salempty] message: 查询列不允许为空。"), out);
    }

    @Test
    void theReportPagesExportOperationWritesWhatThePageShows() {
        String out = HostScript.run("open rpt_salexport", "op query", "op hrptexport", "wait", "xlsx");
        assertTrue(out.contains("listname: text 正在导出部门城市薪资，") && out.contains("[hrptmc_exportdataprogress] closed") && out.contains("    5: 研发部 | 小计 | 37000 | 11000\n")
                && out.contains("    merged [A1:A2, A3:A4, A6:A7, B1:B2]"), out);
    }
}
