/*
 * Drives the report-mark dialog and the report-help page through HostScript against records loaded
 * once into the Store: report 21001 has mark 31001 with a zh_CN and an en_US text, and report
 * 21002 has no mark. The first test edits the zh_CN text, switches language away and back, and
 * confirms, then passes the returned JSON to the help page. The second opens help with only a
 * report id.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class ReportMarkAndHelpTest {

    @BeforeAll
    static void records() {
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":21001,\"number\":\"R1\"},{\"id\":21002,\"number\":\"R2\"}],"
                + "\"hrptmc_reportmark\":[{\"id\":31001,\"rptmanage\":21001}],\"hrptmc_rptmarkcontent\":["
                + "{\"reportmark\":31001,\"locale\":\"zh_CN\",\"markcontent\":\"中文说明\"},"
                + "{\"reportmark\":31001,\"locale\":\"en_US\",\"markcontent\":\"English note\"}]}"));
    }

    @Test
    void markKeepsEachLanguagesTextAcrossASwitchAndTheHelpShowsWhatItReturned() {
        // The new zh_CN text is set before switching to en_US and back. The output must show both
        // stored texts being loaded, and the edited text must survive into the returned
        // localeContent.
        String out = HostScript.run("open hrptmc_reportmark pkId=31001", "set markcontent 新说明", "set locale en_US",
                "set locale zh_CN", "op enter");
        assertTrue(out.contains("markcontent: text 中文说明"), out);
        assertTrue(out.contains("markcontent: text English note"), out);
        String returned = "{\"isShow\":\"1\",\"localeContent\":{\"en_US\":\"English note\",\"zh_CN\":\"新说明\"}}";
        assertTrue(out.contains("returnData " + returned), out);
        // The returned mark JSON is passed as reportMarkInfo, so the help page must show the
        // edited text and not the stored one.
        String help = HostScript.run("open hrptmc_reporthelp rptmanage='21001' reportMarkInfo='" + returned + "'");
        assertTrue(help.contains("htmlap: content 新说明"), help);
    }

    @Test
    void helpShowsTheReportsStoredMarkOrNothing() {
        String stored = HostScript.run("open hrptmc_reporthelp rptmanage='21001'");
        assertTrue(stored.contains("htmlap: content 中文说明"), stored);
        // One script holds two opens, one for a report with no mark and one with an empty report
        // id; neither may render the htmlap control.
        String none = HostScript.run("open hrptmc_reporthelp rptmanage='21002'", "open hrptmc_reporthelp rptmanage=''");
        assertFalse(none.contains("htmlap"), none);
    }
}
