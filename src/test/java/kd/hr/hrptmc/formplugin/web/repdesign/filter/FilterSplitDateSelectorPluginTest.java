/*
 * Tests splitting a date field into parts. The selector dialog hrptmc_filtersplitdate lists split
 * kinds as rows and returns the chosen keys. RptAnObjUtil.getAnObjDetail turns a report's stored
 * split records into extra dimensions of its analysis object.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.formplugin.web.HostScript;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;
import standin.Store;

class FilterSplitDateSelectorPluginTest {

    /**
     * One split dimension of field e.jd; its alias and path join the field path and the split key
     * with "!".
     */
    private static String sub(String key, String type) {
        return "{\"fieldAlias\":\"e.jd!" + key + "\",\"fieldPath\":\"e.jd!" + key + "\",\"splitDateSub\":true,"
                + "\"splitDateOriFieldPath\":\"e.jd\",\"splitDateType\":\"" + type + "\"}";
    }

    @Test
    void aSplitTheReportUsesCannotBeDropped() {
        // The report already has fn_year and sn_month splits, and its work report uses
        // e.jd!fn_year as a row.
        String open = "open hrptmc_filtersplitdate fieldAlias='e.jd' reportManageConfigInfo='{\"assignObj\":{\"dimensionList\":["
                + sub("fn_year", "FN_YEAR") + "," + sub("sn_month", "SN_MONTH") + "]},\"workRpt\":[{\"rows\":[{\"groupName\":"
                + "{\"fieldPath\":\"e.jd!fn_year\"}}],\"columns\":[]}]}'";
        // Confirms with only row 6 selected, then with rows 1 and 7.
        String out = HostScript.run(open, "row entryentity 6", "click btnok", "row entryentity 1 7", "click btnok");
        // Rows 1 and 6 are selected, the two splits the report already has.
        assertTrue(out.contains("entryentity: selected rows [1, 6], focus 0"), out);
        // Confirming with only row 6 drops fn_year, which the report's rows still reference, so
        // the save is refused.
        assertTrue(out.contains("tip: 年已被报表配置引用，禁止保存。"), out);
        // Rows 1 and 7 give fn_year and fn_month, returned with the field alias.
        assertTrue(out.contains("returnData {fieldAlias=e.jd, paras=[fn_year, fn_month]}"), out);
    }

    @Test
    void aReportsStoredSplitsAreAmongItsDimensions() {
        // An analysis object with one date field jd_8, and two split records of report 28001 on
        // that field.
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":18001,\"name\":\"入职\"}],\"hrptmc_reportmanage\":[{\"id\":28001}],"
                + "\"hrptmc_anobjqueryfield\":[{\"id\":18101,\"anobj\":18001,\"fieldname\":\"入职日期\","
                + "\"fieldalias\":\"jd_8\",\"fieldpath\":\"hrpi_employee.joindate\",\"valuetype\":\"date\"}],"
                + "\"hrptmc_rptsplitdate\":[{\"id\":28301,\"rptmanage\":28001,\"anobjfield\":18101,\"number\":\"fn_year\"},"
                + "{\"id\":28302,\"rptmanage\":28001,\"anobjfield\":18101,\"number\":\"sn_month\"}]}"));
        // Keeps only split dimensions and prints alias, name and quantity of each.
        List<String> splits = RptAnObjUtil.getAnObjDetail(18001L, 28001L).getDimensionList().stream()
                .filter(DimensionFieldInfo::getSplitDateSub).map(dim -> dim.getFieldAlias() + " " + dim.getFieldName().getLocaleValue()
                        + " " + dim.getDimQuantity()).collect(Collectors.toList());
        // Each alias is the field alias plus "!" and the key, and each name adds the field name in
        // brackets; the month-number split counts 12 values, the year split 0.
        assertEquals(List.of("jd_8!fn_year 年（入职日期） 0", "jd_8!sn_month 月序号（入职日期） 12"), splits);
    }
}
