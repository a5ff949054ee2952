package kd.hr.hrptmc.business.publish;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;

/**
 * Publishes a report: the form page it is shown on (form metadata of the report's number) with a
 * menu that opens it in an app, and the report's publish state.
 */
public class HRReportPublishMenuService {

    private static final Log LOGGER = LogFactory.getLog(HRReportPublishMenuService.class);

    private static final String ENTITY_REPORT = "hrptmc_reportmanage";

    private static final String ENTITY_APP = "bos_devportal_bizapp";

    private static final String ENTITY_MENU = "bos_devportal_appmenu";

    private static final String PUBLISHED = "1";

    /** The report platform's app, where the report center publishes reports' pages. */
    private static final String REPORT_APP_ID = "2VKJ94YEM7AU";

    private final String number;

    private final String name;

    /**
     * @param number the report's number, which its published page takes
     * @param name   the report's name
     */
    public HRReportPublishMenuService(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * Whether the report's page may be published: null when it may, else why not (a form page
     * that is not a report's own already has the number or the name).
     */
    public String checkNumberAndName() {
        // A page with this number counts as a clash only when it is not a report's own, so
        // republishing a report passes.
        if (GenMetaDataHelper.getMetaIdByNumber(number) != null && !ReportManageService.isExistsRptNumber(number)) {
            return String.format(ResManager.loadKDString("编码“%s”已被其他页面使用，请修改。",
                    "HRReportPublishMenuService_0", "hrmp-hrptmc-business"), number);
        }
        // The number is checked first, so when both clash only the number error is returned.
        DynamicObject[] sameName = new HRBaseServiceHelper(GenMetaDataHelper.ENTITY_FORM_META).query("id",
                new QFilter[]{new QFilter("name", "=", name)});
        if (sameName.length > 0 && !ReportManageService.isExistsRptName(name)) {
            return String.format(ResManager.loadKDString("名称“%s”已被其他页面使用，请修改。",
                    "HRReportPublishMenuService_1", "hrmp-hrptmc-business"), name);
        }
        return null;
    }

    /**
     * Marks the report published.
     *
     * @param rptManageId the report's id
     */
    public static void updateReportStatusPublished(long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_REPORT);
        // This touches zero or one rows. An unknown id changes nothing and raises nothing.
        for (DynamicObject reportDy : helper.query("publishstatus", new QFilter[]{new QFilter("id", "=", rptManageId)})) {
            reportDy.set("publishstatus", PUBLISHED);
            helper.saveOne(reportDy);
        }
    }

    /**
     * Whether the report's page was generated already.
     *
     * @param rptManageId the report's id
     */
    public static boolean checkIsPublish(long rptManageId) {
        DynamicObject[] reportDys = new HRBaseServiceHelper(ENTITY_REPORT).query("number",
                new QFilter[]{new QFilter("id", "=", rptManageId)});
        // "Published" here means that a page with the report's number exists. The publishstatus
        // field is not read, so a deleted page reads as unpublished.
        return reportDys.length > 0 && GenMetaDataHelper.getMetaIdByNumber(reportDys[0].getString("number")) != null;
    }

    /**
     * Generates the report's page in the app the operation's options name ("appid", "number",
     * "name"), and a visible menu at the top of the app that opens it. Returns the ids made
     * ("metaId", "menuId"), or null, after telling the user, when the app does not exist.
     */
    public static Map<String, Object> genDataMate(IFormView view, BeforeDoOperationEventArgs args, Donothing donothing) {
        OperateOption option = donothing.getOption();
        String appId = option.getVariableValue("appid");
        String formNumber = option.getVariableValue("number");
        String formName = option.getVariableValue("name");
        HRBaseServiceHelper appHelper = new HRBaseServiceHelper(ENTITY_APP);
        // The app is checked before anything is saved, so a missing app leaves no page or menu
        // behind.
        if (appHelper.query("id", new QFilter[]{new QFilter("id", "=", appId)}).length == 0) {
            LOGGER.error("genDataMate: no app " + appId);
            view.showErrorNotification(String.format(ResManager.loadKDString("应用“%s”不存在，生成报表页面失败。",
                    "HRReportPublishMenuService_2", "hrmp-hrptmc-business"), appId));
            return null;
        }
        Map<String, Object> result = new HashMap<>(2);
        // The page is saved before the menu. Nothing here undoes the page if saving the menu
        // fails.
        result.put("metaId", savePage(appId, formNumber, formName));
        result.put("menuId", saveMenu(appId, formNumber, formName));
        return result;
    }

    /**
     * Gives a report its published page and the menu that opens it, each only when it has none:
     * the page in the report platform's app, the menu in the app of the report's page. A report
     * that is not stored gets nothing.
     *
     * @param reportId the report's id
     */
    public static void addDynamicFormControl(Long reportId) {
        DynamicObject reportDy = queryReport(reportId);
        if (reportDy == null) {
            return;
        }
        String formNumber = reportDy.getString("number");
        String formName = reportDy.getString("name");
        DynamicObject pageDy = new HRBaseServiceHelper(GenMetaDataHelper.ENTITY_FORM_META).queryOne("bizappid",
                new QFilter[]{new QFilter("number", "=", formNumber)});
        // An existing page keeps its app, and the menu is put there. Only a new page goes to the
        // report platform's app.
        String appId = pageDy == null ? REPORT_APP_ID : pageDy.getString("bizappid");
        if (pageDy == null) {
            savePage(appId, formNumber, formName);
        }
        // A menu with this form number in any app counts as present.
        if (!new HRBaseServiceHelper(ENTITY_MENU).isExists(new QFilter("formnumber", "=", formNumber))) {
            saveMenu(appId, formNumber, formName);
        }
    }

    /**
     * Takes a report's published page and the menus that open it away.
     *
     * @param reportId the report's id
     */
    public static void removeDynamicFormControl(Long reportId) {
        DynamicObject reportDy = queryReport(reportId);
        if (reportDy == null) {
            return;
        }
        String formNumber = reportDy.getString("number");
        // Every menu with the form number is deleted, in any app, before the page itself.
        new HRBaseServiceHelper(ENTITY_MENU).deleteByFilter(new QFilter[]{new QFilter("formnumber", "=", formNumber)});
        new HRBaseServiceHelper(GenMetaDataHelper.ENTITY_FORM_META).deleteByFilter(
                new QFilter[]{new QFilter("number", "=", formNumber)});
    }

    private static DynamicObject queryReport(Long reportId) {
        DynamicObject reportDy = new HRBaseServiceHelper(ENTITY_REPORT).queryOne("number,name",
                new QFilter[]{new QFilter("id", "=", reportId)});
        if (reportDy == null) {
            // This only warns. Callers take null as nothing to do.
            LOGGER.warn("no report " + reportId);
        }
        return reportDy;
    }

    private static Object savePage(String appId, String formNumber, String formName) {
        HRBaseServiceHelper metaHelper = new HRBaseServiceHelper(GenMetaDataHelper.ENTITY_FORM_META);
        DynamicObject metaDy = metaHelper.generateEmptyDynamicObject();
        metaDy.set("number", formNumber);
        metaDy.set("name", new LocaleString(formName));
        metaDy.set("bizappid", appId);
        metaDy.set("permission", true);
        return metaHelper.saveOne(metaDy);
    }

    private static Object saveMenu(String appId, String formNumber, String formName) {
        HRBaseServiceHelper menuHelper = new HRBaseServiceHelper(ENTITY_MENU);
        DynamicObject menuDy = menuHelper.generateEmptyDynamicObject();
        menuDy.set("app", appId);
        menuDy.set("number", formNumber);
        menuDy.set("name", new LocaleString(formName));
        // The app id as parent puts the menu at the app's top level.
        menuDy.set("parentid", appId);
        menuDy.set("formnumber", formNumber);
        // Visibility is stored as the string "true", not a boolean.
        menuDy.set("visible", "true");
        return menuHelper.saveOne(menuDy);
    }
}
