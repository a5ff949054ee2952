package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * Runs the basedataname session: an org field stored by its name, with its id field beside it (which
 * the report designer does not offer), in a report's rows under city columns, as a tree, and as
 * the org filter of the report page and of the report center's page.
 */
class BaseDataNameSessionTest {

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
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/basedataname.txt")).toArray(new String[0]));
        assertFalse(out.contains("\"fieldAlias\":\"e1.adminorg.id\",\"fieldId\""), out);
        String columns = out.substring(0, out.indexOf("\"displayMode\":\"tree\""));
        assertTrue(columns.contains("\"codeAlias\":\"成都\"") && columns.contains("\"codeAlias\":\"重庆\""), columns);
        assertTrue(columns.contains("{\"k\":\"成都βe1.salary\",\"v\":\"16400\"},{\"k\":\"重庆βe1.salary\",\"v\":\"0\"},"
                + "{\"id\":\"33502\",\"k\":\"e1.adminorg.name\",\"v\":\"采购中心\"}"), columns);
        String tree = "{\"k\":\"e1.salary\",\"v\":\"8800\"},{\"k\":\"children\",\"v\":[{\"r\":[{\"k\":\"adminOrgId\",\"v\":\"33502\"},"
                + "{\"k\":\"e1.salary\",\"v\":\"16400\"}";
        assertEquals(3, count(out, tree), out);
        String chosen = "\"body\":[{\"r\":[{\"k\":\"adminOrgId\",\"v\":\"33502\"},{\"k\":\"e1.salary\",\"v\":\"16400\"},"
                + "{\"k\":\"id\",\"v\":\"0\"},{\"id\":\"33502\",\"k\":\"e1.adminorg.name\",\"v\":\"采购中心\"}]}]";
        assertEquals(2, count(out, chosen), out);
    }

    private static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }
}
