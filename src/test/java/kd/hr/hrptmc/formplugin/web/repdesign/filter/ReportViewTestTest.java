/*
 * Checks that opening the report view test form puts openPageQueryData=true into its page cache.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class ReportViewTestTest {

    @Test
    void openingMarksThePageToQueryData() {
        String out = HostScript.run("open hrptmc_reportviewtest", "show");
        assertTrue(out.contains("page cache = {openPageQueryData=true}"), out);
    }
}
