/*
 * Tests the track config form, where enddatetime is derived from begindatetime plus the scope in
 * minutes.
 */
package kd.hr.hrptmc.formplugin.web.tracker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class HRReportTrackConfigEditPluginTest {

    @Test
    void endFollowsTheStartAndTheScopeInWholeMinutes() {
        // 09:00 plus scope 90.7 uses 90 whole minutes and gives 10:30; a hand-set end is then
        // replaced when the start moves to 10:00, giving 11:30.
        String out = HostScript.run("open hrptmc_trackconfig", "set begindatetime 2026-12-12 09:00", "set scope 90.7",
                "show enddatetime", "set enddatetime 2026-12-13", "set begindatetime 2026-12-12 10:00", "show enddatetime");
        assertTrue(out.contains("enddatetime = 2026-12-12 10:30:00"), out);
        assertTrue(out.contains("enddatetime = 2026-12-12 11:30:00"), out);
    }

    @Test
    void clearingTheStartClearsTheEnd() {
        String out = HostScript.run("open hrptmc_trackconfig", "set begindatetime", "show enddatetime");
        // Clearing the start leaves the end null.
        assertTrue(out.contains("enddatetime = null"), out);
    }
}
