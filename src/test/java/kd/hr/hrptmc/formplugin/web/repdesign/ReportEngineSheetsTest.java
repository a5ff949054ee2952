/*
 * Covers the engine behind the designer: chart sheets, the total-column dialog, column and row
 * sorts, and sheet keys. Every test except the display-scheme one goes through run, which puts
 * OPEN's load and open steps ahead of steps built with field, drag and type. The transcript is
 * then read back: chart takes reportInfo.chart from the first drawn data line,
 * ReportManageEditPluginTest.body takes that draw's table rows, and column-head orders come from a
 * regex over codeAlias values ending in βe1.salary after the last draw. Cell keys join column
 * values with ε, mark subtotals with η小计 and the total with a θ prefix, and join the index alias
 * with β.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The engine under the designer (sheets.txt's steps): chart sheets, the total-column dialog, a
 * field sort with an inner custom sort, a column sorted by another field, and sheet keys, on designer.json's employees; the display
 * scheme check of a save from another sheet, on sheets.json's report.
 */
class ReportEngineSheetsTest {

    /**
     * designer.json must be loaded before report 73101 can be opened.
     */
    private static final String[] OPEN = {"load stubs/tries/designer.json", "open hrptmc_reportmanage pkId=73101"};

    /**
     * Builds a field JSON for hrpi_employee. The alias minus its first three characters (the "e1."
     * prefix) forms the fieldPath, type "2" gives a bigdecimal value and any other type a string,
     * and only e1.gender gets a combo control. Example: field("e1.city", "工作城市", "1") yields
     * fieldPath hrpi_employee.city, valueType string and controlType text.
     */
    private static String field(String alias, String name, String type) {
        return "{\"name\":{\"zh_CN\":\"" + name + "\"},\"displayName\":{\"zh_CN\":\"" + name + "\"},\"number\":\"" + alias
                + "\",\"numberAlias\":\"" + alias + "\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee."
                + alias.substring(3) + "\",\"type\":\"" + type + "\",\"valueType\":\"" + ("2".equals(type) ? "bigdecimal" : "string")
                + "\",\"controlType\":\"" + ("e1.gender".equals(alias) ? "combo" : "text") + "\",\"fieldSrc\":\"0\",\"algorithm\":\"sum\"}";
    }

    /**
     * Department as a dimension (type "1") and month salary as the summed index (type "2"), reused
     * by most tests.
     */
    private static final String DEPT = field("e1.dept", "部门", "1");
    private static final String SALARY = field("e1.salary", "月薪", "2");

    /**
     * Wraps each row in a groupName with mergeType "0" and inserts columns verbatim. Columns must
     * therefore already be a comma-joined list of field JSON, or empty.
     */
    private static String drag(String columns, String... rows) {
        return "event customcontrolap dragToRowOrColumn {\"rows\":[" + java.util.Arrays.stream(rows)
                .map(row -> "{\"groupName\":" + row + ",\"mergeType\":\"0\"}").collect(Collectors.joining(",")) + "],\"columns\":[" + columns + "]}";
    }

    /**
     * The value selects the sheet type: "0" is the summary table and "2" the bar chart the next
     * test checks; "3" is used for the line chart.
     */
    private static String type(String type) {
        return "event customcontrolap setReportConfig {\"operateType\":\"setType\",\"value\":\"" + type + "\"}";
    }

    private static String run(String... steps) {
        return HostScript.run(java.util.stream.Stream.concat(java.util.Arrays.stream(OPEN), java.util.Arrays.stream(steps)).toArray(String[]::new));
    }

    /**
     * Skips the five characters of "data " at the first drawn data line and parses up to the end
     * of that line. Only the first draw in the transcript is read.
     */
    private static JSONObject chart(String out) {
        String draw = out.substring(out.indexOf("data {\"drilling\"") + 5);
        return JSON.parseObject(draw.substring(0, draw.indexOf('\n'))).getJSONObject("reportInfo").getJSONObject("chart");
    }

    @Test
    void aBarChartSheetIsComputedFromItsDimensionIndexAndLegend() {
        String out = run("event customcontrolap updateWorkRptInfo {\"type\":\"add\"}", type("2"), drag("", DEPT, SALARY),
                "event customcontrolap addLegend [" + field("e1.gender", "性别", "1") + "]", "event customcontrolap updateData");
        JSONObject chart = chart(out);
        assertEquals("bar", chart.getString("chartType"), out);
        // Each series' data is indexed like categories, so 研发部's position there picks its value
        // out of every series.
        int research = chart.getJSONArray("categories").indexOf("研发部");
        JSONObject men = chart.getJSONArray("series").getJSONObject(0);
        // Series names join the legend value and the index name, so series 0 is the 男 legend's
        // salary. Its 研发部 point sums to 18000.
        assertEquals("男-月薪", men.getString("name"));
        assertEquals(18000, men.getJSONArray("data").getIntValue(research));
    }

    @Test
    void aLineChartHasNoPointWhereTheLegendValueHasNoRows() {
        String out = run("event customcontrolap updateWorkRptInfo {\"type\":\"add\"}", type("3"), drag("", field("e1.city", "工作城市", "1"), SALARY),
                "event customcontrolap addLegend [" + DEPT + "]", "event customcontrolap updateData");
        JSONObject chart = chart(out);
        JSONObject research = chart.getJSONArray("series").stream().map(JSONObject.class::cast)
                .filter(series -> "研发部-月薪".equals(series.getString("name"))).findFirst().orElseThrow();
        // Where a legend value has no rows for a category, the line series holds null at that
        // position rather than a zero.
        assertNull(research.getJSONArray("data").get(chart.getJSONArray("categories").indexOf("深圳")), out);
    }

    @Test
    void aSaveFromASheetWithoutTheFirstSheetsDisplaySchemeAsksNothing() {
        String out = HostScript.run("load stubs/tries/sheets.json", "open hrptmc_reportmanage pkId=75101",
                "event customcontrolap updateWorkRptInfo {\"type\":\"switch\",\"workRptId\":\"75112\"}", "op save",
                "query hrptmc_userdispscm rptmanage 75101");
        // sheets.json brought in employees 75201 to 75205, which are deleted here so later tests
        // see only their own in the shared Store.
        LongStream.rangeClosed(75201, 75205).forEach(id -> Store.get().delete("hrpi_employee", id));
        // The save is made while sheet 75112 is current. It must raise no confirm at all, and the
        // stored user display scheme must still be named 城市方案.
        assertTrue(out.contains("saved hrptmc_reportmanage#75101") && !out.contains("confirm:") && out.contains("name = 城市方案"), out);
    }

    @Test
    void theTotalColumnTakesTheDialogsFunctionLocationAndSubtotals() {
        String out = run(type("0"), drag(field("e1.city", "工作城市", "1") + "," + field("e1.gender", "性别", "1"), DEPT, SALARY),
                "event customcontrolap setReportConfig {\"operateType\":\"sumCol\"}", "set showlocation left", "set showtotalcol true",
                "set showsubtotalcol true", "set dimfield e1.city", "set indexalgorithmentry[0].algorithm max", "op ok",
                "event customcontrolap updateData");
        Map<String, String> research = ReportManageEditPluginTest.body(out).stream()
                .filter(row -> "研发部".equals(row.get("e1.dept"))).findFirst().orElseThrow();
        // The dialog sets the index algorithm to max and sums per city, so the department's total
        // reads 12000. The 北京 and 上海 subtotals read 12000 and 8000.
        assertEquals("12000", research.get("θ总计βe1.salary"), out);
        assertEquals("12000", research.get("北京η小计βe1.salary"), out);
        assertEquals("8000", research.get("上海η小计βe1.salary"), out);
        // showlocation left puts the total column's head ahead of the first city head, checked by
        // their positions in the transcript.
        assertTrue(out.indexOf("\"codeAlias\":\"θ总计βe1.salary\"") < out.indexOf("\"codeAlias\":\"北京\""), out);
    }

    @Test
    void aDescendingColumnSortOrdersTheColumnsEachFollowedByItsSubtotal() {
        String out = run(type("0"), drag(field("e1.city", "工作城市", "1") + "," + field("e1.gender", "性别", "1"), DEPT, SALARY),
                "event customcontrolap setReportConfig {\"operateType\":\"sumCol\"}", "set showsubtotalcol true", "set dimfield e1.city", "op ok",
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"col\",\"fieldAlias\":\"e1.city\",\"method\":\"desc\"}",
                "event customcontrolap updateData");
        String draw = out.substring(out.lastIndexOf("\"method\":\"draw\""));
        // Captures every column path before βe1.salary from the last draw's head onward.
        List<String> head = java.util.regex.Pattern.compile("\"codeAlias\":\"([^\"]+)βe1.salary\"").matcher(draw.substring(draw.indexOf("\"head\"")))
                .results().map(match -> match.group(1)).collect(Collectors.toList());
        // The first nine heads must be the cities in descending order, each with its genders and
        // then its η小计 subtotal.
        assertEquals(List.of("深圳ε男", "深圳ε女", "深圳η小计", "北京ε男", "北京ε女", "北京η小计", "上海ε男", "上海ε女", "上海η小计"), head.subList(0, 9), out);
    }

    @Test
    void aColumnSortedByAnotherFieldTakesTheOrderThatFieldGivesItsValues() {
        String out = run(type("0"), drag(field("e1.city", "工作城市", "1"), field("e1.gender", "性别", "1"), SALARY),
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"column\",\"fieldAlias\":\"e1.city\",\"method\":\"field\"}",
                "set field e1.dept", "set type desc", "op enter", "event customcontrolap updateData");
        String draw = out.substring(out.lastIndexOf("\"method\":\"draw\""));
        // Only city is in the columns here, so the captured head is just the three cities in the
        // order the field sort gives them.
        List<String> head = java.util.regex.Pattern.compile("\"codeAlias\":\"([^\"]+)βe1.salary\"").matcher(draw.substring(draw.indexOf("\"head\"")))
                .results().map(match -> match.group(1)).collect(Collectors.toList());
        // The cities are sorted by e1.dept descending, which yields 深圳, 北京, 上海.
        assertEquals(List.of("深圳", "北京", "上海"), head, out);
    }

    @Test
    void aFieldSortedOuterDimensionKeepsItsGroupsUnderAnInnerCustomSort() {
        String out = run(type("0"), drag("", DEPT, field("e1.gender", "性别", "1"), SALARY),
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"row\",\"fieldAlias\":\"e1.dept\",\"method\":\"field\"}",
                "set field e1.city", "set type desc", "op enter",
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"row\",\"fieldAlias\":\"e1.gender\",\"method\":\"custom\"}",
                "row entryentity 1", "op moveto", "set index 1", "op enter", "op enter", "event customcontrolap updateData");
        // Rows with an empty department, such as totals, are dropped. The remaining rows join
        // department and gender.
        List<String> rows = ReportManageEditPluginTest.body(out).stream().filter(row -> !row.get("e1.dept").isEmpty())
                .map(row -> row.get("e1.dept") + row.get("e1.gender")).collect(Collectors.toList());
        // The outer field sort by city descending fixes the department order. The custom sort puts
        // 女 before 男 inside each department without breaking those groups.
        assertEquals(List.of("财务部女", "财务部男", "研发部女", "研发部男", "市场部女", "市场部男"), rows, out);
    }

    @Test
    void addedSheetsGetKeysTheFirstSheetDoesNotHold() {
        String out = run("event customcontrolap updateWorkRptInfo {\"type\":\"add\"}", "event customcontrolap updateWorkRptInfo {\"type\":\"add\"}");
        // Two sheets are added after the first. The last updateWorkRpt reply must carry key 2.
        assertTrue(out.substring(out.lastIndexOf("updateWorkRpt")).contains("\"key\":2"), out);
    }
}
