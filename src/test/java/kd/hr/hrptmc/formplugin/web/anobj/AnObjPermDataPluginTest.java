/*
 * Tests the data-permission form of an analysis object. It adds query fields as rows, gives each
 * row a permission object and a permission field, saves, and reads the rules back. Each test loads
 * the same seed under its own id prefix, so the two tests never share records in the common store.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class AnObjPermDataPluginTest {

    /**
     * Every "150" in the JSON is replaced by the prefix, so load(151) yields object 15101 and
     * fields 15102 to 15104. The fields are a combo, an integer id field and a text field.
     */
    private static void load(int id) {
        Store.get().load(JSON.parseObject(("{\"hrptmc_analyseobject\":[{\"id\":15001,\"number\":\"AO_P\",\"name\":\"权限测试\"}],"
                + "\"hrptmc_anobjqueryfield\":["
                + "{\"id\":15002,\"anobj\":15001,\"fieldalias\":\"e1.gender\",\"fieldpath\":\"hrpi_employee.gender\","
                + "\"entitynumber\":\"hrpi_employee\",\"controltype\":\"combo\"},"
                + "{\"id\":15003,\"anobj\":15001,\"fieldalias\":\"e1.adminorg.id\",\"fieldpath\":\"hrpi_employee.adminorg.id\","
                + "\"entitynumber\":\"hrpi_employee\",\"controltype\":\"integer\"},"
                + "{\"id\":15004,\"anobj\":15001,\"fieldalias\":\"e1.name\",\"fieldpath\":\"hrpi_employee.name\","
                + "\"entitynumber\":\"hrpi_employee\",\"controltype\":\"text\"}]}").replace("150", String.valueOf(id))));
    }

    @Test
    void rulesOfEnumAndBaseDataFieldsAreSavedAndShownAgain() {
        load(150);
        // Adds the combo field 15002 and the id field 15003 as rows 0 and 1. Row 1 gets its
        // permission object through the F7 pick and row 0 by direct set. Both rows then get their
        // permission fields, and the form is saved, closed and reopened.
        String out = HostScript.run("open hrptmc_anobjpermdata anObjId=15001L", "op addfields", "select 15002 15003",
                "row fieldentry 1", "f7 fieldentry[1].permobj", "select 5003", "row fieldentry 0",
                "set fieldentry[0].permobj 5003", "set fieldentry[0].permfield LINE0#gender",
                "set fieldentry[1].permfield LINE1#adminorg", "op save", "close",
                "open hrptmc_anobjpermdata anObjId=15001L", "show");
        // only id and enum fields are offered
        assertFalse(out.contains("row 15004"), out);
        // The combo items carry their row prefix; the adminorg item is marked hidden.
        assertTrue(out.contains("permfield: items [LINE0#gender=性别, LINE1#adminorg=行政组织 (hidden)]"), out);
        assertTrue(out.contains("permobj = bos_entityobject#5003 员工\n      permfield = LINE1#adminorg"), out);
        // A separate run still sees the rules because the store outlives each run. The stored
        // permfield loses its "LINE0#" prefix.
        String rules = HostScript.run("query hrptmc_anobjpermrule anobj 15001");
        assertTrue(rules.contains("hrptmc_anobjpermrule: 2 record(s)") && rules.contains("permfield = gender"), rules);
    }

    @Test
    void aRuleWithoutPermissionFieldIsNotSaved() {
        load(151);
        // Only the id field 15103 is added and given an object. Its permission field stays empty,
        // so the save shows the required-field tip.
        String out = HostScript.run("open hrptmc_anobjpermdata anObjId=15101L", "op addfields", "select 15103",
                "f7 fieldentry[0].permobj", "select 5003", "op save");
        assertTrue(out.contains("tip: 请填写必填项。"), out);
        // No rule is stored for object 15101.
        assertTrue(HostScript.run("query hrptmc_anobjpermrule anobj 15101").contains(": 0 record(s)"), out);
    }
}
