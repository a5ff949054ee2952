/*
 * Tests the user display-scheme form hrptmc_userdispscm and the code that applies a saved scheme
 * to a report. Each test drives the form with HostScript.run, a list of text commands whose
 * printed output is then searched with contains. Some tests also read records back from Store or
 * pass a scheme id to ReportQueryUtil. DATA is the report configuration given to the form as its
 * data parameter, and a test gets a separate report by replacing its id 26001. A scheme saved by
 * one script can be queried from Store later in the same test.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.formplugin.web.HostScript;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import standin.Store;

class DisplaySchemePluginTest {

    /**
     * One work report with four rows and two columns, city_1 and gender_1. dept_1 and name_1 are
     * type 1, salary_1 and age_1 are type 2, and freezeNum starts at 0.
     */
    private static final String DATA = "{\"id\":26001,\"workRpt\":[{\"show\":true,\"rows\":["
            + row("dept_1", "26301", "1") + "," + row("name_1", "26302", "1") + "," + row("salary_1", "26303", "2") + ","
            + row("age_1", "26304", "2") + "],\"columns\":[{\"numberAlias\":\"city_1\",\"rowFieldId\":\"26401\"},"
            + "{\"numberAlias\":\"gender_1\",\"rowFieldId\":\"26402\"}],\"reportConfig\":{\"type\":\"0\",\"freezeCol\":{\"freezeNum\":0}}}]}";

    /**
     * Builds one row entry with a fixed mergeType 0. Type 1 rows show in the form's row grid and
     * type 2 rows in its index grid, as the expected outputs below bear out.
     */
    private static String row(String alias, String rowFieldId, String type) {
        return "{\"mergeType\":\"0\",\"groupName\":{\"numberAlias\":\"" + alias + "\",\"rowFieldId\":\"" + rowFieldId
                + "\",\"type\":\"" + type + "\"}}";
    }

    @Test
    void aSavedSchemeIsChosenAgainAndAppliedToTheReport() {
        // Adds a scheme, moves row 1 (name_1) up, freezes the new first row, hides the first
        // column (city_1) and the second index (age_1), saves, reopens, shows the rows and then
        // tries to delete the scheme.
        String out = HostScript.run("load stubs/tries/displayscheme.json", "open hrptmc_userdispscm data='" + DATA + "'",
                "click btnadd", "set name 按姓名", "click btnok", "row rowentryentity 1", "item advcontoolbarap lblmoveup",
                "set rowentryentity[0].rowfreeze true", "node treeviewap col", "set colentryentity[0].colhide true",
                "node treeviewap index", "set indexentryentity[1].indexhide true", "op save", "close",
                "open hrptmc_userdispscm data='" + DATA + "'", "show rowentryentity", "click btndelete");
        // After reopening, name_1 (26302) is at seq 1 with its freeze flag kept, so the saved
        // order and flags were read back.
        assertTrue(out.contains("rowentryentity = [{id=0, seq=1, rowfield=26302, rowsecondaryheader=, rowhide=false, rowfreeze=true"), out);
        // The scheme just saved is the current default, so btndelete only shows this tip.
        assertTrue(out.contains("tip: 当前方案为默认方案，不允许删除。"), out);

        // Takes the largest stored scheme id as the one just saved; getAsLong throws if no scheme
        // was stored.
        long schemeId = Store.get().query("hrptmc_userdispscm", null).stream().mapToLong(dy -> dy.getLong("id")).max().getAsLong();
        // A fresh copy of DATA, so the scheme is applied to the unchanged configuration.
        ReportManageConfigInfo report = SerializationUtils.fromJsonString(DATA, ReportManageConfigInfo.class);
        ReportQueryUtil.handleUserReportManageConfigInfo(report, schemeId, null);
        List<String> rows = report.getRows().stream().map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList());
        // Trace: rows dept, name, salary, age; moving name up gives name, dept; hiding index age
        // leaves salary.
        assertEquals(List.of("name_1", "dept_1", "salary_1"), rows);
        assertEquals("gender_1", report.getColumns().get(0).getNumberAlias());
        // Hiding city_1 leaves gender_1 as the only column.
        assertEquals(1, report.getColumns().size());
        // Freezing the first row turns freezeNum from 0 into 1.
        assertEquals(1, report.getReportConfig().getFreezeCol().getFreezeNum());
    }

    @Test
    void aSchemeOpenedAgainListsItsColumnsAndIndexesInSeqOrder() {
        // Report 26004 gets a designer scheme 26504 whose columns and indexes are ordered by
        // bizindex: city before gender, salary before age.
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":26004}],\"hrptmc_rptdispscm\":[{\"id\":26504,\"rptmanage\":26004}],"
                + "\"hrptmc_rptdispscmcol\":[{\"rptdispscm\":26504,\"colfield\":26401,\"enable\":true,\"bizindex\":1},"
                + "{\"rptdispscm\":26504,\"colfield\":26402,\"enable\":true,\"bizindex\":2}],\"hrptmc_rptdispscmidx\":["
                + "{\"rptdispscm\":26504,\"rowfield\":26303,\"enable\":true,\"bizindex\":1},"
                + "{\"rptdispscm\":26504,\"rowfield\":26304,\"enable\":true,\"bizindex\":2}]}"));
        // DATA pointed at the loaded report 26004.
        String open = "open hrptmc_userdispscm data='" + DATA.replace("26001", "26004") + "'";
        // Moves the second column and the second index up, saves, reopens and shows both grids.
        String out = HostScript.run("load stubs/tries/displayscheme.json", open, "click btnadd", "set name 甲", "click btnok",
                "node treeviewap col", "row colentryentity 1", "item advcontoolbarap lblmoveup", "node treeviewap index",
                "row indexentryentity 1", "item advcontoolbarap lblmoveup", "op save", "close", open, "node treeviewap col",
                "show colentryentity", "node treeviewap index", "show indexentryentity");
        // gender (26402) and age (26304) now come first, so the entries come back in the saved seq
        // order, not the bizindex order loaded above.
        assertTrue(out.contains("colentryentity = [{id=0, seq=1, colfield=26402"), out);
        assertTrue(out.contains("indexentryentity = [{id=0, seq=1, indexfield=26304"), out);
    }

    @Test
    void theDesignersSchemeSettingsAreSavedReadBackAndOfferedToUsers() {
        // Only the report record is loaded; the designer's settings are stored through
        // ReportManageService below.
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":26002}]}"));
        // The designer copy uses field ids 363xx and 364xx in place of 263xx and 264xx and names
        // its work report 26102, so the stored field records can be told apart from DATA's.
        ReportManageConfigInfo design = SerializationUtils.fromJsonString(DATA.replace("26001", "26002").replace("\"263", "\"363")
                .replace("\"264", "\"364").replace("\"show\":true", "\"show\":true,\"workRptId\":\"26102\""), ReportManageConfigInfo.class);
        // The designer offers name_1 as a row, gender_1 as a column and age_1 as an index.
        design.getReportConfig().setDisplaySchemeInfo(SerializationUtils.fromJsonString(
                "{\"selectedRowField\":[\"name_1\"],\"selectedColField\":[\"gender_1\"],\"selectedIdxField\":[\"age_1\"]}",
                DisplaySchemeInfo.class));
        ReportManageService.saveReportManageConfigInfo(design);

        // Reads the scheme back by the work report id 26102.
        DisplaySchemeInfo scheme = ReportManageUtil.getReportConfig(26102L).getDisplaySchemeInfo();
        assertEquals(List.of("name_1"), scheme.getSelectedRowField());
        assertEquals(List.of("age_1"), scheme.getSelectedIdxField());
        // The user form opens on DATA with 263xx ids for report 26002, yet lists the 363xx fields
        // the designer saved.
        String out = HostScript.run("open hrptmc_userdispscm data='" + DATA.replace("26001", "26002") + "'", "click btnadd",
                "set name 甲", "click btnok", "show rowentryentity", "node treeviewap col", "show colentryentity");
        // Only the offered fields (name_1 as 36302, gender_1 as 36402) are enabled; dept_1 and
        // city_1 are listed but disabled.
        assertTrue(out.contains("rowentryentity = [{id=0, seq=1, rowfield=36301, rowsecondaryheader=, rowhide=false, rowfreeze=false, "
                + "rowenable=false}, {id=0, seq=2, rowfield=36302, rowsecondaryheader=, rowhide=false, rowfreeze=false, rowenable=true}]"), out);
        assertTrue(out.contains("colentryentity = [{id=0, seq=1, colfield=36401, colhide=false, colenable=false}, "
                + "{id=0, seq=2, colfield=36402, colhide=false, colenable=true}]"), out);
    }

    @Test
    void aSchemeSavedAsDefaultTakesTheDefaultFromTheOthers() {
        // Report 26003 with one designer scheme, so the user form can add schemes for it.
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":26003}],\"hrptmc_rptdispscm\":[{\"id\":26503,\"rptmanage\":26003}]}"));
        String data = DATA.replace("26001", "26003");
        // Saves scheme 甲, then scheme 乙 with defaultscheme set.
        HostScript.run("open hrptmc_userdispscm data='" + data + "'", "click btnadd", "set name 甲", "click btnok", "op save",
                "click btnadd", "set name 乙", "click btnok", "set defaultscheme true", "op save");
        List<String> defaults = Store.get().query("hrptmc_userdispscm", null).stream()
                .filter(dy -> dy.getLong("rptmanage_id") == 26003L)
                .map(dy -> dy.getString("name") + "=" + dy.getBoolean("defaultscheme")).collect(Collectors.toList());
        // Saving 乙 as default cleared the flag on 甲, so only 乙 keeps it.
        assertEquals(List.of("甲=false", "乙=true"), defaults);
    }
}
