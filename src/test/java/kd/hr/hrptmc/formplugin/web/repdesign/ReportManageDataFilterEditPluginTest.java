/*
 * Opens the data-filter dialog for two analysis objects seeded once in BeforeAll. 77001 has one
 * plain query field. 77002 is a file-source object whose virtual entity 77201 points at table t77,
 * which has an enum value stored in hrptmc_fsenumvalue. The transcript shows what the dialog hands
 * to its hrfilterap control and what it returns.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class ReportManageDataFilterEditPluginTest {

    @BeforeAll
    static void records() {
        Store.get().load(JSON.parseObject("{\"hrptmc_virtualentity\":[{\"id\":77201,\"number\":\"ve77\",\"tablename\":\"t77\"}],"
                + "\"hrptmc_analyseobject\":[{\"id\":77001,\"number\":\"AO77\"},"
                + "{\"id\":77002,\"number\":\"FS77\",\"objecttype\":\"filesource\",\"virtualentity\":77201}],"
                + "\"hrptmc_anobjqueryfield\":[{\"anobj\":77001,\"fieldname\":\"姓名\",\"fieldalias\":\"n77\",\"valuetype\":\"string\"},"
                + "{\"anobj\":77002,\"fieldname\":\"假别\",\"fieldalias\":\"ve77_field1\",\"fieldpath\":\"ve77.field1\",\"valuetype\":\"string\"}],"
                + "\"hrptmc_fsenumvalue\":[{\"tablename\":\"t77\",\"fieldname\":\"field1\",\"value\":\"年假\"}]}"));
    }

    @Test
    void aConditionIsCheckedAndReturned() {
        String condition = "{\"conditionList\":[{\"param\":\"n77\",\"operators\":\"==\",\"value\":\"张三\"}]}";
        // The first btnok has an empty condition value and is refused. The second returns the
        // condition unchanged as returnData.
        String out = HostScript.run("open hrptmc_datafilter anObjId=77001L", "set ruledate 2026-03-01",
                "set hrfilterap {\"conditionList\":[{\"param\":\"n77\",\"operators\":\"==\",\"value\":\"\"}]}", "click btnok",
                "set hrfilterap " + condition, "click btnok");
        // The control gets the object's query fields as params, each with alias, name and value
        // type.
        assertTrue(out.contains("hrfilterap: params [{param=n77, name=姓名, type=string}]"), out);
        assertTrue(out.contains("hrfilterap: date 2026-03-01"), out);
        // Errors are numbered by condition, so the first condition's empty value reads 第1个条件.
        assertTrue(out.contains("error: [第1个条件：请填写值。]"), out);
        assertTrue(out.contains("returnData " + condition), out);
    }

    @Test
    void aSavedConditionAndAFileSourcesValuesReachTheControl() {
        String out = HostScript.run("open hrptmc_datafilter anObjId=77002L datafilter='{\"conditionList\":[]}'",
                "open hrptmc_datafilter anObjId=77002L");
        // A datafilter passed on open reaches the control with an empty conditionExpressList added
        // and onlyUpdateWeb=true.
        assertTrue(out.contains("value={\"conditionList\":[],\"conditionExpressList\":[]}, onlyUpdateWeb=true}"), out);
        // The file field's enum value comes from t77's rows for field1, reached through the
        // virtual entity's tablename and the part of fieldpath after the dot.
        assertTrue(out.contains("params [{param=ve77_field1, name=假别, type=string, enums=年假}]"), out);
        assertFalse(out.contains("!"), out);
    }
}
