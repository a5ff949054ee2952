/*
 * Drives a report preview/query form whose filter controls are built at run time from a JSON list
 * of FilterBo held in the show parameter's filter data custom param. beforeBindData adds the
 * dynamic filter panel, getEntityType registers matching entity properties, onGetControl supplies
 * their edits, and afterBindData writes defaults and may start the first query. The query, refresh
 * and export operations run through the query and filter services inherited from the base plugin
 * and push results to the web control. Per-page state sits in the page cache (drilling URL,
 * linkage keys, collapse flag, current workbook id), while sub-workbook results sit in a store
 * keyed by page id that is cleared on value changes and on page release.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.RptPermService;
import kd.hr.hrptmc.business.repdesign.WorkRptCacheService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldEditUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldPropUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterAdminOrgUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * <p>
 * 描述：报表预览插件
 * </p>
 */
public class ReportPreViewPlugin extends ReportPreViewServicePlugin implements BeforeF7SelectListener {
    /**
     * Key of the toggle label; registerListener adds a click listener to it, and click switches
     * its text between the expand and collapse captions.
     */
    private static final String LABEL_AP = "labelap";

    /**
     * Key of the toggle icon; it shares the label's click handling, and the same key is reused as
     * the page cache entry that holds the collapse state ("1" expanded, "0" collapsed).
     */
    private static final String VECTOR_AP = "vectorap";

    /**
     * Key of the dynamic combo property that getEntityType registers only for single-select admin
     * org filters with org level enabled; setLevel rebuilds its items from the selected org's
     * level range.
     */
    private static final String LAST_LEVEL = "lastlevel";

    /**
     * Key of the boolean property registered for every admin org filter; propertyChanged resets it
     * to "0" and disables it whenever the org value is cleared.
     */
    private static final String CONTAIN_SUB = "containsub";


    /**
     * Title label; afterBindData fills it from the reportName custom param in jump view, or from
     * the page cache "name" entry otherwise.
     */
    private static final String LABEL_AP_TITLE = "labelap11";


    /**
     * Main filter panel; click hides it when filters are collapsed, and afterBindData hides it for
     * jump view.
     */
    private static final String FILTER_AP = "flexpanelap";

    /**
     * 导出按钮key
     */
    private static final String OP_HR_EXPORT_EXCEL = "hrptexport";

    /**
     * 刷新按钮key
     */
    private static final String OP_REFRESH_REPOR = "refreshreport";

    /**
     * 查询按钮key
     */
    private static final String OP_QUERY = "query";

    /**
     * Operation and toolbar key of the personal display settings button; it is visible only in
     * normal mode when the report's display scheme allows it.
     */
    private static final String OP_DISPLAYSET = "displayset";

    private static final String OP_EXPORT_PIC = "exportpic";

    /**
     * Toolbar items kept hidden until a full query succeeds, at which point the query branch of
     * afterDoOperation makes them visible.
     */
    private static final String AP_EXPORT = "export";

    private static final String AP_REFRESH = "refresh";

    private static final String AP_CLOSE = "close";

    /**
     * Page cache keys for custom QFilters; beforeDoOperation removes both before each query so
     * that a new query does not pick up filters left over from an earlier one.
     */
    private static final String CACHE_WHERE_CUS_QFILTER = "whereCusQFilters";
    private static final String CACHE_ON_CUS_QFILTER = "onCusQFilters";

    /**
     * Set to "false" in the page cache by every plain query run through the query operation.
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";

    /**
     * 缓存钻取数据
     */
    private static final String CACHE_KEY_DRILLING = "drilling";

    /**
     * 基础数据选择回调标识
     */
    private static final String CALLBACK_BASEDATA = "callback_basedata";

    private static final Log LOGGER = LogFactory.getLog(ReportPreViewPlugin.class);

    /**
     * Custom param key whose value is a JSON array of FilterBo; most handlers parse it again on
     * each event, and beforeBindData writes the parsed list back.
     */
    public static final String FILTER_DATA = "filterdata";

    /**
     * Static, so a single pool is shared by every instance of this plugin; handlerMulWorkRpt uses
     * it to query sub-workbooks in the background.
     */
    private static final ThreadPool threadPool = ThreadPools.newCachedThreadPool("hrptmc_mulWorkDbCache", 0, 3);

    /**
     * Caches here are keyed by this page (calc results by page id, ES paging state in the page
     * cache, sub-workbook results by page id), so they are cleared before the base release runs.
     */
    @Override
    public void pageRelease(EventObject e) {
        // 清除计算结果缓存
        AdminOrgCalHelper.cleanCalResultCache(this.getView().getPageId());
        RepQueryCacheService.clearCache(getPageCache());
        clearMulWorkDbCache(); //清除当前页面对应的缓存
        super.pageRelease(e);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs customControlMetasArgs) {
        // Adds the filter control metadata built by the filter service to the form's custom
        // controls; if no report config can be resolved for the show parameter, nothing is added.
        super.loadCustomControlMetas(customControlMetasArgs);
        FormShowParameter formShowParameter = (FormShowParameter) customControlMetasArgs.getSource();
        // 报表配置信息
        ReportManageConfigInfo reportManageConfigInfo = getRptPreViewQueryService().getReportManageConfigInfo(formShowParameter);
        if(reportManageConfigInfo == null) {
            return;
        }
        Map<String, Object> mapHead = getRptFilterService().getFilterControl(formShowParameter,
                reportManageConfigInfo);
        customControlMetasArgs.getItems().add(mapHead);
    }

    //获取日期类型为0的过滤字段，作为联动标识符
    private List<String> getWebDrawControlKey(List<FilterBo> filterBoList) {
        // Keeps only filters whose date type is "0"; their aliases become the linkage keys that
        // propertyChanged checks. Example: aliases a (type "0") and b (type "1") yield ["a"].
        return filterBoList.stream()
                .filter(filterBo -> HRStringUtils.equals(filterBo.getDateType(), "0"))
                .map(FilterBo::getFieldAlias)
                .collect(Collectors.toList());
    }

    /**
     * Runs after binding in three modes taken from custom params: preview, jump view and normal.
     * It sets the title and button visibility, writes filter defaults, stores the linkage keys,
     * decides whether to query immediately, and then sends the scheme settings to the web control.
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        Long rptManageId = reportManageConfigInfo.getId();

        if (isReportPreview(formShowParameter) || isReportJumpView(formShowParameter)){
            // Jump view hides both filter panels and takes its title from the caller's reportName
            // param; the display set button is hidden in jump view and in preview alike.
            if(isReportJumpView(formShowParameter)){
                // 控制其他过滤字段显示不出来
                this.getView().setVisible(false,FILTER_AP,"exflexpanelap");
                Label label = getControl(LABEL_AP_TITLE);
                label.setText((String) formShowParameter.getCustomParam("reportName"));
                this.getView().setVisible(false, OP_DISPLAYSET);
            }else {
                this.getView().setVisible(false, OP_DISPLAYSET);
            }
        }else {
            Label control = (Label) this.getView().getControl(LABEL_AP_TITLE);
            control.setText((String) getPageCache().get("name"));
            // Normal mode only: when the report's display scheme is shown, the user's default
            // scheme is loaded into the userdispscm field for this manage id and publish type.
            DisplaySchemeInfo displaySchemeInfo = getReportManageConfigInfo().getReportConfig().getDisplaySchemeInfo();
            if (ReportDisplayHelper.isShowDisplayScheme(displaySchemeInfo)) {
                this.getView().setVisible(true, OP_DISPLAYSET);
                DynamicObject defaultDyn = ReportDisplayHelper.queryDefaultScheme(rptManageId, getRptPreViewQueryService().getReportPublishType());
                this.getModel().setValue("userdispscm", defaultDyn);
                this.getView().updateView("userdispscm");
            } else {
                this.getView().setVisible(false,OP_DISPLAYSET);
            }
        }
        // 报表过滤条件数据
        String data = (String)formShowParameter.getCustomParam(FILTER_DATA);
        // With no filter data the method returns here, so in that case neither the auto query nor
        // the scheme control payload is sent.
        if(StringUtils.isEmpty(data)){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data,FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            this.setControl(filterBo);
        }
        // 过滤联动设置
        List<String> webDrawControlKey = getWebDrawControlKey(filterBoList);
        // Stored so that propertyChanged can tell a change to a linkage date field from other
        // value changes.
        this.putPageCache("webDrawControlKey",webDrawControlKey);
        boolean existMust = getRptPreViewQueryService().isExistMust();
        String openPageQuery = this.getView().getPageCache().get("openPageQueryData");
        // Marks the first query before the query operation may be invoked just below.
        this.getView().getPageCache().put("firstQueryFlag", "true");
        // Queries at once in jump view, or when the page cache flag openPageQueryData is "true"
        // and no required filter exists. Otherwise the flag is dropped and the web control only
        // gets an init callback.
        boolean flag = (HRStringUtils.equals(openPageQuery,"true") && !existMust) || isReportJumpView(formShowParameter);
        if(flag) {
            this.getView().invokeOperation(OP_QUERY);
        } else {
            this.getView().getPageCache().remove("openPageQueryData");
            this.invokeControl(new InitCallBackInfo(formShowParameter.getStatus().toString(), reportManageConfigInfo, true));
        }

        // Saved query schemes are offered only for single-workbook reports with schemes enabled
        // for this manage id and not opened as a shared report page; preview mode skips loading
        // them but still sends both flags.
        boolean isEnableScheme = !WorkRptUtil.isMulWorkRpt(reportManageConfigInfo) && ReportManageService.isEnableScheme(rptManageId) && !ReportCenterUtil.isShareOpenReportPage(getView().getFormShowParameter().getCustomParams());
        Map<String,Object> map = Maps.newHashMapWithExpectedSize(16);
        if(!isReportPreview(formShowParameter) && isEnableScheme){
            ReportQuerySchemeUtils.getInstance().getScheme(map, reportManageConfigInfo, getRptPreViewQueryService().getReportPublishType(), filterBoList, this.getView());
        }
        map.put("preview", isReportPreview(formShowParameter));
		map.put("enablescheme", isEnableScheme);
        map.put("userDateFormat", DateTimeFieldTimeZoneUtil.getUserDateFormat());
        map.put("userDateTimeFormat", DateTimeFieldTimeZoneUtil.getUserDateTimeFormat());
        // A fresh timestamp goes with this payload, as with every payload this class passes to
        // invokeSchemeControl.
        map.put("timestr", System.currentTimeMillis());
        invokeSchemeControl(map);
        // The scheme-change notice is cleared right after the confirm is shown, so it appears only
        // once per change and never in preview mode.
        if (ReportPreViewService.querySchemeChangeChgByManageId(reportManageConfigInfo.getId())&& !isReportPreview(formShowParameter)){
            this.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的查询方案。", "ReportPreViewPlugin_12", "hrmp-hrptmc-formplugin",
                    new Object[0]), MessageBoxOptions.OK,null);
            ReportPreViewService.clearSchemeChangeChgByManageId(reportManageConfigInfo.getId());
        }
    }

    private void setControl(FilterBo filterBo) {
        // Model defaults come first; the type-specific setup below then adds date presets or
        // limits enum choices.
        setVisible(filterBo);
        // 设置默认值下拉值
        Map<String, Object> map = new HashMap<>(16);
        if (HRStringUtils.equals(filterBo.getFilterType(), "date")) {
            if(HRStringUtils.equals("0",filterBo.getDateType())){
                // For relative (type "0") dates the preset map is built and cached under the alias
                // plus "_vestdate" for later use in this page.
                FieldApUtils.handDateFilter(filterBo,map);
                this.getPageCache().put(filterBo.getFieldAlias() + "_" + "vestdate",JSONObject.toJSONString(map));
            }
        } else if(HRStringUtils.equals(filterBo.getFilterType(),"enum")) {
            String textFilterRange = filterBo.getTextFilterRange();
            // An enum filter without a range keeps the control's full item list; with a range, the
            // items are replaced by the matching subset only.
            if(HRStringUtils.isNotEmpty(textFilterRange)) {
                List<ComboItem> list = getComboItem(filterBo, textFilterRange);
                ComboEdit mulControl = (ComboEdit)this.getControl(filterBo.getFieldAlias());
                mulControl.setComboItems(list);
            }
        }
    }

    /**
    * @Description 获取comboitem每个字段的值转化为固定类型
    * @Param [filterBo, textFilterRange]
    * @return java.util.List<kd.bos.form.field.ComboItem>
    **/
    private List<ComboItem> getComboItem(FilterBo filterBo, String textFilterRange) {
        // The range is a comma-separated value list. Items come from one of three sources: group
        // fields (filled by the group field service directly into the list), split-date fields
        // (path contains "!"), or the analysis object's enum items.
        String[] split = textFilterRange.split(",");
        String fieldPath = filterBo.getFieldPath();
        List<ComboItem> list = new ArrayList<>(10);
        if(filterBo.getGroupField()) {
            AnObjDetailInfo anObjInfo = getReportManageConfigInfo().getAssignObj();
            AnObjGroupFieldService.getInstance().addGroupFieldEnumsToFilterBo(anObjInfo,filterBo,textFilterRange,this.getView().getFormShowParameter().getCustomParams(),list);
        }else if(HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
            List<ComboItem> comboItemList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
            // Output follows the source item order, not the range order, and the inner break adds
            // each source item at most once. Example: range "B,A" over source items A, B, C gives
            // [A, B].
            for (ComboItem comboItem : comboItemList) {
                for (String s : split) {
                    if (HRStringUtils.equals(s, comboItem.getValue())) {
                        list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                        break;
                    }
                }
            }
        }else {
            ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
            String anObjId = reportManageConfigInfo.getAssignObj().getAnObj().getId();
            // The analysis object id must be a numeric string, because Long.parseLong throws
            // NumberFormatException otherwise.
            AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(Long.parseLong(anObjId), new MainEntityTypeUtil());
            List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
            for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                for (String s : split) {
                    if (HRStringUtils.equals(s, enumItem.getValue())) {
                        list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
                        break;
                    }
                }
            }
        }
        return list;
    }

    private void setVisible(FilterBo filterBo) {
        // Despite the name, this mainly writes each filter's default value into the model
        // according to its filter type; it ends with an updateView of the alias, and the
        // userdispscm alias is skipped entirely.
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        String fieldAlias = filterBo.getFieldAlias();
        if("userdispscm".equals(fieldAlias)){
            return;
        }
        switch (filterTypeByValue) {
            case DATE:
                String filterStartDateStr = filterBo.getFilterStartDateStr();
                //默认日期
                if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                    try {
                        if(HRStringUtils.isNotEmpty(filterStartDateStr)) {
                            Date date = HRDateTimeUtils.parseDate(filterStartDateStr);
                            this.getModel().setValue(fieldAlias, date);
                        }else{
                            this.getModel().setValue(fieldAlias, null);
                        }
                    } catch (ParseException e) {
                        LOGGER.error(e);
                    }
                }
                break;
            case STRING:
                String defaultValue = filterBo.getTextDefaultValue();
                this.getModel().setValue(fieldAlias, defaultValue);
                break;
            case NUMBER:
                // The operator goes into the companion alias_opt field. "between" hides the single
                // input and shows the range panel instead.
                String opt = filterBo.getOpt();
                this.getModel().setValue(filterBo.getFieldAlias()+"_"+"opt", opt);
                this.getView().updateView(filterBo.getFieldAlias()+"_"+"opt");
                String numberDefVal = filterBo.getTextDefaultValue();
                if("between".equals(opt)){
                    this.getView().setVisible(false,filterBo.getFieldAlias());
                    this.getView().setVisible(true,filterBo.getFieldAlias()+"_"+"filternumberdefvalueap");
                    if(HRStringUtils.isNotEmpty(numberDefVal)) {
                        // The default is split at the first comma only. Example: "10,20" sets
                        // begin 10 and end 20; "10," sets only begin; ",20" sets only end.
                        String[] number = numberDefVal.split(",",2);
                        if(HRStringUtils.isNotEmpty(number[0])){
                            this.getModel().setValue(filterBo.getFieldAlias()+"_"+"beginnumber", new BigDecimal(number[0]));
                            this.getView().updateView(filterBo.getFieldAlias()+"_"+"beginnumber");
                        }
                        if (number.length > 1 && HRStringUtils.isNotEmpty(number[1])) {
                            this.getModel().setValue(filterBo.getFieldAlias()+"_"+"endnumber", new BigDecimal(number[1]));
                            this.getView().updateView(filterBo.getFieldAlias()+"_"+"endnumber");
                        }
                    }
                } else {
                    this.getView().setVisible(true,filterBo.getFieldAlias());
                    this.getView().setVisible(false,filterBo.getFieldAlias()+"_"+"filternumberdefvalueap");
                    if (HRStringUtils.isNotEmpty(numberDefVal)) {
                        // Outside between, the whole default text must parse as a BigDecimal, or
                        // the constructor throws NumberFormatException.
                        this.getModel().setValue(filterBo.getFieldAlias(), new BigDecimal(numberDefVal));
                    }
                }
                break;
            case ENUM:
                String textDefaultValue = filterBo.getTextDefaultValue();
                this.getModel().setValue(fieldAlias, textDefaultValue);
                break;
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                String bdDefaultValue = filterBo.getBdDefaultValue();
                // Base data, historical base data and admin org share this path: an empty default
                // clears the field, multi-select takes an array of ids parsed from the string, and
                // single-select takes one Long.
                if (HRStringUtils.isEmpty(bdDefaultValue)) {
                    this.getModel().setValue(fieldAlias, null);
                    break;
                }
                if (filterBo.getBaseDataMul()) {
                    List<Long> idList = IDStringUtils.getLongIds(bdDefaultValue);
                    this.getModel().setValue(fieldAlias, idList.toArray());
                    break;
                }
                this.getModel().setValue(fieldAlias, Long.valueOf(Long.parseLong(bdDefaultValue)));
                break;
            default:
                break;
        }
        this.getView().updateView(fieldAlias);
    }

    /**
     * 注册监听
     *
     * @param e 事件参数
     */
    @Override
    public void registerListener(EventObject e) {
        // The toggle label and icon both route clicks to click below. BeforeF7 hooks are then
        // added only for filters whose control type matches base data or historical base data,
        // ignoring case.
        Label labelAp = this.getControl(LABEL_AP);
        Vector vectorAp = this.getControl(VECTOR_AP);
        labelAp.addClickListener(this);
        vectorAp.addClickListener(this);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if(StringUtils.isEmpty(data)){
            return;
        }
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data,FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            if(!HRStringUtils.equalsIgnoreCase(filterBo.getControlType(),FieldControlType.BASE_DATA.getValue())&&!HRStringUtils.equalsIgnoreCase(filterBo.getControlType(),FieldControlType.HIS_BASE_DATA.getValue())){
                continue;
            }
            BasedataEdit sceneEdit = getControl(filterBo.getFieldAlias());
            // A filter alias with no matching control on the form is skipped without error.
            if(sceneEdit != null){
                sceneEdit.addBeforeF7SelectListener(this);
            }
        }
    }

    /**
     * 操作后事件
     *
     * @param afterDoOperationEventArgs 事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Dispatches on the operation key. Export, refresh and query each catch
        // ReportQueryBizException and show its message as a tip; the handling of other exceptions
        // differs per branch.
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case OP_HR_EXPORT_EXCEL:
                try{
                    // 组织过滤条件
                    RptFilterInfo rptFilterInfo = getRptFilterService().getRptFilterInfo(true);
                    // 报表配置信息
                    ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                    if(reportManageConfigInfo == null){
                        return;
                    }
                    if(CollectionUtils.isEmpty(reportManageConfigInfo.getRows()) && CollectionUtils.isEmpty(reportManageConfigInfo.getColumns())){
                        getView().showMessage(ResManager.loadKDString("查询列不允许为空。", "ReportPreViewPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]));
                        return;
                    }
                    // If any workbook is a chart type, the charts are first sent to the front end
                    // as picture data under a loading mask; otherwise the export callback runs
                    // directly with no picture data.
                    if (hasPic(reportManageConfigInfo.getWorkRpt())){
                        this.getView().showLoading(new LocaleString());
                        sendPicData(reportManageConfigInfo);
                    } else {
                        getRptPreViewQueryService().exportCallBack(reportManageConfigInfo,rptFilterInfo,null);
                    }
                }catch (ReportQueryBizException ex) {
                    LOGGER.error("queryData error:", ex);
                    this.getView().showTipNotification(ex.getMessage());
                }catch (Exception e){
                    LOGGER.error("qFilters_format_exception",e);
                }
                break;
            case OP_REFRESH_REPOR:
                try{
                    // The ES paging cache is cleared before the refresh query; on failure the web
                    // control's loading state is hidden, and a non-business error is rethrown as a
                    // KDBizException.
                    RepQueryCacheService.clearCache(getPageCache());
                    this.getView().showLoading(null);
                    getRptPreViewQueryService().queryReportDataAndRemoveDrilling();
                } catch(ReportQueryBizException ex){
                    LOGGER.error("queryData error:", ex);
                    this.getView().showTipNotification(ex.getMessage());
                    this.invokeControl(new HideLoadingCallBackInfo());
                }catch (Exception e){
                    LOGGER.error("queryData error:", e);
                    this.invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewPlugin_13", "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                }finally {
                    this.getView().hideLoading();
                }
                break;
            case OP_QUERY:
                try{
                    // Drilling is cleared at the start of every query, so results never reuse an
                    // earlier drill path.
                    this.removePageCache(CACHE_KEY_DRILLING);
                    String workRptId = op.getOption().getVariableValue("switchWorkRpt", "");
                    String curRptWorkId = getPageCache("curRptWorkId");
                    // 子工作簿
                    if (StringUtils.isNotEmpty(workRptId)){
                        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                        // The config is aligned to the workbook id held in the page cache
                        // "curRptWorkId" only when that id is non-empty.
                        if (kd.bos.ext.hr.ruleengine.utils.IDStringUtils.idNotEmpty(curRptWorkId)){ //判空处理
                            WorkRptUtil.switchWorkRpt(reportManageConfigInfo,curRptWorkId);
                        }
                        reportManageConfigInfo.getReportConfig().setDrillingInfo(null);
                        ReportInfo reportInfo = WorkRptCacheService.getMulWork4DbCache(workRptId,reportManageConfigInfo.getReportConfig().getType(),this.getView().getPageId());
                        if (null == reportInfo) {
                            reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        }
                        getRptPreViewQueryService().invokeWeb(true,false,reportManageConfigInfo, reportInfo);
                        return;
                    }
                    // Full query path: loading mask, reset of ES paging state, the plain-query
                    // marker, alignment to the current workbook, then the data query.
                    this.getView().showLoading(null);
                    RepQueryCacheService.clearCache(getPageCache());
                    getPageCache().put(CACHE_IS_QUERY_SCHEME,"false");
                    // 报表配置信息
                    ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                    if (kd.bos.ext.hr.ruleengine.utils.IDStringUtils.idNotEmpty(curRptWorkId)){
                        WorkRptUtil.switchWorkRpt(reportManageConfigInfo,curRptWorkId);
                    }
                    // 查询数据
                    ReportInfo reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                    // The sort values and after-key maps of the result are kept in the page cache,
                    // where later paging requests read them.
                    RepQueryCacheService.setEsPageCache(getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
                    getRptPreViewQueryService().invokeWeb(true,false,reportManageConfigInfo, reportInfo);
                    this.getView().setVisible(true, AP_EXPORT, AP_REFRESH, AP_CLOSE,"kdec_toolbarap","filtervalueflexpanelap");
                    // The filter value summary is refreshed only outside jump view, where the
                    // filter panels stay hidden.
                    if(!isReportJumpView(this.getView().getFormShowParameter())) {
                        getRptFilterService().getFilterValue();
                    }
                    // Prefetching of the other workbooks runs only in preview mode.
                    if (isReportPreview(getView().getFormShowParameter())){
                        handlerMulWorkRpt(reportManageConfigInfo, reportInfo);
                    }
                } catch(ReportQueryBizException ex){
                    LOGGER.error("queryData error:", ex);
                    this.getView().showTipNotification(ex.getMessage());
                    this.invokeControl(new HideLoadingCallBackInfo());
                } catch(Exception e){
                    LOGGER.error("queryData error:", e);
                    this.invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewPlugin_13", "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                }finally {
                    this.getView().hideLoading();
                }

                break;
            case OP_DISPLAYSET:
                this.showUserDisplayForm();
                break;
			default: break;
        }
    }

    /**
     * 联动缓存数据
     * @param reportManageConfigInfo
     * @param reportInfo
     */
    private void handlerMulWorkRpt(ReportManageConfigInfo reportManageConfigInfo, ReportInfo reportInfo) {
        // Only multi-workbook reports are handled. Old results for this page are cleared, the
        // current workbook's result is stored, and every workbook whose show flag is false is
        // queried on the pool and stored under its own id.
        if(WorkRptUtil.isMulWorkRpt(reportManageConfigInfo)){
            clearMulWorkDbCache();
            String pageId = this.getView().getPageId();
            WorkRptCacheService.saveMulWorkDbCache(reportManageConfigInfo.getCurWorkRpt().getWorkRptId(),reportInfo,pageId);
            //对其他子画布进行联动查询
            for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
                if (!reportManageConfigInfo.getWorkRpt().get(i).getShow()){ //只有除主画布外的子画布数据才会重新刷新获取。
                    // A JSON round trip gives each task its own deep copy, so switching workbooks
                    // and clearing drilling on the copy leaves the live config untouched.
                    ReportManageConfigInfo copyInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(reportManageConfigInfo), ReportManageConfigInfo.class);
                    WorkRptUtil.switchWorkRpt(copyInfo,i);
                    copyInfo.getReportConfig().setDrillingInfo(null);
                    // pageId is read on the request thread and captured, so the task does not call
                    // the view. A failed task is only logged, and readers then fall back to
                    // querying directly.
                    threadPool.execute(() -> {
                        try {
                            ReportInfo newReportInfo = getRptPreViewQueryService().getReportInfo(copyInfo);
                            WorkRptCacheService.saveMulWorkDbCache(copyInfo.getCurWorkRpt().getWorkRptId(),newReportInfo,pageId);
                        } catch (Exception e) {
                            LOGGER.error("queryData error:",e);
                        }
                    });
                }
            }
        }
    }

    /**
     * 打开个人用户展示设置
     */
    private void showUserDisplayForm() {
        // Opens the personal display scheme form as a modal, passing the whole config as JSON and
        // the publish type; its result comes back in closedCallBack under "userDisplay".
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        if(reportManageConfigInfo == null){
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_userdispscm");
        parameter.setCustomParam("data", SerializationUtils.toJsonString(reportManageConfigInfo));
        parameter.setCustomParam("CUSTOM_PARAM_PUBLISH_TYPE",getRptPreViewQueryService().getReportPublishType());
        parameter.setCloseCallBack(new CloseCallBack(this, "userDisplay"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    @Override
    @ExcludeFromJacocoGeneratedReport
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The returned list holds id strings; if it contains the id of the currently selected
        // display scheme, the field is cleared so it stops pointing at that scheme.
        if(HRStringUtils.equals(event.getActionId(), "userDisplay")){
             List<String> result = (List<String>)event.getReturnData();
            Object value = this.getModel().getValue("userdispscm");
             if(!Objects.isNull(value)){
                 DynamicObject dyn = (DynamicObject)value;
                 long id = dyn.getLong("id");
                 if(result != null && result.contains(String.valueOf(id))){
                     this.getModel().setValue("userdispscm", null);
                     this.getView().updateView("userdispscm");
                 }
             }else{
                 this.getView().updateView("userdispscm");
             }
        }else if(HRStringUtils.equals(event.getActionId(), "sharescheme")){
            // The share scheme form's result map is forwarded to the web control, tagged with its
            // type and a fresh timestamp.
            Map<String,Object> dataMap = (Map<String,Object>)event.getReturnData();
            if(dataMap!=null){
                dataMap.put("type", "sharescheme");
                dataMap.put("timestr",System.currentTimeMillis());
                invokeSchemeControl(dataMap);
            }
        }else if(event.getActionId().startsWith(CALLBACK_BASEDATA)){
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            ListSelectedRowCollection returnRows = (ListSelectedRowCollection) event.getReturnData();
            if(null == returnRows || 0 == returnRows.size()) {
                return;
            }
            String[] params = event.getActionId().split("\\.");
            if (params.length <= 1 || !CALLBACK_BASEDATA.equals(params[0])) {
                return;
            }
            String index = params[1];
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
            List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(returnData.size());
            // Each selected row becomes an ordered map holding the id as a string, its number and
            // its name.
            for (ListSelectedRow returnDatum : returnData) {
                Map<String, Object> data = Maps.newLinkedHashMapWithExpectedSize(16);
                data.put("id", String.valueOf(returnDatum.getPrimaryKeyValue()));
                data.put("number", returnDatum.getNumber());
                data.put("name", returnDatum.getName());
                list.add(data);
            }
            //设置默认层级
            String fieldAlias = getPageCache().get("clickBaseData_fieldAlias");
            // For a single selection on a known alias, the org's level range is computed at the
            // report version time (or now) and its end value is sent as the default level.
            if (list.size() == 1 && HRStringUtils.isNotEmpty(fieldAlias)) {
                long admOrgArchitectureId = getOrgArchitectureId(fieldAlias);
                String formId = this.getView().getFormShowParameter().getFormId();
                Date versionTime = ReportCenterUtil.getVersionTime(this.getView().getFormShowParameter().getCustomParams());
                if (versionTime == null) {
                    versionTime = new Date();
                }
                // The primary key is cast to Long, so this path relies on the selected rows having
                // Long keys.
                int[] orgLevel = FilterAdminOrgUtils.getOrgLevel((Long) ((ListSelectedRow) returnData.get(0)).getPrimaryKeyValue(), formId, admOrgArchitectureId, versionTime);
                dataMap.put("level", orgLevel[1]);
            }

            dataMap.put("index", index);
            dataMap.put("data", list);
            dataMap.put("type", CALLBACK_BASEDATA);
            dataMap.put("timestr", System.currentTimeMillis());
            invokeSchemeControl(dataMap);

        }
    }

    @ExcludeFromJacocoGeneratedReport
    public void customEvent(CustomEventArgs ceas) {
        // Custom web events go entirely to the query service together with this page's cache.
        getRptPreViewQueryService().customEvent(ceas, this.getView().getPageCache());
    }


    /**
     * 界面单击事件
     * @param evt 界面元素
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public void click(EventObject evt) {
        // A missing cache entry counts as expanded ("1"). Expanded to collapsed hides the filter
        // panel, shows the value summary panel, stores "0" and sends "pack"; the reverse stores
        // "1" and sends "expand".
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(LABEL_AP, source.getKey()) || HRStringUtils.equals(VECTOR_AP, source.getKey())) {
            String vector = this.getPageCache().get(VECTOR_AP) == null ? "1" : this.getPageCache().get(VECTOR_AP);
            Vector vectorAp = getControl("vectorap");
            Label control = getControl(LABEL_AP);
            Map<String, Object> scheme = new HashMap<>(16);
            scheme.put("type", "vector");
            scheme.put("timestr", System.currentTimeMillis());
            if (HRStringUtils.equals(vector,"1")) {
                control.setText(ResManager.loadKDString("展开过滤", "ReportPreViewPlugin_3", "hrmp-hrptmc-formplugin",new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-shouqi7");
                this.getView().setVisible(false, FILTER_AP);
                this.getView().setVisible(true, "filtervalueflexpanelap");
                this.getPageCache().put(VECTOR_AP, "0");
                scheme.put("status", "pack");
            } else {
                control.setText(ResManager.loadKDString("收起过滤", "ReportPreViewPlugin_4", "hrmp-hrptmc-formplugin",new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-zhankai4");
                this.getView().setVisible(true, FILTER_AP);
                this.getView().setVisible(false, "filtervalueflexpanelap");
                this.getPageCache().put(VECTOR_AP, "1");
                scheme.put("status", "expand");
            }
            invokeSchemeControl(scheme);
        }

    }

    /**
     * 通过此事件可以对实体元数据进行动态扩展
     * @param eventArgs 事件参数
     */
    public void getEntityType(GetEntityTypeEventArgs eventArgs) {

        // 原有主实体元数据
        MainEntityType oldMainType = eventArgs.getOriginalEntityType();

        // 复制一份副本，复制了实体结构，此时对属性操作不会对原元数据产生影响
        MainEntityType newMainType;
        // Properties are added to a clone so the original entity type stays unchanged. Without
        // filter data the method returns before setNewEntityType, and the original type stays in
        // use.
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        }
        catch (CloneNotSupportedException exp) {
            // A clone failure is wrapped in a KDException whose error code carries the underlying
            // message.
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()), new Object[0]);
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if(StringUtils.isEmpty(data)){
            return;
        }
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data,FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            // 增加动态扩展字段
            FieldPropUtils.getProp(filterBo, newMainType);
            if(HRStringUtils.equals(filterBo.getFilterType(),"adminorg")){
                BooleanProp booleanProp = new BooleanProp(); // 创建布尔类型的属性
                booleanProp.setName(CONTAIN_SUB); // 属性标识
                booleanProp.setDisplayName(new LocaleString("containsub")); // 标题
                booleanProp.setDbIgnore(true); // 是否为非存储属性
                booleanProp.setAlias("");
                // The name is fixed, so every admin org filter on the form maps to the same
                // contain-sub field.
                newMainType.registerSimpleProperty(booleanProp);
                if(filterBo.getOrgLevel() && !filterBo.getBaseDataMul()) {
                    ComboProp comboProp = new ComboProp(); // 创建下拉类型的属性
                    comboProp.setName(LAST_LEVEL); // 属性标识
                    comboProp.setDisplayName(new LocaleString("lastlevel")); // 标题
                    comboProp.setDbIgnore(true); // 是否为非存储属性
                    comboProp.setAlias("");
                    newMainType.registerSimpleProperty(comboProp);
                }
            }
        }
        eventArgs.setNewEntityType(newMainType);

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Both display-scheme notices raised in beforeBindData use this callback id; closing
        // either one records the change state for this manage id.
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if("dispScmChange".equals(callBackId)){
            ReportManageService.updateUserDispScmChg(getReportManageConfigInfo().getId());
        }
    }

    private boolean isHelp(long rptManageId) {
        // A reportMarkInfo param passed by the caller decides the help label directly ("1" shows
        // it); without that param the stored setting for the manage id is used.
        String reportMarkStr = (String)this.getView().getFormShowParameter().getCustomParam("reportMarkInfo");
        if(StringUtils.isNotEmpty(reportMarkStr)){
            ReportMarkInfo reportMarkInfo = (ReportMarkInfo)SerializationUtils.fromJsonString(reportMarkStr,ReportMarkInfo.class);
           return "1".equals(reportMarkInfo.getIsShow());
        }else{
          return  ReportManageService.isShowReportMark(rptManageId);
        }

    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Before binding, this sets the help label, raises display-scheme notices in normal mode,
        // and builds the dynamic filter panel from the filter data.
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        Long rptManageId = reportManageConfigInfo.getId();
        this.getView().setVisible(isHelp(rptManageId), "lb_help");
        if(!isReportPreview(formShowParameter) && !isReportJumpView(formShowParameter)){
            // State "0" means the display scheme feature was cancelled; state "1" warns only users
            // who already have a saved display scheme for this report.
            String state = ReportManageService.getUserDispScmChgState(rptManageId);
            if ("0".equals(state)) {
                this.getView().showConfirm(ResManager.loadKDString("管理员已取消当前报表显示方案配置功能，原来显示方案配置已清空，请知悉。", "ReportPreViewPlugin_6", "hrmp-hrptmc-formplugin",
                        new Object[0]), MessageBoxOptions.OK,
                        new ConfirmCallBackListener("dispScmChange",this));
            } else if ("1".equals(state) && ReportManageService.isExistUserDispScmByRptId(rptManageId)) {
                this.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的显示方案。", "ReportPreViewPlugin_7", "hrmp-hrptmc-formplugin",
                        new Object[0]), MessageBoxOptions.OK,new ConfirmCallBackListener("dispScmChange",this));
            }
        }
        // Last level stays disabled until an org is chosen; propertyChanged enables it again.
        this.getView().setEnable(false, LAST_LEVEL);
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if(StringUtils.isEmpty(data)){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            if (FilterType.BASE_DATA_ENUM.getValue().equals(filterBo.getFilterType())){
                String bdDefaultValue = filterBo.getBdDefaultValue();
                if(HRStringUtils.isNotEmpty(bdDefaultValue)) {
                    // Comma-separated defaults of base-data-enum filters are cached as a JSON list
                    // under the alias plus "_selectF7". Example: "1,2" is cached as ["1","2"].
                    String[] split = bdDefaultValue.split(",");
                    this.getRptCacheService().putPageCache(filterBo.getFieldAlias() + "_" + "selectF7",
                            SerializationUtils.toJsonString(Arrays.asList(split)));
                }
            }
        }
        // The parsed list is written back, so later handlers read this re-serialized form of the
        // filter data.
        formShowParameter.setCustomParam(FILTER_DATA,SerializationUtils.toJsonString(filterBoList));
        // 动态创建过滤面板
        String openFrom = (String) formShowParameter.getCustomParam("openFrom");
        FlexPanelAp dynamicPanel = this.getRptFilterService().createDynamicPanel(filterBoList, true,openFrom);
        Container myFldPanel = (Container) this.getView().getControl("filterflexpanelap");
        // Runtime controls of the generated panel are appended to filterflexpanelap and indexed,
        // which lets getControl find them by key afterwards.
        myFldPanel.getItems().addAll(((Container)dynamicPanel.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(myFldPanel.getItems());
    }

    private ReportManageConfigInfo getReportManageConfigInfo() {
        // Each call asks the query service again, resolving the config from the current show
        // parameter.
        return this.getRptPreViewQueryService().getReportManageConfigInfo(getView().getFormShowParameter());
    }

    private void clearMulWorkDbCache(){
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        // The ids of every workbook in the config are cleared for this page; an empty list skips
        // the call.
        List<String> workRptIds = reportManageConfigInfo.getWorkRpt().stream().map(WorkRptInfo::getWorkRptId).collect(Collectors.toList());
        if(!kd.bos.orm.util.CollectionUtils.isEmpty(workRptIds)){
            WorkRptCacheService.clearMulWorkDbCache(workRptIds,getView().getPageId());
        }
    }

    /**
     * 控件值改变监听
     * @param propertyChangedArgs 参数
     *
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Changing a date linkage field only clears the sub-workbook results and returns, so the
        // base handling and the admin org and number logic below are skipped for such fields.
        String fieldKey = propertyChangedArgs.getProperty().getName();
        String webDrawControlKey = getPageCache("webDrawControlKey");
        if (StringUtils.isNotEmpty(webDrawControlKey)){
            List<String> webDrawControlKeyList = (List<String>)SerializationUtils.fromJsonString(webDrawControlKey,List.class);
            if (webDrawControlKeyList.contains(fieldKey)){
                clearMulWorkDbCache(); //修改值之后就清空之前的子画布数据
                return;
            }
        }
        super.propertyChanged(propertyChangedArgs);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if(StringUtils.isEmpty(data)){
            return;
        }
        // Any other filter change also drops the stored sub-workbook results, because they were
        // computed under the old filter values.
        clearMulWorkDbCache(); //修改值之后就清空之前的子画布数据
        // Only the first entry of the change set is read.
        Object value = propertyChangedArgs.getChangeSet()[0].getNewValue();
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data,FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            // For an org-level admin org filter, choosing an org sets last level to the start of
            // its level range; clearing it empties the field, and the field is enabled only while
            // a value is present.
            if(HRStringUtils.equals(fieldKey,filterBo.getFieldAlias())&&HRStringUtils.equals("adminorg",filterBo.getFilterType()) && filterBo.getOrgLevel()){
                if(value instanceof DynamicObject){
                    long admOrgArchitectureId = getOrgArchitectureId(filterBo.getFieldAlias());
                    this.getModel().setValue(LAST_LEVEL, setLevel((DynamicObject) value,admOrgArchitectureId));
                }else if (value == null){
                    this.getModel().setValue(LAST_LEVEL,null);
                }
                this.getView().setEnable(value != null, LAST_LEVEL);
            }
            if(HRStringUtils.equals(fieldKey,filterBo.getFieldAlias()) && HRStringUtils.equals(FilterType.ADMIN_ORG.getValue(), filterBo.getFilterType())){
                // Contain-sub is reset to "0" and disabled for a null value or an empty
                // multi-select collection, and enabled for any other value.
                if(value == null){
                    this.getModel().setValue(CONTAIN_SUB,"0");
                    this.getView().setEnable(false,CONTAIN_SUB);
                } else if(value instanceof DynamicObjectCollection){
                    DynamicObjectCollection collection = (DynamicObjectCollection)value;
                    if(collection.size() == 0){
                        this.getModel().setValue(CONTAIN_SUB,"0");
                        this.getView().setEnable(false,CONTAIN_SUB);
                    }else {
                        this.getView().setEnable(true,CONTAIN_SUB);
                    }
                }else{
                    this.getView().setEnable(true,CONTAIN_SUB);
                }
            }
           if(fieldKey.endsWith("_opt")&&HRStringUtils.equals(FilterType.NUMBER.getValue(), filterBo.getFilterType())){
               // The alias is the key with its last "_opt" removed. Example: "f1.amount_opt"
               // becomes "f1.amount", and only a filter with that exact alias toggles between
               // single and range input.
               String fieldAlias = fieldKey.substring(0, fieldKey.lastIndexOf("_opt"));
               if(fieldAlias.equals(filterBo.getFieldAlias())){
               if ("between".equals(value)) {
                   this.getView().setVisible(false, fieldAlias);
                   this.getView().setVisible(true, fieldAlias + "_" + "filternumberdefvalueap");
               }else{
                   this.getView().setVisible(true,fieldAlias);
                   this.getView().setVisible(false,fieldAlias+"_"+"filternumberdefvalueap");
               }}
           }
        }
    }
    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);
        String key = onGetControlArgs.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if(StringUtils.isEmpty(data)){
            return;
        }
        try {
            List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            for (FilterBo filterBo : filterBos) {
                if (HRStringUtils.equalsIgnoreCase(key, filterBo.getFieldAlias())) {
                    FieldEdit edit = FieldUtils.getEdit(filterBo, this);
                    onGetControlArgs.setControl(edit);
                }
                // The last-level and contain-sub combos are created only when the filter list has
                // an admin org filter; last level additionally needs a single-select one.
                if (HRStringUtils.equals(filterBo.getFilterType(),"adminorg")){
                    if (HRStringUtils.equalsIgnoreCase(key, LAST_LEVEL)&&!filterBo.getBaseDataMul()) {
                        ComboEdit comboEdit = new ComboEdit();
                        comboEdit.setKey(LAST_LEVEL);
                        comboEdit.setView(this.getView());
                        onGetControlArgs.setControl(comboEdit);}
                    else if(HRStringUtils.equalsIgnoreCase(key, CONTAIN_SUB)){
                        ComboEdit integerEdit = new ComboEdit();
                        integerEdit.setKey(CONTAIN_SUB);
                        integerEdit.setView(this.getView());
                        onGetControlArgs.setControl(integerEdit);
                   }
                }
                // Any key ending in "_opt" gets a combo, and "_beginnumber" or "_endnumber" a
                // decimal edit, as long as some filter in the list has the number type.
                if(HRStringUtils.equals(filterBo.getFilterType(), FilterType.NUMBER.getValue())&&key.endsWith("_opt")){
                    onGetControlArgs.setControl(FieldEditUtils.getComboEdit(key,this));
                } else if (HRStringUtils.equals(filterBo.getFilterType(), FilterType.NUMBER.getValue())&&(key.endsWith("_beginnumber")||key.endsWith("_endnumber"))){
                    onGetControlArgs.setControl(FieldEditUtils.getDecimalEdit(key,this));
                }
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private int setLevel(DynamicObject value,long admOrgArchitectureId){
        ComboEdit comboEdit = this.getControl(LAST_LEVEL);
        if(value == null){
            this.getModel().setValue(LAST_LEVEL, null);
            comboEdit.setComboItems(null);
            return 0;
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        Date versionTime = ReportCenterUtil.getVersionTime(this.getView().getFormShowParameter().getCustomParams());
		if(versionTime == null){
			versionTime = new Date();
		}
        int[] index = FilterAdminOrgUtils.getOrgLevel(value.getLong(0), formId, admOrgArchitectureId, versionTime);
        int startIndexArr = 0;
        int endIndexArr = 1;
        int startIndex = index[startIndexArr];
        int endIndex = index[endIndexArr];
        List<ComboItem> itemList = new ArrayList<>(20);
        // Items run from start to end inclusive. Example: range [2,5] gives "2","3","4","5", and 2
        // is returned as the default; if start exceeds end the list is empty.
        for (int curIndex = startIndex; curIndex <= endIndex; curIndex++) {
            String item = curIndex + "";
            itemList.add(new ComboItem(new LocaleString(item), item));
        }
        comboEdit.setComboItems(itemList);
        return startIndex;
    }

    @ExcludeFromJacocoGeneratedReport
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        // Only filters whose alias equals the F7 field key are handled. Report center openings
        // other than subscription or share first receive permission filters; every exception is
        // logged, and the F7 then opens with whatever settings were applied before it.
        try {
            String fieldKey = beforeF7SelectEvent.getProperty().getName();
            String data = (String) this.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
            List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
            for (FilterBo filterBo : filterBoList) {
                if (HRStringUtils.equals(fieldKey, filterBo.getFieldAlias())) {
                    Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                    String filterType = filterBo.getFilterType();
                    // 报表中心打开
                    if(ReportCenterUtil.openFromReportCenter(customParams) && !ReportCenterUtil.openFromMySubscribeOrShare(customParams)){
                        // 构建字段权限 QFilter
                        this.buildF7PermFilter(beforeF7SelectEvent, entityTypeUtil, filterBo);
                    }
                    if (HRStringUtils.equals(filterType, FilterType.HIS_BASE_DATA.getValue())){
                        // History filters return base data ("bd") or versions ("bdversion"); for
                        // versions, hisDate "0" picks a single effective date and other values an
                        // effective date range. Multi and single select differ only in the edit
                        // class cast.
                        if(filterBo.getBaseDataMul()){
                            MulHisModelBasedataEdit edit = (MulHisModelBasedataEdit) beforeF7SelectEvent.getSource();
                            if (!filterBo.getHisData()) {
                                edit.setSelData("bd");// 设置返回类型（基础数据或基础数据历史版本）
                            } else {
                                edit.setSelData("bdversion");
                                if(HRStringUtils.equals(filterBo.getHisDate(),"0")){
                                    edit.setEffDateFieldType("effDate");
                                }else{
                                    edit.setEffDateFieldType("effDateRange");
                                }
                            }
                        }else {
                            HisModelBasedataEdit edit = (HisModelBasedataEdit) beforeF7SelectEvent.getSource();
                            if (!filterBo.getHisData()) {
                                edit.setSelData("bd");// 设置返回类型（基础数据或基础数据历史版本）
                            } else {
                                edit.setSelData("bdversion");
                                if(HRStringUtils.equals(filterBo.getHisDate(),"0")){
                                    edit.setEffDateFieldType("effDate");
                                }else{
                                    edit.setEffDateFieldType("effDateRange");
                                }
                            }
                        }
                    } else if (HRStringUtils.equals(filterType, FilterType.ADMIN_ORG.getValue())) {
                        // Admin org always returns base data; the parent property is the alias up
                        // to its last dot (for example, "org.name" gives "org"), and the show
                        // parameter is cached so that change is kept.
                        if (filterBo.getBaseDataMul()){
                            MulHisModelBasedataEdit edit = (MulHisModelBasedataEdit) beforeF7SelectEvent.getSource();
                            edit.setSelData("bd");
                        }else {
                            HisModelBasedataEdit edit = (HisModelBasedataEdit) beforeF7SelectEvent.getSource();
                            edit.setSelData("bd");
                        }
                        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                        showParameter.setF7ClickByFilter(true);
                        String fieldAlias = filterBo.getFieldAlias();
                        this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
                        // 缓存表单参数
                        this.getView().cacheFormShowParameter();
                        // 如果是共享预览或我的订阅打开，则需要增加行政组织F7特殊过滤
                        List<QFilter> adminOrgQFilters = ReportCenterAdminOrgFilterUtil.getShareAndMySubscribeAdminOrgQFilter(filterBo, customParams);
                        // Shared or subscribed openings add their admin org QFilters, and the
                        // version time is passed as searchdate.
                        if (!adminOrgQFilters.isEmpty()) {
                            Object versionTime = this.getView().getFormShowParameter().getCustomParam("versionTime");
                            showParameter.getCustomParams().put("searchdate", versionTime);
                            showParameter.getListFilterParameter().getQFilters().addAll(adminOrgQFilters);
                        }
                        // 传递当前过滤的架构参数
                        if (ReportCenterUtil.openFromMySubscribeOrShare(customParams)) {
                            String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);
                            ReportCenterAdminOrgFilterUtil.setShareAndMySubscribeAdminOrgStructParams(showParameter, architectureId, fieldAlias, customParams);
                        }
                    }
                    // The display scheme list shows only the current user's schemes for this
                    // manage id and publish type; for appMenu it also shows schemes with an empty
                    // publish type.
                    if(HRStringUtils.equals(fieldKey,"userdispscm")){
                        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                        QFilter filter = new QFilter("user", "=",  RequestContext.get().getCurrUserId());
                        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                        QFilter reportFormIdFilter = new QFilter("rptmanage", "=", reportManageConfigInfo.getId());
                        filter.and(reportFormIdFilter);
                        String reportPublishType = getRptPreViewQueryService().getReportPublishType();
                        QFilter publishTypeFilter = new QFilter("publishtype", "=", reportPublishType);
                        if("appMenu".equals(reportPublishType)){
                            publishTypeFilter.or(new QFilter("publishtype", "=", QEmptyValue.value));
                        }
                        filter.and(publishTypeFilter);
                        showParameter.getListFilterParameter().setFilter(filter);
                    }

                    // 组织字段传递组织职能及视图方案参数
                    if (HRStringUtils.equals(filterBo.getBaseDataNum(), "bos_org") && !filterBo.getVirtualEntityField() && (filterBo.getFieldAlias().endsWith(".name") || filterBo.getFieldAlias().endsWith(".number"))) {
                        String path = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf("."));
                        IDataEntityProperty prop = AnalyseObjectUtil.parseFieldAliasGetProperty(filterBo.getEntityNumber(), path, entityTypeUtil);
                        if (prop instanceof OrgProp) {
                            OrgProp orgProp = (OrgProp) prop;
                            String orgFunId = orgProp.getOrgFunc();
                            OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                            String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                            ListShowParameter fsp = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                            fsp.setCustomParam("orgFuncId", orgFunId);
                            fsp.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
                        }
                    }
                    ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    String bdFilterRange = filterBo.getBdFilterRange();
                    // A configured id range limits the list to those ids; a range that parses to
                    // no ids adds no filter.
                    if(HRStringUtils.isNotEmpty(bdFilterRange)) {
                        List<Long> idList = IDStringUtils.getLongIds(bdFilterRange);
                        if (idList.size() > 0) {
                            QFilter filter = new QFilter("id", "in", idList);
                            showParameter.getListFilterParameter().getQFilters().add(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    private void buildF7PermFilter(BeforeF7SelectEvent beforeF7SelectEvent, MainEntityTypeUtil entityTypeUtil, FilterBo filterBo) {
        // Runs only when both a reportId param and a field id exist. For admin org fields the F7
        // is switched to the permission tree list, with the allowed structure ids; super users get
        // an empty id list.
        Long reportId = (Long) this.getView().getFormShowParameter().getCustomParam("reportId");
        long currUserId = RequestContext.get().getCurrUserId();
        String fieldId = filterBo.getFieldId();
        String filterType = filterBo.getFilterType();
        String fieldAlias = filterBo.getFieldAlias();
        if (reportId != null && HRStringUtils.isNotEmpty(fieldId)) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            if (FilterType.ADMIN_ORG.getValue().equals(filterType)) {
                LOGGER.info("beforeF7Select_getAdminOrgStruct_currentId = {},reportId = {},fieldId = {}", currUserId, reportId, fieldId);
                List<Long> structIds;
                if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                    structIds = Lists.newArrayList(RptPermService.getStructIds(currUserId, reportId, Long.parseLong(fieldId)));
                } else {
                    structIds = Lists.newArrayListWithExpectedSize(0);
                }
                LOGGER.info("beforeF7Select_final_getStructIds= {}", structIds);
                showParameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(structIds));
                showParameter.setCustomParam("custom_parent_f7_prop", "report_pre_org_field");
                showParameter.setCustomParam("adminOrgFieldId", fieldId);
                showParameter.setCustomParam("reportId", String.valueOf(reportId));
                String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);
                showParameter.setCustomParam("currentAdminOrgStruct", architectureId);
                showParameter.setFormId("hrptmc_orgpermtreelistf7");
                showParameter.setBillFormId("hrptmc_adminorghr");
                LOGGER.info("beforeF7Select_buildF7PermFilter_showParameter_customParam = {}", showParameter.getCustomParams());
                LOGGER.info("beforeF7Select_buildF7PermFilter_showParameter = {}", showParameter);
            }
            // Super users get no field permission filter. For other users, only fields that are
            // not admin org fields get one.
            if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                LOGGER.info("beforeF7Select_getReportCenterF7QFilter userId: {}, reportId: {}", currUserId, reportId);
                QFilter qFilter = null;
                // 非行政组织字段按字段权限过滤
                if (!FilterType.ADMIN_ORG.getValue().equals(filterType)) {
                    qFilter = RptPermService.getQueryFieldPerm(currUserId, reportId, Long.parseLong(fieldId));
                }
                LOGGER.info("beforeF7Select_getReportCenterF7QFilter: {}", qFilter);
                if (qFilter != null) {
                    // With history data on, if the entity has a boid property, the filter's
                    // property is retargeted to boid before being added.
                    if (FilterType.HIS_BASE_DATA.getValue().equals(filterType) && filterBo.getHisData()) {
                        MainEntityType mainEntityType = entityTypeUtil.getMainEntityType(filterBo.getEntityNumber());
                        if (mainEntityType != null) {
                            DynamicProperty property = mainEntityType.getProperty("boid");
                            if (property != null) {
                                qFilter.__setProperty("boid");
                                LOGGER.info("beforeF7Select_change_qFilter_property: {}", qFilter);
                            }
                        }
                    }
                    showParameter.getListFilterParameter().getQFilters().add(qFilter);
                }
            }
        }
    }
    @Override
    public AbstractFormPlugin getPlugin() {
        // Returns this plugin itself to the inherited services.
        return this;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // "help" opens the help pop-up; every other operation has data permission checks skipped
        // through its option. The config is resolved for every operation.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo info = getReportManageConfigInfo();
        if ("help".equals(operateKey)) {
            String reportMarkStr = (String)parameter.getCustomParam("reportMarkInfo");
            ReportManagePopUtil.openRptHelpPop(this,info.getId(),reportMarkStr);
        }else{
            OperateOption option = op.getOption();
            option.setVariableValue("skipCheckDataPermission", "true");
        }
        if (OP_QUERY.equals(operateKey)) {
            getPageCache().remove(CACHE_WHERE_CUS_QFILTER);
            getPageCache().remove(CACHE_ON_CUS_QFILTER);
            // A query is cancelled when rows and columns are both null or empty, so no query runs
            // without output fields.
            boolean flag = !((info.getRows() != null && !info.getRows().isEmpty()) || (info.getColumns() != null && !info.getColumns().isEmpty()));
            if (flag) {
                args.setCancel(true);
            }
        }

    }



    public boolean isReportPreview(FormShowParameter formShowParameter){
        // Only the String "true" counts; a Boolean param is not equal to it and yields false.
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_preview"));
    }
    private boolean isReportJumpView(FormShowParameter formShowParameter){
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_jump_view"));
    }
    /**
     * 前事件打开页面取消isv工具校验
     * @param evt 事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // When the ISV id differs from the fixed id it is compared with, the form about to open
        // gets isIgnoreLicense set to "true".
        super.preOpenForm(evt);
        Map<String,Object> customParams = evt.getFormShowParameter().getCustomParams();
        if (!"kingdee".equals(ISVService.getISVInfo().getId())) {
            customParams.put("isIgnoreLicense","true");
        }
    }

    private long getOrgArchitectureId(String fieldAlias){
        // The scheme id cached per alias is used; when absent, the fixed default 1010 is returned,
        // and non-numeric text throws NumberFormatException.
        String architectureId = getPageCache().get("current_orgscheme_type_" + fieldAlias);
        return HRStringUtils.isEmpty(architectureId) ? 1010L : Long.parseLong(architectureId);
    }


    /**
     * 构建图表数据并发送前端生成图片
     * @param reportManageConfigInfo 报表参数
     */
    private void sendPicData(ReportManageConfigInfo reportManageConfigInfo) {
        // Drilling is cleared in the config, and the drill URL is removed from the cache before
        // each workbook, so only the workbook that was current at the start queries with drilling.
        // The URL is put back once the loop ends.
        reportManageConfigInfo.getReportConfig().setDrillingInfo(null); //清空钻取数据
        Map<String,RptDrawOptCallBackInfo> drawMap = Maps.newHashMapWithExpectedSize(reportManageConfigInfo.getWorkRpt().size());
        String curWorkId = reportManageConfigInfo.getCurWorkRpt().getWorkRptId(); //原始主画布id
        String drillUrl = getPageCache(CACHE_KEY_DRILLING);
        for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
            removePageCache(CACHE_KEY_DRILLING);
            WorkRptInfo workRptInfo = reportManageConfigInfo.getWorkRpt().get(i);
            String workRptId = workRptInfo.getWorkRptId();
            ReportConfigInfo reportConfig = workRptInfo.getReportConfig();
            String type = reportConfig.getType();
            // Only types "2", "3" and "4" (chart reports, per the case comment) are drawn; other
            // workbooks are left out of the map.
            switch (type) {
                // 图表类报表类型
                case "2":
                case "3":
                case "4":
                    try {
                        //切换报表工作簿
                        WorkRptUtil.switchWorkRpt(reportManageConfigInfo, workRptId);
                        ReportInfo reportInfo;
                        // The workbook that was current at the start is re-queried when a drill
                        // URL exists; other workbooks reuse a result stored for this page, or are
                        // queried if none exists.
                        if (HRStringUtils.equals(curWorkId,workRptId) && !HRStringUtils.isEmpty(drillUrl)){ //钻取场景
                            putPageCache(CACHE_KEY_DRILLING,drillUrl);
                            reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        } else {
                            reportInfo = WorkRptCacheService.getMulWork4DbCache(workRptId, reportManageConfigInfo.getReportConfig().getType(), this.getView().getPageId());
                            if (null == reportInfo) {
                                reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                            }
                        }
                        drawMap.put(workRptId,new RptDrawOptCallBackInfo(reportInfo,false, true, false));
                    } catch (Exception e) {
                        // A failed workbook is logged and left out of the map, so its picture is
                        // not sent.
                        LOGGER.error("sendPicData_queryData_error:",e);
                    }
                    break;
                default:
                    break;
            }
        }
        putPageCache(CACHE_KEY_DRILLING,drillUrl);
        // The collected drawing info is sent to the web control under the genPic event key, mapped
        // by workbook id.
        Map<String,Object> map = Maps.newLinkedHashMapWithExpectedSize(4);
        map.put("eventKey","genPic");
        map.put("timestr",System.currentTimeMillis());
        map.put("data",drawMap);
        invokeControl(map);
    }

    /**
     * @param workRptInfoList 子工作簿信息
     * @return boolean  true:包含图表类工作簿
     */
    private boolean hasPic(List<WorkRptInfo> workRptInfoList) {
        // Returns true at the first workbook of type "2", "3" or "4"; an empty list gives false.
        for (WorkRptInfo workRptInfo : workRptInfoList) {
            ReportConfigInfo reportConfig = workRptInfo.getReportConfig();
            String type = reportConfig.getType();
            switch (type){
                // 图表类报表类型
                case "2":
                case "3":
                case "4":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
