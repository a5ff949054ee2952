package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The engine session (engine.txt): preset index values per department from their stored dimension
 * maps, a split birth year in columns, a filter's default span and the split kept by the save, the
 * display scheme confirm, the preview opened from the designer, where a join filter on the left-joined
 * org keeps the employees whose org it does not match.
 */
class ReportEngineSessionTest {

    /**
     * The session's employees go again, so other tests see only theirs.
     */
    @AfterEach
    void employeesOut() {
        for (long id = 74201; id <= 74204; id++) {
            Store.get().delete("hrpi_employee", id);
        }
        Store.get().delete("haos_adminorghr", 74501L);
        Store.get().delete("haos_adminorghr", 74502L);
    }

    @Test
    void presetIndexesSplitYearSavedSpanAndTheDisplaySchemeConfirm() throws IOException {
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/engine.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).toArray(String[]::new));
        Map<String, String> preset = ReportManageEditPluginTest.body(out).stream().filter(row -> "产品部".equals(row.get("e1.dept")))
                .findFirst().orElseThrow();
        assertEquals("2/22000", preset.get("P_HC") + "/" + preset.get("P_SAL"), out);
        assertTrue(out.contains("\"code\":\"P_HC\",\"codeAlias\":\"P_HC\",\"drilling\":false,\"hasChildren\":false,"
                + "\"hyperLink\":false,\"lock\":false,\"name\":\"在职人数\"") && out.contains("tip: 请检查预置指标映射关系"), out);
        String split = out.substring(out.indexOf("> event customcontrolap splitDate"));
        assertEquals("12000", ReportManageEditPluginTest.body(split).stream().filter(row -> "产品部".equals(row.get("e1.dept")))
                .findFirst().orElseThrow().get("1992年βe1.salary"), out);
        assertTrue(out.contains("number = fn_year") && out.contains("filterstartdate = 1990-01-01 00:00:00"), out);
        String reopened = out.substring(out.lastIndexOf("open hrptmc_reportmanage"));
        assertEquals("9000", ReportManageEditPluginTest.body(reopened).stream().filter(row -> "销售部".equals(row.get("e1.dept")))
                .findFirst().orElseThrow().get("1990年βe1.salary"), out);
        assertTrue(out.contains("hrptmc_report_preview (current)"), out);
        String change = out.substring(out.indexOf("> event customcontrolap setReportConfig {\"operateType\":\"setDisplayScheme"));
        assertTrue(change.contains("confirm: 已更改显示方案设置") && change.indexOf("saved hrptmc_reportmanage") > change.indexOf("> confirm yes")
                && change.contains("state = 1") && change.contains("name = 我的方案"), out);
        Map<String, String> joined = new HashMap<>();
        ReportManageEditPluginTest.body(out.substring(out.indexOf("> op query"))).stream()
                .filter(row -> row.get("e1.dept").endsWith("售部") || row.get("e1.dept").endsWith("品部")).forEach(row -> joined.put(row.get("e1.dept") + "/" + row.get("e2.name"), row.get("e1.salary")));
        assertEquals(Map.of("产品部/研发一组", "10000", "产品部/", "12000", "销售部/研发一组", "9000", "销售部/", "7000"), joined, out);
    }
}
