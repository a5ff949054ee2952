package kd.hr.hrptmc.business.repdesign.display;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;

/**
 * Reads and writes the current user's display schemes of a report.
 */
public class ReportDisplayHelper implements DisplayConstants {

    private ReportDisplayHelper() {
    }

    /**
     * Whether a report's display scheme settings let its users choose a scheme.
     */
    public static boolean isShowDisplayScheme(DisplaySchemeInfo displaySchemeInfo) {
        // Null or empty settings leave users without a choice of scheme.
        return displaySchemeInfo != null && !displaySchemeInfo.isEmpty();
    }

    /**
     * The current user's schemes of a report under a publish type, oldest first.
     */
    public static DynamicObject[] queryPersonalScheme(Long rptManageId, String publishType) {
        return new HRBaseServiceHelper(ENTITY_USER_DISPLAY_SCHEME).query("id,name,defaultscheme",
                userFilters(rptManageId, publishType), "id asc");
    }

    /**
     * The current user's default scheme of a report under a publish type, or null.
     */
    public static DynamicObject queryDefaultScheme(Long rptManageId, String publishType) {
        QFilter[] filters = userFilters(rptManageId, publishType);
        // userFilters returns one filter holding all three conditions in a new array, so narrowing
        // filters[0] adds the default condition without touching other callers.
        filters[0].and(new QFilter("defaultscheme", "=", Boolean.TRUE));
        // At most one row should match, since cancelOtherDefaultScheme clears the other defaults.
        return new HRBaseServiceHelper(ENTITY_USER_DISPLAY_SCHEME).queryOne("id,name", filters);
    }

    /**
     * A user's scheme by id, or null.
     */
    public static DynamicObject queryRptDisplayScheme(long id) {
        return new HRBaseServiceHelper(ENTITY_USER_DISPLAY_SCHEME).loadSingle(id);
    }

    /**
     * Adds a scheme of the current user with the name and description given ("name",
     * "schemedesc"); it has no entries yet and is not the default.
     */
    public static DynamicObject addDisplayScheme(String entityId, Long rptManageId, String publishType,
            Map<String, Object> nameAndDesc) {
        // Queries here read ENTITY_USER_DISPLAY_SCHEME, so a scheme written to a different
        // entityId is not found by them.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        DynamicObject schemeDy = helper.generateEmptyDynamicObject();
        schemeDy.set("rptmanage", rptManageId);
        schemeDy.set("publishtype", publishType);
        // The owner is the request's user, the same user the query filters select on.
        schemeDy.set("user", RequestContext.get().getCurrUserId());
        schemeDy.set("name", nameAndDesc.get("name"));
        schemeDy.set("schemedesc", nameAndDesc.get("schemedesc"));
        helper.saveOne(schemeDy);
        return schemeDy;
    }

    /**
     * Renames a scheme and gives it the description given ("name", "schemedesc").
     */
    public static DynamicObject updateDisplayScheme(String entityId, String pkId, Map<String, Object> nameAndDesc) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        // A pkId that is not a number throws NumberFormatException.
        DynamicObject schemeDy = helper.loadSingle(Long.valueOf(pkId));
        schemeDy.set("name", nameAndDesc.get("name"));
        schemeDy.set("schemedesc", nameAndDesc.get("schemedesc"));
        helper.saveOne(schemeDy);
        return schemeDy;
    }

    /**
     * Stores a scheme's rows, columns and indexes in place of those it had, and whether it is the
     * user's default.
     */
    public static void updateDisplaySchemeEntry(String entityId, String pkId, UserDisplaySchemeInfo schemeInfo,
            Boolean isDefault) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        DynamicObject schemeDy = helper.loadSingle(Long.valueOf(pkId));
        DynamicObjectCollection rows = schemeDy.getDynamicObjectCollection("rowentryentity");
        // Entries are replaced, not merged: any row missing from schemeInfo is deleted.
        rows.clear();
        for (UserDisplayRow row : schemeInfo.getRow()) {
            DynamicObject rowDy = rows.addNew();
            // seq is stored as given, not renumbered from the list order.
            rowDy.set("seq", row.getSeq());
            rowDy.set("rowfield", row.getRowField());
            rowDy.set("rowhide", row.isRowHide());
            rowDy.set("rowfreeze", row.isRowFreeze());
            rowDy.set("rowsecondaryheader", row.getRowSecondaryHeader());
            rowDy.set("rowenable", row.isEnable());
        }
        DynamicObjectCollection cols = schemeDy.getDynamicObjectCollection("colentryentity");
        cols.clear();
        for (UserDisplayCol col : schemeInfo.getCol()) {
            DynamicObject colDy = cols.addNew();
            colDy.set("seq", col.getSeq());
            colDy.set("colfield", col.getColField());
            colDy.set("colhide", col.isColHide());
            colDy.set("colenable", col.isEnable());
        }
        DynamicObjectCollection indexes = schemeDy.getDynamicObjectCollection("indexentryentity");
        indexes.clear();
        for (UserDisplayIndex index : schemeInfo.getIndex()) {
            DynamicObject indexDy = indexes.addNew();
            indexDy.set("seq", index.getSeq());
            indexDy.set("indexfield", index.getIndexField());
            indexDy.set("indexhide", index.isIndexHide());
            indexDy.set("indexenable", index.isEnable());
        }
        // A null isDefault means not the default. Other defaults are not cleared here;
        // cancelOtherDefaultScheme does that.
        schemeDy.set("defaultscheme", Boolean.TRUE.equals(isDefault));
        helper.saveOne(schemeDy);
    }

    /**
     * Makes no other scheme of the same user, report and publish type the default.
     */
    public static void cancelOtherDefaultScheme(String entityId, String publishType, Long pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        // Loaded only to learn the scheme's report and user, so only that owner's schemes change.
        DynamicObject schemeDy = helper.loadSingle(pkId);
        DynamicObject[] others = helper.query("id,defaultscheme", new QFilter[]{
            new QFilter("rptmanage", "=", schemeDy.getLong("rptmanage_id")),
            new QFilter("user", "=", schemeDy.getLong("user_id")),
            new QFilter("publishtype", "=", publishType),
            new QFilter("id", "!=", pkId),
            new QFilter("defaultscheme", "=", Boolean.TRUE)});
        for (DynamicObject other : others) {
            other.set("defaultscheme", Boolean.FALSE);
            // Each scheme is saved on its own.
            helper.saveOne(other);
        }
    }

    /**
     * Deletes a user's scheme.
     */
    public static void deleteRptDisplaySchemeById(Long id) {
        // Deleted by id alone; the owner is not checked.
        new HRBaseServiceHelper(ENTITY_USER_DISPLAY_SCHEME).deleteByFilter(new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * One filter, so that callers can AND more conditions onto filters[0].
     */
    private static QFilter[] userFilters(Long rptManageId, String publishType) {
        QFilter filter = new QFilter("rptmanage", "=", rptManageId);
        filter.and(new QFilter("user", "=", RequestContext.get().getCurrUserId()));
        filter.and(new QFilter("publishtype", "=", publishType));
        return new QFilter[]{filter};
    }
}
