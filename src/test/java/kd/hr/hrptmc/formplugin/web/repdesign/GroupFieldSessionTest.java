package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

/**
 * Runs the groupfield session: a report with a group field on a query field and one on a
 * calculated field in its rows, then filtered on a group value on its page, then one in the columns.
 */
class GroupFieldSessionTest {

    @Test
    void rowsGroupByEachGroupsConditionAndAFilterKeepsTheChosenGroup() throws IOException {
        // Unlike the engine sessions, the file's lines are passed as read, with no comment or
        // blank-line filtering.
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/groupfield.txt")).toArray(new String[0]));
        // The output is cut at three markers: the design before the save, the part from the group
        // filter up to the last open, and everything after that open. The session must keep this
        // order.
        String designed = out.substring(0, out.indexOf("> op save"));
        String filtered = out.substring(out.indexOf("> set salgroup"), out.lastIndexOf("> open"));
        String columns = out.substring(out.lastIndexOf("> open"));
        String young = "{\"r\":[{\"k\":\"e1.salary\",\"v\":\"26000\"},{\"k\":\"salgroup\",\"v\":\"高薪档\"},{\"k\":\"agegroup\",\"v\":\"青年\"}]}";
        String senior = "{\"r\":[{\"k\":\"e1.salary\",\"v\":\"12000\"},{\"k\":\"salgroup\",\"v\":\"高薪档\"},{\"k\":\"agegroup\",\"v\":\"资深\"}]}";
        String other = "{\"r\":[{\"k\":\"e1.salary\",\"v\":\"17000\"},{\"k\":\"salgroup\",\"v\":\"其他档\"},{\"k\":\"agegroup\",\"v\":\"资深\"}]}";
        // Rows keep the session's order, with each group's value taken from that group's own
        // condition on salary or age.
        assertTrue(designed.contains("\"body\":[" + young + "," + senior + "," + other + "]"), designed);
        assertTrue(filtered.contains("\"body\":[" + young + "," + senior + "]"), filtered);
        // In the columns, each cell is keyed "<age group>β<index>". A group with no rows in that
        // salary band shows 0.
        assertTrue(columns.contains("{\"r\":[{\"k\":\"青年βe1.salary\",\"v\":\"0\"},{\"k\":\"salgroup\",\"v\":\"其他档\"},"
                + "{\"k\":\"资深βe1.salary\",\"v\":\"17000\"}]}"), columns);
    }
}
