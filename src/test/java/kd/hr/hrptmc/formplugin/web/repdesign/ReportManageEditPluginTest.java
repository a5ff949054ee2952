/*
 * Drives the report designer through HostScript with scripts built from LOAD, OPEN, SUMMARY and
 * DRAG, then checks the transcript. body parses the first drawn table, other checks slice the
 * transcript after the last init or a given step and search it, and a few tests query Store
 * directly. BeforeEach drops the saved design entities so every test opens 73101 with no design
 * left by another test. body is also used by ReportEngineSessionTest and ReportEngineSheetsTest,
 * and its cell keys join a column value and the index alias with β, as in 北京βe1.salary.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The report designer over the designer session's records: report 73101 on an analysis object of
 * eight employees (department, city, gender, month salary).
 */
class ReportManageEditPluginTest {

    /**
     * Must come before OPEN, since report 73101 and its employees live in these records.
     */
    private static final String LOAD = "load stubs/tries/designer.json";

    private static final String OPEN = "open hrptmc_reportmanage pkId=73101";

    /**
     * Value "0" makes the sheet a summary table. The chart-switch test later replaces it with "2".
     */
    private static final String SUMMARY = "event customcontrolap setReportConfig {\"operateType\":\"setType\",\"value\":\"0\"}";

    /** Department and gender in rows, the month salary summed, city in columns. */
    private static final String DRAG = "event customcontrolap dragToRowOrColumn "
            + "{\"rows\":[{\"groupName\":"
            + "{\"name\":{\"zh_CN\":\"部门\"},\"displayName\":{\"zh_CN\":\"部门\"},\"number\":\"e1.dept\",\"numberAlias\":\"e1.dept\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.dept\",\"type\":\"1\",\"valueType\":\"string\",\"complexType\":\"normal\",\"controlType\":\"text\",\"fieldSrc\":\"0\",\"fieldId\":\"73011\"},\"mergeType\":\"0\"},{\"groupName\":"
            + "{\"name\":{\"zh_CN\":\"性别\"},\"displayName\":{\"zh_CN\":\"性别\"},\"number\":\"e1.gender\",\"numberAlias\":\"e1.gender\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.gender\",\"type\":\"1\",\"valueType\":\"string\",\"complexType\":\"normal\",\"controlType\":\"combo\",\"fieldSrc\":\"0\",\"fieldId\":\"73013\"},\"mergeType\":\"0\"},{\"groupName\":"
            + "{\"name\":{\"zh_CN\":\"月薪\"},\"displayName\":{\"zh_CN\":\"月薪\"},\"number\":\"e1.salary\",\"numberAlias\":\"e1.salary\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.salary\",\"type\":\"2\",\"valueType\":\"bigdecimal\",\"complexType\":\"normal\",\"controlType\":\"decimal\",\"fieldSrc\":\"0\",\"fieldId\":\"73014\",\"algorithm\":\"sum\"},\"mergeType\":\"0\"}],\"columns\":["
            + "{\"name\":{\"zh_CN\":\"工作城市\"},\"displayName\":{\"zh_CN\":\"工作城市\"},\"number\":\"e1.city\",\"numberAlias\":\"e1.city\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.city\",\"type\":\"1\",\"valueType\":\"string\",\"complexType\":\"normal\",\"controlType\":\"text\",\"fieldSrc\":\"0\",\"fieldId\":\"73012\"}]}";

    /**
     * Clears every stored piece of a saved design before each test.
     */
    @BeforeEach
    void noSavedDesign() {
        // Without this, a design saved by one test would be loaded by the next. The work-report
        // count of 2 in the first test would then also include older sheets.
        for (String entity : new String[]{"hrptmc_workreport", "hrptmc_reportconfig", "hrptmc_rowfield", "hrptmc_filter",
                "hrptmc_rptpresetindex"}) {
            Store.get().dropAll(entity);
        }
    }

    @Test
    void aDesignIsComputedSavedAndOpenedAgain() {
        // Steps: a city filter is added, a second sheet is added and given data labels, the view
        // switches back to sheet 73111 and redraws, then the design is saved, closed and opened
        // again.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, DRAG, "event customcontrolap setFilterConfig {\"status\":\"new\",\"data\":"
                + "{\"fieldAlias\":\"e1.city\",\"fieldId\":\"73012\",\"filterAlias\":{\"zh_CN\":\"城市\"},\"controlType\":\"text\"}}",
                "event customcontrolap updateWorkRptInfo {\"type\":\"add\"}",
                "event customcontrolap setChartConfig {\"operateType\":\"setDataLabel\",\"value\":true}",
                "event customcontrolap updateWorkRptInfo {\"type\":\"switch\",\"workRptId\":\"73111\"}",
                "event customcontrolap updateData", "op save", "close", OPEN);
        List<Map<String, String>> body = body(out);
        // 研发部 has no 男 rows in 深圳, yet its cell is drawn as "0" rather than left out.
        assertTrue(body.stream().anyMatch(row -> "研发部".equals(row.get("e1.dept")) && "男".equals(row.get("e1.gender"))
                && "10000".equals(row.get("北京βe1.salary")) && "8000".equals(row.get("上海βe1.salary"))
                && "0".equals(row.get("深圳βe1.salary"))), body.toString());
        // Only the part after the last init is checked, so these hits prove the design was read
        // back from Store.
        String reopened = out.substring(out.lastIndexOf("\"method\":\"init\""));
        assertTrue(reopened.contains("\"numberAlias\":\"e1.gender\",\"rowFieldId\""), reopened);
        assertTrue(reopened.contains("\"showDataLabel\":true"), reopened);
        assertTrue(reopened.contains("\"fieldAlias\":\"e1.city\",\"fieldId\":\"73012\""), reopened);
        assertTrue(reopened.contains("\"filterAlias\":{\"zh_CN\":\"城市\"},\"filterType\":\"string\""), reopened);
        // The first sheet and the added one are both saved.
        assertEquals(2, Store.get().query("hrptmc_workreport", new QFilter[]{new QFilter("rptmanage", "=", 73101L)}).size());
    }

    @Test
    void clearingTheColumnsAdvancedSortDrawsTheCitiesUnsortedAgain() {
        // data is itself a JSON string inside the event JSON, hence the doubly escaped quotes. An
        // empty data clears the sort again.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, DRAG, "event customcontrolap clickMenuItem {\"operateType\":\"advanceSort\","
                        + "\"operateArea\":\"column\",\"data\":\"[{\\\"field\\\":\\\"e1.city\\\",\\\"sort\\\":\\\"desc\\\"}]\"}",
                "event customcontrolap updateData",
                "event customcontrolap clickMenuItem {\"operateType\":\"advanceSort\",\"operateArea\":\"column\",\"data\":\"\"}",
                "event customcontrolap updateData");
        // This slice starts at the first redraw and so also holds the later one. Its first matches
        // still belong to the sorted draw.
        String sorted = out.substring(out.indexOf("> event customcontrolap updateData"));
        String cleared = out.substring(out.lastIndexOf("> event customcontrolap updateData"));
        // Descending puts 深圳 ahead of 北京. Once cleared, 北京 comes first again.
        assertTrue(sorted.indexOf("\"name\":\"深圳\"") < sorted.indexOf("\"name\":\"北京\""), sorted);
        assertTrue(cleared.indexOf("\"name\":\"北京\"") < cleared.indexOf("\"name\":\"深圳\""), cleared);
    }

    @Test
    void subtotalsAreComputedAndTheirDimensionRefusesNoSort() {
        // The sumRow dialog turns on subtotal rows for e1.dept. A later "none" sort on that same
        // dimension is refused with a tip and success false.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, DRAG, "event customcontrolap setReportConfig {\"operateType\":\"sumRow\"}",
                "set showsubtotalrow true", "set dimfield e1.dept", "op ok",
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"row\","
                        + "\"fieldAlias\":\"e1.dept\",\"method\":\"none\"}",
                "event customcontrolap updateData");
        assertTrue(out.contains("tip: 当前维度已开启小计行，不支持“不排序”逻辑。"), out);
        assertTrue(out.contains("\"operate\":\"setSort\",\"operateArea\":\"row\",\"success\":false"), out);
        // The subtotal row carries 小计 in the gender cell. With 男 at 10000 in 北京, the 22000
        // subtotal implies 12000 from 女.
        assertTrue(body(out).stream().anyMatch(row -> "研发部".equals(row.get("e1.dept")) && "小计".equals(row.get("e1.gender"))
                && "22000".equals(row.get("北京βe1.salary")) && "8000".equals(row.get("上海βe1.salary"))), out);
    }

    @Test
    void aCustomSortOfAnEnumFieldOrdersTheRows() {
        // After the move to index 1, the two enters close first the move dialog and then the
        // custom-sort dialog.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, DRAG,
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"row\","
                        + "\"fieldAlias\":\"e1.gender\",\"method\":\"custom\",\"data\":\"false\"}",
                "row entryentity 1", "op moveto", "set index 1", "op enter", "op enter", "event customcontrolap updateData");
        List<String> genders = body(out).stream().filter(row -> "研发部".equals(row.get("e1.dept")))
                .map(row -> row.get("e1.gender")).collect(Collectors.toList());
        // For 研发部 the custom order draws 女 ahead of 男.
        assertEquals(List.of("女", "男"), genders);
    }

    @Test
    void aTotalColumnKeysTheCellsOfEachMergedIndexGroupAsTheTableDoes() {
        // Index field JSON for summed salary. Below it is a count over the department field under
        // its own alias e1.dept_count.
        String salary = "{\"name\":{\"zh_CN\":\"月薪\"},\"displayName\":{\"zh_CN\":\"月薪\"},\"number\":\"e1.salary\",\"numberAlias\":\"e1.salary\","
                + "\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.salary\",\"type\":\"2\",\"valueType\":\"bigdecimal\","
                + "\"complexType\":\"normal\",\"controlType\":\"decimal\",\"fieldSrc\":\"0\",\"fieldId\":\"73014\",\"algorithm\":\"sum\"}";
        String count = "{\"name\":{\"zh_CN\":\"部门\"},\"displayName\":{\"zh_CN\":\"部门\"},\"number\":\"e1.dept\",\"numberAlias\":\"e1.dept_count\","
                + "\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.dept\",\"type\":\"2\",\"valueType\":\"string\","
                + "\"complexType\":\"normal\",\"controlType\":\"text\",\"fieldSrc\":\"0\",\"fieldId\":\"73011\",\"algorithm\":\"count\"}";
        // Group template: %1$s is the display name, %2$s the group number, %3$s its fields.
        // mergeType "1" merges the group's indexes.
        String group = "{\"groupName\":{\"name\":{\"zh_CN\":\"%1$s\"},\"displayName\":{\"zh_CN\":\"%1$s\"},\"number\":\"%2$s\","
                + "\"numberAlias\":\"%2$s\",\"type\":\"0\",\"fields\":[%3$s]},\"fields\":[%3$s],\"mergeType\":\"1\"}";
        // The rows keep only DRAG's first groupName, the department, cut between the first and
        // second groupName. The two merged groups follow it. Skipping the 11 characters of
        // "columns":[ reuses DRAG's city column and its closing brackets.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, "event customcontrolap dragToRowOrColumn {\"rows\":["
                        + DRAG.substring(DRAG.indexOf("{\"groupName\""), DRAG.indexOf(",{\"groupName\"")) + ","
                        + String.format(group, "薪资", "g1", salary) + "," + String.format(group, "人数", "g2", count) + "],\"columns\":["
                        + DRAG.substring(DRAG.indexOf("\"columns\":[") + 11),
                "event customcontrolap setReportConfig {\"operateType\":\"sumCol\"}", "set showtotalcol true", "set totalcolname 合计",
                "op ok", "event customcontrolap updateData");
        // the total column's cells of both groups are keyed "θ合计β" and the index, as the head's leaves must be
        String draw = out.substring(out.indexOf("data {\"drilling\""));
        // Both a body cell and the head leaves must use the total column's name with the θ prefix
        // before the index alias.
        assertTrue(draw.contains("{\"k\":\"θ合计βe1.dept_count\"") && draw.contains("\"codeAlias\":\"θ合计βe1.dept_count\"")
                && draw.contains("\"codeAlias\":\"θ合计βe1.salary\""), draw);
    }

    @Test
    void aFieldSortOrdersTheRowsByThatField() {
        String out = HostScript.run(LOAD, OPEN, SUMMARY, DRAG,
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"row\","
                        + "\"fieldAlias\":\"e1.dept\",\"method\":\"field\",\"data\":\"false\"}",
                "set field e1.city", "set type desc", "op enter", "event customcontrolap updateData");
        // cities descending: 深圳 (only 财务部's), then 北京, then 上海
        List<String> depts = body(out).stream().map(row -> row.get("e1.dept"))
                .filter(dept -> List.of("研发部", "市场部", "财务部").contains(dept)).distinct().collect(Collectors.toList());
        // distinct keeps each department's first appearance, which follows the descending city
        // order.
        assertEquals(List.of("财务部", "研发部", "市场部"), depts, out);
    }

    @Test
    void aChartTypeSwitchClearsTheSheetOnceConfirmed() {
        // Switching an already designed summary sheet to type "2" asks for confirmation first.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, DRAG,
                "event customcontrolap setReportConfig {\"operateType\":\"setType\",\"value\":\"2\"}", "confirm yes");
        assertTrue(out.contains("confirm: 切换图表类型将清空当前已配置内容，是否确认切换？"), out);
        // After yes, sheet 73111 is sent back with empty rows.
        assertTrue(out.substring(out.indexOf("> confirm yes")).contains("\"rows\":[],\"show\":true,\"workRptId\":\"73111\""), out);
    }

    @Test
    void anOrgRowBelowAGroupFieldRowStillSetsItsFilterForItsDisplayMode() {
        // The first row is a group field (fieldSrc "1" with a groupFieldId) and the second an
        // adminorg field with displayMode flat. An adminorg filter is added next, then its
        // adminOrg status is requested.
        String out = HostScript.run(LOAD, OPEN, SUMMARY, "event customcontrolap dragToRowOrColumn {\"rows\":[{\"groupName\":"
                        + "{\"name\":{\"zh_CN\":\"薪级分组\"},\"displayName\":{\"zh_CN\":\"薪级分组\"},\"number\":\"salgroup\",\"numberAlias\":\"salgroup\","
                        + "\"fieldPath\":\"salgroup\",\"type\":\"1\",\"valueType\":\"string\",\"fieldSrc\":\"1\",\"groupFieldId\":\"27032\"},\"mergeType\":\"0\"},"
                        + "{\"groupName\":{\"name\":{\"zh_CN\":\"行政组织\"},\"displayName\":{\"zh_CN\":\"行政组织\"},\"number\":\"e1.adminorg.id\","
                        + "\"numberAlias\":\"e1.adminorg.id\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.adminorg.id\",\"type\":\"1\","
                        + "\"valueType\":\"long\",\"complexType\":\"adminorg\",\"controlType\":\"basedata\",\"fieldSrc\":\"0\",\"fieldId\":\"73016\","
                        + "\"displayMode\":\"flat\"},\"mergeType\":\"0\"}],\"columns\":[]}",
                "event customcontrolap setFilterConfig {\"status\":\"new\",\"data\":{\"fieldAlias\":\"e1.adminorg.id\",\"fieldId\":\"73016\","
                        + "\"filterAlias\":{\"zh_CN\":\"行政组织\"},\"controlType\":\"basedata\",\"complexType\":\"adminorg\",\"baseDataNum\":\"haos_adminorghr\"}}",
                "event customcontrolap setFilterConfig {\"status\":\"adminOrg\",\"data\":{\"fieldAlias\":\"e1.adminorg.id\"}}");
        // a flat org row makes its filter single-choice without sub-orgs
        String reply = out.substring(out.indexOf("{\"status\":\"adminOrg\""));
        // The reply carries its settings as a JSON string, so the quotes in the match are escaped.
        assertTrue(reply.contains("\\\"containSub\\\":\\\"0\\\"") && reply.contains("\\\"status\\\":\\\"adminOrg\\\""), reply);
    }

    @Test
    void aChosenPresetIndexIsKeptWithTheDesign() {
        // dimmap.json supplies the preset index records. preIdx opens a picker where 8001 is
        // chosen, and the design is saved and reopened.
        String out = HostScript.run(LOAD, "load stubs/tries/dimmap.json", OPEN,
                "event customcontrolap indexOperate {\"operateType\":\"preIdx\"}", "select 8001", "op save", "close", OPEN);
        String reopened = out.substring(out.lastIndexOf("\"method\":\"init\""));
        // The reopened design lists preset index P001 under its id 8001.
        assertTrue(reopened.contains("\"fieldAlias\":\"P001\",\"fieldId\":\"8001\""), reopened);
    }

    @Test
    void aCustomSortOfAFileColumnKeepsItsValuesInThatOrder() {
        // Report 21002 from newreport.json has a file column field1 of the virtual entity
        // hrptmc_ve_leave. A custom sort on it is confirmed after moving entry row 1.
        HostScript.run("load stubs/tries/newreport.json", "open hrptmc_reportmanage pkId=21002",
                "event customcontrolap dragToRowOrColumn {\"rows\":[],\"columns\":[{\"number\":\"hrptmc_ve_leave_field1\","
                        + "\"numberAlias\":\"hrptmc_ve_leave_field1\",\"entityNumber\":\"hrptmc_ve_leave\","
                        + "\"fieldPath\":\"hrptmc_ve_leave.field1\",\"type\":\"1\"}]}",
                "event customcontrolap clickMenuItem {\"operateType\":\"setSort\",\"operateArea\":\"column\","
                        + "\"fieldAlias\":\"hrptmc_ve_leave_field1\",\"method\":\"custom\"}",
                "row entryentity 1", "op moveto", "set index 1", "op enter", "op enter");
        // The new order is written back to hrptmc_fsenumvalue for table tk_fs_leave, so Store
        // returns 病假 before 年假.
        assertEquals(List.of("病假", "年假"), Store.get().query("hrptmc_fsenumvalue",
                new QFilter[]{new QFilter("tablename", "=", "tk_fs_leave")}).stream().map(dy -> dy.getString("value")).collect(Collectors.toList()));
    }

    @Test
    void aFieldTurnedIntoACountKeepsItsOwnName() {
        // Converts the department field into a count index, then adds a sheet to see how the field
        // is described there.
        String out = HostScript.run(LOAD, OPEN, "event customcontrolap clickMenuItem {\"operateType\":\"convertIdx\","
                + "\"fieldAlias\":\"e1.dept\",\"method\":\"count\"}", "event customcontrolap updateWorkRptInfo {\"type\":\"add\"}");
        String added = out.substring(out.lastIndexOf("\"method\":\"updateWorkRpt\""));
        // The dimension itself keeps its name 部门 under its alias.
        assertTrue(added.contains("\"fieldAlias\":\"e1.dept\",\"fieldId\":\"73011\",\"fieldName\":{\"zh_CN\":\"部门\"}"), added);
        // The count index gets a separate name with （计数） appended.
        assertTrue(added.contains("\"fieldName\":{\"zh_CN\":\"部门（计数）\""), added);
    }

    /**
     * The rows of the first table the designer drew, each cell's value by its key.
     */
    static List<Map<String, String>> body(String out) {
        // Skips "data " (five characters) at the first drawn data line and parses up to that
        // line's end. Later draws are not read.
        String draw = out.substring(out.indexOf("data {\"drilling\"") + 5);
        JSONArray rows = JSON.parseObject(draw.substring(0, draw.indexOf('\n'))).getJSONObject("reportInfo").getJSONArray("body");
        List<Map<String, String>> body = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> row = new HashMap<>();
            // Each row's r array holds {k, v} cells. A repeated k in one row keeps the later
            // value, since HashMap.put overwrites.
            rows.getJSONObject(i).getJSONArray("r").forEach(cell -> row.put(((JSONObject) cell).getString("k"),
                    ((JSONObject) cell).getString("v")));
            body.add(row);
        }
        return body;
    }
}
