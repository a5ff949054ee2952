/*
 * Tests the total row and total column dialogs. Both get the index and dimension fields as JSON
 * parameters, and op ok returns a total config JSON with one algorithm for each index field.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class ReportTotalConfigPluginTest {
    /**
     * Two index fields, cnt_1 and sal_1, shared by both dialogs.
     */
    private static final String INDEXES = "indexFields='[{\"numberAlias\":\"cnt_1\",\"displayName\":{\"zh_CN\":\"人数\"}},"
            + "{\"numberAlias\":\"sal_1\",\"displayName\":{\"zh_CN\":\"薪资\"}}]'";

    @Test
    void rowTotalsRestoreAlgorithmsByAliasAndRefuseWhatTheObjectCannotDo() {
        // The object does not allow total rows, there is one dimension, and the saved config sets
        // avg for sal_1 only.
        String out = HostScript.run("open hrptmc_totalrow virtualEntityEnableTotalRow=false " + INDEXES
                + " dimFields='[{\"numberAlias\":\"dept_1\"}]'"
                + " reportTotalConfig='{\"dimField\":\"dept_1\",\"indexAlgorithmList\":[{\"indexField\":\"sal_1\",\"algorithm\":\"avg\"}]}'",
                "set showtotalrow true", "set showsubtotalrow true", "op ok");
        // showtotalrow is refused because virtualEntityEnableTotalRow is false.
        assertTrue(out.contains("tip: 当前分析对象不支持总计行。"), out);
        // With dept_1 as the only dimension, the subtotal switch is refused.
        assertTrue(out.contains("tip: 开启列小计至少配置两个维度。"), out);
        // cnt_1 has no saved algorithm and gets sum; sal_1 keeps avg, matched by alias; both
        // switches stay false and the names take their defaults.
        assertTrue(out.contains("returnData {\"dimField\":\"dept_1\",\"indexAlgorithmList\":[{\"indexField\":\"cnt_1\","
                + "\"algorithm\":\"sum\"},{\"indexField\":\"sal_1\",\"algorithm\":\"avg\"}],\"showSubTotalRow\":false,"
                + "\"showTotalRow\":false,\"subTotalRowName\":{\"zh_CN\":\"小计\"},\"totalRowName\":{\"zh_CN\":\"总计\"}}"), out);
        // op ok also closes the dialog.
        assertTrue(out.contains("[hrptmc_totalrow] closed"), out);
    }

    @Test
    void columnTotalsWithTwoDimensionsReturnSubtotals() {
        // Turns on both totals with names, picks job_1 as the dimension and sets index row 1
        // (sal_1) to max.
        String out = HostScript.run("open hrptmc_totalcolumn " + INDEXES
                + " dimFields='[{\"numberAlias\":\"dept_1\"},{\"numberAlias\":\"job_1\"}]'",
                "set showtotalcol true", "set totalcolname 合计", "set showsubtotalcol true", "set subtotalcolname 小计",
                "set dimfield job_1", "set indexalgorithmentry[1].algorithm max", "op ok");
        // Turning on subtotals makes dimfield required.
        assertTrue(out.contains("[hrptmc_totalcolumn] dimfield: mustInput=true"), out);
        assertTrue(out.contains("returnData {\"dimField\":\"job_1\",\"indexAlgorithmList\":[{\"indexField\":\"cnt_1\","
                + "\"algorithm\":\"sum\"},{\"indexField\":\"sal_1\",\"algorithm\":\"max\"}],\"showLocation\":\"right\","
                + "\"showSubTotalCol\":true,\"showTotalCol\":true,\"subTotalColName\":{\"zh_CN\":\"小计\"},"
                + "\"totalColName\":{\"zh_CN\":\"合计\"}}"), out);
    }
}
