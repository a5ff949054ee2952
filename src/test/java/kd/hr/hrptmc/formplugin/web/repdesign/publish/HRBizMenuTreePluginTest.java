/*
 * Tests the menu tree dialog used to publish a report as a menu. OPEN passes the report's name,
 * number and id. Tree nodes choose a cloud or app, a row of menuentryentity chooses the menu, and
 * confirm either returns the pick or shows a tip.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.publish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

class HRBizMenuTreePluginTest {

    /**
     * The rptManageId given here comes back in the returned data.
     */
    private static final String OPEN = "open hrptmc_bizmenutree name='报表74' number='r74' rptManageId=74001L";

    @Test
    void aMenuWithoutAPageIsReturnedWithItsAppAndParentMenu() {
        String out = HostScript.run(OPEN, "node menutreeview 0VHRCLOUD001_bizcldid", "node menutreeview 0VMENU000001",
                "row menuentryentity 2", "click confirm");
        // The tree lists the app 人员档案 and leaves out 旧报表 and the app 0VFIAPP00001.
        assertTrue(out.contains("menutreeview: node 0VHRAPP00002_bizappid 人员档案"), out);
        assertFalse(out.contains("旧报表"), out);
        assertFalse(out.contains("0VFIAPP00001"), out);
        // The pick returns as a second-level menu node with its parent menu, its app id and the
        // report id.
        assertTrue(out.contains("level=secmenunode"), out);
        assertTrue(out.contains("menuname2=人事报表"), out);
        assertTrue(out.contains("menuname=报表中心"), out);
        assertTrue(out.contains("appid=2VKJ94YEM7AU"), out);
        assertTrue(out.contains("rptManageId=74001"), out);
    }

    @Test
    void noRowACloudRowOrAMenuBoundToAPageIsRefused() {
        // Confirms with no row, then with row 0 of a cloud, then with a menu already bound to a
        // page.
        String out = HostScript.run(OPEN, "click confirm", "row menuentryentity 0", "click confirm",
                "node menutreeview 2VKJ94YEM7AU_bizappid", "node menutreeview 0VMENU000001", "row menuentryentity 1",
                "click confirm");
        assertTrue(out.contains("tip: 请选择一行。"), out);
        assertTrue(out.contains("tip: 请选择应用或菜单节点。"), out);
        assertTrue(out.contains("tip: 请先解绑菜单绑定的页面，再发布报表菜单。"), out);
        // Each of the three attempts only shows its tip, so no data is returned.
        assertFalse(out.contains("returnData"), out);
    }
}
