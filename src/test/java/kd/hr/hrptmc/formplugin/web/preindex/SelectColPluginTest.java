/*
 * Loads two analyse objects, with query fields and calculated fields, into Store. It then opens
 * the column selector for one object with preselected columns and checks the listed rows, the
 * preselected rows and the data returned by rtnselcol.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class SelectColPluginTest {

    @Test
    void listsDimensionColumnsPreselectsTheGivenOnesAndReturnsTheChoice() {
        // Object 15001 has three query fields and two calculated fields, but only three rows are
        // expected in the list. The field of 15002 must not appear.
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":15001},{\"id\":15002}],\"hrptmc_anobjqueryfield\":["
                + "{\"anobj\":15001,\"fieldname\":\"姓名\",\"fieldpath\":\"e.name\",\"valuetype\":\"string\",\"complextype\":\"normal\"},"
                + "{\"anobj\":15001,\"fieldname\":\"部门\",\"fieldpath\":\"e.dept\",\"valuetype\":\"long\",\"complextype\":\"adminorg\"},"
                + "{\"anobj\":15001,\"fieldname\":\"薪资\",\"fieldpath\":\"e.salary\",\"valuetype\":\"bigdecimal\"},"
                + "{\"anobj\":15002,\"fieldname\":\"其他\",\"fieldpath\":\"x.y\",\"valuetype\":\"string\"}],"
                + "\"hrptmc_calculatefield\":[{\"anobj\":15001,\"number\":\"agegroup\",\"name\":\"年龄段\",\"valuetype\":\"string\"},"
                + "{\"anobj\":15001,\"number\":\"cnt\",\"name\":\"人数\",\"valuetype\":\"integer\"}]}"));
        // selCols preselects the calculated field agegroup, with colfrom 10, and that shows as row
        // 2. "row entryentity 1 2" then selects rows 1 and 2 before returning.
        String out = HostScript.run("open hrptmc_selectcol anObjId=15001 selCols:=[{\"colfrom\":\"10\",\"colnumber\":\"agegroup\"}]",
                "show", "row entryentity 1 2", "op rtnselcol");
        assertTrue(out.contains("entryentity: 3 row(s)"), out);
        assertTrue(out.contains("entryentity: selected rows [2], focus 2"), out);
        // The query field e.dept comes back with colfrom 20 and its complex type adminorg as
        // coltype. The calculated field comes back with colfrom 10 and its value type string.
        assertTrue(out.contains("returnData [{coltype=adminorg, colnumber=e.dept, colname=部门, colfrom=20}, "
                + "{coltype=string, colnumber=agegroup, colname=年龄段, colfrom=10}]"), out);
    }

    @Test
    void aPreselectedColumnTheObjectNoLongerHasSelectsNoOtherRow() {
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":15201}],\"hrptmc_anobjqueryfield\":["
                + "{\"anobj\":15201,\"fieldname\":\"姓名\",\"fieldpath\":\"e.name\",\"valuetype\":\"string\",\"complextype\":\"normal\"}],"
                + "\"hrptmc_calculatefield\":[{\"anobj\":15201,\"number\":\"agegroup\",\"name\":\"年龄段\",\"valuetype\":\"string\"}]}"));
        // "gone" matches no field of 15201, so only agegroup is preselected, at row 1, and only it
        // is returned.
        String out = HostScript.run("open hrptmc_selectcol anObjId=15201 selCols:=[{\"colfrom\":\"10\",\"colnumber\":\"gone\"},"
                + "{\"colfrom\":\"10\",\"colnumber\":\"agegroup\"}]", "op rtnselcol");
        assertTrue(out.contains("entryentity: selected rows [1], focus 1"), out);
        assertTrue(out.contains("returnData [{coltype=string, colnumber=agegroup, colname=年龄段, colfrom=10}]"), out);
    }
}
