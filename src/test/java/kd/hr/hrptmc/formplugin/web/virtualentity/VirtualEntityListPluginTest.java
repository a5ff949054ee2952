/*
 * Tests the virtual entity list: it shows stored hrptmc_virtualentity rows and returns the
 * selected ones.
 */
package kd.hr.hrptmc.formplugin.web.virtualentity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class VirtualEntityListPluginTest {

    @Test
    void listsTheVirtualEntitiesAndReturnsTheChosenOnes() {
        Store.get().load(JSON.parseObject("{\"hrptmc_virtualentity\":[{\"id\":61001,\"number\":\"ve_a\",\"name\":\"甲\"},"
                + "{\"id\":61002,\"number\":\"ve_b\",\"name\":\"乙\"}]}"));
        // Selects 61002 before 61001.
        String out = HostScript.run("open hrptmc_virtualentitylist", "select 61002 61001");
        assertTrue(out.contains("row 61001: number=ve_a, name=甲"), out);
        // Rows come back in the order picked, each as id, number and name.
        assertTrue(out.contains("returnData [61002 ve_b 乙, 61001 ve_a 甲]"), out);
    }
}
