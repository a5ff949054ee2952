package kd.hr.hrptmc.business.repdesign;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * The data permission of a report's users on the report's fields.
 */
public final class RptPermService {

    private static final Log LOGGER = LogFactory.getLog(RptPermService.class);

    /**
     * The app and entity under which the org permission is asked.
     */
    private static final String APP_ID = "hrptmc";

    private static final String REPORT_ENTITY = "hrptmc_reportmanage";

    private RptPermService() {
    }

    /**
     * The admin orgs a user may pick for an admin-org field of a report, as the HR permission
     * service grants them.
     *
     * @param userId          the user
     * @param reportId        the report
     * @param adminOrgFieldId the report's admin-org field
     * @param structProjectId the structure project the orgs are picked in
     * @return a filter on the orgs' ids, or null when the user may pick every org
     */
    public static QFilter getQueryFieldPerm(long userId, long reportId, long adminOrgFieldId, long structProjectId) {
        // The field id goes as text. The cast throws ClassCastException if the service returns
        // another type.
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[]{userId, APP_ID, REPORT_ENTITY, null, String.valueOf(adminOrgFieldId)});
        // Only the all-orgs flag is logged, not the granted org ids.
        LOGGER.info("getQueryFieldPerm reportId: {}, structProjectId: {}, all: {}", reportId, structProjectId,
                result.isHasAllOrgPerm());
        // Null means no restriction, not no orgs; callers must not apply it as a filter.
        if (result.isHasAllOrgPerm()) {
            return null;
        }
        List<Long> orgIds = result.getHasPermOrgs();
        return new QFilter("id", "in", orgIds);
    }

    /**
     * The filter on the admin orgs a user may pick for an admin-org field, in any structure.
     */
    public static QFilter getQueryFieldPerm(long userId, long reportId, long adminOrgFieldId) {
        // 0 stands in as the structure project, which the four-argument form only logs.
        return getQueryFieldPerm(userId, reportId, adminOrgFieldId, 0L);
    }

    /**
     * The structure projects of the admin orgs a user may pick for an admin-org field of a
     * report: those of every org when the user may pick all of them.
     */
    public static Set<Long> getStructIds(long userId, long reportId, long adminOrgFieldId) {
        QFilter perm = getQueryFieldPerm(userId, reportId, adminOrgFieldId);
        Set<Long> structIds = new LinkedHashSet<>();
        for (DynamicObject orgDy : new HRBaseServiceHelper("haos_adminorghr").query("structproject",
                perm == null ? new QFilter[0] : new QFilter[]{perm})) {
            // Orgs with no structure project (0) are left out. The set keeps first-seen order and
            // drops repeats.
            if (orgDy.getLong("structproject") != 0L) {
                structIds.add(orgDy.getLong("structproject"));
            }
        }
        return structIds;
    }
}
