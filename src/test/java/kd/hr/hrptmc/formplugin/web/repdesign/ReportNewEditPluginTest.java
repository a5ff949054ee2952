/*
 * Exercises the new-report dialog through HostScript against analysis object 71001, existing
 * report used_71 and form-meta number page_71, all loaded into the Store. One test fills the
 * dialog and checks the head it returns. Another runs the number and name through each rule that
 * should block OK. The third sets the standin.isv system property and checks the kdhr_ prefix
 * rule.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class ReportNewEditPluginTest {

    /**
     * Every test starts from this open command, so createorg 2001 and the cloud id come back as
     * createOrgId and cloudId in the returned head.
     */
    private static final String OPEN = "open hrptmc_newreport createorg='2001' focusCloudId='0VHRCLOUD001'";

    @BeforeAll
    static void records() {
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":71001,\"number\":\"AO71\",\"name\":\"对象71\","
                + "\"objecttype\":\"normal\",\"enable\":\"1\"}],"
                + "\"hrptmc_reportmanage\":[{\"id\":72001,\"number\":\"used_71\",\"name\":\"已有报表71\",\"anobjid\":71001}],"
                + "\"bos_formmeta\":[{\"number\":\"page_71\",\"name\":\"页面71\"}]}"));
    }

    @Test
    void okReturnsTheHeadWithTheObjectPickedInTheTree() {
        // The cloud F7 must list the HR cloud row and no FI cloud row. The object is chosen by
        // picking tree node 71001 and running rtnanobjid, which is how anObjId 71001 reaches the
        // returned head.
        String out = HostScript.run(OPEN, "f7 cloud", "close", "set number new_71", "set name 新报表71", "f7 anobj",
                "node treeview 71001", "op rtnanobjid", "click btnok");
        assertTrue(out.contains("row 0VHRCLOUD001: number=HR"), out);
        assertFalse(out.contains("row 0VFICLOUD001"), out);
        assertTrue(out.contains("returnData {\"anObjId\":71001,\"cloudId\":\"0VHRCLOUD001\",\"createOrgId\":2001,"), out);
        assertTrue(out.contains("\"name\":{\"zh_CN\":\"新报表71\"},\"number\":\"new_71\"}"), out);
    }

    @Test
    void numberAndNameRulesKeepTheDialogOpen() {
        // Each bad value is followed by a click on btnok: a space, an existing number, the kdhr_
        // prefix, a leading underscore, a form-meta number, and finally a valid number with an
        // existing name. Each must raise its own tip, and none may produce returnData.
        String out = HostScript.run(OPEN, "set name 新报表72", "set number a b", "click btnok", "set number used_71",
                "click btnok", "set number kdhr_72", "click btnok", "set number _n72", "click btnok",
                "set number page_71", "click btnok", "set number n72", "set name 已有报表71", "click btnok");
        assertTrue(out.contains("tip: 编码仅支持英文大小写、数字与下划线。"), out);
        assertTrue(out.contains("tip: “编码” 值 “used_71” 已存在，请输入其他值。"), out);
        assertTrue(out.contains("tip: 编码禁止以kdhr_开头"), out);
        assertTrue(out.contains("tip: 编码不能以下划线开头或结尾。"), out);
        assertTrue(out.contains("tip: 编码“page_71”已被其他页面使用，请修改。"), out);
        assertTrue(out.contains("tip: “名称” 值 “已有报表71” 已存在，请输入其他值。"), out);
        assertFalse(out.contains("returnData"), out);
    }

    @Test
    void theMakersNumbersTakeThePrefix() {
        // With the property set to kingdee, n73 is refused for lacking the kdhr_ prefix and
        // kdhr_n73 is accepted. The number field's empty tip also changes to describe the prefix.
        System.setProperty("standin.isv", "kingdee");
        try {
            String out = HostScript.run(OPEN, "set anobj 71001", "set name 新报表73", "set number n73", "click btnok", "set number kdhr_n73",
                    "click btnok");
            assertTrue(out.contains("number: metadata {item={emptytip=kdhr_开头，支持英文小写、数字和下划线。}}"), out);
            assertTrue(out.contains("tip: 编码以kdhr_开头，仅支持英文大小写、数字与下划线。"), out);
            assertTrue(out.contains("\"number\":\"kdhr_n73\"}"), out);
        } finally {
            // Cleared in finally so the property never carries over to the other tests, even when
            // an assertion fails.
            System.clearProperty("standin.isv");
        }
    }
}
