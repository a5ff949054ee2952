/*
 * Opens the import-complete form with a dataCount JSON for two entities and expects one entry row
 * for each. hrptmc_analyseobject appears as sheet analyseObject with its counts, while
 * other_entity gets sheetname null and only its total.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class HRReportImportCompletePluginTest {

    @Test
    void eachCountedEntityFillsOneRow() {
        String out = HostScript.run("open hrptmc_importcomplete dataCount='{\"hrptmc_analyseobject\":{\"total\":3,"
                + "\"insertSucceed\":2,\"failed\":1,\"errMsg\":\"bad\"},\"other_entity\":{\"total\":1}}'", "show");
        assertTrue(out.contains("entryentity: 2 row(s)"), out);
        // The input has no update count, so updatecount is expected to show as 0.
        assertTrue(out.contains("sheetname = analyseObject\n      total = 3\n      newcount = 2\n      updatecount = 0\n"
                + "      failcount = 1\n      errormsg = bad"), out);
        assertTrue(out.contains("sheetname = null\n      total = 1"), out);
    }
}
