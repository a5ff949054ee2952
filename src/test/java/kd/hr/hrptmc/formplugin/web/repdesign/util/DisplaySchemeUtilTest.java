/*
 * Tests DisplaySchemeUtil.checkDpySchChange, which compares the selected row fields of the display
 * scheme in an old and a new report configuration and writes its verdict into a result map.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

class DisplaySchemeUtilTest {

    /**
     * A configuration holding only a display scheme with these row fields; no arguments give an
     * empty list.
     */
    private static ReportManageConfigInfo config(String... rowFields) {
        DisplaySchemeInfo scheme = new DisplaySchemeInfo();
        scheme.setSelectedRowField(List.of(rowFields));
        ReportConfigInfo reportConfig = new ReportConfigInfo();
        reportConfig.setDisplaySchemeInfo(scheme);
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        config.setReportConfig(reportConfig);
        return config;
    }

    /**
     * Returns the map the method filled; an empty map means no change.
     */
    private static Map<String, String> check(ReportManageConfigInfo ori, ReportManageConfigInfo now) {
        Map<String, String> result = new HashMap<>();
        DisplaySchemeUtil.checkDpySchChange(ori, now, result);
        return result;
    }

    @Test
    void changesAskToConfirmAndANewSchemeOnlyFlagsTheChange() {
        assertTrue(check(config("dept"), config("dept")).isEmpty());
        // Removing every field gives a message starting with cancelling the scheme settings.
        assertTrue(check(config("dept"), config()).get("msg").startsWith("取消显示方案设置"));
        // Changing fields gives a message starting with the settings having changed.
        assertTrue(check(config("dept"), config("post")).get("msg").startsWith("已更改显示方案设置"));
        // Going from no fields to some only flags the change and gives no message.
        assertEquals(Map.of("isChange", "true"), check(config(), config("dept")));
        assertTrue(check(config(), config()).isEmpty());
    }
}
