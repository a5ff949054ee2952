/*
 * Empties the employee records in the shared store, replays the pivot.txt script and checks the
 * preview. The checks cover the pivoted column names, cell keys for two different dimension fields
 * and the tip refusing a pivot with no index field.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class AnObjPivotProcessorTest {

    @Test
    void previewTurnsTheChosenValuesIntoIndexColumnsAndRefusesAPivotWithoutIndex() throws IOException {
        // Clearing the employee records first stops rows loaded by other tests from reaching the
        // preview.
        Store.get().dropAll("hrpi_employee");
        String out = HostScript.run(Files.readAllLines(Path.of("stubs/tries/pivot.txt")).toArray(new String[0]));
        // Each org value is paired with each index field, with the value outermost: 3 orgs times 2
        // index fields gives 6 columns.
        assertTrue(out.contains("\"columns\":[\"研发部-月薪\",\"研发部-年薪\",\"市场部-月薪\",\"市场部-年薪\",\"财务部-月薪\",\"财务部-年薪\"]"), out);
        assertTrue(out.contains("{\"k\":\"e1.adminorg.nameγ市场部βe1.salary\",\"v\":\"7000\"}"), out);
        assertTrue(out.contains("{\"k\":\"e1.adminorg.nameγ市场部βyearsalary\",\"v\":\"84000\"}"), out);
        // A column's codeAlias is the pivot key, and its name joins the dimension value and the
        // index name with a hyphen.
        assertTrue(out.contains("\"codeAlias\":\"e1.genderγ女βe1.salary\",\"drilling\":false,\"hasChildren\":false,"
                + "\"hyperLink\":false,\"lock\":false,\"name\":\"女-月薪\""), out);
        assertTrue(out.contains("{\"k\":\"e1.genderγ男βe1.salary\",\"v\":\"7500\"}"), out);
        assertTrue(out.contains("tip: 分析对象行列转置配置不完整。"), out);
    }
}
