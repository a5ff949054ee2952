/*
 * Opens the display-scheme dialog with two row groups and one column: dimension dept_1 of type 1,
 * indicator salary_1 of type 2, and column city_1, which starts selected. The test moves fields
 * between the left and right trees and then confirms.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class SetDisplaySchemePluginTest {

    @Test
    void movedFieldsAreReturnedAsTheSettings() {
        // Moving rowField right, then dept_1 and salary_1, then moving city_1 back left leaves no
        // column selected. Type 2 puts salary_1 in the indicator list, not the row list.
        String out = HostScript.run("open hrptmc_setdisplayscheme reportHeadRowAndColCfgInfo='{\"rows\":["
                + "{\"groupName\":{\"numberAlias\":\"dept_1\",\"type\":\"1\",\"displayName\":{\"zh_CN\":\"部门\"}}},"
                + "{\"groupName\":{\"numberAlias\":\"salary_1\",\"type\":\"2\",\"displayName\":{\"zh_CN\":\"月薪\"}}}],"
                + "\"columns\":[{\"numberAlias\":\"city_1\",\"displayName\":{\"zh_CN\":\"城市\"}}]}' "
                + "displaySchemeInfo='{\"selectedColField\":[\"city_1\"]}'",
                "node lefttree rowField", "op moveright", "node lefttree dept_1 salary_1", "op moveright",
                "node righttree city_1", "op moveleft", "op enter");
        // The right tree must show city_1 under colField, taken from selectedColField in
        // displaySchemeInfo.
        assertTrue(out.contains("righttree: node ROOT 维度字段 [rowField 行维度, colField 列维度 [city_1 城市], idxField 指标]"), out);
        assertTrue(out.contains("returnData {\"selectedColField\":[],\"selectedIdxField\":[\"salary_1\"],\"selectedRowField\":[\"dept_1\"]}"), out);
    }
}
