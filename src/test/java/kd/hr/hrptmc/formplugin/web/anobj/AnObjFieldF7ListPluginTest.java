/*
 * Loads two query fields into the store, one whose entity number is known and one whose number is
 * not. It then opens the field picker list and checks the entity column, a pick of a row the list
 * does not hold, and a pick that returns.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class AnObjFieldF7ListPluginTest {

    @Test
    void entityNumbersShowAsNamesWhereTheEntityIsKnown() {
        Store.get().load(JSON.parseObject("{\"hrptmc_anobjqueryfield\":["
                + "{\"id\":14001,\"fieldalias\":\"a_1\",\"entitynumber\":\"hrpi_employee\"},"
                + "{\"id\":14002,\"fieldalias\":\"b_1\",\"entitynumber\":\"unknown_entity\"}]}"));
        // 14003 was never loaded, so its pick fails with the printed exception and the session
        // goes on to pick 14002.
        String out = HostScript.run("open hrptmc_anobjfieldf7", "select 14003", "select 14002");
        // hrpi_employee shows as its entity name, while unknown_entity stays as the raw number.
        assertTrue(out.contains("row 14001: anobj=null, fieldname=, fieldalias=a_1, fieldpath=, entitynumber=员工"), out);
        assertTrue(out.contains("entitynumber=unknown_entity"), out);
        assertTrue(out.contains("! java.lang.IllegalArgumentException: the list shows no row 14003"), out);
        // The return carries only the picked id.
        assertTrue(out.contains("returnData [14002]"), out);
    }
}
