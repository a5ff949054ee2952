/*
 * Tests the virtual entity edit form. Picking a handler class through the classpath F7 fills the
 * scenes, newinputentrybar opens a field list taken from that handler, and save stores the entity,
 * which saved() reads back from Store by number. Other tests cover refusals: a missing name, a
 * class that gives no handler or is not found, and deleting a field an analysis object queries.
 */
package kd.hr.hrptmc.formplugin.web.virtualentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * A virtual entity takes its scenes and fields from the handler class it names.
 */
class VirtualEntityPluginTest {

    /**
     * Reads the saved entity by number and asserts there is exactly one.
     */
    private static DynamicObject saved(String number) {
        List<DynamicObject> records = Store.get().query("hrptmc_virtualentity", new QFilter[]{new QFilter("number", "=", number)});
        assertEquals(1, records.size());
        return records.get(0);
    }

    @Test
    void handlerClassGivesScenesAndFieldsAndTheEntitySaves() {
        // Picks class 6001, then fields 6101 and 6103, and saves ve_t1.
        String out = HostScript.run("open hrptmc_virtualentity", "set number ve_t1", "set name 测试实体", "f7 classpath",
                "select 6001", "item advcontoolbarap newinputentrybar", "select 6101 6103", "op save");
        // Scene row 2 has issupport disabled and row 1 enabled.
        assertTrue(out.contains("disabled row 2 issupport") && out.contains("enabled row 1 issupport"), out);
        assertTrue(out.contains("row 6102: fieldnumber=orgname, fieldname=组织名称"), out);
        DynamicObject entity = saved("ve_t1");
        // The handler gave five scenes.
        assertEquals(5, entity.getDynamicObjectCollection("virtualscene").size());
        // Fields are saved in picking order: 6101 (orgnumber) first, 6103 second.
        assertEquals("orgnumber", entity.getDynamicObjectCollection("virtualfields").get(0).getString("fieldnumber"));
        assertEquals("在职人数", entity.getDynamicObjectCollection("virtualfields").get(1).getString("fieldname"));
    }

    @Test
    void theFieldListFindsFieldsWhoseNumberOrNameHoldsAnyValue() {
        // Searches the field list for "count,名称"; each comma-separated value is matched against
        // number or name.
        String out = HostScript.run("open hrptmc_virtualentity", "f7 classpath", "select 6001",
                "item advcontoolbarap newinputentrybar", "search filtercontainerap count,名称", "close", "close");
        // 6102 matches by its name 组织名称 and 6103 by its number headcount.
        assertTrue(out.contains("hrptmc_virtentfields: 2 row(s)\n  [bos_listf7] row 6102: fieldnumber=orgname"), out);
        assertTrue(out.contains("row 6103: fieldnumber=headcount"), out);
    }

    @Test
    void anEntityWithoutHandlerClassSavesWithoutScenes() {
        // The first save has no name and is refused; the second saves.
        String out = HostScript.run("open hrptmc_virtualentity", "set number ve_t3", "op save", "set name 无处理类", "op save");
        assertTrue(out.contains("tip: 请填写必录项：name\n"), out);
        // With no handler class the entity saves with no scenes.
        assertEquals(0, saved("ve_t3").getDynamicObjectCollection("virtualscene").size());
    }

    @Test
    void classesThatGiveNoHandlerAreRefused() {
        // java.util.ArrayList exists but gives no handler; no.such.Handler does not exist.
        Store.get().load(JSON.parseObject("{\"hbp_virtualclass\":[{\"id\":62001,\"classname\":\"java.util.ArrayList\"},"
                + "{\"id\":62002,\"classname\":\"no.such.Handler\"}]}"));
        // Opening the field list before a class is chosen gives the first message.
        String out = HostScript.run("open hrptmc_virtualentity", "item advcontoolbarap newinputentrybar", "f7 classpath",
                "select 62001", "f7 classpath", "select 62002");
        assertTrue(out.contains("message: 请选择虚拟对象处理类别。"), out);
        // A class that does not implement the data interface is refused.
        assertTrue(out.contains("tip: 配置错误，该类没有实现虚实体取数接口。"), out);
        assertTrue(out.contains("tip: 没有找到no.such.Handler。"), out);
    }

    @Test
    void aFieldAnAnalysisObjectQueriesIsNotDeleted() {
        // Saves ve_t2 with fields orgnumber and orgname, in that order.
        HostScript.run("open hrptmc_virtualentity", "set number ve_t2", "set name 引用实体", "f7 classpath", "select 6001",
                "item advcontoolbarap newinputentrybar", "select 6101 6102", "op save");
        // An analysis object query field pointing at ve_t2.orgname.
        Store.get().load(JSON.parseObject("{\"hrptmc_anobjqueryfield\":[{\"fieldpath\":\"ve_t2.orgname\",\"entitynumber\":\"ve_t2\"}]}"));
        String id = String.valueOf(saved("ve_t2").getPkValue());
        // Reopens by primary key and deletes row 0 twice: first orgnumber, then orgname, which has
        // moved to row 0.
        String out = HostScript.run("open hrptmc_virtualentity pkId=" + id, "row virtualfields 0",
                "item advcontoolbarap deleteinputentrybar", "row virtualfields 0", "item advcontoolbarap deleteinputentrybar", "op save");
        // Deleting orgname is cancelled with a message that the field is referenced.
        assertTrue(out.contains("message: 字段组织名称已被分析对象引用，无法删除。\n  [hrptmc_virtualentity] item deleteinputentrybar cancelled"), out);
        // Only the second deletion is cancelled.
        assertEquals(1, out.split("cancelled").length - 1, out);
        // orgnumber is gone and orgname remains first.
        assertEquals("orgname", saved("ve_t2").getDynamicObjectCollection("virtualfields").get(0).getString("fieldnumber"));
    }

    @Test
    void aSecondPickKeepsTheGroupsOfTheFieldsOnTheGrid() {
        // Picks 6101 and 6103 in two separate rounds.
        HostScript.run("open hrptmc_virtualentity", "set number ve_t4", "set name 分组实体", "f7 classpath", "select 6001",
                "item advcontoolbarap newinputentrybar", "select 6101", "item advcontoolbarap newinputentrybar", "select 6103", "op save");
        DynamicObjectCollection fields = saved("ve_t4").getDynamicObjectCollection("virtualfields");
        // Each field keeps its own group, 组织信息 and 组织统计.
        assertEquals("组织信息", fields.get(0).getString("group.name"));
        assertEquals("组织统计", fields.get(1).getString("group.name"));
    }
}
