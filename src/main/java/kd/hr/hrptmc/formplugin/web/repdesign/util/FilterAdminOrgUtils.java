/*
 * Works out which administrative orgs and which level range a report's admin-org filter can offer
 * the current user. getOrgLevel drives the flow: it looks up the selected org through
 * getSelectedOrg, reads its depth with parseLongNumberToLevel and queries the structure below it.
 * For users who are not super users, outside the report preview form, it then trims that structure
 * to the orgs returned by getAdminOrgSetByPermItem. Every remote query goes through
 * HRMServiceHelper to the haos or hrcs service, and the permission checks use the current
 * RequestContext user.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.publish.GenMetaDataHelper;

/**
 * @Description 行政组织过滤条件可见行政组织工具类
 */
public class  FilterAdminOrgUtils {

    private static final Log LOGGER = LogFactory.getLog(FilterAdminOrgUtils.class);

    /**
     * Permission item id for viewing; getOrgLevel passes the same literal when it fetches the
     * user's permitted orgs.
     */
    private static final String VIEW_PER = "47150e89000000ac";

    /**
     * get selected admin org object by id.
     *
     * @param id        id
     * @param queryDate query date
     * @return data map
     */
    public static Map<String, Object> getSelectedOrg(Long id, Date queryDate) {
        List<Long> ids = Lists.newArrayList(id);
        // Wraps the single id in a list for the batch query; the result is keyed by the id as a
        // string, so an org that is not found yields null.
        Map<String, Map<String, Object>> data = (Map) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgStructQueryService", "adminOrgStructQuery", new Object[]{ids, queryDate, true});
        return data.get(String.valueOf(id));
    }

    /**
     * 当前用户是否是超级管理员
     */
    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey) {
        Long userId = RequestContext.get().getCurrUserId();
        return getAdminOrgSetByPermItem(userId, appId, entityNumber, permItemId, propKey);
    }

    public static Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entityNumber, String permItemId, String propKey) {
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", new Object[]{userId, appId, entityNumber, permItemId, propKey});
        // A null return means the user has permission on all orgs, so callers must read null as no
        // restriction; a null permitted list becomes an empty set, meaning nothing is permitted.
        if (result.isHasAllOrgPerm()) {
            return null;
        } else {
            List<Long> hasPermOrgs = result.getHasPermOrgs();
            return hasPermOrgs != null ? new HashSet(hasPermOrgs) : new HashSet(16);
        }
    }

    public static int parseLongNumberToLevel(String number) {
        // Depth is the count of "!"-separated segments, so "A!B!C" gives 3; null or empty gives 1,
        // and so does the text "null", which has no separator.
        if (HRStringUtils.isEmpty(number)) {
            return 1;
        } else {
            String[] result = number.split("!");
            return result.length;
        }
    }

    public static int[] getOrgLevel(Long id, String formId, Long structureId, Date queryDate) {
        // The caller's id is first mapped to its business-object id, and both remote queries below
        // use that id.
        id = (Long) ReportCenterAdminOrgFilterUtil.getAdminOrgBoId(id);
        Map<String, Object> selectedOrg = getSelectedOrg(id, queryDate);
        if (selectedOrg == null) {
            // An unknown org falls back to the single-level range {1, 1}.
            return new int[]{1, 1};
        } else {
            // A missing longnumber becomes the string "null", which counts as level 1.
            String longNumber = String.valueOf(selectedOrg.get("longnumber"));
            int level = parseLongNumberToLevel(longNumber);
            int startIndex = 1;
            int endIndex = 0;
            Map<String, Map<String, Object>> orgResults = (Map) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStructProjectService", "queryStructInfoByProIdAndLevel", new Object[]{Lists.newArrayList(new Long[]{id}), queryDate, structureId, 15});
            boolean isSuperUser = isSuperUser();
            if (!isSuperUser && !HRStringUtils.equalsIgnoreCase(formId, "hrptmc_report_preview")) {
                String appIdByFormNum = BizAppServiceHelp.getAppIdByFormNum(formId);
                // The app for the permission check comes from the form's designer metadata: the
                // first entity item's PermissionDimension holds PublishApps as a JSON string list,
                // and its first entry is used; with no entries appId stays null. appIdByFormNum is
                // only logged.
                Map<String, Object> content = MetadataDao.loadDesignerMetadata(GenMetaDataHelper.getMetaIdByNumber(formId));
                Map<String, Object> entityMeta = (Map)content.get("entitymeta");
                List<Map<String, Object>> items = (List) entityMeta.get("Items");
                Map<String, Object> dm = items.get(0);
                Map<String, Object> permissionDimension = (Map) dm.get("PermissionDimension");
                Object publishApps = permissionDimension.get("PublishApps");
                List<String> publishAppList = SerializationUtils.fromJsonStringToList((String)publishApps, String.class);
                String appId = null;
                if (publishAppList != null && publishAppList.size() > 0) {
                    appId = publishAppList.get(0);
                }

                Set<Long> adminOrgIds = getAdminOrgSetByPermItem(appId, formId, "47150e89000000ac", "adminorg");
                LOGGER.info("getOrgLevel:appIdByFormNum:{},formId:{},adminOrgIds:{}", new Object[]{appIdByFormNum, formId, adminOrgIds});
                // A null adminOrgIds means full permission, so the structure is left unfiltered.
                if (orgResults != null && adminOrgIds != null) {
                    // keep only the orgs the current user has permission to view
                    Map<String, Map<String, Object>> orgMap = Maps.newHashMapWithExpectedSize(orgResults.size());
                    for (Long adminOrgId : adminOrgIds) {
                        Map<String, Object> org = orgResults.get(String.valueOf(adminOrgId));
                        if (org != null) {
                            orgMap.put(String.valueOf(adminOrgId), org);
                        }
                    }

                    orgResults = orgMap;
                }
            }

            if (orgResults == null) {
                return new int[]{startIndex, startIndex};
            } else {
                for (Map<String, Object> org : orgResults.values()) {
                    int tempIndex = parseLongNumberToLevel(String.valueOf(org.get("structlongnumber")));
                    endIndex = Math.max(endIndex, tempIndex);
                }

                // The end level is the deepest structlongnumber depth minus the selected org's own
                // depth, raised to at least 1. For example, a selected org "A!B" (level 2) with a
                // deepest node "A!B!C!D" (level 4) gives {1, 2}; if filtering left no orgs,
                // endIndex becomes 0 - 2 and is raised to 1.
                endIndex -= level;
                endIndex = Math.max(endIndex, startIndex);
                return new int[]{startIndex, endIndex};
            }
        }
    }
}
