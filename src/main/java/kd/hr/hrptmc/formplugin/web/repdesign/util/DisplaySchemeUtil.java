/*
 * Compares the display-scheme setting of an original and a new report management config and
 * reports a change into the caller's map. The "isChange" key is set to "true" on any change. A
 * localized confirmation message goes into "msg" only when an existing scheme is removed or
 * altered. Nothing is written when both schemes are absent or empty, or when they compare equal.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

public class DisplaySchemeUtil {
    /**
     * Both configs must have a report config. The result map is only added to, never cleared, so
     * keys left from an earlier call remain.
     */
    public static void checkDpySchChange(ReportManageConfigInfo oriRptMngCfgInfo,
                                         ReportManageConfigInfo newRptMngCfgInfo, Map<String, String> result) {
        // 比较新旧列表配置的显示方案设置， 如果有不一致， 则返回提示
        DisplaySchemeInfo oriDpySchInfo = oriRptMngCfgInfo.getReportConfig().getDisplaySchemeInfo();
        DisplaySchemeInfo newDpySchInfo = newRptMngCfgInfo.getReportConfig().getDisplaySchemeInfo();

        // 有原始方案
        if (oriDpySchInfo != null && !oriDpySchInfo.isEmpty()) {
            // 取消了方案设置
            if (newDpySchInfo == null || newDpySchInfo.isEmpty()) {
                result.put("isChange", "true");
                String msg = ResManager.loadKDString("取消显示方案设置，将删除现有用户的配置信息，并通知相关用户。确认继续吗？",
                        "ReportManageEditPlugin_21", "hrmp-hrptmc-formplugin");
                result.put("msg", msg);
            }
            // 调整方案设置
            else if (!oriDpySchInfo.toString().equals(newDpySchInfo.toString())) {
                result.put("isChange", "true");
                String msg =
                        ResManager.loadKDString("已更改显示方案设置，将影响现有用户的配置信息，并通知相关用户。确认继续吗？",
                                "ReportManageEditPlugin_16", "hrmp-hrptmc-formplugin");
                result.put("msg", msg);
            }
        }
        // 之前无方案配置， 此时配置， 发生了调整。
        else {
            // Adding a scheme where none existed sets only the flag and puts no message in the
            // map.
            if (newDpySchInfo != null && !newDpySchInfo.isEmpty()) {
                result.put("isChange", "true");
            }
        }
    }
}
