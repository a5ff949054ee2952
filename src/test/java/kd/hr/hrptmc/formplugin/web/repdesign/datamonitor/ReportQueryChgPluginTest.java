/*
 * Sends a query-scheme change notice from the report-query-change form and counts the change
 * records per report. Report 22001 has two schemes and report 22002 has one, all belonging to user
 * 1001.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.datamonitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class ReportQueryChgPluginTest {

    @Test
    void sendChangeMarksEachSchemeOfTheChosenReportOnce() {
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":22001,\"number\":\"R1\"},{\"id\":22002,\"number\":\"R2\"}],"
                + "\"hrptmc_queryscheme\":[{\"id\":42001,\"rptmanage\":22001,\"user\":1001},"
                + "{\"id\":42002,\"rptmanage\":22001,\"user\":1001},{\"id\":42003,\"rptmanage\":22002,\"user\":1001}]}"));
        // The first sendchg runs with no report chosen and must create nothing. After picking
        // 22001 it is sent twice, yet only two records result, one per scheme.
        String out = HostScript.run("open hrptmc_reportquerychg", "op sendchg", "query hrptmc_queryschemechg rptmanage 22001",
                "f7 report", "select 22001", "op sendchg", "op sendchg", "query hrptmc_queryschemechg rptmanage 22001",
                "query hrptmc_queryschemechg rptmanage 22002");
        assertTrue(out.contains("hrptmc_queryschemechg: 0 record(s)\n> f7 report"), out);
        assertTrue(out.contains("row 22002: number=R2"), out);
        assertTrue(out.contains("hrptmc_queryschemechg: 2 record(s)"), out);
        assertTrue(out.contains("scheme = hrptmc_queryscheme#42002"), out);
        // The last query, for 22002, must end the output with zero records, since that report was
        // never chosen.
        assertTrue(out.endsWith("hrptmc_queryschemechg: 0 record(s)\n"), out);
    }
}
