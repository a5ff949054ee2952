/*
 * Checks publishing a report into the report center. Store.get().load seeds the report and group
 * records, the publish dialog is driven through HostScript, and Store is then queried for the
 * report's publish status, its report-center row, the generated form metadata and the app menu
 * entry. The second test calls ReportManageUtil's add and remove directly. Store is shared by the
 * tests, so each one uses its own ids (73001, 73002).
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.formplugin.web.HostScript;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import standin.Store;

class ReportCenterPopPluginTest {

    @Test
    void publishingNeedsAGroupAndGeneratesThePageAndMenuOnce() {
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":73001,\"number\":\"pub_73\",\"name\":\"发布73\"}],"
                + "\"hrptmc_reportgroup\":[{\"id\":73101,\"number\":\"g73\",\"name\":\"分组73\"},{\"id\":73102,\"number\":\"g73b\",\"name\":\"分组73b\"}]}"));
        String open = "open hrptmc_publish2rpt rptmanageid=73001L rptmanagenumber='pub_73' rptmanagename='发布73'";
        // The first enter runs before any group is chosen and is refused with a tip. The second
        // enter publishes with group 73101, then the dialog is opened again and publishes with
        // 73102. That is why the report-center row must end with 73102 and the form and menu must
        // still exist once each.
        String out = HostScript.run(open, "op enter", "f7 reportgroup", "select 73101", "op enter",
                open, "f7 reportgroup", "select 73102", "op enter");
        assertTrue(out.contains("tip: 请选择报表分组。"), out);
        assertTrue(out.contains("[hrptmc_publish2rpt] returnData true"), out);
        // A successful publish leaves publishstatus "1" on the reportmanage record.
        assertEquals("1", Store.get().find("hrptmc_reportmanage", 73001L).getString("publishstatus"));
        QFilter report = new QFilter("rptmanage", "=", 73001L);
        assertEquals(73102L, Store.get().query("hrptmc_reportcenter", new QFilter[]{report}).get(0).getLong("reportgroup"));
        QFilter number = new QFilter("number", "=", "pub_73");
        assertEquals(1, Store.get().query("bos_formmeta", new QFilter[]{number}).size());
        // The generated form metadata carries a permission value of false.
        assertEquals(false, Store.get().query("bos_formmeta", new QFilter[]{number}).get(0).get("permission"));
        assertEquals(1, Store.get().query("bos_devportal_appmenu", new QFilter[]{new QFilter("formnumber", "=", "pub_73"),
                new QFilter("app", "=", "2VKJ94YEM7AU")}).size());
    }

    @Test
    void aReportsPageAndMenuAreAddedWhenMissingAndRemoved() {
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":73002,\"number\":\"pub_74\",\"name\":\"发布74\"}]}"));
        ReportManageUtil.addDynamicFormControl(73002L);
        // The second call must not add a second menu entry or form; the count check below relies
        // on it.
        ReportManageUtil.addDynamicFormControl(73002L);
        QFilter[] menu = {new QFilter("formnumber", "=", "pub_74")};
        assertEquals("2VKJ94YEM7AU", Store.get().query("bos_formmeta", new QFilter[]{new QFilter("number", "=", "pub_74")}).get(0).getString("bizappid"));
        assertEquals("发布74", Store.get().query("bos_devportal_appmenu", menu).get(0).getString("name"));
        assertEquals(1, Store.get().query("bos_devportal_appmenu", menu).size());
        // Removal deletes both the menu entry and the form metadata for the report's number.
        ReportManageUtil.removeDynamicFormControl(73002L);
        assertEquals(0, Store.get().query("bos_devportal_appmenu", menu).size());
        assertEquals(0, Store.get().query("bos_formmeta", new QFilter[]{new QFilter("number", "=", "pub_74")}).size());
    }
}
