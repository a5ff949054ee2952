/*
 * Shares a query scheme through the share dialog and then unshares it, checking both the data the
 * dialog returns and the sharescheme flag stored on scheme 75101.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class ReportShareSchemePluginTest {

    @Test
    void savingSharesTheSchemeWithThePickedUsersAndNoneUnsharesIt() {
        // Loaded inside the test: report 75001 with one scheme, owned by user 1001.
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":75001,\"number\":\"r75\"}],"
                + "\"hrptmc_queryscheme\":[{\"id\":75101,\"rptmanage\":75001,\"user\":1001,\"name\":\"方案75\"}]}"));
        // The user F7 must not list the owner 1001. Picking 1002 and 1003 and saving returns them
        // with the scheme id and sets sharescheme.
        String out = HostScript.run("open hrptmc_share_filterscheme schemeId='75101' rptManageId=75001", "f7 userfield",
                "select 1002 1003", "op save");
        assertFalse(out.contains("row 1001:"), out);
        assertTrue(out.contains("returnData {userIds=[1002, 1003], id=75101}"), out);
        assertTrue(Store.get().find("hrptmc_queryscheme", 75101L).getBoolean("sharescheme"));
        // Reopening and saving with no users picked returns an empty list and clears sharescheme.
        String none = HostScript.run("open hrptmc_share_filterscheme schemeId='75101' rptManageId=75001", "op save");
        assertTrue(none.contains("returnData {userIds=[], id=75101}"), none);
        assertFalse(Store.get().find("hrptmc_queryscheme", 75101L).getBoolean("sharescheme"));
    }
}
