package kd.hr.hrptmc.business.repdesign;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads and writes a report's stored settings.
 */
public class ReportManageService {

    private static final String ENTITY_MARK_CONTENT = "hrptmc_rptmarkcontent";

    private static final String ENTITY_REPORT = "hrptmc_reportmanage";

    private static final String ENTITY_REPORT_CENTER = "hrptmc_reportcenter";

    private static final String ENTITY_WORK_REPORT = "hrptmc_workreport";

    private ReportManageService() {
    }

    /**
     * The content rows of a report mark, one per language.
     *
     * @param reportMarkId the mark's id
     */
    public static DynamicObject[] getRptMarkContent(long reportMarkId) {
        return new HRBaseServiceHelper(ENTITY_MARK_CONTENT).query("locale,markcontent",
                new QFilter[]{new QFilter("reportmark", "=", reportMarkId)});
    }

    /**
     * The content row of a report's mark in one language, or null when the report has none.
     *
     * @param rptManageId the report's id
     * @param locale      the language, such as zh_CN
     */
    public static DynamicObject getRptMarkContent(long rptManageId, String locale) {
        DynamicObject[] contents = new HRBaseServiceHelper(ENTITY_MARK_CONTENT).query("locale,markcontent",
                new QFilter[]{new QFilter("reportmark.rptmanage", "=", rptManageId), new QFilter("locale", "=", locale)});
        return contents.length == 0 ? null : contents[0];
    }

    /**
     * Whether a report has the number.
     */
    public static boolean isExistsRptNumber(String number) {
        return new HRBaseServiceHelper(ENTITY_REPORT).query("id",
                new QFilter[]{new QFilter("number", "=", number)}).length > 0;
    }

    /**
     * Whether a report has the name in the current language.
     */
    public static boolean isExistsRptName(String name) {
        return new HRBaseServiceHelper(ENTITY_REPORT).query("id",
                new QFilter[]{new QFilter("name", "=", name)}).length > 0;
    }

    /**
     * Puts the report into a group of the report center, moving it when it is in another group.
     *
     * @param rptGroupId  the group's id
     * @param rptManageId the report's id
     */
    public static void saveReportCenter(long rptGroupId, long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_REPORT_CENTER);
        DynamicObject[] centerDys = helper.query("reportgroup,rptmanage",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        DynamicObject centerDy = centerDys.length > 0 ? centerDys[0] : helper.generateEmptyDynamicObject();
        centerDy.set("reportgroup", rptGroupId);
        centerDy.set("rptmanage", rptManageId);
        helper.saveOne(centerDy);
    }

    /**
     * The work sheets of a report, in their order.
     *
     * @param rptManageId the report's id
     */
    public static DynamicObject[] getWorkRpt(long rptManageId) {
        return new HRBaseServiceHelper(ENTITY_WORK_REPORT).query("id,key",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)}, "key asc");
    }
}
