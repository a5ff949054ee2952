package kd.hr.hrptmc.business.repdesign;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import java.util.List;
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

    /**
     * The id of the report's mark, or 0 when it has none.
     */
    public static long getReportMarkId(Long rptManageId) {
        DynamicObject[] marks = new HRBaseServiceHelper("hrptmc_reportmark").query("id",
                new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        return marks.length == 0 ? 0L : marks[0].getLong("id");
    }

    public static DynamicObject[] getRowFields(long workRptId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored row fields of a work report");
    }

    public static DynamicObject[] getRowFields(List<Long> rowIds) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored row fields by id");
    }

    public static DynamicObject[] getColFields(long rptManageId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored column fields of a report");
    }

    public static DynamicObject getRptConfig(Long workRptId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored settings of a work report");
    }

    public static DisplaySchemeInfo getDisplaySchemeInfo(Long workRptId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: display scheme of a work report");
    }

    public static DynamicObject[] getSplitDate(Long rptManageId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: date split fields of a report");
    }

    public static DynamicObject getRptManage(Long rptManageId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: stored record of a report");
    }

    public static ReportManageConfigInfo getUserDispScmRptCfgInfo(long userDispScmId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: display scheme of a user");
    }

    /**
     * The report's parameter settings (hrptmc_rptparamconfig), or null when none are saved.
     */
    public static DynamicObject getParamConfigWithSchedule(Long reportId) {
        DynamicObject[] configs = new HRBaseServiceHelper("hrptmc_rptparamconfig").query("",
                new QFilter[]{new QFilter("report", "=", reportId)});
        return configs.length == 0 ? null : configs[0];
    }

    public static DynamicObject getAlgorithmCol(long rptConfigId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: column total settings of a report");
    }
}
