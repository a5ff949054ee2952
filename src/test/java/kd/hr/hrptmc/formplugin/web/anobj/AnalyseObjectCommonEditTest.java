/*
 * Drives the analysis-object designer with scripts built from JSON snippets. The snippets are a
 * main employee entity, an org sub-entity whose join type and conditions vary, and a getAllData
 * event that hands over the page's whole design. Tests save and read back the stored relation,
 * query fields and calculated field, then open a copy. Others check that bad input is refused,
 * that deleting an entity takes the calculated fields depending on it, and that group fields are
 * checked on save. The store persists across runs, so each test uses its own number and name.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class AnalyseObjectCommonEditTest {

    /**
     * Root node of the design: the employee entity as main at long number 0.
     */
    private static final String MAIN = "{\"entityNumber\":\"hrpi_employee\",\"entityAlias\":\"e1\",\"type\":\"main\",\"longNumber\":\"0\"}";

    /**
     * Builds o1, the org entity at 0!1 under root 0. Its entityRelation joins e1 to o1 with the
     * given join type and raw condition JSON; callers rename that key to "x" to get a node without
     * a relation.
     */
    private static String sub(String joinType, String conditions) {
        return "{\"entityNumber\":\"haos_adminorghr\",\"entityAlias\":\"o1\",\"type\":\"sub\",\"longNumber\":\"0!1\","
                + "\"parentLongNumber\":\"0\",\"entityRelation\":{\"entityAlias\":\"e1\",\"entityNumber\":\"hrpi_employee\","
                + "\"joinEntityAlias\":\"o1\",\"joinEntityNumber\":\"haos_adminorghr\",\"joinType\":\"" + joinType
                + "\",\"conditions\":" + conditions + "}}";
    }

    /**
     * Sends the design for saving: the main entity, the given sub-entity, two selected query
     * fields and the calculated field yearsalary = salary × 12. The second query field is base
     * data (its baseDataNum is haos_adminorghr), and the calculated field refers to e1.salary.
     */
    private static String allData(String sub) {
        return "event customcontrolap getAllData {\"operate\":\"save\",\"entityNodes\":[" + MAIN + "," + sub + "],"
                + "\"queryFields\":[{\"fieldAlias\":\"e1.name\",\"name\":{\"zh_CN\":\"员工姓名\"},\"entityNumber\":\"hrpi_employee\","
                + "\"fieldPath\":\"hrpi_employee.name\",\"valueType\":\"string\",\"field\":true,\"selected\":true},"
                + "{\"fieldAlias\":\"e1.adminorg.name\",\"name\":{\"zh_CN\":\"部门\"},\"entityNumber\":\"hrpi_employee\","
                + "\"fieldPath\":\"hrpi_employee.adminorg.name\",\"valueType\":\"string\",\"baseDataNum\":\"haos_adminorghr\","
                + "\"field\":true,\"selected\":true}],"
                + "\"calFields\":[{\"fieldNumber\":\"yearsalary\",\"fieldName\":{\"zh_CN\":\"年薪\"},\"valueType\":\"bigdecimal\","
                + "\"expr\":\"$e1.salary$*12\",\"selected\":true,\"refEntityFields\":[\"e1.salary\"]}]}";
    }

    /**
     * HostScript joins its arguments with "\n", so the embedded newlines make this one string
     * several commands. The save only completes once the getAllData event passed next delivers the
     * design.
     */
    private static String open(String number, String name) {
        return "open hrptmc_analyseobject\nset number " + number + "\nset name " + name + "\nop nextstep\n"
                + "event customcontrolap dragEntity " + MAIN + "\nop save";
    }

    @Test
    void newObjectSavesItsEntitiesRelationAndFieldsAndIsCopied() {
        String out = HostScript.run(open("AO_T1", "设计测试"),
                allData(sub("left", "[{\"leftField\":\"e1.adminorg.id\",\"compareType\":\"=\",\"rightField\":\"o1.id\"}]")));
        // The new record's id only shows in the output, so it is parsed from the first "saved"
        // line.
        Matcher saved = Pattern.compile("saved hrptmc_analyseobject#(\\d+)").matcher(out);
        assertTrue(saved.find(), out);
        String id = saved.group(1);
        String stored = HostScript.run("query hrptmc_anobjentityrel anobj " + id, "query hrptmc_anobjqueryfield anobj " + id,
                "query hrptmc_calculatefield anobj " + id);
        assertTrue(stored.contains("jointype = left"), stored);
        // Three records: the two sent fields plus the id field added for the base-data name field.
        assertTrue(stored.contains("hrptmc_anobjqueryfield: 3 record(s)"), stored);
        assertTrue(stored.contains("fieldname = 员工姓名"), stored);
        // the base data's id field is added to its name field
        assertTrue(stored.contains("fieldalias = e1.adminorg.id\n    fieldpath = hrpi_employee.adminorg.id"), stored);
        assertTrue(stored.contains("expr = $e1.salary$*12"), stored);

        // Opening with copyId gives "_copy" on the number and "_复制" on the name.
        String copy = HostScript.run("open hrptmc_analyseobject copyId=" + id, "show number", "show name");
        assertTrue(copy.contains("number = AO_T1_copy") && copy.contains("name = 设计测试_复制"), copy);
        assertTrue(copy.contains("\"fieldAlias\":\"e1.name\",\"fieldPath\":\"hrpi_employee.name\",\"id\":\"e1.name\","
                + "\"name\":{\"zh_CN\":\"员工姓名\"},\"selected\":true"), copy);
    }

    @Test
    void saveIsRefusedForABadNumberAJoinWithoutConditionsAndATakenName() {
        // The hyphen in AO-T2 is not a letter, digit or underscore, so the number is refused at
        // nextstep, before any save.
        String out = HostScript.run("open hrptmc_analyseobject", "set number AO-T2", "set name 设计测试2", "op nextstep");
        assertTrue(out.contains("tip: 编码仅支持英文大小写、数字与下划线。"), out);

        // An empty condition list is refused, and so is join type none even with a condition;
        // neither run saves.
        out = HostScript.run(open("AO_T2", "设计测试2"), allData(sub("left", "[]")));
        assertTrue(out.contains("tip: 存在业务对象未设置关联关系条件，请操作后重试。"), out);
        out = HostScript.run(open("AO_T2", "设计测试2"), allData(sub("none", "[{\"leftField\":\"a\",\"rightField\":\"b\"}]")));
        assertTrue(out.contains("tip: 存在业务对象未设置关联关系，请操作后重试。"), out);
        assertFalse(out.contains("saved"), out);

        String ok = allData(sub("inner", "[{\"leftField\":\"e1.adminorg.id\",\"rightField\":\"o1.id\"}]"));
        // Two objects with different numbers but the same name: the second is refused. indexOf
        // equals lastIndexOf when "saved" occurs at most once.
        out = HostScript.run(open("AO_T3", "设计测试3"), ok, open("AO_T4", "设计测试3"), ok);
        assertTrue(out.contains("tip: “对象名称” 值 “设计测试3” 已存在，请输入其他值。"), out);
        assertTrue(out.indexOf("saved") == out.lastIndexOf("saved"), out);
    }

    @Test
    void deletingASubEntityRenumbersItsSiblingsAndTakesTheCalculatedFieldsThatReferToIt() {
        // Drags o1 and o2 (0!2) without relations, then deletes o1 along with three calculated
        // fields. c1 reads o1.name, c2 reads c1 and c3 reads only e1.name. After "confirm yes", c1
        // goes directly and c2 through c1, c3 stays, and o2 moves up to 0!1.
        String out = HostScript.run(open("AO_T5", "删除测试"),
                "event customcontrolap dragEntity " + sub("none", "[]").replace("\"entityRelation\"", "\"x\""),
                "event customcontrolap dragEntity " + sub("none", "[]").replace("o1", "o2").replace("0!1", "0!2")
                        .replace("\"entityRelation\"", "\"x\""),
                "event customcontrolap delEntity {\"entityInfo\":" + sub("none", "[]") + ",\"calFields\":["
                        + "{\"fieldNumber\":\"c1\",\"refEntityFields\":[\"o1.name\"]},"
                        + "{\"fieldNumber\":\"c2\",\"refCalculateFields\":[{\"fieldNumber\":\"c1\"}]},"
                        + "{\"fieldNumber\":\"c3\",\"refEntityFields\":[\"e1.name\"]}]}",
                "confirm yes", "show");
        assertTrue(out.contains("confirm: 删除该对象，涉及的计算字段也将被删除，确定要删除该对象吗？"), out);
        assertTrue(out.contains("\"entityAlias\":\"o2\",\"entityNumber\":\"haos_adminorghr\",\"entityRelation\""), out);
        assertTrue(out.contains("\"longNumber\":\"0!1\",\"parentLongNumber\":\"0\",\"type\":\"sub\""), out);
        assertTrue(out.contains("delRefCalculateFieldNums=[\"c1\",\"c2\"]"), out);
    }

    @Test
    void aDeletionTheUserCancelledTakesNoCalculatedFieldWithTheNextDeletion() {
        // o1 without a relation; o2 is the same node with its alias and long number changed.
        String o1 = sub("none", "[]").replace("\"entityRelation\"", "\"x\"");
        String o2 = o1.replace("o1", "o2").replace("0!1", "0!2");
        String c1 = "[{\"fieldNumber\":\"c1\",\"refEntityFields\":[\"o1.name\"]}]";
        // The getAllData with operate "none" gives the page's calculated fields without saving.
        // Deleting o1 is cancelled with "confirm no", and then o2 is deleted.
        String out = HostScript.run(open("AO_T7", "删除测试7"), "event customcontrolap dragEntity " + o1,
                "event customcontrolap dragEntity " + o2, "event customcontrolap getAllData {\"operate\":\"none\","
                        + "\"entityNodes\":[" + MAIN + "," + o1 + "," + o2 + "],\"queryFields\":[],\"calFields\":" + c1 + "}",
                "event customcontrolap delEntity {\"entityInfo\":" + o1 + ",\"calFields\":" + c1 + "}", "confirm no",
                "event customcontrolap delEntity {\"entityInfo\":" + o2 + ",\"calFields\":" + c1 + "}");
        // o2 is deleted at once; c1, which refers to o1 only, stays
        String last = out.substring(out.lastIndexOf("> event customcontrolap delEntity"));
        // The cancelled deletion left nothing pending, so c1 is still listed after o2's deletion.
        assertTrue(last.contains("\"calFields\":[{\"aggregationMap\":{},\"fieldNumber\":\"c1\""), last);
    }

    @Test
    void aSaveTakesTheShownGroupFieldFirstAndRefusesOneWithoutConditions() {
        // A valid design; below it is sent with operate changed to dataPreview, so the page has
        // preview data before a group field is added.
        String ok = allData(sub("inner", "[{\"leftField\":\"e1.adminorg.id\",\"rightField\":\"o1.id\"}]"));
        String group = "{\"index\":0,\"number\":\"g1\",\"name\":{\"zh_CN\":\"分组\"},\"fieldType\":\"field\","
                + "\"type\":\"enum\",\"anObjField\":{\"fieldAlias\":\"e1.gender\",\"fieldName\":{\"zh_CN\":\"性别\"}},"
                + "\"group\":[{\"itemName\":{\"zh_CN\":\"男性\"}},{\"itemName\":{\"zh_CN\":\"其他\"},\"unGroupItem\":true}]}";
        // The save first asks the page for its shown group field. Its answer has a first item with
        // no condition, and that is checked before the design data that follows it, so the save is
        // refused.
        String out = HostScript.run(open("AO_T6", "分组测试"), ok.replace("\"save\"", "\"dataPreview\"").replace("op save", "op previewdata"),
                "event groupfieldcontrol addGroupField", "op save", "event groupfieldcontrol currentGroupField " + group, ok);
        assertTrue(out.contains("groupfieldcontrol: data {\"method\":\"getCurrentGroupField\""), out);
        assertTrue(out.contains("tip: 分组赋值字段“分组”: 第1条分组设置的条件不允许为空。,请修改。"), out);
        assertFalse(out.contains("saved"), out);
    }
}
