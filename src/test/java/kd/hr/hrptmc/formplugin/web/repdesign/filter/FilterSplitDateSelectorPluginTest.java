package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class FilterSplitDateSelectorPluginTest {

    private static String sub(String key, String type) {
        return "{\"fieldAlias\":\"e.jd!" + key + "\",\"fieldPath\":\"e.jd!" + key + "\",\"splitDateSub\":true,"
                + "\"splitDateOriFieldPath\":\"e.jd\",\"splitDateType\":\"" + type + "\"}";
    }

    @Test
    void aSplitTheReportUsesCannotBeDropped() {
        String open = "open hrptmc_filtersplitdate fieldAlias='e.jd' reportManageConfigInfo='{\"assignObj\":{\"dimensionList\":["
                + sub("fn_year", "FN_YEAR") + "," + sub("sn_month", "SN_MONTH") + "]},\"workRpt\":[{\"rows\":[{\"groupName\":"
                + "{\"fieldPath\":\"e.jd!fn_year\"}}],\"columns\":[]}]}'";
        String out = HostScript.run(open, "row entryentity 6", "click btnok", "row entryentity 1 7", "click btnok");
        assertTrue(out.contains("entryentity: selected rows [1, 6], focus 0"), out);
        assertTrue(out.contains("tip: 年已被报表配置引用，禁止保存。"), out);
        assertTrue(out.contains("returnData {fieldAlias=e.jd, paras=[fn_year, fn_month]}"), out);
    }
}
