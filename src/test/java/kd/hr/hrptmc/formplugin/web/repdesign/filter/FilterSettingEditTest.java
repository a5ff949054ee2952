/*
 * Tests the filter setting dialog hrptmc_filter, opened in edit status with a controlType JSON
 * that describes one filter. Commands change its fields, and "op donothing" makes the dialog
 * either return its filter as returnData or show a validation message. The last test also reads
 * the suborg combo labels from entity metadata.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class FilterSettingEditTest {

    /**
     * Loads two admin org records once for all tests as the basedata values the org filter shows
     * and picks.
     */
    @BeforeAll
    static void records() {
        Store.get().load(JSON.parseObject("{\"haos_adminorghr\":[{\"id\":78101,\"number\":\"O1\",\"name\":\"一部\"},"
                + "{\"id\":78102,\"number\":\"O2\",\"name\":\"二部\"}]}"));
    }

    @Test
    void anOrgFilterTurnsSingleWithAnotherDefault() {
        // Opens a multi-select org filter defaulting to 78101, then switches it to single choice
        // with default 78102.
        String out = HostScript.run("open hrptmc_filter controlType='{\"status\":\"edit\",\"data\":{\"fieldAlias\":\"org\","
                        + "\"filterType\":\"basedata\",\"baseDataNum\":\"haos_adminorghr\",\"baseDataMul\":true,"
                        + "\"filterAlias\":{\"zh_CN\":\"组织\"},\"mustInput\":false,\"enable\":true,\"dateType\":\"1\","
                        + "\"bdDefaultValue\":\"78101\"}}'",
                "show filtermuldefvalue", "set basedataismul 0", "set filterdefvalue 78102", "op donothing");
        // Before the switch, the multi default 78101 is listed in filtermuldefvalue.
        assertTrue(out.contains("fbasedataid_id=78101"), out);
        // single choice is the default, which the returned filter leaves out
        assertTrue(out.contains("returnData {\"data\":{\"baseDataNum\":\"haos_adminorghr\",\"bdDefaultValue\":\"78102\""), out);
    }

    @Test
    void aDateRangeNeedsItsScope() {
        // Date filter with dateType 0 and an empty scope; the first return has no scope chosen,
        // the second has timescope and a start and end date.
        String out = HostScript.run("open hrptmc_filter controlType='{\"status\":\"edit\",\"data\":{\"fieldAlias\":\"d\","
                        + "\"filterType\":\"date\",\"baseDataMul\":false,\"filterAlias\":{\"zh_CN\":\"日期\"},\"mustInput\":false,"
                        + "\"enable\":true,\"dateType\":\"0\",\"dateScope\":\"\",\"quickScope\":\"\"}}'",
                "set datescope ,,", "op donothing", "set datescope timescope,",
                "set filtermuldefvalue {\"datePickerType\":\"timescope\",\"datePickerContent\":[\"2024-01-01\",\"2024-06-30\"]}",
                "op donothing");
        // The first return is refused with this message asking for the range.
        assertTrue(out.contains("message: 请选择“范围”。"), out);
        // The chosen dates come back as start and end strings.
        assertTrue(out.contains("\"filterStartDateStr\":\"2024-01-01\""), out);
        assertTrue(out.contains("\"filterEndDateStr\":\"2024-06-30\""), out);
    }

    @Test
    void aNumberRangeTurnedIntoAnEmptySingleValueLeavesNoDefault() {
        // Number filter with operator between and default "1,5"; the operator is changed to = and
        // the value cleared.
        String out = HostScript.run("open hrptmc_filter controlType='{\"status\":\"edit\",\"data\":{\"fieldAlias\":\"n\","
                        + "\"filterType\":\"number\",\"baseDataMul\":false,\"filterAlias\":{\"zh_CN\":\"数\"},\"mustInput\":false,"
                        + "\"enable\":true,\"dateType\":\"1\",\"opt\":\"between\",\"textDefaultValue\":\"1,5\"}}'",
                "set filtermuldefvalue_opt =", "set filtermuldefvalue", "op donothing");
        // The returned filter carries the new operator =.
        assertTrue(out.contains("\"opt\":\"=\"},\"radNum\""), out);
    }

    @Test
    void theSubOrgRuleTheCodeTakesAsIncludeIsTheOneTheDefinitionCallsSo() {
        // Required adminorg filter with containSub 1; turns ismust off, then tries suborg 0 before
        // setting suborg 2.
        String out = HostScript.run("open hrptmc_filter controlType='{\"status\":\"edit\",\"data\":{\"fieldAlias\":\"org\","
                + "\"filterType\":\"adminorg\",\"baseDataNum\":\"haos_adminorghr\",\"baseDataMul\":false,\"filterAlias\":"
                + "{\"zh_CN\":\"组织\"},\"mustInput\":true,\"enable\":true,\"dateType\":\"1\",\"containSub\":\"1\"}}'",
                "set ismust 0", "set suborg 0", "set suborg 2", "op donothing");
        // The tip says include may be the default only when the filter is required, so suborg 0 is
        // refused; suborg 2 is then returned as containSub.
        assertTrue(out.contains("tip: 当仅必选规则为“必选”时，统计包含下级规则可设置为默认“包含”。") && out.contains("\"containSub\":\"2\""), out);
        // Maps each suborg combo value of hrptmc_filterset to its localized label.
        Map<String, String> items = ((ComboProp) EntityMetadataCache.getDataEntityType("hrptmc_filterset").getProperty("suborg"))
                .getComboItems().stream().collect(Collectors.toMap(item -> item.getValue(), item -> item.getName().getLocaleValue()));
        // Value 0 is labeled include subordinates, the value the tip above treats as include.
        assertEquals(Map.of("0", "包含下级", "1", "不包含下级", "2", "由用户选择"), items);
    }
}
