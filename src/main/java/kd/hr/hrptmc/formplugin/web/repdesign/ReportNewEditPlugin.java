/*
 * Drives the dialog where a user enters a report head (number, name, cloud, analysis object,
 * description, create org) and, on confirm, validates it and returns a ReportBillHeadInfo to the
 * opening form. beforeBindData fills the fields either from a serialized "billHeadInfo" custom
 * parameter or from the "focusCloudId" and "createorg" parameters. It also caches the file source
 * table name and source report id in the page cache. The analysis object is picked in a modal tree
 * form whose close callback writes the chosen id back, and any change of "anobj" drops the cached
 * source report id. At page release the cached table name, the "option" flag set on confirm and
 * whether this is a new report are passed to ReportFileSourceService for cleanup.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.filesource.ReportFileSourceService;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.util.ReportCommonUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.LocaleStringUtils;

/**
 * Also acts as the F7 listener for the "cloud" and "anobj" lookups, so their selection lists can
 * be filtered or replaced before they open.
 */
public class ReportNewEditPlugin extends HRDataBaseEdit implements ReportManageConstants, BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(ReportNewEditPlugin.class);
    private static final String OPEN_AN_OBJ_TREE_F7 = "openAnObjTreeF7";
    private static final String BTN_OK = "btnok";
    private static final String CLICK = "click";
    private static final String PAGE_CACHE_TABLENAME = "tableName";
    private static final String PAGE_CACHE_SRCRPTID = "srcRptId";
    private static final String PAGE_CACHE_OPTION = "option";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit cloudEdit = this.getView().getControl("cloud");
        cloudEdit.addBeforeF7SelectListener(this);
        BasedataEdit anObjEdit = this.getView().getControl("anobj");
        anObjEdit.addBeforeF7SelectListener(this);
        // "anobj" gets both an F7 listener and a click listener, and each path opens the same tree
        // form with the same callback id.
        addClickListeners(new String[]{"anobj"});
        addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        //获取点击事件源
        Control control = (Control)evt.getSource();
        //获取点击事件源控件key
        String key = control.getKey();
        if ("anobj".equals(key)) {
            // This click path opens the tree form without the current object id or the last table
            // name, unlike the path in beforeF7Select.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hrptmc_selanobjtreef7");
            showParameter.setCaption(ResManager.loadKDString("选择分析对象", "ReportNewEditPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, "openAnObjTreeF7"));
            this.getView().showForm(showParameter);
        } else if (HRStringUtils.equals(key, "btnok")) {
            // The status may have been switched to VIEW in afterCreateNewData. The duplicate
            // number and name checks below run only when adding a new head.
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            String number = (String)this.getModel().getValue("number");
            String name = this.getModel().getDataEntity().getLocaleString("name").getLocaleValue();
            boolean isNumber = ReportManageService.isExistsRptNumber(number);
            boolean isName = ReportManageService.isExistsRptName(name);
            if (status == OperationStatus.ADDNEW) {
                // Both duplicates are tested first, so the user gets one combined tip instead of
                // only the number tip.
                if (isNumber && isName) {
                    this.getView().showTipNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("“对象名称”和“对象编码”已存在。", "ReportNewEditPlugin_10", "hrmp-hrptmc-formplugin", new Object[0]), number));
                    return;
                }

                if (isNumber) {
                    this.getView().showTipNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("“编码” 值 “%s” 已存在，请输入其他值。", "ReportNewEditPlugin_8", "hrmp-hrptmc-formplugin", new Object[0]), number));
                    return;
                }

                if (isName) {
                    this.getView().showTipNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("“名称” 值 “%s” 已存在，请输入其他值。", "ReportNewEditPlugin_9", "hrmp-hrptmc-formplugin", new Object[0]), name));
                    return;
                }
            }
            // Checks run in a fixed order: character set, then the "kdhr_" prefix rule, then the
            // suffix, underscore and length rules, then the publish menu check, and the first
            // failure shows a tip and stops. For example, "kdhr_sales" passes the prefix rule when
            // validateNumberByISVIsKD is true and is rejected at the prefix step when it is false.
            if (!ReportCommonUtils.validateNumber(number)) {
                this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码仅支持英文大小写、数字与下划线。", "ReportNewEditPlugin_11", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
                return;
            } else if (ReportCommonUtils.validateNumberByISVIsKD()) {
                if (!number.startsWith("kdhr_")) {
                    // ISV为金蝶时，编码必须以kdhr_开头
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码以%s开头，仅支持英文大小写、数字与下划线。", "ReportNewEditPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
                    return;
                }
            } else if (number.startsWith("kdhr_")) {
                // ISV非金蝶时，编码禁止以kdhr_开头
                this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码禁止以%s开头，仅支持英文小写、数字与下划线。", "ReportNewEditPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
                return;
            }
            // Examples: "sales_devportal" stops here, "_sales" and "sales_" stop at the underscore
            // rule, and a 26-character number stops at the length rule.
            if (number.endsWith("_devportal")) {
                this.getView().showTipNotification(ResManager.loadKDString("为了区分svn脚本文件命名，编码不能以“_devportal”结尾。", "ReportNewEditPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                return;
            } else if (number.startsWith("_") || number.endsWith("_")) {
                this.getView().showTipNotification(ResManager.loadKDString("编码不能以下划线开头或结尾。", "ReportNewEditPlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
                return;
            } else if (number.length() > 25) {
                this.getView().showTipNotification(ResManager.loadKDString("编码长度不能超过25。", "ReportNewEditPlugin_7", "hrmp-hrptmc-formplugin", new Object[0]));
                return;
            } else {
                // A non-null message from the publish menu service means the number or name
                // conflicts there, so the dialog stays open with that message.
                HRReportPublishMenuService service = new HRReportPublishMenuService(number, name);
                String msg = service.checkNumberAndName();
                if (msg != null) {
                    this.getView().showTipNotification(msg);
                    return;
                } else {
                    ReportBillHeadInfo reportBillHeadInfo = new ReportBillHeadInfo();
                    // The head is built only after every check passes. "createorg", "cloud" and
                    // "anobj" are dereferenced directly, so all three must be filled or a
                    // NullPointerException is thrown.
                    DynamicObject orgDy = (DynamicObject)this.getModel().getValue("createorg");
                    reportBillHeadInfo.setCreateOrgId(orgDy.getLong("id"));
                    reportBillHeadInfo.setNumber((String)this.getModel().getValue("number"));
                    reportBillHeadInfo.setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
                    reportBillHeadInfo.setCloudId((String)this.getModel().getDataEntity().getDynamicObject("cloud").getPkValue());
                    reportBillHeadInfo.setAnObjId((Long)this.getModel().getDataEntity().getDynamicObject("anobj").getPkValue());
                    reportBillHeadInfo.setDescription(LocaleStringUtils.getLocaleString(this.getModel().getValue("description")));
                    reportBillHeadInfo.setFileSourceTableName(this.getPageCache().get("tableName"));
                    // The source report id is set only when the cache holds one. It is cleared in
                    // propertyChanged once the analysis object changes.
                    String srcRptId = this.getPageCache().get("srcRptId");
                    if (StringUtils.isNotEmpty(srcRptId)) {
                        reportBillHeadInfo.setSrcRptId(Long.parseLong(srcRptId));
                    }

                    // The "ok" flag is stored before returning the data and closing, so
                    // pageRelease can tell a confirmed close from a cancelled one.
                    this.getPageCache().put("option", "ok");
                    this.getView().returnDataToParent(reportBillHeadInfo);
                    this.getView().close();
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, "cloud")) {
            HRBaseServiceHelper cloudHelper = new HRBaseServiceHelper("hbss_cloud");
            DynamicObject[] clouds = cloudHelper.query("cloud,index", new QFilter[0], "index asc");
            // Collects the "cloud.id" of every hbss_cloud row. If that table has no rows, the "in"
            // filter gets an empty list.
            List<String> bizCloudIdList = Arrays.stream(clouds).map((el) -> {
                return el.getString("cloud.id");
            }).collect(Collectors.toList());
            ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", bizCloudIdList));
        } else if (HRStringUtils.equals(fieldKey, "anobj")) {
            String sourceMethod = event.getSourceMethod();
            // Only a click-triggered lookup is intercepted, and other sources fall through to the
            // standard list.
            if ("click".equals(sourceMethod)) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hrptmc_selanobjtreef7");
                showParameter.setCaption(ResManager.loadKDString("选择分析对象", "ReportNewEditPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                DynamicObject anObj = (DynamicObject)this.getModel().getValue("anobj");
                // The current object id and the last table name are passed only when an object is
                // already chosen, so the tree can start from that selection.
                if (null != anObj) {
                    showParameter.setCustomParam("anObjId", anObj.getPkValue());
                    showParameter.setCustomParam("lastTableName", this.getPageCache().get("tableName"));
                }

                showParameter.setCloseCallBack(new CloseCallBack(this, "openAnObjTreeF7"));
                this.getView().showForm(showParameter);
                // Cancelling the event stops the standard F7 list from opening on top of the tree
                // form.
                event.setCancel(true);
            }
        }

    }


    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object billHead = parameter.getCustomParam("billHeadInfo");
        if (null != billHead) {
            // The parameter is turned into a string and parsed as JSON into a ReportBillHeadInfo.
            ReportBillHeadInfo reportBillHeadInfo = (ReportBillHeadInfo)SerializationUtils.fromJsonString(billHead.toString(), ReportBillHeadInfo.class);
            this.getModel().setValue("createorg", reportBillHeadInfo.getCreateOrgId());
            this.getModel().setValue("name", reportBillHeadInfo.getName());
            this.getModel().setValue("number", reportBillHeadInfo.getNumber());
            this.getModel().setValue("cloud", reportBillHeadInfo.getCloudId());
            this.getModel().setValue("anobj", reportBillHeadInfo.getAnObjId());
            this.getModel().setValue("description", reportBillHeadInfo.getDescription());
            this.getPageCache().put("tableName", reportBillHeadInfo.getFileSourceTableName());
            // The source id is cached only when it holds a real id, so a later confirm without one
            // leaves setSrcRptId unset.
            if (IDStringUtils.idNotEmpty(reportBillHeadInfo.getSrcRptId())) {
                this.getPageCache().put("srcRptId", reportBillHeadInfo.getSrcRptId().toString());
            }
        } else {
            String focusCloudId = (String)parameter.getCustomParam("focusCloudId");
            if (StringUtils.isNotEmpty(focusCloudId)) {
                this.getModel().setValue("cloud", focusCloudId);
            }

            String createOrgId = (String)parameter.getCustomParam("createorg");
            // The create org arrives as a string and is converted to Long before being set.
            if (HRStringUtils.isNotEmpty(createOrgId)) {
                this.getModel().setValue("createorg", Long.valueOf(createOrgId));
            }
        }

        // Builds the metadata patch {"item": {"emptytip": text}} for the number field. Its
        // placeholder text follows the same prefix rule that the confirm button enforces.
        Map<String, Object> map = new HashMap<>(1);
        Map<String, Object> item = new HashMap<>(1);
        map.put("item", item);
        if (ReportCommonUtils.validateNumberByISVIsKD()) {
            item.put("emptytip", String.format(Locale.ROOT, ResManager.loadKDString("%s开头，支持英文小写、数字和下划线。", "ReportNewEditPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]), "kdhr_"));
        } else {
            item.put("emptytip", ResManager.loadKDString("仅支持英文小写、数字和下划线。", "ReportNewEditPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
        }

        this.getView().updateControlMetadata("number", map);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String reportStatus = (String)parameter.getCustomParam("reportStatus");
        if (StringUtils.isNotEmpty(reportStatus) && OperationStatus.VIEW.toString().equals(reportStatus)) {
            parameter.setStatus(OperationStatus.valueOf(reportStatus));
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("openAnObjTreeF7".equals(event.getActionId())) {
            Map<String, Long> returnData = (HashMap)event.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }

            // The returned "anObjId" becomes the new analysis object value, and this change is
            // what propertyChanged reacts to.
            this.getModel().setValue("anobj", returnData.get("anObjId"));
        }
    }

    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        String tableName = this.getPageCache().get("tableName");
        String option = this.getPageCache().get("option");
        FormShowParameter parameter = this.getView().getFormShowParameter();
        boolean isNewReport = parameter.getCustomParam("billHeadInfo") == null;
        ReportFileSourceService.getInstance().clearFileSourceDataForNewReport(tableName, isNewReport, option);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String changeKey = args.getProperty().getName();
        if ("anobj".equals(changeKey)) {
            this.getPageCache().remove("srcRptId");
        }

    }
}
