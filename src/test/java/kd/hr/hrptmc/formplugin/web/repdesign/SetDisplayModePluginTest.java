/*
 * Runs the display-mode dialog for one grouped field, org_1, with the filters and report config
 * passed as open parameters built by open(). The tests cover switching to tree with a chosen
 * version date, one blocking problem shown as a tip versus several combined into a confirm, and
 * the default date when nothing is picked.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class SetDisplayModePluginTest {
    /**
     * The field starts in flat mode; the returned JSON echoes numberAlias and adds orgVersionDate.
     */
    private static final String FIELD = "fieldInfo='{\"groupName\":{\"numberAlias\":\"org_1\",\"displayMode\":\"flat\"}}'";
    /**
     * A required admin-org filter on org_1; without it, tree mode is refused.
     */
    private static final String ORG_FILTER = "{\"fieldAlias\":\"org_1\",\"filterType\":\"adminorg\",\"mustInput\":true}";
    /**
     * A date filter whose alias bd_1 yields start and end choices in the version-date list,
     * labelled from fieldName.
     */
    private static final String DATE_FILTER = "{\"fieldAlias\":\"bd_1\",\"filterType\":\"date\",\"dateType\":\"0\","
            + "\"fieldName\":{\"zh_CN\":\"入职日期\"}}";

    /**
     * Builds the open command. The filters argument goes between the brackets, so it takes zero or
     * more comma-joined filter objects; config is the raw report-config JSON.
     */
    private static String open(String filters, String config) {
        return "open hrptmc_setdisplaymode mulWorkRpt=false " + FIELD + " filterBoList='[" + filters + "]'"
                + " reportConfigInfo='" + config + "'";
    }

    @Test
    void treeModeReturnsTheModeAndTheChosenVersionDate() {
        // The version-date list holds curdate plus bd_1_start and bd_1_end from the date filter.
        // Picking bd_1_end returns it together with mode tree.
        String out = HostScript.run(open(ORG_FILTER + "," + DATE_FILTER, "{}"), "set displaymode tree",
                "set orgversiondate bd_1_end", "op enter");
        assertTrue(out.contains("orgversiondate: items [curdate=当前日期, bd_1_start=入职日期.开始, bd_1_end=入职日期.结束]"), out);
        assertTrue(out.contains("returnData {\"groupName\":{\"displayMode\":\"tree\",\"numberAlias\":\"org_1\","
                + "\"orgVersionDate\":\"bd_1_end\"}}"), out);
    }

    @Test
    void oneProblemIsATipAndSeveralAreOneConfirm() {
        // Only the org-filter problem applies here, so it appears as a tip and nothing is
        // returned.
        String one = HostScript.run(open(DATE_FILTER, "{}"), "set displaymode tree", "set orgversiondate curdate", "op enter");
        assertTrue(one.contains("tip: 筛选器内未配置行政组织筛选器或行政组织筛选器非必选"), one);
        assertFalse(one.contains("returnData"), one);
        // With total and mergeCell both on, the two problems are joined into one confirm message
        // under a heading, and the enter operation is cancelled.
        String several = HostScript.run(open(ORG_FILTER, "{\"total\":true,\"mergeCell\":true}"), "set displaymode tree",
                "set orgversiondate curdate", "op enter");
        assertTrue(several.contains("confirm: 无法切换显示方式。请修改后重试。\n开启总计行时无法设置显示方式，请关闭总计行后重试。"
                + "\r\n开启合并同类单元格时无法设置显示方式"), several);
        assertTrue(several.contains("operation enter cancelled"), several);
    }

    @Test
    void aFlatDisplayWithNoVersionDateChosenTakesToday() {
        // Opening and confirming without changes keeps flat mode and returns curdate as the
        // version date.
        String out = HostScript.run(open(ORG_FILTER, "{}"), "op enter");
        assertTrue(out.contains("returnData {\"groupName\":{\"displayMode\":\"flat\",\"numberAlias\":\"org_1\","
                + "\"orgVersionDate\":\"curdate\"}}"), out);
    }
}
