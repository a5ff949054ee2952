package kd.hr.hrptmc.business.repdesign;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;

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
        // The marks are read once, before the loop. A scheme is met only once in the loop, so the
        // marks saved here never need to join this array to avoid a second mark.
        DynamicObject[] changes = changeHelper.query("scheme", new QFilter[]{reportFilter});
        DynamicObject[] schemes = new HRBaseServiceHelper(ENTITY_QUERY_SCHEME).query("rptmanage,user",
                new QFilter[]{reportFilter});
        for (DynamicObject scheme : schemes) {
            long schemeId = scheme.getLong("id");
            // A mark whose scheme reference is empty matches no scheme and blocks nothing.
            if (Arrays.stream(changes).anyMatch(change -> change.getDynamicObject("scheme") != null
                    && change.getDynamicObject("scheme").getLong("id") == schemeId)) {
                continue;
            }
            // The new mark takes the report and user from the scheme, so it belongs to the
            // scheme's owner, not to the user who saved the report.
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
     * The current user's query schemes of a report where it is published so, in their order.
     */
    public static DynamicObject[] getQueryScheme(long rptManageId, String publishType) {
        // Sorted by "index", the order set by saveScheme.
        return new HRBaseServiceHelper(ENTITY_QUERY_SCHEME).query("id,name,content,sharescheme,defaultscheme,index,rptmanage,user",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                        new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                        new QFilter("publishtype", "=", publishType)}, "index");
    }

    /**
     * The shares of a report's query schemes (of the report where it is published so) made to the
     * current user by others.
     */
    public static DynamicObject[] getShareScheme(long rptManageId, String publishType) {
        long userId = RequestContext.get().getCurrUserId();
        // Shares are read by report only. The rest is filtered here: the scheme must exist, must
        // not be the current user's own, must have this publish type, and must list the current
        // user in "userfield".
        return Arrays.stream(new HRBaseServiceHelper(ENTITY_SHARE_SCHEME).query("scheme,rptmanage,userfield",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}))
                .filter(share -> share.getDynamicObject("scheme") != null
                        && share.getDynamicObject("scheme").getLong("user.id") != userId
                        && HRStringUtils.equals(share.getDynamicObject("scheme").getString("publishtype"), publishType)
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
        // No scheme of that id gives null.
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

    /**
     * Saves a query scheme of the current user: its name, order and conditions (as JSON), in place
     * of the saved one of its id, else as a new scheme of its report where it is published so.
     *
     * @return the scheme's id
     */
    public static String saveScheme(QuerySchemeBo schemeBo, String publishType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_QUERY_SCHEME);
        // An empty id, or an id with no saved scheme, makes a new scheme. An id that is not a
        // number throws NumberFormatException.
        DynamicObject scheme = HRStringUtils.isEmpty(schemeBo.getId()) ? null : helper.queryOne(Long.parseLong(schemeBo.getId()));
        if (scheme == null) {
            scheme = helper.generateEmptyDynamicObject();
            // Report, owner and publish type are set only on a new scheme; a saved one keeps its
            // own.
            scheme.set("rptmanage", Long.parseLong(schemeBo.getReportManageId()));
            scheme.set("user", RequestContext.get().getCurrUserId());
            scheme.set("publishtype", publishType);
        }
        // With no name given, the name is stored as null.
        scheme.set("name", schemeBo.getSchemeName() == null ? null : schemeBo.getSchemeName().getLocaleValue());
        scheme.set("index", schemeBo.getIndex());
        scheme.set("content", SerializationUtils.toJsonString(schemeBo.getQuerySchemeList()));
        helper.saveOne(scheme);
        return String.valueOf(scheme.getPkValue());
    }

    /**
     * Makes the scheme of the data's id the current user's default scheme of the report, the
     * others not; with "defaultScm" false the scheme stops being the default.
     */
    public static void setDefaultScheme(Map<String, Object> data, Long rptManageId) {
        // A missing id becomes the text "null", which matches no scheme, so every scheme of the
        // user stops being the default.
        String schemeId = String.valueOf(data.get("id"));
        // Only a Boolean false turns the default off. A missing key, or the text "false", counts
        // as true.
        boolean isDefault = !Boolean.FALSE.equals(data.get("defaultScm"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_QUERY_SCHEME);
        for (DynamicObject scheme : helper.query("defaultscheme", new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                new QFilter("user", "=", RequestContext.get().getCurrUserId())})) {
            // Every scheme of the user on the report is rewritten, so at most one of them stays
            // the default.
            scheme.set("defaultscheme", isDefault && schemeId.equals(String.valueOf(scheme.getPkValue())));
            helper.saveOne(scheme);
        }
    }

    /**
     * Deletes a query scheme with its shares and change marks.
     */
    public static void deleteScheme(long schemeId) {
        // Shares and change marks go before the scheme, so no record is left pointing at a scheme
        // already deleted.
        new HRBaseServiceHelper(ENTITY_SHARE_SCHEME).deleteByFilter(new QFilter[]{new QFilter("scheme", "=", schemeId)});
        new HRBaseServiceHelper(ENTITY_SCHEME_CHANGE).deleteByFilter(new QFilter[]{new QFilter("scheme", "=", schemeId)});
        new HRBaseServiceHelper(ENTITY_QUERY_SCHEME).deleteByFilter(new QFilter[]{new QFilter("id", "=", schemeId)});
    }

    /**
     * Whether a scheme of the current user on the report was marked changed since the report was
     * saved.
     */
    public static boolean querySchemeChangeChgByManageId(Long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_SCHEME_CHANGE).isExists(new QFilter("rptmanage", "=", rptManageId)
                .and(new QFilter("user", "=", RequestContext.get().getCurrUserId())));
    }

    /**
     * Drops the current user's change marks of the report's schemes, once told.
     */
    public static void clearSchemeChangeChgByManageId(Long rptManageId) {
        new HRBaseServiceHelper(ENTITY_SCHEME_CHANGE).deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                new QFilter("user", "=", RequestContext.get().getCurrUserId())});
    }

    /**
     * Drops the current user's change mark of a scheme, once told.
     */
    public static void clearSchemeChangeChg(long schemeId) {
        new HRBaseServiceHelper(ENTITY_SCHEME_CHANGE).deleteByFilter(new QFilter[]{new QFilter("scheme", "=", schemeId),
                new QFilter("user", "=", RequestContext.get().getCurrUserId())});
    }
}
