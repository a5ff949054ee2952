package kd.hr.hrptmc.business.center.utils;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;

/**
 * Admin-org filters of report pages: an org version's id to its business object's id, which stays
 * the same across the org's versions.
 */
public class ReportCenterAdminOrgFilterUtil {
    private static final String ENTITY_ADMIN_ORG = "haos_adminorghr";

    /**
     * The business-object id of the admin org of that id, else the id itself.
     */
    public static Object getAdminOrgBoId(Long id) {
        if (id == null) {
            return null;
        }
        DynamicObject[] orgs = new HRBaseServiceHelper(ENTITY_ADMIN_ORG).query("boid",
                new QFilter[]{new QFilter("id", "=", id)});
        return orgs.length == 0 || orgs[0].getLong("boid") == 0L ? id : orgs[0].getLong("boid");
    }

    /**
     * The admin-org conditions of query schemes stay as saved unless the page was opened from a
     * subscription or a share, whose org scope the report center sets.
     */
    public static void switchReportSchemeAdminOrgData(List<QuerySchemeBo> querySchemeBoList, Map<String, Object> customParams) {
        if (!ReportCenterUtil.openFromMySubscribeOrShare(customParams)) {
            return;
        }
        throw new UnsupportedOperationException("NOT-YET-JOINED: admin orgs of a shared or subscribed report's schemes");
    }
}
