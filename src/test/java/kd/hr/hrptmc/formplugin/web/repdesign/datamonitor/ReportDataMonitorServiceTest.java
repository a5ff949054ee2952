/*
 * Calls AnObjDataMonitorService and ReportDataMonitorService directly on object 17001 and report
 * 27001. The object check must return post_7 as the only missing alias. The report check, with
 * true as its second argument, must report the sheet column and both calculated fields, and
 * afterwards every record in the Store that referenced post_7 must be pruned.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.datamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrptmc.business.anobj.AnObjDataMonitorService;
import standin.Store;

/**
 * A report on two fields of an object whose third field's entity is gone: its column, the total
 * column's dimension, a jump rule and a calculated field (and the one built on it) use that field.
 */
class ReportDataMonitorServiceTest {

    /**
     * Template for one column entry with number, alias and zh_CN name. The backslash-quotes are
     * needed because the column array is embedded as a JSON string value inside the fixture.
     */
    private static final String COL = "{\\\"number\\\":\\\"%s\\\",\\\"numberAlias\\\":\\\"%s\\\",\\\"displayName\\\":{\\\"zh_CN\\\":\\\"%s\\\"}}";

    /**
     * The repair rewrites these records, so they are loaded at the start of the test that repairs
     * them.
     */
    private static void load() {
        String columns = "[" + String.format(COL, "dept_7", "dept_7", "部门") + "," + String.format(COL, "post_7", "post_7", "岗位") + "]";
        // ve_7 is marked isvirtual and must not appear among the missing aliases. Calculated field
        // c2 refers only to c1, so it is expected to be reported and removed because c1 is.
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":17001}],\"hrptmc_anobjqueryfield\":["
                + "{\"id\":17101,\"anobj\":17001,\"fieldalias\":\"dept_7\",\"fieldpath\":\"hrpi_employee.dept\"},"
                + "{\"id\":17102,\"anobj\":17001,\"fieldalias\":\"post_7\",\"fieldpath\":\"hrpi_post.name\",\"fieldname\":\"岗位\"},"
                + "{\"id\":17103,\"anobj\":17001,\"fieldalias\":\"ve_7\",\"fieldpath\":\"hrptmc_ve.x\",\"isvirtual\":true}],"
                + "\"hrptmc_reportmanage\":[{\"id\":27001,\"anobjid\":17001}],"
                + "\"hrptmc_workreport\":[{\"id\":27101,\"rptmanage\":27001,\"column\":\"" + columns + "\"}],"
                + "\"hrptmc_reportconfig\":[{\"id\":27201,\"workrpt\":27101}],"
                + "\"hrptmc_algorithmcol\":[{\"id\":27211,\"rptconfig\":27201,\"dimfield\":\"dept_7,post_7\"}],"
                + "\"hrptmc_reportjump\":[{\"id\":27221,\"workrpt\":27101,\"rulegroup\":\"post_7\",\"jumpruleentry\":["
                + "{\"type\":\"field\",\"sourcefield\":\"post_7\"},{\"type\":\"report\",\"sourcefield\":\"post_7\"}]}],"
                + "\"hrptmc_calculatefield\":[{\"id\":27601,\"report\":27001,\"number\":\"c1\",\"name\":\"甲\",\"index\":0,"
                + "\"reffieldentry\":[{\"reftype\":\"entityfield\",\"reffieldalias\":\"post_7\"}]},"
                + "{\"id\":27602,\"report\":27001,\"number\":\"c2\",\"name\":\"乙\",\"index\":1,"
                + "\"reffieldentry\":[{\"reftype\":\"calfield\",\"refcalfield\":27601}]}]}"));
    }

    @Test
    void repairPrunesEveryRecordThatUsesAFieldGoneFromTheObject() {
        load();
        StringBuilder anObjMsg = new StringBuilder();
        AnObjDataMonitorService anObjMonitor = new AnObjDataMonitorService();
        // Returns false for object 17001; the aliases found missing are then read back from the
        // same service instance.
        assertFalse(anObjMonitor.checkAnObj(17001L, false, anObjMsg));
        assertEquals("[post_7]", anObjMonitor.getNotExistFieldAliasSet().toString());

        StringBuilder msg = new StringBuilder();
        assertFalse(new ReportDataMonitorService().checkReport(27001L, true, msg));
        // Only the column and the calculated fields appear in the message. The algorithm column
        // and the jump rule are repaired without a line of their own.
        assertEquals("第1张工作表列上的字段“岗位”不存在。\r\n报表中的计算字段甲(c1)，乙(c2)数据异常。\r\n", msg.toString());
        // After repair, the work report's column JSON must no longer mention post_7.
        assertFalse(Store.get().query("hrptmc_workreport", null).stream().filter(dy -> dy.getLong("id") == 27101L)
                .findFirst().get().getString("column").contains("post_7"));
        // The dimfield dept_7,post_7 loses only post_7.
        assertEquals("dept_7", one("hrptmc_algorithmcol", 27211L).getString("dimfield"));
        // The jump's rulegroup post_7 becomes empty and the field-type entry sourced from post_7
        // is dropped. The report-type entry with the same source field stays.
        DynamicObject jump = one("hrptmc_reportjump", 27221L);
        assertEquals("", jump.getString("rulegroup"));
        assertEquals("report", jump.getDynamicObjectCollection("jumpruleentry").get(0).getString("type"));
        assertEquals(1, jump.getDynamicObjectCollection("jumpruleentry").size());
        // Both c1 and c2 must be gone; the filter reads report_id, the id of the report reference.
        assertTrue(Store.get().query("hrptmc_calculatefield", null).stream().noneMatch(dy -> dy.getLong("report_id") == 27001L));
    }

    /**
     * Finds one record of the entity by scanning all its rows for the id; get() throws if none
     * matches.
     */
    private static DynamicObject one(String entity, long id) {
        return Store.get().query(entity, null).stream().filter(dy -> dy.getLong("id") == id).findFirst().get();
    }
}
