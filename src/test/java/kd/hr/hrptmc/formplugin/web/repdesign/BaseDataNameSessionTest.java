/*
 * Runs report-designer sessions on the basedataname fixture through HostScript and checks the JSON
 * draw output by substring, by order and by count. org() builds the field JSON for one property of
 * the adminorg base data. design() opens report 33101, sets the report type, drags the given rows
 * and columns, runs extra steps and returns the output from the last draw on. After each test,
 * employees 33201–33205, orgs 33501–33503 and org permission 33701 are deleted from Store.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * Runs the basedataname session: an org field stored by its name, with its id field beside it (which
 * the report designer does not offer), in a report's rows under city columns, as a tree, and as
 * the org filter of the report page and of the report center's page; its name and number both in the
 * rows, and the org's custom sort.
 */
class BaseDataNameSessionTest {

    private static String org(String property, String name, String fieldId) {
        // The field's name shows as 行政组织.<name>, and its number and alias are
        // e1.adminorg.<property>. It is a basedata control over haos_adminorghr with the given
        // fieldId; CITY also uses type "1", while SALARY uses type "2" with algorithm sum.
        return "{\"name\":{\"zh_CN\":\"行政组织." + name + "\"},\"displayName\":{\"zh_CN\":\"行政组织." + name + "\"},\"number\":\"e1.adminorg." + property + "\",\"numberAlias\":\"e1.adminorg."
                + property + "\",\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.adminorg." + property
                + "\",\"type\":\"1\",\"valueType\":\"string\",\"complexType\":\"adminorg\",\"controlType\":\"basedata\","
                + "\"baseDataNum\":\"haos_adminorghr\",\"fieldSrc\":\"0\",\"fieldId\":\"" + fieldId + "\"}";
    }

    private static final String NAME = org("name", "名称", "33013");
    private static final String SALARY = "{\"groupName\":{\"name\":{\"zh_CN\":\"月薪\"},\"displayName\":{\"zh_CN\":\"月薪\"},\"number\":\"e1.salary\",\"numberAlias\":\"e1.salary\","
            + "\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.salary\",\"type\":\"2\",\"valueType\":\"bigdecimal\","
            + "\"complexType\":\"normal\",\"controlType\":\"decimal\",\"fieldSrc\":\"0\",\"fieldId\":\"33014\",\"algorithm\":\"sum\"}}";
    private static final String CITY = "{\"name\":{\"zh_CN\":\"工作城市\"},\"displayName\":{\"zh_CN\":\"工作城市\"},\"number\":\"e1.city\",\"numberAlias\":\"e1.city\","
            + "\"entityNumber\":\"hrpi_employee\",\"fieldPath\":\"hrpi_employee.city\",\"type\":\"1\",\"valueType\":\"string\","
            + "\"complexType\":\"normal\",\"controlType\":\"text\",\"fieldSrc\":\"0\",\"fieldId\":\"33012\"}";

    private static String design(String rows, String columns, String... steps) {
        // These four lines always run first: load the fixture, open the report, set type 0 and
        // drag the rows and columns; the caller's steps follow.
        String[] open = {"load stubs/tries/basedataname.json", "open hrptmc_reportmanage pkId=33101",
            "event customcontrolap setReportConfig {\"operateType\":\"setType\",\"value\":\"0\"}",
            "event customcontrolap dragToRowOrColumn {\"rows\":[" + rows + "],\"columns\":[" + columns + "]}"};
        String out = HostScript.run(java.util.stream.Stream.concat(java.util.Arrays.stream(open), java.util.Arrays.stream(steps))
                .toArray(String[]::new));
        // Cutting at the last draw keeps earlier renderings out of the assertions. If no draw was
        // printed, lastIndexOf gives -1 and substring throws.
        return out.substring(out.lastIndexOf("\"method\":\"draw\""));
    }

    @AfterEach
    void sessionOrgsAndEmployeesGone() {
        for (long id = 33201; id <= 33205; id++) {
            Store.get().delete("hrpi_employee", id);
        }
        for (long id = 33501; id <= 33503; id++) {
            Store.get().delete("haos_adminorghr", id);
        }
        Store.get().delete("hrcs_orgperm", 33701L);
    }

    @Test
    void theOrgsNameTravelsWithItsIdToTheHeadTheTreeAndTheOrgFilter() throws IOException {
        // The whole session comes from basedataname.txt, so out holds every draw it prints, in
        // order.
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/basedataname.txt")).toArray(new String[0]));
        assertFalse(out.contains("\"fieldAlias\":\"e1.adminorg.id\",\"fieldId\""), out);
        // Output before the first tree display mode belongs to the city-column report.
        String columns = out.substring(0, out.indexOf("\"displayMode\":\"tree\""));
        assertTrue(columns.contains("\"codeAlias\":\"成都\"") && columns.contains("\"codeAlias\":\"重庆\""), columns);
        // Each salary cell is keyed by its city and βe1.salary, with 0 where a city has no rows.
        // The name cell carries org id 33502 beside its value.
        assertTrue(columns.contains("{\"k\":\"成都βe1.salary\",\"v\":\"16400\"},{\"k\":\"重庆βe1.salary\",\"v\":\"0\"},"
                + "{\"id\":\"33502\",\"k\":\"e1.adminorg.name\",\"v\":\"采购中心\"}"), columns);
        String tree = "{\"k\":\"e1.salary\",\"v\":\"8800\"},{\"k\":\"children\",\"v\":[{\"r\":[{\"k\":\"adminOrgId\",\"v\":\"33502\"},"
                + "{\"k\":\"e1.salary\",\"v\":\"16400\"}";
        // This tree fragment, with 8800 above a child row for org 33502 at 16400, is expected in
        // exactly three draws.
        assertEquals(3, count(out, tree), out);
        String chosen = "\"body\":[{\"r\":[{\"k\":\"adminOrgId\",\"v\":\"33502\"},{\"k\":\"e1.salary\",\"v\":\"16400\"},"
                + "{\"k\":\"id\",\"v\":\"0\"},{\"id\":\"33502\",\"k\":\"e1.adminorg.name\",\"v\":\"采购中心\"}]}]";
        // A body holding only the 33502 row is expected exactly twice.
        assertEquals(2, count(out, chosen), out);
    }

    @Test
    void theOrgsNameAndNumberInTheRowsKeepEveryColumnGroupAndTheirIds() {
        // Rows hold the org's name, its number and the salary, with city as the columns. Both city
        // groups must keep their salary keys, and the number cell carries org id 33503 with the
        // value TL02.
        String draw = design("{\"groupName\":" + NAME + "},{\"groupName\":" + org("number", "编码", "33016") + "}," + SALARY, CITY,
                "event customcontrolap updateData");
        assertTrue(draw.contains("\"codeAlias\":\"成都βe1.salary\"") && draw.contains("\"codeAlias\":\"重庆βe1.salary\""), draw);
        assertTrue(draw.contains("{\"id\":\"33503\",\"k\":\"e1.adminorg.number\",\"v\":\"TL02\"}"), draw);
    }

    @Test
    void theOrgsCustomSortOrdersItsRowsAndColumnsByTheirIds() {
        // the org's saved custom order: the dialog lists it first, and enter keeps it
        String sorted = NAME.replace("\"fieldSrc\"", "\"sort\":\"custom\",\"customSort\":{\"entityNumber\":\"haos_adminorghr\","
                + "\"field\":\"name\",\"fieldType\":\"basedata\",\"value\":[\"33501\",\"33503\",\"33502\"]},\"fieldSrc\"");
        // op enter confirms the sort dialog, and updateData redraws the report with the sort.
        String[] sort = {"op enter", "event customcontrolap updateData"};
        String rows = design("{\"groupName\":" + sorted + "}," + SALARY, "", "event customcontrolap clickMenuItem {\"operateType\":\"setSort\","
                + "\"operateArea\":\"row\",\"fieldAlias\":\"e1.adminorg.name\",\"method\":\"custom\"}", sort[0], sort[1]);
        // Only the text before "head" is searched, so these are the row cells. Their names must
        // follow the custom order, giving 天澜集团, 物流中心, 采购中心.
        assertEquals(List.of("天澜集团", "物流中心", "采购中心"), Pattern.compile("\"k\":\"e1.adminorg.name\",\"v\":\"([^\"]+)\"")
                .matcher(rows.substring(0, rows.indexOf("\"head\""))).results().map(match -> match.group(1)).collect(Collectors.toList()), rows);
        // The same sort set on the column area instead; the order is then checked among the head's
        // codeAlias entries.
        String columns = design("{\"groupName\":" + CITY + "}," + SALARY, sorted, "event customcontrolap clickMenuItem {\"operateType\":\"setSort\","
                + "\"operateArea\":\"column\",\"fieldAlias\":\"e1.adminorg.name\",\"method\":\"custom\"}", sort[0], sort[1]);
        assertTrue(columns.indexOf("\"codeAlias\":\"天澜集团\"") < columns.indexOf("\"codeAlias\":\"物流中心\"")
                && columns.indexOf("\"codeAlias\":\"物流中心\"") < columns.indexOf("\"codeAlias\":\"采购中心\""), columns);
    }

    private static int count(String out, String part) {
        // Pattern.quote makes the braces and brackets in part count as plain text. A limit of -1
        // keeps trailing empty strings, so a match at the very end still counts; for example, "ab"
        // split around "b" gives two pieces, which is one match.
        return out.split(Pattern.quote(part), -1).length - 1;
    }
}
