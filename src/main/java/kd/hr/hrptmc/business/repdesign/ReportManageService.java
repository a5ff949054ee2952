package kd.hr.hrptmc.business.repdesign;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads a report's stored settings.
 */
public class ReportManageService {

    private static final String ENTITY_MARK_CONTENT = "hrptmc_rptmarkcontent";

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
}
