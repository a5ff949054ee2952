/*
 * Replays host sessions read from stub script files and checks the JSON the report page draws.
 * draws keeps, in output order, each non-drilling draw line of the page's custom control, and rows
 * or deptRows turn one into slash-joined strings through ReportManageEditPluginTest.body, so tests
 * compare drawn tables by their index. Before each test the saved design entities and the
 * employees are cleared and the employees snapshotted. After it the snapshot is saved back and
 * records with the fixed ids the sessions use are deleted, so tests can run in any order.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The report page of a report designed over the designer session's employees (department and
 * gender in rows, the month salary summed, a total row; a required gender filter, an optional
 * city filter and an optional birth-date range), opened as its published page as the preview
 * session does. Only the session's eight employees are stored while a test runs (other tests' and
 * the host's are put back after it).
 */
class ReportPreViewPluginTest {

    /**
     * Snapshot taken before the drop so employeesBack can save it back.
     */
    private List<DynamicObject> employees;

    @BeforeEach
    void noSavedDesign() {
        employees = Store.get().query("hrpi_employee", null);
        // With no saved report, configs, row fields or filters each session designs from scratch;
        // dropping employees leaves only the session's eight.
        for (String entity : new String[]{"hrptmc_workreport", "hrptmc_rptconfig", "hrptmc_rptrowfield", "hrptmc_filter", "hrpi_employee"}) {
            Store.get().dropAll(entity);
        }
    }

    @AfterEach
    void employeesBack() {
        // The session's employees go first so the restored ones are not mixed with them.
        Store.get().dropAll("hrpi_employee");
        employees.forEach(Store.get()::save);
        // Fixed ids the sessions use: a query scheme, admin orgs 73501 to 73505, two companies, an
        // org permission and two query fields.
        Store.get().delete("hrptmc_queryscheme", 74501L);
        for (long id = 73501; id <= 73505; id++) {
            Store.get().delete("haos_adminorghr", id);
        }
        Store.get().delete("bos_org", 73601L);
        Store.get().delete("bos_org", 73602L);
        Store.get().delete("hrcs_orgperm", 73701L);
        // Param configs have no fixed id, so they are found by their report reference, 73101, the
        // report the sessions open.
        Store.get().query("hrptmc_rptparamconfig", null).stream().filter(config -> config.getLong("report.id") == 73101L)
                .forEach(config -> Store.get().delete("hrptmc_rptparamconfig", (Long) config.getPkValue()));
        Store.get().delete("hrptmc_anobjqueryfield", 73016L);
        Store.get().delete("hrptmc_anobjqueryfield", 73017L);
    }

    @Test
    void thePageRefusesAnEmptyRequiredFilterThenComputesNarrowsPagesAndTotals() throws IOException {
        String out = HostScript.run(session(true).toArray(new String[0]));
        assertTrue(out.contains("tip: 请选择必填筛选条件性别"), out);
        // Only draws before the first query-scheme event count; the second narrows, the third is
        // back to the full six rows and the fourth keeps one department's two rows.
        List<String> draws = draws(out.substring(0, out.indexOf("> event schemecontrolap")));
        assertEquals(4, draws.size(), out);
        assertEquals(List.of("研发部/男/18000", "研发部/女/12000", "市场部/女/16000", "市场部/男/11000", "财务部/男/7500",
                "财务部/女/9500"), rows(draws.get(0)));
        assertEquals(List.of("研发部/男/8000", "市场部/男/11000", "市场部/女/7000"), rows(draws.get(1)));
        assertEquals(rows(draws.get(0)), rows(draws.get(2)));
        assertEquals(List.of("市场部/女/16000", "市场部/男/11000"), rows(draws.get(3)));
        // The total mark row sums the six rows' salaries: 18000+12000+16000+11000+7500+9500 =
        // 74000.
        assertTrue(out.contains("\"total\":6"), out);
        assertTrue(out.contains("{\"k\":\"e1.salary\",\"s\":\"kingdeeTotalMark\",\"v\":\"74000\"}"), out);
    }

    @Test
    void aTextFilterMatchesFromTheStartAndAComboFilterTakesTheChosenValues() throws IOException {
        List<String> lines = session(false);
        // Only the lines up to opening the page, then gender 2 with city prefix 北, then with 京;
        // the first query keeps two rows, the second none.
        lines.addAll(List.of("set e1.gender 2", "set e1.city 北", "op query", "set e1.city 京", "op query"));
        List<String> draws = draws(HostScript.run(lines.toArray(new String[0])));
        assertEquals(List.of("研发部/女/12000", "市场部/女/9000"), rows(draws.get(0)));
        assertEquals(List.of(), rows(draws.get(1)));
    }

    @Test
    void aSavedQuerySchemeIsOfferedAgainAndQueriesWithItsValues() throws IOException {
        List<String> lines = session(true);
        String out = HostScript.run(lines.toArray(new String[0]));
        // Everything after the last open is the reopened page; its scheme list carries the saved
        // scheme, unchanged and not default, and its first draw uses the scheme's values.
        String reopened = out.substring(out.lastIndexOf("> open salary_design"));
        assertTrue(reopened.contains("\"queryScheme\":[{\"changed\":false,\"defaultScm\":false,\"id\":\""), reopened);
        assertEquals(List.of("市场部/女/7000"), rows(draws(reopened).get(0)));
    }

    @Test
    void aJumpOpensItsTargetNamedAndNarrowedToTheClickedValueWithTheFiltersOfThePage() throws IOException {
        String out = HostScript.run(session(true).toArray(new String[0]));
        int click = out.indexOf("> event customcontrolap clickLink");
        // Between the click and the next close the target page shows its name in its label.
        assertTrue(out.substring(click, out.indexOf("> close", click)).contains("labelap11: text 部门薪资表"), out);
        String init = out.substring(click, out.indexOf("> close", click)).lines()
                .filter(line -> line.contains("data {\"method\":\"init\"")).findFirst().orElseThrow();
        // The 5 skips "data " before the JSON.
        JSONObject initData = JSON.parseObject(init.substring(init.indexOf("data ") + 5));
        // The target's report detail is wrapped like a draw line so rows can read it.
        String detail = "data {\"drilling\":false,\"reportInfo\":"
                + initData.getJSONObject("reportManageConfigInfo").getJSONObject("reportDetail").toJSONString() + "}";
        assertTrue(initData.getBooleanValue("reportJump"), init);
        // the page's filters keep 上海; the click on 研发部 男 keeps its row (the caption 男 filters as its value)
        assertEquals(List.of("研发部/男/8000"), rows(detail));
    }

    @Test
    void aDateRangeKeepsTheRowsWhoseDateFallsInItAndADrillKeepsTheDrilledValue() throws IOException {
        String out = HostScript.run(session(true).toArray(new String[0]));
        List<String> draws = draws(out);
        // born 1990-06-30, 1992-01-15 and 1991-12-24; 1985, 1988, 1995, 1983 and 1993 are out
        assertEquals(List.of("研发部/女/12000", "研发部/男/8000", "市场部/女/7000"), rows(draws.get(draws.size() - 1)));
        // The first drilling line keeps only the drilled department's rows.
        String drill = out.substring(out.indexOf("[salary_design] customcontrolap: data {\"drilling\":true"));
        assertEquals(List.of("研发部/女/12000", "研发部/男/8000"), rows(drill));
        // The last drilling line replaces a column with the city, read under the key e1.cityζ0.
        List<Map<String, String>> replaced = ReportManageEditPluginTest.body(out.substring(out.lastIndexOf("data {\"drilling\":true")));
        assertEquals(List.of("北京/12000", "上海/7000"), replaced.stream().map(row -> row.get("e1.cityζ0") + "/" + row.get("e1.salary"))
                .collect(Collectors.toList()));
    }

    @Test
    void anAdminOrgFilterKeepsTheChosenOrgsRowsAndWithSubOrgsTheRowsOfTheOrgsBelowIt() throws IOException {
        String out = HostScript.run(orgSession());
        // The admin-org filter is required, so the page first refuses to query without it.
        assertTrue(out.contains("tip: 请选择必填筛选条件行政组织"), out);
        List<String> draws = draws(out);
        // 研发中心 holds 王三; 平台研发部 below it 张一 and 李二; 集团 is over both and 市场中心
        assertEquals(List.of("研发部/8000"), deptRows(draws.get(0)));
        // With sub-orgs the center's own 8000 grows to 30000 by the rows of the org below.
        assertEquals(List.of("研发部/30000"), deptRows(draws.get(1)));
        assertEquals(List.of("研发部/30000", "市场部/27000", "财务部/17000"), deptRows(draws.get(2)));
    }

    @Test
    void aBaseDataFilterKeepsTheRowsThatReferToTheChosenRecord() throws IOException {
        List<String> draws = draws(HostScript.run(orgSession()));
        // 南方公司: 李二, 钱五 and 孙六, 吴八
        assertEquals(List.of("研发部/12000", "市场部/18000", "财务部/9500"), deptRows(draws.get(3)));
    }

    @Test
    void anOrgTreeRowsChildrenAreTheOrgsRightBelowIt() throws IOException {
        // Every showChildNode response in output order; the first is read back from the cache, the
        // second expands 研发中心.
        List<String> children = HostScript.run(orgSession()).lines().filter(line -> line.contains("\"method\":\"showChildNode\""))
                .collect(Collectors.toList());
        // read back from the page's cache, formatted as the computed rows are
        assertTrue(children.get(0).contains("{\"adminOrgId\":\"73504\",\"e1.salary\":\"27000\","), children.get(0));
        // 研发中心's one child, 平台研发部 (张一 and 李二), and not 集团's
        assertEquals(List.of("73503/22000"), JSON.parseObject(children.get(1).substring(children.get(1).indexOf("data ") + 5))
                .getJSONArray("childNodes").stream().map(node -> ((JSONObject) node).getString("adminOrgId") + "/"
                        + ((JSONObject) node).getString("e1.salary")).collect(Collectors.toList()));
    }

    @Test
    void aReportCenterPageComputesItsIndexedRowsUnderThePermissionFilterAndItsFilters() throws IOException {
        List<String> draws = draws(HostScript.run(centerSession()));
        // December's snapshot, 北方公司's rows only; then those in 上海
        assertEquals(List.of("研发部/20000", "市场部/9500", "财务部/8000"), deptRows(draws.get(0)));
        assertEquals(List.of("研发部/9000"), deptRows(draws.get(1)));
    }

    @Test
    void theOrgLookupOfAPageAtAPastVersionOffersTheOrgsInEffectThen() throws IOException {
        String out = HostScript.run(centerSession());
        // The lookup window spans from the base-data click to the list lookup's close.
        String lookup = out.substring(out.indexOf("> event schemecontrolap clickBaseData"), out.indexOf("[bos_listf7] closed"));
        assertTrue(lookup.contains("name=市场中心") && !lookup.contains("name=海外中心"), lookup);
    }

    @Test
    void aSubscribedPageReadsItsVersionInItsOrgScopeWhichItsQuerySchemesTake() throws IOException {
        String out = HostScript.run(centerSession());
        // Everything from the subscribed page's open on; its first draw follows it.
        String subscribed = out.substring(out.indexOf("mySubscribeId=74301"));
        // June's 市场中心: 赵四 and 钱五; the scheme's 研发中心 is outside the scope
        assertEquals(List.of("市场部/20000"), deptRows(draws(subscribed).get(0)));
        // The scheme's org 73504 is still offered though its rows fall outside the scope.
        assertTrue(subscribed.contains("\"baseDataId\":\"73504\""), subscribed);
    }

    @Test
    void aSharedPageReadsItsVersionInItsOrgScopeAndAMissingShareIsRefused() throws IOException {
        String out = HostScript.run(centerSession());
        // December's 研发中心 and 平台研发部 below it
        assertEquals(List.of("研发部/33000"), deptRows(draws(out.substring(out.indexOf("shareId=74401"))).get(0)));
        // Share id 74499 has no share, so the page only shows the tip.
        assertTrue(out.substring(out.indexOf("shareId=74499")).contains("tip: 报表的订阅或共享不存在。"), out);
    }

    @Test
    void aReportCenterPageSumsOrgsUpToItsFiltersLevelAndSplitsTheIndexedDates() throws IOException {
        String out = HostScript.run(centerSession());
        // The page opened from the report center on the salary_center index; its first draw.
        String draw = draws(out.substring(out.indexOf("> open salary_design openFrom=reportCenter reportEsIndexId=salary_center\n"))).get(0);
        // at 集团's first level 研发中心 counts 平台研发部's rows, by birth year
        assertTrue(draw.contains("{\"k\":\"adminOrgId\",\"v\":\"73502\"},{\"k\":\"1992年βe1.salary\",\"v\":\"13000\"},"
                + "{\"k\":\"id\",\"v\":\"0-0\"},{\"k\":\"1990年βe1.salary\",\"v\":\"20000\"}") && !draw.contains("73503"), draw);
        // the head holds each year's group beside the org id's one column
        assertTrue(draw.contains("\"codeAlias\":\"1990年\"") && draw.contains("\"codeAlias\":\"1992年\""), draw);
    }

    @Test
    void aSubscribedPagesQuerySchemeGivesEachBaseDataFieldItsOwnPermissionFilter() throws IOException {
        // Positional arguments: 1 caption, 2 field number, 3 path under hrpi_employee, 4 complex
        // type, 5 base-data entity, 6 field id.
        String field = "{\"groupName\":{\"name\":{\"zh_CN\":\"%1$s\"},\"displayName\":{\"zh_CN\":\"%1$s\"},\"number\":\"%2$s\",\"numberAlias\":\"%2$s\","
                + "\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.%3$s\",\"type\":\"1\",\"valueType\":\"string\",\"complexType\":\"%4$s\","
                + "\"controlType\":\"basedata\",\"baseDataNum\":\"%5$s\",\"fieldSrc\":\"0\",\"fieldId\":\"%6$s\"},\"mergeType\":\"0\"}";
        // Loads four stub data sets, redesigns report 73101 with company and position as row
        // fields and saves it, then opens the subscribed page with a permission filter given only
        // for the company field.
        String out = HostScript.run("load stubs/tries/designer.json", "load stubs/tries/preview.json", "load stubs/tries/preview_org.json",
                "load stubs/tries/center.json", "open hrptmc_reportmanage pkId=73101",
                "event customcontrolap setReportConfig {\"operateType\":\"setType\",\"value\":\"0\"}",
                "event customcontrolap dragToRowOrColumn {\"rows\":[" + String.format(field, "公司", "e1.company.name", "company.name", "basedata", "bos_org", "73017")
                        + "," + String.format(field, "岗位", "e1.position.name", "position.name", "hisbasedata", "hbpm_positionhr", "73019") + "],\"columns\":[]}",
                "op save", "close", "open salary_design openFrom=mySubscribe mySubscribeId=74301 "
                        + "baseDataPermQFilter='{\"e1.company.name\":\"{\\\"property\\\":\\\"id\\\",\\\"cp\\\":\\\"=\\\",\\\"value\\\":73601,\\\"nests\\\":[]}\"}'");
        // The query-scheme data the subscribed page sends to its scheme control.
        String scheme = out.substring(out.indexOf("[salary_design] schemecontrolap: data"));
        // the company keeps its own filter (北方公司 only), the position has none
        assertTrue(scheme.contains("\"baseDataPermQFilter\":\"{\\\"property\\\":\\\"id\\\",\\\"cp\\\":\\\"=\\\",\\\"value\\\":73601"), scheme);
    }

    /**
     * Each remaining line of center.txt is one script command; comment and blank lines are
     * skipped.
     */
    private static String[] centerSession() throws IOException {
        return Files.readAllLines(Path.of("stubs/tries/center.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).toArray(String[]::new);
    }

    @Test
    void anOrgFilterWithLevelsOpensWithItsDefaultOrgAndOffersTheLevelsBelowTheChosenOrg() throws IOException {
        String out = HostScript.run(orgSession());
        // The level part spans from choosing level 1 to the publish-type open.
        String levels = out.substring(out.indexOf("> set orglevel 1"), out.indexOf("> open salary_design CUSTOM_PARAM_PUBLISH_TYPE"));
        // 集团 over 研发中心 over 平台研发部; at the first level below 集团 研发中心 counts 平台研发部's rows,
        // at the second 平台研发部 shows below it
        assertTrue(levels.contains("lastlevel: items [1=1, 2=2]\n") && levels.contains("> set e1.adminorg.id 73502\n"
                + "  [salary_design] lastlevel: items [1=1]\n"), levels);
        // Template for an org id cell followed by its salary cell in a drawn row.
        String org = "{\"k\":\"adminOrgId\",\"v\":\"%s\"},{\"k\":\"e1.salary\",\"v\":\"%s\"}";
        List<String> draws = draws(levels);
        // At level 1 73502 carries 30000 and 73503 is absent; at level 2 73502 keeps its own 8000
        // and 73503 shows 22000, which add up to 30000.
        assertTrue(draws.get(0).contains(String.format(org, "73502", "30000")) && !draws.get(0).contains("73503")
                && draws.get(2).contains(String.format(org, "73502", "8000")) && draws.get(2).contains(String.format(org, "73503", "22000")), levels);
    }

    @Test
    void aQuerySchemeKeepsTheUsersOrgPermissionAndIsOfferedWhereItWasSaved() throws IOException {
        String out = HostScript.run(orgSession());
        // From the publish-type open on: the query, the menu and the reopen.
        String center = out.substring(out.indexOf("> open salary_design CUSTOM_PARAM_PUBLISH_TYPE"));
        // the user may see 研发中心 and 平台研发部; 南方公司 has 李二 there, 钱五 and 孙六 in 市场中心, 吴八 in 集团
        assertEquals(List.of("73503/12000"), ReportManageEditPluginTest.body(center.substring(center.indexOf("> event schemecontrolap clickQuery")))
                .stream().map(row -> row.get("adminOrgId") + "/" + row.get("e1.salary")).collect(Collectors.toList()));
        // The menu is the part between the first plain open and the last open; the scheme must
        // appear only after the last one.
        String menu = center.substring(center.indexOf("> open salary_design\n"), center.lastIndexOf("> open salary_design"));
        assertTrue(!menu.contains("\"schemeName\":{\"zh_CN\":\"南方公司\"}") && center.substring(center.lastIndexOf("> open salary_design"))
                .contains("\"schemeName\":{\"zh_CN\":\"南方公司\"}"), center);
    }

    @Test
    void aReportWithItsDataExtractedReadsTheExtractionNotTheLiveDataWithTypedValuesAndFilters() throws IOException {
        // Only comment lines are dropped here; blank lines stay in the script.
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/extract.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#")).toArray(String[]::new));
        // The printed report config shows extraction enabled.
        assertTrue(out.contains("enableextract = true\n    schedulestatus = 2\n"), out);
        List<String> draws = draws(out);
        // extracted before 张一 earned 20000 and 郑九 came; the birth dates of 1990 to 1992 keep 李二, 王三 and 孙六
        assertTrue(rows(draws.get(0)).containsAll(List.of("研发部/男/18000", "研发部/女/12000", "市场部/女/16000")), draws.get(0));
        assertEquals(List.of("研发部/女/12000", "研发部/男/8000", "市场部/女/7000"), rows(draws.get(1)));
        // A printed row of department, gender and salary.
        assertTrue(out.contains(": 研发部 | 男 | 8000\n"), out);
    }

    /**
     * Same reading as centerSession over preview_org.txt.
     */
    private static String[] orgSession() throws IOException {
        return Files.readAllLines(Path.of("stubs/tries/preview_org.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).toArray(String[]::new);
    }

    private static List<String> deptRows(String draw) {
        // Rows missing a key show "null" in the string, as Java string concatenation prints a
        // null.
        return ReportManageEditPluginTest.body(draw + "\n").stream().map(row -> row.get("e1.dept") + "/" + row.get("e1.salary"))
                .collect(Collectors.toList());
    }

    /**
     * The preview session's lines, all of them or those that design, save and open the page.
     */
    private static List<String> session(boolean all) throws IOException {
        List<String> lines = Files.readAllLines(Path.of("stubs/tries/preview.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).collect(Collectors.toList());
        // If the open line is absent indexOf gives -1 and the list is empty; the copy lets callers
        // addAll without touching the full list.
        return all ? lines : new ArrayList<>(lines.subList(0, lines.indexOf("open salary_design") + 1));
    }

    /**
     * The tables the page drew, one line of JSON each.
     */
    private static List<String> draws(String out) {
        // Drill draws carry drilling true and are excluded, as are other pages' lines.
        return out.lines().filter(line -> line.contains("[salary_design] customcontrolap: data {\"drilling\":false,\"method\":\"draw\""))
                .collect(Collectors.toList());
    }

    /**
     * A drawn table's rows as department/gender/salary.
     */
    private static List<String> rows(String draw) {
        List<Map<String, String>> body = ReportManageEditPluginTest.body(draw + "\n");
        // Each body row becomes department/gender/salary; a missing key prints as null.
        return body.stream().map(row -> row.get("e1.dept") + "/" + row.get("e1.gender") + "/" + row.get("e1.salary"))
                .collect(Collectors.toList());
    }
}
