package kd.hr.hrptmc.business.repdesign;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The query schemes users saved for a report's preview.
 */
public class ReportPreViewService {

    private static final String ENTITY_QUERY_SCHEME = "hrptmc_queryscheme";

    private static final String ENTITY_SCHEME_CHANGE = "hrptmc_queryschemechg";

    private ReportPreViewService() {
    }

    /**
     * After a report is saved, marks each of its query schemes as changed for the scheme's user,
     * so the preview asks the user to check the scheme. A scheme already marked is left as it is.
     *
     * @param reportId the saved report's id
     */
    public static void synSchemeByReportSave(long reportId) {
        HRBaseServiceHelper changeHelper = new HRBaseServiceHelper(ENTITY_SCHEME_CHANGE);
        QFilter reportFilter = new QFilter("rptmanage", "=", reportId);
        DynamicObject[] changes = changeHelper.query("scheme", new QFilter[]{reportFilter});
        DynamicObject[] schemes = new HRBaseServiceHelper(ENTITY_QUERY_SCHEME).query("rptmanage,user",
                new QFilter[]{reportFilter});
        for (DynamicObject scheme : schemes) {
            long schemeId = scheme.getLong("id");
            if (Arrays.stream(changes).anyMatch(change -> change.getLong("scheme") == schemeId)) {
                continue;
            }
            DynamicObject change = changeHelper.generateEmptyDynamicObject();
            change.set("rptmanage", scheme.getDynamicObject("rptmanage"));
            change.set("scheme", scheme);
            change.set("user", scheme.getDynamicObject("user"));
            changeHelper.saveOne(change);
        }
    }

    /**
     * Marks a query scheme shared with other users or not.
     *
     * @param schemeId the scheme's id
     * @param share    whether it is shared
     */
    public static void shareScheme(long schemeId, boolean share) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_QUERY_SCHEME);
        for (DynamicObject scheme : helper.query("sharescheme", new QFilter[]{new QFilter("id", "=", schemeId)})) {
            scheme.set("sharescheme", share);
            helper.saveOne(scheme);
        }
    }
}
