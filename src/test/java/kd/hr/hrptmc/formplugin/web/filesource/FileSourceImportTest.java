/*
 * Drives the host through scripts that open the analysis-object tree form, upload CSV or xlsx
 * files generated in a temporary folder, and wait for each background import. The printed
 * returnData line is parsed with RESULT to get the object name, the stored table and the object
 * id. Those values feed query scripts that check stored rows, field types and numbering, or the
 * failure tips. importFiles builds and runs the script, and result asserts a successful line
 * exists and leaves the matcher on the first one.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.hr.hrptmc.formplugin.web.HostScript;

/**
 * A file uploaded on the analysis-object tree form is imported in the background into a stored
 * table, a virtual entity and an analysis object.
 */
class FileSourceImportTest {
    /**
     * Groups: 1 is the analysis object name (any non-space run), 2 is the stored table name, 3 is
     * the numeric object id; only success=true lines match, so a failed import yields no match.
     */
    private static final Pattern RESULT = Pattern.compile("returnData \\{anObjName=(\\S+), tableName=(\\w+), "
            + "success=true, anObjNum=\\w+, anObjId=(\\d+)}");

    /**
     * JUnit injects a fresh directory per test, so file names like gap.csv never clash between
     * tests.
     */
    @TempDir
    Path folder;

    private static String importFiles(Path... files) {
        // The form is opened once and every file is uploaded into it; for two files the script is
        // open, upload a, wait, upload b, wait, so each import finishes before the next starts.
        StringBuilder script = new StringBuilder("open hrptmc_selanobjtreef7\n");
        for (Path file : files) {
            script.append("upload fileupload ").append(file).append("\nwait\n");
        }
        return HostScript.run(script.toString());
    }

    private static Matcher result(String out) {
        Matcher matcher = RESULT.matcher(out);
        // The whole output is the failure message; on success the matcher sits on the first match,
        // and callers call find() again to reach later imports.
        assertTrue(matcher.find(), out);
        return matcher;
    }

    @Test
    void paddedCellsAndEmptyCellsPastRow201KeepTheirColumnTypes() throws IOException {
        StringBuilder csv = new StringBuilder("工号,月薪,入职日期\n");
        for (int i = 1; i <= 201; i++) {
            csv.append(i).append(", 100, 2021-03-15\n");
        }
        // Row 202 leaves salary and date empty; those empty cells must neither fail the import nor
        // retype the decimal and date columns.
        csv.append("202,,\n");
        Path file = Files.writeString(folder.resolve("padded.csv"), csv.toString(), StandardCharsets.UTF_8);
        String table = result(importFiles(file)).group(2);
        String stored = HostScript.run("query " + table);
        assertTrue(stored.contains(table + ": 202 record(s)"), stored);
        // " 100" and " 2021-03-15" come back as 100.0 and a midnight datetime, so the leading
        // blanks did not make them text.
        assertTrue(stored.contains("field0 = 201.0\n    field1 = 100.0\n    field2 = 2021-03-15 00:00:00"), stored);
    }

    @Test
    void csvBecomesATableAndAnAnalysisObjectOfItsColumns() throws IOException {
        // The two rows mix date forms (2021-03-15, 2019/07/01) and a whole and a fractional
        // salary.
        Path csv = Files.writeString(folder.resolve("pay.csv"), "姓名,月薪,入职日期\n张三,18000,2021-03-15\n李四,12500.5,2019/07/01\n",
                StandardCharsets.UTF_8);
        String out = importFiles(csv);
        Matcher result = result(out);
        assertTrue(out.contains("success: 导入成功。"), out);
        // The second query lists the new object's query fields by its id, group 3.
        String stored = HostScript.run("query " + result.group(2), "query hrptmc_anobjqueryfield anobj " + result.group(3));
        assertTrue(stored.contains(result.group(2) + ": 2 record(s)"), stored);
        // 2019/07/01 is stored as 2019-07-01 00:00:00, so both date forms land in one datetime
        // column.
        assertTrue(stored.contains("field0 = 李四\n    field1 = 12500.5\n    field2 = 2019-07-01 00:00:00"), stored);
        assertTrue(stored.contains("hrptmc_anobjqueryfield: 3 record(s)"), stored);
        assertTrue(stored.contains("fieldname = 月薪\n    fieldalias = ") && stored.contains("valuetype = datetime"), stored);
    }

    @Test
    void aColumnWithoutHeaderIsLeftOut() throws IOException {
        Path xlsx = folder.resolve("gap.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            Sheet sheet = workbook.createSheet();
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("部门");
            // The blank header in the middle column; its data cell must not be stored.
            head.createCell(1).setCellValue("");
            head.createCell(2).setCellValue("人数");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("研发部");
            row.createCell(1).setCellValue("备注");
            row.createCell(2).setCellValue(42);
            workbook.write(out);
        }
        String stored = HostScript.run("query " + result(importFiles(xlsx)).group(2), "query hrptmc_virtentfields fieldname 人数");
        // The xlsx keeps sheet positions for field numbers, so the left-out column leaves a gap:
        // field0 then field2.
        assertTrue(stored.contains("field0 = 研发部\n    field2 = 42.0\n"), stored);
        assertTrue(stored.contains("fieldnumber = field2\n    fieldname = 人数\n    fieldtype = DECIMAL"), stored);
        // A different header name lets the field query find this import's field and not the xlsx
        // one.
        Path csv = Files.writeString(folder.resolve("gap.csv"), "部门,,人员数\n研发部,备注,42\n", StandardCharsets.UTF_8);
        stored = HostScript.run("query " + result(importFiles(csv)).group(2), "query hrptmc_virtentfields fieldname 人员数");
        // The CSV instead numbers the kept columns consecutively, so the count column becomes
        // field1.
        assertTrue(stored.contains("field0 = 研发部\n    field1 = 42.0\n"), stored);
        assertTrue(stored.contains("fieldnumber = field1\n    fieldname = 人员数\n    fieldtype = DECIMAL"), stored);
    }

    @Test
    void excelBecomesATableAndASecondImportOfTheSameNameIsNumbered() throws IOException {
        Path xlsx = folder.resolve("staff.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            Sheet sheet = workbook.createSheet();
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("部门");
            head.createCell(1).setCellValue("人数");
            head.createCell(2).setCellValue("成立日期");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("研发部");
            row.createCell(1).setCellValue(42);
            // A date format makes POI write a date-formatted numeric cell, which the import stores
            // as DATETIME.
            CellStyle date = workbook.createCellStyle();
            date.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            Calendar founded = Calendar.getInstance();
            // clear() zeroes the time fields, so the cell holds midnight and matches 00:00:00.
            founded.clear();
            founded.set(2015, Calendar.JUNE, 1);
            row.createCell(2).setCellValue(founded);
            row.getCell(2).setCellStyle(date);
            workbook.write(out);
        }
        // The same file is uploaded twice in one script.
        String out = importFiles(xlsx, xlsx);
        Matcher first = result(out);
        assertEquals("staff.xlsx", first.group(1));
        // find() moves to the second returnData line; the name already taken gets _1 before the
        // extension, and group(2) below now names the second import's table.
        assertTrue(first.find(), out);
        assertEquals("staff_1.xlsx", first.group(1));
        String stored = HostScript.run("query " + first.group(2), "query hrptmc_virtentfields fieldname 成立日期");
        assertTrue(stored.contains("field0 = 研发部\n    field1 = 42.0\n    field2 = 2015-06-01 00:00:00"), stored);
        assertTrue(stored.contains("fieldtype = DATETIME"), stored);
    }

    @Test
    void aTypeChangeAfterTheFirstRowsLeavesNoAnalysisObject() throws IOException {
        StringBuilder csv = new StringBuilder("工号\n");
        for (int i = 1; i <= 300; i++) {
            csv.append(i).append('\n');
        }
        csv.append("A301\n");
        Path file = Files.writeString(folder.resolve("late.csv"), csv.toString(), StandardCharsets.UTF_8);
        String out = importFiles(file);
        assertTrue(out.contains("tip: ”工号“列的第302行的数据类型与前200行数据类型不匹配。"), out);
        // Neither an analysis object nor a virtual entity named after the file was created.
        String stored = HostScript.run("query hrptmc_analyseobject name late.csv", "query hrptmc_virtualentity name late.csv");
        assertTrue(stored.contains("hrptmc_analyseobject: 0 record(s)") && stored.contains("hrptmc_virtualentity: 0 record(s)"),
                stored);
    }

    @Test
    void badCellsEndInTheFailureMessageWithTheirRow() throws IOException {
        // 256 characters, one over the 255 in the tip; the cell is on the file's second line.
        Path longCell = Files.writeString(folder.resolve("long.csv"), "姓名,备注\n张三," + "x".repeat(256) + "\n",
                StandardCharsets.UTF_8);
        StringBuilder mixed = new StringBuilder("工号\n");
        for (int i = 1; i <= 200; i++) {
            mixed.append(i).append('\n');
        }
        mixed.append("A201\n");
        Path typeChange = Files.writeString(folder.resolve("mixed.csv"), mixed.toString(), StandardCharsets.UTF_8);
        String out = importFiles(longCell, typeChange);
        assertTrue(out.contains("tip: 第2行的单元格内容超过255个字符，请修改。"), out);
        assertTrue(out.contains("tip: ”工号“列的第202行的数据类型与前200行数据类型不匹配。"), out);
        assertTrue(HostScript.run("query hrptmc_fstable tablename x").contains("0 record(s)"));
    }

    @Test
    void aSecondImportClosedUnchosenKeepsTheTableTheNewReportChose() throws IOException {
        Path chosen = Files.copy(Path.of("stubs/tries/staff.csv"), folder.resolve("chosen.csv"));
        Path other = Files.copy(Path.of("stubs/tries/staff.csv"), folder.resolve("other.csv"));
        // The report form's anobj lookup shows the tree form; the first upload is returned with op
        // rtnanobjid, the second lookup uploads another copy and is closed without choosing.
        // result reads the first returnData, the chosen table, whose four rows must still be
        // stored.
        String out = HostScript.run("open hrptmc_newreport createorg='2001' focusCloudId='0VHRCLOUD001'", "f7 anobj",
                "upload fileupload " + chosen, "wait", "switch hrptmc_selanobjtreef7", "op rtnanobjid",
                "f7 anobj", "upload fileupload " + other, "wait", "switch hrptmc_selanobjtreef7", "close");
        String table = result(out).group(2);
        String stored = HostScript.run("query " + table);
        assertTrue(stored.contains(table + ": 4 record(s)"), stored);
    }
}
