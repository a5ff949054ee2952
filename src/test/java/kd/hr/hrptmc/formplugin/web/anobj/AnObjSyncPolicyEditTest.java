/*
 * Opens the sync-policy form with an anobj parameter and checks that the form starts with the
 * analysis object filled in and reports no data change.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class AnObjSyncPolicyEditTest {

    @Test
    void opensOnTheAnalysisObjectUnchanged() {
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":13001,\"number\":\"AO\",\"name\":\"员工分析\"}]}"));
        // The object given at open time fills the field without counting as a user edit, so show
        // prints "data changed: false".
        String out = HostScript.run("open hrptmc_anobjsyncpolicy anobj=13001", "show");
        assertTrue(out.contains("data changed: false"), out);
        assertTrue(out.contains("anobj = hrptmc_analyseobject#13001 员工分析"), out);
    }
}
