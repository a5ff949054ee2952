/*
 * Runs the data-monitor form on report 25001 using JSON fixtures loaded by the script. It checks
 * once clean, loads broken records and checks again, repairs, checks a third time, then queries
 * the repaired work report, report and config.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.datamonitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class ReportDataMonitorPluginTest {

    @Test
    void checkListsBrokenRecordsAndRepairMendsThem() {
        // The broken fixture is loaded only after the first check. The first check must find
        // nothing wrong. The second must report the missing post field on the sheet rows and on
        // the subtotal, and the missing age_1 in the data filter.
        String out = HostScript.run("load stubs/tries/datamonitor.json", "open hrptmc_reportdatamonitor", "set report 25001",
                "op check", "load stubs/tries/datamonitor_broken.json", "op check", "op repair", "op check",
                "query hrptmc_workreport id 25101", "query hrptmc_reportmanage id 25001", "query hrptmc_reportconfig id 25201");
        assertTrue(out.contains("> op check\n  [hrptmc_reportdatamonitor] success: 报表中无异常数据。\n> load"), out);
        assertTrue(out.contains("message: 第1张工作表行上的字段“岗位”不存在。\r\n第1张报表汇总行小计维度字段“岗位”不存在。\r\n"
                + "报表数据过滤中引用的字段age_1不存在。"), out);
        assertTrue(out.contains("success: 报表数据已修复完成。\n> op check\n  [hrptmc_reportdatamonitor] success: 报表中无异常数据。"), out);
        // After repair the row keeps only dept_1, the data filter is null, and one subtotal field
        // row remains.
        assertTrue(out.contains("row = [{\"groupName\":{\"displayName\":{\"zh_CN\":\"部门\"},\"number\":\"dept_1\",\"numberAlias\":\"dept_1\"},\"mergeType\":\"0\"}]\n"
                + "    column"), out);
        assertTrue(out.contains("datafilter = null"), out);
        assertTrue(out.contains("subtotalfield: 1 row(s)"), out);
    }
}
