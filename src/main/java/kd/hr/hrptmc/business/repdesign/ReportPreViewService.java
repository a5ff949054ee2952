package kd.hr.hrptmc.business.repdesign;

import kd.bos.context.RequestContext;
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

    private static final String ENTITY_SHARE_SCHEME = "hrptmc_share_filterscheme";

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

    /**
     * The current user's query schemes of a report, in their order.
     */
    public static DynamicObject[] getQueryScheme(long rptManageId, String publishType) {
        return new HRBaseServiceHelper(ENTITY_QUERY_SCHEME).query("id,name,content,sharescheme,defaultscheme,index,rptmanage,user",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                        new QFilter("user", "=", RequestContext.get().getCurrUserId())}, "index");
    }

    /**
     * The shares of a report's query schemes made to the current user by others.
     */
    public static DynamicObject[] getShareScheme(long rptManageId, String publishType) {
        long userId = RequestContext.get().getCurrUserId();
        return Arrays.stream(new HRBaseServiceHelper(ENTITY_SHARE_SCHEME).query("scheme,rptmanage,userfield",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}))
                .filter(share -> share.getDynamicObject("scheme") != null
                        && share.getDynamicObject("scheme").getLong("user.id") != userId
                        && share.getDynamicObjectCollection("userfield").stream()
                        .anyMatch(row -> row.getLong("fbasedataid_id") == userId))
                .toArray(DynamicObject[]::new);
    }

    /**
     * The marks of a report's query schemes that changed since their users last saw them.
     */
    public static DynamicObject[] getShareSchemeChgBySchemeId(long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_SCHEME_CHANGE).query("scheme,user,rptmanage",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static DynamicObject getQuerySchemeById(long schemeId) {
        DynamicObject[] schemes = new HRBaseServiceHelper(ENTITY_QUERY_SCHEME).query("id,name,content,sharescheme,defaultscheme,index,rptmanage,user",
                new QFilter[]{new QFilter("id", "=", schemeId)});
        return schemes.length == 0 ? null : schemes[0];
    }

    /**
     * The share record of a query scheme, else null.
     */
    public static DynamicObject getShareSchemeBySchemeId(long schemeId) {
        DynamicObject[] shares = new HRBaseServiceHelper(ENTITY_SHARE_SCHEME).query("scheme,rptmanage,userfield",
                new QFilter[]{new QFilter("scheme", "=", schemeId)});
        return shares.length == 0 ? null : shares[0];
    }
}
