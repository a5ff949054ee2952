package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The engine session (engine.txt): a split birth year in columns, a filter's default span and the
 * split kept by the save, the preview opened from the designer.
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
    }

    @Test
    void aSplitYearGroupsTheRowsAndTheSaveKeepsItAndTheFiltersDefaultSpan() throws IOException {
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/engine.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).toArray(String[]::new));
        assertEquals("12000", ReportManageEditPluginTest.body(out).stream().filter(row -> "研发部".equals(row.get("e1.dept")))
                .findFirst().orElseThrow().get("1992年βe1.salary"), out);
        assertTrue(out.contains("number = fn_year") && out.contains("filterstartdate = 1990-01-01 00:00:00"), out);
        String reopened = out.substring(out.lastIndexOf("open hrptmc_reportmanage"));
        assertEquals("9000", ReportManageEditPluginTest.body(reopened).stream().filter(row -> "市场部".equals(row.get("e1.dept")))
                .findFirst().orElseThrow().get("1990年βe1.salary"), out);
        assertTrue(out.contains("hrptmc_report_preview (current)"), out);
    }
}
