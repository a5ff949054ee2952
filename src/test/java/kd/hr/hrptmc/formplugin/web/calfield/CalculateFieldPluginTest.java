/*
 * Tests the calculated-field dialog, opened either through the designer's addCalField event or
 * directly with the fields passed as open parameters. It checks that the expression only accepts
 * fields from the designer's field nodes, and it checks each validation tip for bad input. It also
 * checks that an aggregate becomes a helper field and that a diamond of references is not taken
 * for a cycle.
 */
package kd.hr.hrptmc.formplugin.web.calfield;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class CalculateFieldPluginTest {

    /**
     * Opened outside a report with two selected fields: salary as bigdecimal and name as string.
     */
    private static final String OPEN = "open hrptmc_calfieldconfig isReport=false fields='[{\"fieldNumber\":\"e1.salary\","
            + "\"fieldName\":{\"zh_CN\":\"月薪\"},\"valueType\":\"bigdecimal\",\"isSelected\":true},{\"fieldNumber\":"
            + "\"e1.name\",\"fieldName\":{\"zh_CN\":\"姓名\"},\"valueType\":\"string\",\"isSelected\":true}]'";

    @Test
    void theDesignerGetsTheFieldThePageMadeFromItsFieldsAndFunctions() {
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":17001,\"number\":\"AO_C\",\"name\":\"计算测试\"}],"
                + "\"hrptmc_anobjjoinentity\":[{\"id\":17002,\"anobj\":17001,\"entitynumber\":\"hrpi_employee\","
                + "\"entityalias\":\"e1\",\"type\":\"main\",\"longnumber\":\"0\"}],\"hrptmc_anobjqueryfield\":[{\"id\":17003,"
                + "\"anobj\":17001,\"fieldalias\":\"e1.salary\",\"fieldpath\":\"hrpi_employee.salary\"}]}"));
        // The first run's addCalField has no field nodes, so e1.salary is unknown and the ROUND
        // expression is refused with a tip.
        String out = HostScript.run("open hrptmc_analyseobject pkId=17001",
                "event customcontrolap addCalField {\"fieldNodes\":[],\"calFields\":[]}", "set name 年薪",
                "set number yearsalary", "set type bigdecimal", "set expr ROUND($e1.salary$ * 12, 2)", "op ok");
        // the page lists the selected fields of the designer's field tree
        assertTrue(out.contains("\"functions\":[\"ABS\",\"AVG\",\"CONCAT\",\"COUNT\",\"IF\",\"MAX\",\"MIN\",\"ROUND\","), out);
        assertTrue(out.contains("tip: 字段“e1.salary”不存在。"), out);

        // This time e1.salary is a field node. The dialog closes and the designer gets
        // setCalFields naming the referenced field.
        out = HostScript.run("open hrptmc_analyseobject pkId=17001", "event customcontrolap addCalField "
                + "{\"fieldNodes\":[{\"fieldAlias\":\"e1.salary\"}],\"calFields\":[]}", "set name 年薪",
                "set number yearsalary", "set type bigdecimal", "set expr ROUND($e1.salary$ * 12, 2)", "op ok");
        assertTrue(out.contains("[hrptmc_calfieldconfig] closed"), out);
        assertTrue(out.contains("\"method\":\"setCalFields\",\"refFieldAliasList\":[\"e1.salary\"]"), out);
    }

    @Test
    void expressionsTooLongUnknownOfAnotherTypeOrWithNestedAggregatesAreRefused() {
        // "$e1.salary$ + " has 14 characters, so 8 copies plus "1" make 113, over the 100 limit.
        // Then an unknown field is used, a string result is given for a bigdecimal type, and an
        // aggregate is nested. Last, the number starts with a digit.
        String out = HostScript.run(OPEN, "set name 年薪", "set number yearsalary", "set type bigdecimal",
                "set expr " + "$e1.salary$ + ".repeat(8) + "1", "op ok",
                "set expr $e1.salary$ + $e1.bonus$", "op ok",
                "set expr CONCAT($e1.name$, \"x\")", "op ok",
                "set expr SUM(SUM($e1.salary$))", "op ok",
                "set number 1salary", "set expr $e1.salary$", "op ok");
        assertTrue(out.contains("tip: 表达式长度不能超过100个字符。"), out);
        assertTrue(out.contains("tip: 字段“e1.bonus”不存在。"), out);
        assertTrue(out.contains("tip: 当前计算结果类型与已选字段类型不一致，请修改后重试。"), out);
        assertTrue(out.contains("tip: 聚合函数不能嵌套使用。"), out);
        assertTrue(out.contains("tip: 请修改编码，不能以数字开头。"), out);
        // Every "op ok" above failed its check, so nothing was returned.
        assertFalse(out.contains("returnData"), out);
    }

    @Test
    void anAggregateBecomesAHelperFieldTheFieldRefersTo() {
        // SUM($e1.salary$) is lifted into the helper field total_agg0, built from the number,
        // "_agg" and a zero-based index. The map records SUM for it, and the whole field is marked
        // as a summary.
        String out = HostScript.run(OPEN, "set name 薪资合计", "set number total", "set type bigdecimal",
                "set expr SUM($e1.salary$) * 12", "op ok");
        assertTrue(out.contains("\"aggregationMap\":{\"total_agg0\":\"SUM\"}"), out);
        assertTrue(out.contains("\"expr\":\"$total_agg0$ * 12\""), out);
        assertTrue(out.contains("\"calMethod\":\"summary\""), out);
    }

    @Test
    void aFieldTwoOthersReferToThatAThirdCombinesIsSavedWithoutARing() {
        // b and c refer to a, d refers to b and c: no ring, so a new expression of a is saved
        String a = "{\"fieldNumber\":\"a\",\"fieldName\":{\"zh_CN\":\"甲\"},\"valueType\":\"bigdecimal\","
                + "\"expr\":\"$e1.salary$ * 2\",\"order\":1,\"index\":0}";
        String calFields = "[" + a + ",{\"fieldNumber\":\"b\",\"fieldName\":{\"zh_CN\":\"乙\"},\"valueType\":\"bigdecimal\","
                + "\"expr\":\"$a$ + 1\",\"order\":2,\"index\":1,\"refCalculateFields\":[{\"fieldNumber\":\"a\"}]},"
                + "{\"fieldNumber\":\"c\",\"fieldName\":{\"zh_CN\":\"丙\"},\"valueType\":\"bigdecimal\",\"expr\":\"$a$ * 3\","
                + "\"order\":2,\"index\":2,\"refCalculateFields\":[{\"fieldNumber\":\"a\"}]},"
                + "{\"fieldNumber\":\"d\",\"fieldName\":{\"zh_CN\":\"丁\"},\"valueType\":\"bigdecimal\",\"expr\":\"$b$ + $c$\","
                + "\"order\":3,\"index\":3,\"refCalculateFields\":[{\"fieldNumber\":\"b\"},{\"fieldNumber\":\"c\"}]}]";
        // Edits a to salary × 3. Reaching d along two paths is not a cycle, so the dialog closes
        // without the cycle tip.
        String out = HostScript.run(OPEN + " calculateFields='" + calFields + "' currentCalField='" + a + "'",
                "set expr $e1.salary$ * 3", "op ok");
        assertFalse(out.contains("存在循环计算"), out);
        assertTrue(out.contains("[hrptmc_calfieldconfig] closed"), out);
    }
}
